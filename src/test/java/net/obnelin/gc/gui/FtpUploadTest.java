/*
 * Drives the main window through three FTP uploads to a local FtpTestServer that stores files
 * under a temporary site directory, then through one edit of the FTP account. A full build must
 * put the same relative paths and bytes on the server as in the output directory. A rebuild of the
 * selected Sub folder with keep set must upload exactly the paths under photos/Sub/. A wrong
 * password must reach the progress listener as a single error, and the next correct build must
 * report none. The build helper clears the shared event list, starts the build on the event thread
 * and polls the list for EVENT_END, so each build has ended before the next assertion or account
 * change.
 */
package net.obnelin.gc.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import net.obnelin.gc.BuildProgressEvent;
import net.obnelin.gc.BuildProgressListener;
import net.obnelin.gc.FTPAccount;
import net.obnelin.gc.Folder;
import net.obnelin.gc.FtpTestServer;
import net.obnelin.gc.GC;

import org.junit.Test;

/**
 * G12: a build with "Send built project to a FTP-site" ticked, as the Build dialog starts it,
 * stores every built file in the account's directory, "Rebuild this folder into existing gallery"
 * into that folder's place; a refused login reaches the progress listeners.
 */
public class FtpUploadTest {

	@Test
	public void builtGalleryIsUploadedAndRefusedLoginIsReported() throws Exception {
		// Starts the normal window, not the wizard, and returns once it is visible.
		final Gui gui = GuiTestSupport.start(false);
		File work = Files.createTempDirectory("gcftp").toFile();
		final File photos = new File(work, "photos");
		// mkdirs also creates photos, so the input is photos holding a.jpg and Sub/b.jpg; the
		// images are blank and differ only in size, 80x60 and 60x80.
		new File(photos, "Sub").mkdirs();
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", new File(photos, "a.jpg"));
		ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "jpg", new File(photos, "Sub" + File.separator + "b.jpg"));
		File out = new File(work, "out");
		File site = new File(work, "site");
		site.mkdir();
		// The server stores uploads below site and accepts the login gc with password secret,
		// which the account below gives; the wrong-password build further down relies on that
		// pair.
		FtpTestServer server = new FtpTestServer(site, "gc", "secret");

