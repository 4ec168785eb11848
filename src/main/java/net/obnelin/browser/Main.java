package net.obnelin.browser;

import javax.swing.UIManager;

import net.obnelin.gc.GC;
import net.obnelin.gc.gui.Gui;

public class Main {
	public static void main(String[] args) throws Exception {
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
		
		// The browser reads with Gallery Constructor's readers and hands files to its project, so
		// it is started as gc.gui.Main starts it, and the browser opens once its window is built.
		new GC(false, false);
		while (Gui.getInstance() == null || !Gui.getInstance().isVisible()) Thread.sleep(100);
		new Browser().setVisible(true);
	}
}
