/*
 * Modal editor for a photo's crop rectangle, kept in the shared fields lx, ly (top-left) and rx,
 * ry (width and height), always in full-size image pixels. Mouse drags on the zoomable big view,
 * the grid-position controls and the width and height fields all write those fields and then call
 * update(), which makes BigCropLabel and SmallCropLabel repaint their overlays from them. OK
 * stores the rectangle on the photo, or null when all four are zero. OK, Cancel and closing the
 * window each call flush() and hide the dialog.
 */
package net.obnelin.gc.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import net.obnelin.gc.GC;
import net.obnelin.gc.Photo;
import net.obnelin.gc.PluginUtils;
import net.obnelin.gc.exception.GCException;

/**
* Modal dialog to crop photos.
*/
public class CropDialog extends JDialog{

  JPanel content = new JPanel(new BorderLayout());
  JPanel cropBig = new JPanel(new BorderLayout());
  JPanel controls = new JPanel (new BorderLayout());
  JPanel big = new JPanel();
  JPanel cropSmall = new JPanel(new BorderLayout());

  /**
   * Scrolls the panel holding the big label; BigCropLabel reads this pane's scroll bars while
   * painting.
   */
  JScrollPane scroller = new JScrollPane(big);

  JComboBox comboPos = new JComboBox();

  /**
   * Full-size image; every crop coordinate is measured against it, and flush() sets it to null.
   */
  ImageIcon original = null;
  /**
   * The image shown in the big view, either original itself or a copy scaled down by the zoom
   * factor.
   */
  ImageIcon bigIcon = null;
  ImageIcon smallIcon = null;
  /**
   * Selected index k means the big view is shown at 1/2^k of full size: 1, 2, 4 or 8.
   */
  JComboBox comboZoom = new JComboBox();

  private JTextField textWidth = new JTextField ("640");
  private JTextField textHeight = new JTextField ("480");

  JTextArea text = new JTextArea("Use your mouse to select an area to crop. You can zoom out by browsing through the drop box below the thumbnail.\n\nNOTE : If you have rotated the picture, the rotation isn't show in the cropping dialog in order to avoid unnecessary delays and memory usage.\n\nYou can also set the crop with the controls below.");

  JPanel buttons = new JPanel(new FlowLayout());

  JButton clear = new JButton ("Clear selection");
  JButton ok = new JButton ("OK");
  JButton cancel = new JButton ("Cancel");

  JToggleButton move = new JToggleButton ("Move crop", false);
  /**
   * Anchor used by "Set crop", from 0 to 8, in the same order as the comboPos items; it also
   * indexes positionIcon. 4 is the centre.
   */
  int position = 4;

  JLabel positionL = new JLabel("");

  /**
   * bigIcon is still null while fields are initialised, so both labels start empty and get their
   * icons later in the constructor.
   */
  JLabel bigLabel = new BigCropLabel(this, bigIcon);
  JLabel smallLabel = new SmallCropLabel(this, smallIcon);

  /**
   * Crop rectangle in full-image pixels: lx, ly is the top-left corner and rx, ry the width and
   * height, not a second corner.
   */
  int lx = 0;
  int ly = 0;
  int rx = 0;
  int ry = 0;
  /**
   * Label coordinates where a move drag started, read when the mouse is released.
   */
  int mx = 0;
  int my = 0;