		final FTPAccount account = new FTPAccount();
		account.setAddress("127.0.0.1");
		account.setPort(server.getPort());
		account.setLogin("gc");
		account.setPassword("secret");
		// A relative directory, so uploads land in site/www/gallery, which is where the assertions
		// read them.
		account.setDirectory("www/gallery");
		GC.getInstance().getProject().getTemplateParameter("Project destination directory").setParameter(out.getPath());
		// Filled from the build's thread and read by the polling in build, so every access locks
		// the list itself.
		final ArrayList events = new ArrayList();
		GC.getInstance().addBuildProgressListener(new BuildProgressListener() {
			public void notifyProgress(BuildProgressEvent event) {
				synchronized (events) {
					events.add(event);
				}
			}
		});
		// dropFiles runs on the event thread, as a drop on the window would, and puts the folder
		// photos into the project root.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				gui.dropFiles(new File[] {photos});
			}
		});

		build(gui, account, events, null, false);
		// Relative paths such as photos/Sub/b.jpg of everything the build wrote; the thumbnail
		// check proves that generated files are in this set, not only the originals.
		TreeSet built = files(out, "");
		assertTrue(built.contains("photos/Sub/b_tn.jpg"));
		// The server must hold exactly the same relative paths, and the loop then compares each
		// file byte for byte, so a file that changed on the way fails.
		assertEquals(built, files(new File(site, "www/gallery"), ""));
		for (java.util.Iterator it = built.iterator(); it.hasNext();) {
			String name = (String)it.next();
			assertArrayEquals(name, Files.readAllBytes(new File(out, name).toPath()),
					Files.readAllBytes(new File(site, "www/gallery/" + name).toPath()));
		}
		assertEquals(0, errors(events).size());

		// Looks up photos/Sub and selects it in the tree, the folder that "Rebuild this folder
		// into existing gallery" acts on.
		final Folder folder = child(gui.projectRoot, "photos");
		final Folder sub = child(folder, "Sub");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				gui.jTree1.setSelectionPath(new TreePath(new Object[] {gui.projectRoot, folder, sub}));
			}
		});
		// Removes everything the first upload left, so whatever is found afterwards was uploaded
		// by the partial build.
		delete(new File(site, "www"));
		build(gui, account, events, sub, true);
		assertEquals(built.subSet("photos/Sub/", "photos/Sub/\uffff"), files(new File(site, "www/gallery"), ""));

		account.setPassword("wrong");
		build(gui, account, events, null, false);
		// The refused login must give exactly one error event, and that text is its heading.
		assertEquals("[FTP : Illegal password!]", errors(events).toString());
		// the next build is not held by that error's pause
		account.setPassword("secret");
		build(gui, account, events, null, false);
		assertEquals(0, errors(events).size());

		// a port that is not a number writes nothing, so Cancel leaves the account as it was
		new Thread(new Runnable() {
			public void run() {
				// With false the Build dialog is opened, and the poll below waits until it is on
				// screen.
				gui.projectBuild(false, null, false);
			}
		}).start();
		final BuildDialog buildDialog = (BuildDialog)shown(BuildDialog.class);
		new Thread(new Runnable() {
			public void run() {
				// The account dialog is opened from the Build dialog on another thread as well,
				// because its constructor may not return while the dialog is shown.
				new FtpAccountDialog(buildDialog, account);
			}
		}).start();
		final FtpAccountDialog edit = (FtpAccountDialog)shown(FtpAccountDialog.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The address is changed too, so the last assertion can show that no part of the
				// edit reached the account.
				edit.textAddress.setText("elsewhere");
				edit.textPort.setText("21x");
			}
		});
		// OK throws on the event thread, so it is not waited for
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				edit.buttonOK.doClick();
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Cancel closes the account dialog, and the Build dialog is hidden so that no
				// window is left behind.
				edit.buttonCancel.doClick();
				buildDialog.setVisible(false);
			}
		});
		// Still the address set at the start, although "elsewhere" was typed.
		assertEquals("127.0.0.1", account.getAddress());
		delete(work);
	}

	/**
	 * Polls every 100 ms for up to ten seconds and returns the window, or null if none of that
	 * class appeared.
	 */
	private static java.awt.Window shown(Class type) throws Exception {
		for (int i = 0; i < 100 && GuiTestSupport.showing(type) == null; i++)
			Thread.sleep(100);
		return GuiTestSupport.showing(type);
	}

	/** What the Build button does with "Send built project to a FTP-site" ticked; waits for the end. */
	private static void build(final Gui gui, final FTPAccount account, ArrayList events, final Folder folder, final boolean keep) throws Exception {
		// Cleared first, so an EVENT_END left by an earlier build cannot end this wait at once.
		synchronized (events) {
			events.clear();
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Sets the Build dialog's choices directly (FTP on, overwrite on, errors not
				// ignored), then builds with the given folder, null for the whole project, and the
				// keep flag.
				gui.setFTPEnabled(true);
				gui.setOverwriteEnabled(true);
				gui.setIgnoreError(false);
				gui.setFTPAccount(account);
				gui.projectBuild(true, folder, keep);
			}
		});
		// invokeAndWait only starts the build; this loop checks every 100 ms for up to 60 seconds
		// for its end event.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			synchronized (events) {
				for (int i = 0; i < events.size(); i++)
					if (((BuildProgressEvent)events.get(i)).getEventType() == BuildProgressEvent.EVENT_END)
						return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the build did not end");
	}

	/**
	 * Collects the info headings of the EVENT_ERROR events in their order; an empty list means the
	 * build reported no error.
	 */
	private static ArrayList errors(ArrayList events) {
		ArrayList result = new ArrayList();
		synchronized (events) {
			for (int i = 0; i < events.size(); i++)
				if (((BuildProgressEvent)events.get(i)).getEventType() == BuildProgressEvent.EVENT_ERROR)
					result.add(((BuildProgressEvent)events.get(i)).getInfoHeading());
		}
		return result;
	}

	/**
	 * Returns the first item of parent that is a Folder with exactly that name, and fails the test
	 * when there is none.
	 */
	private static Folder child(Folder parent, String name) {
		ArrayList items = (ArrayList)parent.getItemCollection();
		for (int i = 0; i < items.size(); i++)
			if (items.get(i) instanceof Folder && name.equals(((Folder)items.get(i)).getName()))
				return (Folder)items.get(i);
		throw new AssertionError("no folder " + name);
	}

	/**
	 * Depth first: children are deleted before their directory, because File.delete leaves a
	 * directory that is not empty in place.
	 */
	private static void delete(File file) {
		File[] list = file.listFiles();
		for (int i = 0; list != null && i < list.length; i++)
			delete(list[i]);
		file.delete();
	}

	/** Relative paths of the files below dir, "/" between names. */
	private static TreeSet files(File dir, String prefix) {
		// For work/out holding photos/a.jpg this gives "photos/a.jpg". A TreeSet makes two
		// listings equal whatever order listFiles returns, and lets subSet pick out a prefix.
		TreeSet result = new TreeSet();
		File[] list = dir.listFiles();
		for (int i = 0; list != null && i < list.length; i++) {
			if (list[i].isDirectory())
				result.addAll(files(list[i], prefix + list[i].getName() + "/"));
			else
				result.add(prefix + list[i].getName());
		}
		return result;
	}
}
