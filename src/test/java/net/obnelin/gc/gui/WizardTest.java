package net.obnelin.gc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import net.obnelin.gc.GC;

import org.junit.Test;

/**
 * G14: started with the `wizard` argument the Quick wizard opens instead of the main window and
 * takes photos, a template and a destination to a built gallery; File -> Quick wizard opens it again.
 */
public class WizardTest {

	@Test
	public void wizardBuildsAGallery() throws Exception {
		final Gui gui = GuiTestSupport.start(true);
		final Wizard wizard = (Wizard)GuiTestSupport.showing(Wizard.class);
		assertFalse(gui.isVisible());
		File work = Files.createTempDirectory("gcwizard").toFile();
		File in = new File(work, "in");
		in.mkdirs();
		ProjectWorkTest.jpeg(new File(in, "a.jpg"));
		ProjectWorkTest.jpeg(new File(in, "b.jpg"));
		next(wizard);
		assertEquals(1, wizard.page);
		// photos dropped on the wizard's tree
		assertTrue(wizard.dropper.importData(wizard.projectTree, ProjectWorkTest.files(in)));
		assertEquals("[in]", gui.projectRoot.getItemCollection().toString());
		wizard.templateCombo.setSelectedItem("Plain");
		next(wizard);
		File out = new File(work, "out");
		GC.getInstance().getProject().getTemplateParameter("Project destination directory").setParameter(out.getPath());
		next(wizard);
		assertEquals(3, wizard.page);
		assertFalse(wizard.buttonNext.isEnabled());

		ProjectWorkTest.thread((JButton)ProjectWorkTest.find(wizard, JButton.class, "Build"));
		final BuildDialog dialog = (BuildDialog)ProjectWorkTest.window(BuildDialog.class);
		ProjectWorkTest.edt(() -> dialog.buttonBuild.doClick());
		File page = new File(out, "in/b.html");
		for (int i = 0; i < 300 && !(page.exists() && new File(out, "index.html").exists() && !gui.isBuilding()); i++)
			Thread.sleep(100);
		assertTrue(page.exists() && new File(out, "in/a_tn.jpg").exists());

		ProjectWorkTest.edt(() -> {
			wizard.buttonGui.doClick();
			gui.jMenuFileWizard.doClick();
		});
		assertFalse(gui.isVisible());
		Wizard again = (Wizard)ProjectWorkTest.window(Wizard.class);
		assertTrue(again != wizard);
		// the load option with no project picked in its list asks for one
		ProjectWorkTest.edt(() -> again.radioLoad.setSelected(true));
		Thread load = ProjectWorkTest.thread(again.buttonNext);
		final JFileChooser chooser = (JFileChooser)ProjectWorkTest.find(JDialog.class, JFileChooser.class);
		ProjectWorkTest.edt(() -> chooser.cancelSelection());
		load.join(10000);
		assertEquals(1, again.page);
		ProjectWorkTest.delete(work);
	}

	static void next(final Wizard wizard) throws Exception {
		SwingUtilities.invokeAndWait(() -> wizard.buttonNext.doClick());
	}
}