  /**
   * File-name stems of the 3x3 grid icons, indexed by position.
   */
  String positionIcon[] = {"11" , "21" , "31" , "12" , "22", "32", "13", "23", "33" };

/**
* Creates a new instance of CropDialog related to the specified parent and
* photo.
*/
  CropDialog (JFrame parent, final Photo photo) throws Exception{
     // The dialog is modal, so once it is shown the caller blocks until one of the handlers hides
     // it.
     super (parent, "Cropping " + photo.getFilename(), true);

    // A crop stored earlier is restored so that it can be edited; the Rectangle's width and height
    // become rx and ry.
    if (photo.getCrop() != null) {
      Rectangle r = photo.getCrop();
      lx = r.x;
      ly = r.y;
      rx = r.width;
      ry = r.height;
    }

    setContentPane (content);

    content.add(cropBig, BorderLayout.CENTER);
    content.add(controls,BorderLayout.EAST);

    scroller.setBackground(Color.LIGHT_GRAY);
    big.setBackground(Color.LIGHT_GRAY);
    big.setBorder( null );

    bigLabel.setBorder( null );

    scroller.setBorder(BorderFactory.createLoweredBevelBorder());

    ok.addActionListener (new ActionListener (){
      public void actionPerformed (ActionEvent event){
        // A rectangle of all zeros is the "no crop" state that Clear selection produces, so OK
        // then removes any crop from the photo.
        if (lx == 0 && ly == 0 && rx == 0 && ry == 0) {
          photo.setCrop(null);
        } else {
          photo.setCrop ( new Rectangle (lx, ly, rx, ry));
        }
        CropDialog.this.flush();
        CropDialog.this.setVisible(false);
      }
      });

    cancel.addActionListener (new ActionListener (){
      public void actionPerformed (ActionEvent event){
        CropDialog.this.flush();
        CropDialog.this.setVisible(false);
      }
      });

    clear.addActionListener (new ActionListener (){
      public void actionPerformed (ActionEvent event){
        lx = 0;
        ly = 0;
        rx = 0;
        ry = 0;
        CropDialog.this.update();
      }
      });

    buttons.setLayout(new GridLayout(0,1));
    buttons.add(clear);
    buttons.add(ok);
    buttons.add(cancel);

    smallLabel.setMinimumSize(new Dimension(160, 120));
    smallLabel.setPreferredSize(new Dimension(160, 120));
    smallLabel.setMaximumSize(new Dimension(160, 120));

    controls.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    cropBig.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    controls.add(cropSmall,BorderLayout.NORTH);

    text.setWrapStyleWord( true );
    text.setLineWrap( true );
    text.setOpaque( false );

    JPanel middle = new JPanel( new BorderLayout( ));

    JPanel positionP = new JPanel(new BorderLayout());

    // clicking the grid icon cycles through the crop positions
    positionL.addMouseListener( new MouseListener(){
      public void mouseClicked(MouseEvent event) {
         // Clicking the grid icon steps through the positions and wraps from 8 back to 0; setting
         // the combo index keeps both controls in agreement.
         position ++;
         if (position > 8) position = 0;
         comboPos.setSelectedIndex(position);
         CropDialog.this.update();
      }
      public void mousePressed(MouseEvent event) {}
      public void mouseReleased(MouseEvent event) {}
      public void mouseEntered(MouseEvent event) {}
      public void mouseExited(MouseEvent event) {}
    });

    JPanel sizep = new JPanel(new GridLayout(1, 4));
    sizep.add( new JLabel("Width : " ));
    sizep.add( textWidth );
    sizep.add (new JLabel ( "Height : ") );
    sizep.add( textHeight );
    sizep.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));

    JButton set = new JButton ( "Set crop" );
    set.addActionListener( new ActionListener(){
      public void actionPerformed( ActionEvent event ){
         // A non-numeric entry makes parseInt throw NumberFormatException, which ends the handler
         // before lx and ly change.
         rx = Integer.parseInt( textWidth.getText() );
         ry = Integer.parseInt( textHeight.getText() );

         int width = original.getIconWidth();
         int height = original.getIconHeight();

         // The corner is placed so that a box of the requested size sits at the chosen anchor. For
         // example, with a 4000x3000 image, 640x480 and position 4: lx = (4000-640)/2 = 1680 and
         // ly = (3000-480)/2 = 1260.
         if (position == 0) {
           lx = 0; ly = 0;
         }
         if (position == 1) {
           lx = (width - rx) / 2; ly = 0;
         }
         if (position == 2) {
           lx = width - rx; ly = 0;
         }
         if (position == 3) {
           lx = 0; ly = (height - ry) / 2;
         }
         if (position == 4) {
           lx = (width - rx) / 2; ly = (height - ry) / 2;
         }
         if (position == 5) {
           lx = width - rx; ly = (height - ry) / 2;
         }
         if (position == 6) {
           lx = 0; ly = height - ry;
         }
         if (position == 7) {
           lx = (width - rx) / 2; ly = height - ry;
         }
         if (position == 8) {
           lx = width - rx; ly = height - ry;
         }
         CropDialog.this.update();
      }
    });

    JPanel panelPos = new JPanel (new BorderLayout());

    comboPos.addItem ("Top-left corner");
    comboPos.addItem ("Top middle");
    comboPos.addItem ("Top-right corner");
    comboPos.addItem ("Left middle");
    comboPos.addItem ("Center");
    comboPos.addItem ("Right middle");
    comboPos.addItem ("Bottom-left corner" );
    comboPos.addItem ("Bottom middle");
    comboPos.addItem ("Bottom-right corner");
    comboPos.addActionListener( new ActionListener( ){
      public void actionPerformed ( ActionEvent event ){
        position = comboPos.getSelectedIndex();
        CropDialog.this.update();
      }
    });

    // Selecting an index fires the combo's listener, which sets position to 4 and calls update().
    comboPos.setSelectedIndex (4);

    comboPos.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));

    panelPos.add(positionL, BorderLayout.WEST);
    panelPos.add(comboPos, BorderLayout.CENTER);

    positionP.add(panelPos, BorderLayout.NORTH);
    positionP.add(sizep, BorderLayout.CENTER);

    JPanel cropButtons = new JPanel( new GridLayout(0,1));

    cropButtons.add(set);
    cropButtons.add(move);

    positionP.add(cropButtons, BorderLayout.SOUTH);
    positionP.setBorder(BorderFactory.createEmptyBorder(20, 0, 20, 0));

    middle.add(text, BorderLayout.NORTH);
    JPanel positionArea = new JPanel( new BorderLayout() );
    positionArea.add( positionP, BorderLayout.NORTH );

    middle.add(positionArea, BorderLayout.CENTER);
    controls.add(middle, BorderLayout.CENTER);

    cropSmall.add(comboZoom,BorderLayout.SOUTH);
    controls.add(buttons, BorderLayout.SOUTH);

    comboZoom.addItem("100%");
    comboZoom.addItem("50%");
    comboZoom.addItem("25%");
    comboZoom.addItem("12,5%");
    comboZoom.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // Only the displayed image changes; lx..ry stay in full-image pixels, and the two labels
        // scale them when they paint.
        if (comboZoom.getSelectedIndex() == 0) bigIcon = original;
        if (comboZoom.getSelectedIndex() == 1) {
          bigIcon = new ImageIcon(original.getImage().getScaledInstance(original.getIconWidth() / 2 ,original.getIconHeight() / 2 , java.awt.Image.SCALE_SMOOTH));
        }
        if (comboZoom.getSelectedIndex() == 2) {
          bigIcon = new ImageIcon(original.getImage().getScaledInstance(original.getIconWidth() / 4 ,original.getIconHeight() / 4 , java.awt.Image.SCALE_SMOOTH));
        }

        if (comboZoom.getSelectedIndex() == 3) {
          bigIcon = new ImageIcon(original.getImage().getScaledInstance(original.getIconWidth() / 8 ,original.getIconHeight() / 8 , java.awt.Image.SCALE_SMOOTH));
        }

        bigLabel.setIcon(bigIcon);
        CropDialog.this.update();
      }
    }
    );

    cropBig.add(scroller, BorderLayout.CENTER);

    try {
      // The image comes from the plugin loader rather than from ImageIcon, and any failure becomes
      // a GCException with an empty message.
      original = new ImageIcon (PluginUtils.getPluginGenericLoader().readImage( new File (photo.getFilename())));
    } catch (Exception e) {
      throw new GCException("");
    }


    bigIcon = original;
    // The thumbnail box is 160x120, which has a 4:3 ratio.
    double aspect_src = (double) 4 / (double) 3;
    double aspect_dst = 1.0 *original.getIconWidth() / original.getIconHeight();

    // Wide images are scaled to 160 px wide and a -1 height keeps their proportions; for a
    // 4000x3000 image that gives 160x120.
    if (aspect_src <= aspect_dst) {
      smallIcon = new ImageIcon(bigIcon.getImage().getScaledInstance( 160 ,-1, java.awt.Image.SCALE_SMOOTH));
      smallLabel.setMinimumSize(new Dimension(160, (int) (160.0 / aspect_dst)));
      smallLabel.setPreferredSize(new Dimension(160, (int) (160.0 / aspect_dst)));
      smallLabel.setMaximumSize(new Dimension(160, (int) (160.0 / aspect_dst)));
    } else {
      // Tall images get a height of 160 / aspect, and -1 derives the width from it, so this branch
      // also ends close to 160 px wide: a 3000x4000 image has aspect 0.75 and becomes 160x213.
      smallIcon = new ImageIcon(bigIcon.getImage().getScaledInstance( -1 , (int) (160.0 / aspect_dst), java.awt.Image.SCALE_SMOOTH));
      smallLabel.setMinimumSize(new Dimension(160, (int) (160.0 / aspect_dst)));
      smallLabel.setPreferredSize(new Dimension(160, (int) (160.0 / aspect_dst)));
      smallLabel.setMaximumSize(new Dimension(160, (int) (160.0 / aspect_dst)));
    }

    bigLabel.setIcon(bigIcon);
    smallLabel.setIcon(smallIcon);
    bigLabel.setBorder(null);

    bigLabel.addMouseListener(new MouseListener(){
      public void mousePressed(MouseEvent event) {

          // In move mode a press only records where the drag starts; otherwise it sets the crop
          // corner, multiplied by the zoom factor to give full-image pixels.
          if (move.isSelected()) {
            mx = event.getX();
            my = event.getY();
          } else {
            if (comboZoom.getSelectedIndex() == 0) {
              lx = event.getX() ;
              ly = event.getY() ;
            }
            if (comboZoom.getSelectedIndex() == 1) {
              // At 50% a press at (100, 50) sets lx = 200 and ly = 100.
              lx = event.getX() * 2 ;
              ly = event.getY() * 2;
            }
            if (comboZoom.getSelectedIndex() == 2) {
              lx = event.getX() * 4 ;
              ly = event.getY() * 4 ;
            }
            if (comboZoom.getSelectedIndex() == 3) {
              lx = event.getX() * 8 ;
              ly = event.getY() * 8 ;
            }
          }

      }

      public void mouseReleased(MouseEvent event) {
          if (move.isSelected()) {
            // The drag distance, scaled back to full-image pixels by the zoom factor 2^k, shifts
            // the crop; the clamps below then keep the whole rectangle inside the image.
            lx = lx + (event.getX() - mx) * (1 << comboZoom.getSelectedIndex());
            ly = ly + (event.getY() - my) * (1 << comboZoom.getSelectedIndex());
            // Clamping left and top first and then right and bottom means the far-edge clamp has
            // the last word.
            mx = 0;
            my = 0;
            if (lx < 0) lx = 0;
            if (ly < 0) ly = 0;
            if (lx + rx > original.getIconWidth()) lx =  original.getIconWidth() - rx;
            if (ly + ry > original.getIconHeight()) ly = original.getIconHeight() - ry;
          } else {
            if (comboZoom.getSelectedIndex() == 0) {
              // The release point becomes the width and height from the corner set on press.
              // Continuing the 50% example, a release at (60, 80) gives rx = 120 - 200 = -80 and
              // ry = 160 - 100 = 60.
              rx = event.getX() - lx;
              ry = event.getY() - ly;
            }
            if (comboZoom.getSelectedIndex() == 1) {
              rx = event.getX() * 2 - lx ;
              ry = event.getY() * 2 - ly;
            }
            if (comboZoom.getSelectedIndex() == 2) {
              rx = event.getX() * 4 - lx;
              ry = event.getY() * 4 - ly;
            }
            if (comboZoom.getSelectedIndex() == 3) {
              rx = event.getX() * 8 - lx;
              ry = event.getY() * 8 - ly;
            }

            // A drag up or left gives a negative size, so the corner moves to the smaller
            // coordinate and the size becomes positive: lx = 200 - 80 = 120 and rx = 80.
            if (rx < 0) {
              lx = lx + rx;
              rx = Math.abs(rx);
            }
            if (ry < 0) {
              ly = ly + ry;
              ry = Math.abs(ry);
            }
          }
          CropDialog.this.update();
      }
      public void mouseClicked(MouseEvent event) {}
      public void mouseEntered(MouseEvent event) {}
      public void mouseExited(MouseEvent event) {}

    });

    big.add(bigLabel, BorderLayout.CENTER);
    cropSmall.add(smallLabel, BorderLayout.CENTER);

    // The window asks for the image size plus margins around the controls and is limited to the
    // screen size minus a small margin, so large photos rely on the scroll pane.
    int w = original.getIconWidth() + 200;
    int h = original.getIconHeight() + 50;
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

    if (w > screenSize.getWidth()) {
     w = (int) screenSize.getWidth() - 50;
    }

    if (h > screenSize.getHeight()) {
     h = (int) screenSize.getHeight() - 80 ;
    }
    setSize(w, h);

    Dimension frameSize = getSize();
    if (frameSize.height > screenSize.height) {
      frameSize.height = screenSize.height;
    }
    if (frameSize.width > screenSize.width) {
      frameSize.width = screenSize.width;
    }

    // The dialog is centred using the size it actually has after setSize.
    setLocation((screenSize.width - frameSize.width) / 2,
    (screenSize.height - frameSize.height) / 2);

    update();
  }

/**
* Updates the internal components.
*/
  public void update() {
    // The grid icon is reloaded to match position; updateUI on both labels makes them repaint, so
    // their crop overlays redraw from the current fields.
    positionL.setIcon(GC.loadIcon("images/3x3grid/" + positionIcon[position] + ".gif"));
    bigLabel.updateUI();
    smallLabel.updateUI();
  }

/**
* Processes the specified WindowEvent.
*/
   protected void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    // Closing the window behaves like Cancel, so the photo's crop stays as it was.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      flush();
      this.setVisible(false);
    }
  }

/**
* Flush memory and objects.
*/
  public void flush() {
    // Drops the icons and images so that the memory they use can be reclaimed once the dialog is
    // hidden; System.gc() only asks the JVM to collect.
    bigLabel.setIcon(null);
    smallLabel.setIcon(null);
    original = null;
    bigIcon = null;
    smallIcon = null;
    System.gc();
  }
}
