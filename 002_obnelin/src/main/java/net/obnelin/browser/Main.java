package net.obnelin.browser;

import javax.swing.UIManager;

public class Main {
	public static void main(String[] args) {
		try {
			// This property is set only by the Java runtime on Mac OS. Elsewhere the Plastic3D
			// look and feel is used.
			if (System.getProperty("mrj.version") == null) {
				UIManager.setLookAndFeel("com.jgoodies.plaf.plastic.Plastic3DLookAndFeel");
			}
			else {
				System.out.println("Mac OS platform detected...");
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		new Browser().setVisible(true);
	}
}
