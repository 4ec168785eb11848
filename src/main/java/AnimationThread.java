/*
 * Renders the gallery panel and drives its animation. run repaints every frame while the applet is
 * active and advances the slideshow index. The mouse handlers only record positions and click
 * flags, which paint reads later. paint has three modes chosen by flags: a scrollable grid of
 * thumbnails when tiles is set; a slideshow that composes each large image onto an offscreen
 * buffer; otherwise a thumbnail strip along the bottom with the selected large image above it,
 * wiped into the next one over transMax frames. Item.getBig returns null until the loader has
 * filled the image, so paint retries on later frames and shows a loading message meanwhile.
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JPanel;

public class AnimationThread extends JPanel implements Runnable,
		MouseMotionListener, MouseListener {
	public Image mainImage = null;
	public Image buttons = null;
	public ArrayList items = new ArrayList();
	int indexX = 0;
	int mX = 0, mY = 0,tW=120;
	boolean clicked = false;
	/**
	 * clickedRow holds the click's y in grid mode but its x in strip mode; bigOne is the index of
	 * the large image shown, nextOne the one being wiped in or -1.
	 */
	int clickedRow = -1,clickedCol = -1,bigOne = 0;
	int nextOne = -1;
	int maxX=0,tileShift = 0;
	/**
	 * transStep counts wipe frames; late grows by one for each frame the incoming image is still
	 * unloaded, which stretches the wipe.
	 */
	int transStep = 0, transMax = 10,late=0;
	boolean needRefresh = true;
	boolean slideshow = false,tiles = false, slideDrawn = true;
	int index = 0, frameDelay = 20, time = 0, slideDelay = 3000;
	int width = 0, height = 0;
	/**
	 * The strip is drawn below picHeight; thumbWidth also serves as the row height of the grid.
	 */
	int picHeight = 512, picWidth = 672, thumbWidth = 112, thumbHeight = 92;
	FontMetrics fm = null;
	Color backColor = null, textColor = null, selectColor = null;
	public BufferedImage slideshowBack = null;
	long lastDraw = -1;
	int slideshowType = 1;
	/**
	 * Reads colours from the applet singleton, so applet.init must have set the instance first.
	 */
	public AnimationThread() {
		backColor = applet.getInstance().backColor;
		textColor = applet.getInstance().textColor;
		selectColor = applet.getInstance().selectColor;
	}
	
	public ArrayList getList() {
		return items;
	}	
	
	public void paint(Graphics g) {
		if(fm==null) {
			fm = g.getFontMetrics();
		}
		g.setColor(backColor);
		Rectangle r = g.getClipBounds();
		g.fillRect(r.x, r.y, r.width, r.height);
		
		//tiles painting
		if(tiles) {
			// Columns fit the width less a 50 px margin and are centred; e.g. width 800 gives cols
			// 750/112 = 6, need 672, space 64.
			int cols = (width - 50)/thumbWidth, col = 0, row = 0;
			int need = cols*thumbWidth;
			int space = (width - need)/2;
			// maxShift is the scroll that shows the last row; e.g. 20 items in 6 columns need 4
			// rows, 448 px, so with height 620 it is 448-620+30 = -142 and the clamp below pins
			// tileShift to 0.
			int maxShift = (int)(Math.ceil(1.0*items.size()/cols)*thumbWidth) - height + 30;
			if(mX>space&&mX<(width-space)) {
				// Hovering within 120 px of the top or bottom scrolls by a quarter of the depth
				// into that band; e.g. mY 40 scrolls up 20 px per frame.
				if(mY<120) {
					tileShift -= (120-mY)/4;
					needRefresh = true;
				}
				
				if(mY>(height-120)) {
					tileShift += (mY-(height-120))/4;
					needRefresh = true;
				}
				
				if(tileShift>maxShift)  
					tileShift = maxShift;
			} 
			
			if(tileShift<0) {
				tileShift = 0;
			}
			
			for(int i=0;i<items.size();i++) {
				Item item = (Item)items.get(i);
				Image curimg = item.img;
				// Unloaded thumbnails are skipped before col advances, so they take no grid cell.
				if(curimg==null||curimg.getWidth(null)<=0) {
					continue;
				}
				int TX = space + col*thumbWidth, TY = -tileShift + row*thumbWidth, TW = curimg.getWidth(null), TH = curimg.getHeight(null);
				
				if(TW< thumbWidth) {
					TX += (thumbWidth-TW)/2;
				}
				
				if(TH< thumbWidth) {
					TY += (thumbWidth-TH)/2;
				}
				
				g.drawImage(curimg,TX,TY,null);
				
				if(mX>TX&&mY>TY&&mX<(TX+TW)&&mY<(TY+TH)) {
					g.setColor(selectColor);
					g.drawRect(TX+2,TY+2,TW-4,TH-4);
				}
				
				// A pending click hits this cell when the stored y and x fall strictly inside its
				// scrolled bounds; the tile becomes the large image, leaves grid mode and queues
				// itself and its neighbours for loading.
				if(clicked&&(clickedRow>(row*thumbWidth)-tileShift)&&(clickedRow<((row+1)*thumbWidth)-tileShift)&&(clickedCol>(space+col*thumbWidth))&&(clickedCol<(space+((col+1)*thumbWidth)))) {
					bigOne = i;
					if(item.imgBig==null) {
						item.getBig();
						if((i-1)>=0) {
							((Item)items.get(i-1)).getBig();
						}

						if((i+1)<items.size()) {
							((Item)items.get(i+1)).getBig();
						}
					}
					// Clearing nextOne cancels any wipe in progress so the chosen image shows at
					// once.
					nextOne = -1;
					tiles = false;
					clicked = false;
					clickedRow=-1;
					clickedCol=-1;
				}
				col++;
				if(col>=cols) {
					col = 0;
					row++;
				}
			}
			if(buttons!=null) {
				g.drawImage(buttons,width-buttons.getWidth(null),0,null);
			}
			// Grid mode returns here, skipping strip scrolling and large-image drawing.
			return;
		}
		
		//drawing on the gallery field
		if(mY>(height-120)) {
			if(mX<120) {
				indexX -= (120-mX)/4;
				needRefresh = true;
			}

			if(mX>(width-120)) {
				indexX += (mX-(width-120))/4;
				needRefresh=true;
			}
			
			if(indexX>=(maxX-480)) {
				indexX=maxX-480;
			}
			
			if(indexX<=-350) {
				indexX=-350;
			}
		}		
		
		if(slideshow) {
			Item item = (Item)items.get(index);
			if(item.imgBig!=null) {
				int iWidth = item.imgBig.getWidth(null) - 20;
				int iHeight = item.imgBig.getHeight(null) - 20;
				int px = 10, py = 10;
				// Centres the image on the buffer with up to 15 px of random jitter each way.
				int ix = (slideshowBack.getWidth() - iWidth)/2 + (int)(-15 + Math.random()*30);
				int iy = (slideshowBack.getHeight() - iHeight)/2 + (int)(-15 + Math.random()*30);
				
				
				
				// Each slide is composed once; run clears slideDrawn when the index advances, and
				// while the image is unloaded the buffer keeps the previous slide.
				if(!slideDrawn) {
					// Type 0 stacks slides over earlier ones, trimming 10 px from each edge; type
					// 1 clears the buffer and draws the photo with a 30 px border, slightly
					// rotated.
					if(slideshowType == 0) {
						Graphics backg = slideshowBack.createGraphics();
						backg.drawImage(item.getBig(),ix,iy,ix+iWidth,iy+iHeight,px,py,px+iWidth,py+iHeight,null);
					} else if(slideshowType == 1) {
						Graphics back = slideshowBack.createGraphics();
						back.setColor(backColor);
						back.fillRect(0, 0, slideshowBack.getWidth(), slideshowBack.getHeight());
						BufferedImage buffImg = new BufferedImage(item.imgBig.getWidth(null) + 60, item.imgBig.getHeight(null) + 60, BufferedImage.TYPE_INT_RGB);
						Graphics g1 = buffImg.createGraphics();
						g1.setColor(backColor);
						g1.fillRect(0, 0, buffImg.getWidth(), buffImg.getHeight());
						g1.drawImage(item.getBig(), 30, 30, null);
						
						// random tilt between -2 and 2 degrees, converted to radians
						double rad = (Math.random()*4.0 - 2.0)*0.017444444444444446;
						AffineTransform at = AffineTransform.getRotateInstance(rad);
						AffineTransformOp ato = new AffineTransformOp(at,AffineTransformOp.TYPE_BILINEAR);
						
						// filter with a null destination returns a new image, whose size is then
						// used to centre it.
						buffImg = ato.filter(buffImg,null);
						back.drawImage(buffImg,(slideshowBack.getWidth() - buffImg.getWidth())/2,(slideshowBack.getHeight() - buffImg.getHeight())/2,null);
					}
				}
				slideDrawn = true;
				
			} else {
				item.getBig();
			}
			g.drawImage(slideshowBack,(width - slideshowBack.getWidth(null))/2,(height - slideshowBack.getHeight(null))/2,null);
		} else {
			// pos is the x of the next thumbnail; maxX is rebuilt from the loaded thumbnail widths
			// on each frame.
			int pos = -indexX, padding = 0;
			maxX = 0;
			if(items.size()>0) {
				for(int i=0;i<items.size();i++) {
					Item item = (Item)items.get(i);
		
					// The thumbnail whose span contains the click x becomes nextOne and starts a
					// wipe, unless it is already the one shown.
					if(clicked&&item.img!=null&&(clickedRow>pos)&&(clickedRow<(pos+item.img.getWidth(null)))) {
						if(bigOne!=i) {
							nextOne = i;
							late = 0;
						}
						if(item.imgBig==null) {
							((Item)items.get(i)).getBig();
		
							if((i-1)>=0) {
								((Item)items.get(i-1)).getBig();
							}
		
							if((i+1)<items.size()) {
								((Item)items.get(i+1)).getBig();
							}
						}
						transStep = 0;
						clicked = false;
						needRefresh = true;
					}
					
					// Only thumbnails overlapping the visible width are drawn, but every loaded
					// one advances pos.
					if(item.img!=null&&((pos+item.img.getWidth(null))>=0)&&(pos<=width)&&((pos+thumbWidth)>=0)) {
						// Centres the thumbnail below picHeight; e.g. height 620, picHeight 512
						// and a 92 px thumbnail give curtop 8, drawn at y 520.
						int curtop = (height-picHeight-item.img.getHeight(null))/2;
						g.drawImage(item.img, pos, picHeight+curtop, null);
						
						if(mX>pos&&mX<(pos+item.img.getWidth(null))&&mY>(picHeight)&&mY<height) {
							g.setColor(selectColor);
							g.drawRect(pos+3, picHeight+3+curtop, item.img.getWidth(null)-6, item.img.getHeight(null)-6+curtop);
						}
					}
					if(item.img!=null) {
						pos+=item.img.getWidth(null);
						maxX+=item.img.getWidth(null);
					}
				}
			}
	
			if(bigOne!=-1) {
				if(nextOne==-1) {
					Item item = (Item)items.get(bigOne);
					if(item.getBig()!=null&&item.getBig().getWidth(null)>0) {
						g.drawImage(item.getBig(), (width - item.getBig().getWidth(null))/2, 0, null);
					} else {
						g.setColor(textColor);
						g.drawString("Loading...", (width-fm.stringWidth("Loading..."))/2, picHeight/2-20);
					}
				} else {
					Item item = (Item)items.get(bigOne);
					Item item1 = (Item)items.get(nextOne);
					
					if(late>0) {
						g.setColor(textColor);
						g.drawString("Loading...", (width-fm.stringWidth("Loading..."))/2, picHeight/2-20);
					}
					
					// The current image is cut off from the right as coeff falls from transMax,
					// while the next is revealed from its right edge; e.g. at step 5 of 10 with
					// late 0, half of each shows.
					if(transStep<transMax+late) {
						double coeff = 1.0*transMax-transStep;
						if(item.getBig()!=null&&item.getBig().getWidth(null)>0) {
							int bW = item.getBig().getWidth(null), bH = item.getBig().getHeight(null),px = (width - item.getBig().getWidth(null))/2,py = 0;
							bW = (int)(bW*coeff/transMax);
							if(transStep<=transMax) {
								g.drawImage(item.getBig(), px, py, px + bW, py + bH, 0, 0, bW,bH, null);
							}
						}
	
						if(item1.getBig()!=null&&item1.getBig().getWidth(null)>0) {
							int bW = item1.getBig().getWidth(null), bH = item1.getBig().getHeight(null),px = (width - item1.getBig().getWidth(null))/2,py = 0;
							// Subtracting late restarts the reveal from zero after frames spent
							// waiting for the image.
							int shown = (int)(1.0*bW*(transStep-late)/transMax);
							g.drawImage(item1.getBig(), px+(bW-shown), py, px + bW, py + bH, bW-shown, 0, bW, bH, null);
						} else {
							late++;
						}
					}
					transStep++;
				}
				
				// When the wipe ends, the incoming image becomes the shown one.
				if(transStep==transMax+late) {
					bigOne = nextOne;
					nextOne = -1;
					transStep = 0;
				}
			}
			if(buttons!=null) {
				g.drawImage(buttons,width-buttons.getWidth(null),0,null);
			}
		}
	}
	
	/**
	 * Appends to the list that the loader thread also reads; applet.init calls this for each list
	 * entry.
	 */
	public void addPhoto(Item item) {
		items.add(item);
	}
	
	/**
	 * This loop runs one frame every frameDelay ms (20 ms, about 50 fps). time grows only while
	 * the applet is active, so the 3000 ms slide interval counts active time only.
	 */
	public void run() {
		// The drawing area is read once, from the applet's fixed size fields.
		width = applet.getInstance().getWidth();
		height = applet.getInstance().getHeight();
		while(true) {
			if(applet.getInstance().isActive()) {
				repaint();
				// Once active time passes slideDelay the slideshow advances; after the last item
				// it stops and resets to the first.
				if(slideshow&&time>slideDelay) {
					index++; 
					slideDrawn = false; 
					time = 0; 
					if(index==items.size()) {
						slideshow = false;
						index = 0;
					}
				}
			}
			try {
				if(applet.getInstance().isActive()) {
					time += frameDelay;
				}
				Thread.sleep(frameDelay);
			} catch(InterruptedException ie) {}
		}
	}

	public void mouseDragged(MouseEvent mme) {}

	/**
	 * Only positions are stored; paint uses them on the next frame to scroll and highlight.
	 */
	public void mouseMoved(MouseEvent mme) {
		mX = mme.getX();
		mY = mme.getY();
		if(mme.getY()>(height-50)) {
			needRefresh = true;
		}
	}

	/**
	 * Clicks are recorded, not resolved: paint later decides which item was hit. Grid mode skips
	 * the 18 px button column; otherwise only the bottom 110 px count.
	 */
	public void mouseClicked(MouseEvent mme) {
		if(tiles) {
			if(mme.getX()<width-18) {
				clickedRow = mme.getY();
				clickedCol = mme.getX();
				clicked = true;
				needRefresh=true;
			}
		} else if(mme.getY()>(height-110)) {
			clicked = true;
			clickedRow = mme.getX();
			needRefresh = true;
		}
		// Any click during a slideshow only ends it.
		if(slideshow) {
			slideshow = false;
			slideshowBack = null;
			index = 0;
			return;
		}
		
		// The buttons occupy the top-right 18 px column: the top 18 px start a slideshow, the next
		// 18 px toggle grid mode.
		if(mme.getX()>width-18) {
			if(mme.getY()<18) {
				if(!slideshow) {
					if(tiles) {
						tiles = false;
					}
					// The slideshow buffer is the large-image area plus a 30 px border on each
					// side, e.g. 732 by 572.
					slideshowBack = new BufferedImage(picWidth+60, picHeight+60, BufferedImage.TYPE_INT_ARGB);
					Graphics back = slideshowBack.createGraphics();
					back.setColor(backColor);
					back.fillRect(0,0,slideshowBack.getWidth(),slideshowBack.getHeight());
					
					slideshow = true;
					time = 0;
					slideDrawn = false;
				}
				return;
			}
			
			if(mme.getY()<36) {
				if(!slideshow) {
					if(!tiles) {
						tiles = true;
					} else {
						tiles = false;
					}
				}
			}
		}
	}

	public void mouseEntered(MouseEvent mme) {}

	public void mouseExited(MouseEvent mme) {
	}

	public void mousePressed(MouseEvent mme) {}

	public void mouseReleased(MouseEvent mme) {}
}
