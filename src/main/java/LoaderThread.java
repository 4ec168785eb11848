/*
 * Loads gallery images on a background thread. run loads every thumbnail, then the first two large
 * images, then polls a queue every 30 ms, loading each queued large image and scaling it to 512 px
 * high if taller. cache keeps a most-recent-first list of items and trims it past limit. Callers
 * reach it through the static instance, which stays null until run starts.
 */
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;

public class LoaderThread implements Runnable {
	ArrayList items = null, queue = new ArrayList(), cached = new ArrayList();
	boolean quit = false;
	/**
	 * Once the cache list exceeds 30 entries it is cut to the 15 newest; dropped items lose imgBig
	 * and are loaded again on demand.
	 */
	int limit = 30, lowLimit = 15;
	static LoaderThread instance = null;
	public LoaderThread(ArrayList items) {
		this.items = items;
	}	
	
	public Image getImage(URL url) {
		ImageIcon ii = new ImageIcon(url);
		// Spins until the icon leaves the LOADING state, so the calling thread waits for the
		// download.
		while(ii.getImageLoadStatus()==MediaTracker.LOADING) {}
		return ii.getImage();
	}
	
	public static LoaderThread getInstance() {
		return instance;
	}
	
	public void getBig(Item item) {
		if(!queue.contains(item)) {
			queue.add(item);
		}
	}
	
	public void cache(Item item) {
		if(!cached.contains(item)) {
			// New items go to the front; items already present keep their place.
			cached.add(0, item);
		}
		if(cached.size()>limit) {
			while(cached.size()>lowLimit) {
				((Item)cached.get(lowLimit)).imgBig = null;
				cached.remove(lowLimit);
			}
			System.gc();
		}
	}
	
	public void run() {
		instance = this;
		Item tempItem = null;
		for(int i=0;i<items.size();i++) {
			tempItem = (Item)items.get(i);
			if(tempItem.img==null)
				tempItem.img = getImage(tempItem.thumb);
		}

		for(int i=0;i<2&&i<items.size();i++) {
			tempItem = (Item)items.get(i);
			if(tempItem.imgBig==null) {
				Image tempImg = getImage(tempItem.image);
				if(tempImg.getHeight(null)>512) {
					double scale = 512.0/tempImg.getHeight(null);
					int w = (int)(tempImg.getWidth(null)*scale), h = (int)(tempImg.getHeight(null)*scale);
					BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
					Graphics2D g = img.createGraphics();
					g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
					g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					g.drawImage(tempImg,0,0,w,h,null);
					tempItem.imgBig = img;
				} else {
					tempItem.imgBig = tempImg;
				}
			}
		}		
		while(!quit) {
			while(queue.size()>0) {
				tempItem = ((Item)queue.get(0));
				if(tempItem.imgBig==null) {
					Image tempImg = getImage(tempItem.image);
					// Scaling keeps the aspect ratio; e.g. 1024 x 768 gives scale 0.667 and
					// becomes 682 x 512.
					if(tempImg.getHeight(null)>512) {
						double scale = 512.0/tempImg.getHeight(null);
						int w = (int)(tempImg.getWidth(null)*scale), h = (int)(tempImg.getHeight(null)*scale);
						BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
						Graphics2D g = img.createGraphics();
						g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
						g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
						g.drawImage(tempImg,0,0,w,h,null);
						tempItem.imgBig = img;
					} else {
						tempItem.imgBig = tempImg;
					}
				}
				// The item is removed only after loading, so getBig calls made meanwhile do not
				// queue it twice.
				queue.remove(0);
			}
			
			try {
				Thread.sleep(30);
			} catch(InterruptedException ie) {}
		}
		instance = null;
	}
}
