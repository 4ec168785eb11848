/*
 * Builds borderless white message boxes centred on the screen, with an icon on the left, a bold
 * heading, wrapped detail text and buttons. The four-argument constructor shows a modal notice
 * with an OK button and returns only after it is closed. The two-argument constructor makes an
 * empty modal dialog; QuestionMessageDialog then fills it with Yes and No buttons, shows it and
 * returns the answer. The three-argument constructor shows a non-modal box with a heading and a
 * Cancel button and returns at once. In the modal forms a Swing timer swaps the icon once a second
 * while the dialog is open.
 */
package net.obnelin.gc.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.Timer;

import net.obnelin.gc.GC;

public class MessageDialog extends JDialog {

		/**
		 * These icons are loaded through GC for every new dialog; each pair holds the two frames
		 * the blink timer switches between.
		 */
		ImageIcon excl = GC.loadIcon("images/dialog/excl.gif");
		ImageIcon exclRed = GC.loadIcon("images/dialog/excl_red.gif");

        ImageIcon ask = GC.loadIcon("images/dialog/ask.gif");
        ImageIcon askGreen = GC.loadIcon("images/dialog/ask_green.gif");
		
		/**
		 * Created by whichever constructor or method builds the dialog; the blink timer changes
		 * its icon.
		 */
		JLabel logo=null;
		
		JPanel content=new JPanel(new BorderLayout());
		
		/**
		 * Chooses the frame for the next timer tick: true means the next tick shows the coloured
		 * icon.
		 */
		boolean state=true;
		
		static final int YES_NO=1;
		
