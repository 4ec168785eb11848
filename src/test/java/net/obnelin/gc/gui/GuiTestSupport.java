package net.obnelin.gc.gui;

import java.awt.Window;

/**
 * Starts Gallery Constructor as its Main does and waits until the window, or in wizard mode the
 * Quick wizard, is on screen. Each test class runs in a JVM of its own (the Gui is a singleton).
 */
public class GuiTestSupport {

	public static Gui start(boolean wizard) throws Exception {
		Main.main(wizard ? new String[] {"wizard"} : new String[0]);
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			Gui gui = Gui.getInstance();
			if (gui != null && (wizard ? showing(Wizard.class) != null : gui.isVisible()))
				return gui;
			Thread.sleep(100);
		}
		throw new AssertionError("the window was not built");
	}

	/** The first window of that class on screen, or null. */
	public static Window showing(Class type) {
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++)
			if (type.isInstance(windows[i]) && windows[i].isShowing())
				return windows[i];
		return null;
	}
}
