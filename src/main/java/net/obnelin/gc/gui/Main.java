/*
 * Starts the application: it picks a look and feel, reads two flags from the command line and
 * creates the GC object with them. If startup fails, the error is shown in a message box instead
 * of ending silently.
 */
package net.obnelin.gc.gui;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import net.obnelin.gc.GC;

/**
* Main launcher for Gallery Constructor
* @hide
*
*/
public class Main {
	
	public static void main (String args[]) {
		// Koitetaan asettaa ulkoasu
		try {
			
			// MAC OS:lle ei Plasticia
			if (System.getProperty("mrj.version")==null)
				UIManager.setLookAndFeel("com.jgoodies.plaf.plastic.Plastic3DLookAndFeel");
			else {
				System.out.println ("Mac OS platform detected...");
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				}
		  		} 
			catch (Exception ex) {
				// A look-and-feel failure is only printed, and startup continues with the default
				// look and feel.
				ex.printStackTrace();
				}
		
		
		boolean wizard=false;
		boolean timing=false;

		// Each argument must match exactly but may come in any order; "wizard timing" sets both
		// flags, and unknown arguments are ignored.
		for (int n=0;n<args.length;n++) {
			if (args[n].compareTo("timing")==0)
				timing=true;
			if (args[n].compareTo("wizard")==0)
				wizard=true;
			}
		
		try {
			new GC(wizard,timing);
			}
		catch (NoClassDefFoundError e) {
			// NoClassDefFoundError is an Error, not an Exception, so it needs its own catch; other
			// Errors are not caught here.
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,"The program was lauched with an old Java version (below 1.4.1).\n\n1. Either you don't have Java version 1.4.1 installed OR\n2. You have TWO Java version installed and the launcher chooses the\nolder one. You can start GC manually by typing 'java -jar final.jar'\nin console / command prompt when you are in the same directory with\nGallery Constructor.\n\nSorry for the inconvenience.","Fatal error - Gallery Constructor",JOptionPane.ERROR_MESSAGE);
			}
		catch (Exception e) {
			// Any other Exception from GC's constructor gets a general message and no stack trace.
			JOptionPane.showMessageDialog(null,"An error occured while trying to launch the program\n\nYou can try to start GC manually by typing 'java -jar final.jar'\nin console / command prompt when you are in the same directory with\nGallery Constructor.\n\nSorry for the inconvenience.","Fatal error - Gallery Constructor",JOptionPane.ERROR_MESSAGE);
			}
		}
	
	
	}