		/**
		 * Shows a modal notice and returns after OK is pressed, so the caller continues only once
		 * the user has closed it; caption becomes the dialog title, info the bold heading and
		 * detail the wrapped text.
		 */
		public MessageDialog(JFrame parent,String caption,String info,String detail) {
			super(parent,caption,true);
			setContentPane(content);
			
			logo=new JLabel(excl);
			
			content.setBackground(Color.WHITE);
			content.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			
			JLabel infoLabel=new JLabel(info);
			Font font = infoLabel.getFont();
			infoLabel.setFont(new Font(font.getName(),Font.BOLD,font.getSize()));
			
			JTextArea detailArea=new JTextArea(detail);
			
			JPanel textPanel=new JPanel(new BorderLayout());
				JPanel buttonPanel=new JPanel(new FlowLayout());
				
				JButton ok=new JButton("OK");
				ok.addActionListener (new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Hiding the dialog ends the blocking setVisible call further down in this
						// constructor.
						setVisible(false);
						}
					} );
			
			infoLabel.setOpaque(false);

			detailArea.setOpaque(false);
			detailArea.setWrapStyleWord(true);
			detailArea.setLineWrap(true);
			detailArea.setEditable(false);
			// The detail area is read-only and takes no focus, so it reads as plain text.
			detailArea.setFocusable(false);
			
			JPanel logoPanel=new JPanel(new BorderLayout());
			
			logoPanel.setOpaque(false);

			textPanel.setOpaque(false);
			buttonPanel.setOpaque(false);
			
			logo.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
			infoLabel.setBorder(BorderFactory.createEmptyBorder(10,0,10,10));
			detailArea.setBorder(BorderFactory.createEmptyBorder(10,0,10,10));
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(0,0,5,10));
			
			logoPanel.add(logo,BorderLayout.NORTH);
			content.add(logoPanel,BorderLayout.WEST);
			content.add(textPanel,BorderLayout.CENTER);

			buttonPanel.add(ok);
			
			textPanel.add(infoLabel,BorderLayout.NORTH);
			textPanel.add(detailArea,BorderLayout.CENTER);
			textPanel.add(buttonPanel,BorderLayout.SOUTH);
			
			// Blink the logo once a second
			Timer blink = new Timer(1000, new ActionListener() {
					// javax.swing.Timer runs this on the event dispatch thread, which keeps
					// dispatching while the modal dialog blocks, so the icon keeps changing.
					public void actionPerformed(ActionEvent evt) {
					  if (state) {
					  		logo.setIcon(exclRed);
					  		state=false;
					  		}
					  else {
					  		logo.setIcon(excl);
					  		state=true;
					  		}
					  			
					  }
					});
			blink.start();
			
			
			// Size example: a preferred size of 280x140 becomes 300x150 on other platforms; on Mac
			// OS X it becomes 350x150, and the height is then raised to 150*1.2=180.
			int width=(int)content.getPreferredSize().getWidth();
			int height=(int)content.getPreferredSize().getHeight();
			
			if (GC.getInstance().isMacOSX()) {
			  	if (width<350)
			  		width=350;
			  	if (height<150)
			  		height=150;
			  	height=(int)(height*1.2);
				}
			else {
				  	if (width<300)
				  		width=300;
				  	if (height<150)
				  		height=150;
				}
			
			setSize(width,height);
			
			// This must happen before the dialog is first shown, because Swing refuses to change
			// the decoration of a displayable dialog.
			setUndecorated(true);
			// setDefaultLookAndFeelDecorated is a static JDialog setting, so it affects dialogs
			// created after this call, not this one.
			setDefaultLookAndFeelDecorated(false);
			
			Dimension screenSize = Toolkit.getDefaultToolkit ().getScreenSize ();
			  Dimension frameSize = this.getSize();
				// Clamping to the screen keeps both centring offsets at zero or above; for
				// example, a 300x150 dialog on a 1024x768 screen is placed at (362, 309).
				if (frameSize.height > screenSize.height) {
					frameSize.height = screenSize.height;
					}
				if (frameSize.width > screenSize.width) {
					frameSize.width = screenSize.width;
					}				
			this.setLocation ((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
			
			// Blocks here until the dialog is hidden, because the dialog is modal. It is not shown
			// again, so the blinking stops and the dialog is released.
			setVisible(true);
			blink.stop();
			dispose();
			}
		
		/**
		 * Static, so every MessageDialog shares it; it keeps the last Yes or No answer until
		 * another question sets it.
		 */
		public static boolean ret=false;
		
		/**
		 * Creates an empty modal dialog, which QuestionMessageDialog fills and shows.
		 */
		public MessageDialog(JFrame parent,String caption) {
			super(parent,caption,true);
			}
		
		/**
		 * Builds the question layout into this dialog, shows it modally and returns true for Yes
		 * or false for No. The call blocks until a button hides the dialog, because setVisible on
		 * a modal dialog does not return before then.
		 */
		public boolean QuestionMessageDialog(String info,String detail) {
		      setContentPane(content);
		      
		      logo=new JLabel(ask);
		      
		      content.setBackground(Color.WHITE);
		      content.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		      
		      JLabel infoLabel=new JLabel(info);
		      Font font = infoLabel.getFont();
		      infoLabel.setFont(new Font(font.getName(),Font.BOLD,font.getSize()));
		      
		      JTextArea detailArea=new JTextArea(detail);
		      
		      JPanel textPanel=new JPanel(new BorderLayout());
		         JPanel buttonPanel=new JPanel(new FlowLayout());
		         
		         JButton yes=new JButton("Yes");
		         JButton no=new JButton("No");
		         yes.addActionListener (new ActionListener() {
		            public void actionPerformed(ActionEvent e) {
		            	ret=true;
		               setVisible(false);
		               }
		            } );
		         no.addActionListener (new ActionListener() {
		            public void actionPerformed(ActionEvent e) {
		            	ret=false;
		               setVisible(false);
		               }
		            } );
		         
		      infoLabel.setOpaque(false);

		      detailArea.setOpaque(false);
		      detailArea.setWrapStyleWord(true);
		      detailArea.setLineWrap(true);
		      detailArea.setEditable(false);
		      detailArea.setFocusable(false);
		      
		      JPanel logoPanel=new JPanel(new BorderLayout());
		      
		      logoPanel.setOpaque(false);

		      textPanel.setOpaque(false);
		      buttonPanel.setOpaque(false);
		      
		      logo.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		      infoLabel.setBorder(BorderFactory.createEmptyBorder(10,0,10,10));
		      detailArea.setBorder(BorderFactory.createEmptyBorder(10,0,10,10));
		      buttonPanel.setBorder(BorderFactory.createEmptyBorder(0,0,5,10));
		      
		      logoPanel.add(logo,BorderLayout.NORTH);
		      content.add(logoPanel,BorderLayout.WEST);
		      content.add(textPanel,BorderLayout.CENTER);

		      buttonPanel.add(yes);
		      buttonPanel.add(no);
		      
		      textPanel.add(infoLabel,BorderLayout.NORTH);
		      textPanel.add(detailArea,BorderLayout.CENTER);
		      textPanel.add(buttonPanel,BorderLayout.SOUTH);
		      
		      // Blink the logo once a second
		      Timer blink = new Timer(1000, new ActionListener() {
		         public void actionPerformed(ActionEvent evt) {
		           if (state) {
		              logo.setIcon(askGreen);
		              state=false;
		              }
		           else {
		              logo.setIcon(ask);
		              state=true;
		              }
		                 
		           }
		         });
		      blink.start();
		      
		      
		      // Sizing and centring follow the same minimums and Mac OS X height rule as the
		      // notice constructor.
		      int width=(int)content.getPreferredSize().getWidth();
		      int height=(int)content.getPreferredSize().getHeight();
		      
		      if (GC.getInstance().isMacOSX()) {
		           if (width<350)
		              width=350;
		           if (height<150)
		              height=150;
		           height=(int)(height*1.2);
		         }
		      else {
		               if (width<300)
		                  width=300;
		               if (height<150)
		                  height=150;
		         }
		      
		      setSize(width,height);
		      
		      setUndecorated(true);
		      setDefaultLookAndFeelDecorated(false);
		      
		      Dimension screenSize = Toolkit.getDefaultToolkit ().getScreenSize ();
		        Dimension frameSize = this.getSize();
		     if (frameSize.height > screenSize.height) {
		        frameSize.height = screenSize.height;
		        }
		     if (frameSize.width > screenSize.width) {
		         frameSize.width = screenSize.width;
		         }            
		   this.setLocation ((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		      
		      setVisible(true);
		      // Answered, so the blinking stops and the dialog is released.
		      blink.stop();
		      dispose();

		      // The button handler set the static field before hiding the dialog, so it still
		      // holds this answer after dispose.
		      return ret;
		   }

		/**
		 * Shows a non-modal box that uses caption as both the title and a centred heading, with a
		 * Cancel button that hides it. setVisible returns at once, so the constructor finishes
		 * while the box stays open; there is no detail text and no blink timer.
		 */
		MessageDialog(JFrame parent, String caption, boolean dummy) {
			super(parent,caption,false);
			
			setContentPane(content);
			
			logo=new JLabel(excl);
			
			content.setBackground(Color.WHITE);
			content.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			
			JLabel infoLabel=new JLabel(caption);
			infoLabel.setHorizontalAlignment(JLabel.CENTER);
			Font font = infoLabel.getFont();
			infoLabel.setFont(new Font(font.getName(),Font.BOLD,font.getSize()));
			
			JPanel textPanel=new JPanel(new BorderLayout());
				JPanel buttonPanel=new JPanel(new FlowLayout());
				
				JButton cancel=new JButton("Cancel");
				cancel.addActionListener (new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						setVisible(false);
						}
					} );
			
			infoLabel.setOpaque(false);

			textPanel.setOpaque(false);
			buttonPanel.setOpaque(false);
			
			logo.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
			infoLabel.setBorder(BorderFactory.createEmptyBorder(10,0,10,10));
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(0,0,5,10));
			
			content.add(textPanel,BorderLayout.CENTER);

			buttonPanel.add(cancel);
			
			textPanel.add(infoLabel,BorderLayout.NORTH);
			textPanel.add(buttonPanel,BorderLayout.SOUTH);
			
			// Same minimum sizes and Mac OS X height rule as the modal dialogs above.
			int width=(int)content.getPreferredSize().getWidth();
			int height=(int)content.getPreferredSize().getHeight();
			
			if (GC.getInstance().isMacOSX()) {
			  	if (width<350)
			  		width=350;
			  	if (height<150)
			  		height=150;
			  	height=(int)(height*1.2);
				}
			else {
				  	if (width<300)
				  		width=300;
				  	if (height<150)
				  		height=150;
				}
			
			setSize(width,height);
			
			setUndecorated(true);
			setDefaultLookAndFeelDecorated(false);
			
			Dimension screenSize = Toolkit.getDefaultToolkit ().getScreenSize ();
			  Dimension frameSize = this.getSize();
				if (frameSize.height > screenSize.height) {
					frameSize.height = screenSize.height;
					}
				if (frameSize.width > screenSize.width) {
					frameSize.width = screenSize.width;
					}				
			this.setLocation ((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
			
			setVisible(true);
			}
		
		}
