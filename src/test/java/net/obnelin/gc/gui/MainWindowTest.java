/*
 * Starts the program through GuiTestSupport and checks what its window was built from: the reader
 * and transform plugin lists, the generic plugin loader, the template list with its first entry
 * set on the project, and a filled template settings panel. It then opens Help > About and
 * searches the dialog's label texts for the program name and version. The two helpers read private
 * fields by reflection and gather label text recursively.
 */
package net.obnelin.gc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import net.obnelin.gc.GC;
import net.obnelin.gc.PluginUtils;

import org.junit.Test;

/**
 * G1: the program starts as Main starts it and builds its whole window.
 */
public class MainWindowTest {

	@Test
	public void windowIsBuiltWithPluginsAndTemplate() throws Exception {
		final Gui gui = GuiTestSupport.start(false);
		assertEquals(4, gui.pluginReadersList.size());
		// The template's workflow takes its transforms out of the list of those on offer.
		assertEquals(14, gui.pluginTransformList.size() + gui.pluginWorkflow.size());
		assertNotNull(PluginUtils.getPluginGenericLoader());
		// templateList is private, so it is read through field.
		java.util.ArrayList templates = (java.util.ArrayList)field(gui, "templateList");
		assertTrue(templates.contains("Plain"));
		assertEquals(templates.get(0), GC.getInstance().getProject().getTemplate());
		assertTrue(((java.awt.Container)field(gui, "panelTemplateSettings")).getComponentCount() > 0);

		// invokeLater, because the click may open a modal dialog and must not hold this thread;
		// the loop below polls for the dialog for up to ten seconds.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				gui.jMenuHelpAbout.doClick();
			}
		});
		AboutDialog about = null;
		for (int i = 0; i < 100 && about == null; i++) {
			Thread.sleep(100);
			about = (AboutDialog)GuiTestSupport.showing(AboutDialog.class);
		}
		assertNotNull(about);
		assertTrue(text(about.getContentPane()).indexOf(GC.STRING_GC_NAME + " " + GC.STRING_GC_VERSION) != -1);
		about.dispose();
	}

	/**
	 * getDeclaredField sees only fields declared by the object's own class, not inherited ones.
	 */
	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static String text(Component c) {
		// Each JLabel adds its text and a newline, and each container adds its children's text,
		// depth first.
		StringBuffer result = new StringBuffer(c instanceof JLabel ? ((JLabel)c).getText() + "\n" : "");
		if (c instanceof java.awt.Container) {
			Component[] children = ((java.awt.Container)c).getComponents();
			for (int i = 0; i < children.length; i++)
				result.append(text(children[i]));
		}
		return result.toString();
	}
}
