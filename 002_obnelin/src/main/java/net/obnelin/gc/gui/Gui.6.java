package net.obnelin.gc.gui;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import net.obnelin.gc.Folder;
import net.obnelin.gc.GC;
import net.obnelin.gc.Photo;
import net.obnelin.gc.PluginUtils;
import net.obnelin.gc.Project;

public class Gui extends JFrame implements Runnable {

    GC gc;
    GuiFolder projectRoot = new GuiFolder("Project root");
    Project project;
    Object selectedNode;
    GuiFolder selectedFolder = projectRoot;

    JCheckBoxMenuItem jMenuSlideshowLoop = new JCheckBoxMenuItem("Loop",false);
    JCheckBoxMenuItem jMenuSlideshowInfo = new JCheckBoxMenuItem("Show image info",true);
    JCheckBoxMenuItem jMenuSlideshowAuto = new JCheckBoxMenuItem("Auto orientation",true);

    JCheckBoxMenuItem jMenuSlideshowScaleUp = new JCheckBoxMenuItem("Zoom-in to fit the window",false);


    JRadioButtonMenuItem jMenuSlideshowDelay1 = new JRadioButtonMenuItem("1 second");
    JRadioButtonMenuItem jMenuSlideshowDelay2 = new JRadioButtonMenuItem("2 seconds");
    JRadioButtonMenuItem jMenuSlideshowDelay3 = new JRadioButtonMenuItem("3 seconds");
    JRadioButtonMenuItem jMenuSlideshowDelay5 = new JRadioButtonMenuItem("5 seconds");
    JRadioButtonMenuItem jMenuSlideshowDelay10 = new JRadioButtonMenuItem("10 seconds");
    JRadioButtonMenuItem jMenuSlideshowDelay30 = new JRadioButtonMenuItem("30 seconds");
    JRadioButtonMenuItem jMenuSlideshowDelay60 = new JRadioButtonMenuItem("1 minute");

    JCheckBoxMenuItem jMenuLoadThumbs = new JCheckBoxMenuItem("Load / Show thumbnails for project files",true);

    JRadioButtonMenuItem jMenuExifWhereNo = new JRadioButtonMenuItem("Nowhere");
    JRadioButtonMenuItem jMenuExifWhereMain = new JRadioButtonMenuItem("Main window");

    JLabel statusBar = new JLabel("Gallery Constructor 2 Version 1.0.9 - http://www.gallery-home.example/");

    JTree jTree1 = new JTree(treeModel);

    JMenu menuSettings = new JMenu("Options");

    ThumbnailLoader thumbnailLoader;

    ArrayList metadataList = new ArrayList();

    GuiExifDialog exifDialog = new GuiExifDialog();

    String lastPhotoDir = null;
    String lastProjectDir = null;

    /**
     * Type 0 sets "shutter @ aperture", type 1 sets the Date/Time tag, and type 2 fills a
     * user-entered syntax. Photos whose metadata map is null keep their description.
     */
    public void importDescription(int type) {
	WaitingFrame w = new WaitingFrame("Importing descriptions, please wait!");
	String syntax = null;
	if (type==2) {
	    // The tag names offered in the syntax dialog come from the photo returned by findPhoto.
	    // Any failure there is ignored and the list stays empty.
	    if (metadataList.size()==0) {
		Photo photo = project.findPhoto(null,true);
		try {
		    Iterator tags = PluginUtils.getPluginGenericLoader().getMetadata(new File(photo.getFilename())).keySet().iterator();
		    while (tags.hasNext()) {
			Object next = tags.next();
			String name = (String)next;
			System.out.println(name);
			addMetadataName(name);
		    }
		}
		catch (Exception ignored) {}
	    }
	    // The waiting frame is hidden while the syntax dialog is open. A null or empty syntax
	    // cancels the whole import.
	    w.setVisible(false);
	    CustomExifDialog c = new CustomExifDialog(this);
	    c.setVisible(true);
	    w.setVisible(true);
	    syntax = c.getSyntax();
	    if (syntax==null || syntax.length()==0) {
		w.setVisible(false);
		return;
	    }
	}

	// Shows and repaints the waiting frame on its own thread while the import below runs on the
	// calling thread.
	new Thread(new Runnable() {
		public void run() {
		    w.setVisible(true);
		    w.validate();
		    ((JPanel)w.getContentPane()).paintImmediately(((JPanel)w.getContentPane()).getBounds());
		}
	    },"Waiting frame").start();
	importDescription(type, syntax, project.getRootFolder(), w, 0);
	projectUpdate();
    }

    public void importDescription(int type, String syntax, Folder folder, WaitingFrame w, int depth) {
	ArrayList list = (ArrayList)folder.getItemCollection();
	for (int i=0; i<list.size(); i++) {
	    if (list.get(i) instanceof Photo) {
		Photo photo = (Photo)list.get(i);
		HashMap hash = PluginUtils.getPluginGenericLoader().getMetadata(new File(photo.getFilename()));
		if (hash!=null) {
		    // Both values must be present, otherwise the description is left unchanged.
		    if (type==0 && hash.get("Shutter Speed Value")!=null && hash.get("Aperture Value")!=null)
			photo.setDesc(new StringBuffer(String.valueOf((String)hash.get("Shutter Speed Value"))).append(" @ ").append((String)hash.get("Aperture Value")).toString());
		    if (type==1)
			photo.setDesc((String)hash.get("Date/Time"));
		    if (type==2) {
			try {
			    // replace every $[tag] in the syntax with the photo's metadata value
			    String desc=new String(syntax);
			    // Each pass replaces the first "$[tag]" with that tag's value, or with nothing if
			    // the photo lacks the tag. For example, "$[Model] f$[F-Number]" becomes "X f2.8"
			    // when Model is X and F-Number is 2.8. A "$[" with no closing "]" makes substring
			    // throw; the exception is caught and the photo keeps its old description.
			    while (desc.indexOf("$[")!=-1) {
				String temp;
				int start = desc.indexOf("$[");
				int end = desc.indexOf("]", start);
				String meta = desc.substring(start+2, end);
				String in;
				if (hash.get(meta)!=null)
				    in = (String)hash.get(meta);
				else in = "";
				temp = new StringBuffer(String.valueOf(desc.substring(0, start))).append(in).append(desc.substring(end+1, desc.length())).toString();
				desc = temp;
			    }
			    photo.setDesc(desc);
			}
			catch (Exception e) {
			    e.printStackTrace();
			}
		    }
		}
	    }
	    if (list.get(i) instanceof Folder)
		importDescription(type, syntax, (Folder)list.get(i), w, depth+1);
	}

	// Only the outermost call hides the waiting frame, after the whole tree has been walked.
	if (depth==0) {
	    w.setVisible(false);
	    w=null;
	}
    }

    public void projectSort(int type) {
	projectSort(type, project.getRootFolder(), true);
	projectUpdate();
    }

    public void projectSort(int type, Folder folder, boolean recursive) {

	ArrayList list = (ArrayList)folder.getItemCollection();

	// sorting by filename
	if (type==0)
	    Collections.sort(list, new Comparator() {
		    // Photos are keyed by file name and folders by folder name, so both kinds are
		    // interleaved in one order. Every item must be a Photo or a Folder, otherwise its key
		    // stays null.
		    public int compare(Object o1, Object o2) {
			String first=null;
			String second=null;
			if (o1 instanceof Photo)
			    first = ((Photo)o1).getFilename();
			if (o1 instanceof Folder)
			    first = ((Folder)o1).getName();
			if (o2 instanceof Photo)
			    second = ((Photo)o2).getFilename();
			if (o2 instanceof Folder)
			    second = ((Folder)o2).getName();
			return first.compareTo(second);
		    }
		});
	// sorting by name
	if (type==1)
	    Collections.sort(list, new Comparator() {
		    public int compare(Object o1, Object o2) {
			String first=null;
			String second=null;
			if (o1 instanceof Photo)
			    first = ((Photo)o1).getName();
			if (o1 instanceof Folder)
			    first = ((Folder)o1).getName();
			if (o2 instanceof Photo)
			    second = ((Photo)o2).getName();
			if (o2 instanceof Folder)
			    second = ((Folder)o2).getName();
			return first.compareTo(second);
		    }
		});

	// Subfolders are sorted after their parent's list, each with the same type.
	if (recursive)
	    for (int i=0; i<list.size(); i++)
		if (list.get(i) instanceof Folder)
		    projectSort(type, (Folder)list.get(i), true);
    }

    public void projectClear(boolean confirm) {
	if (confirm) {
	    MessageDialog m = new MessageDialog(this,"Gallery Constructor");
	    if (!m.QuestionMessageDialog("Confirm delete","Are you sure you want to clear all files from project?"))
		return;
	}

	// Clears the items, resets the selection to the root and cancels the thumbnail loader before
	// the tree and preview are refreshed.
	project.getRootFolder().getItemCollection().clear();
	selectedFolder=projectRoot;
	selectedNode=projectRoot;
	thumbnailLoader.cancel();
	jTree1.setSelectionRow(0);
	loadBigPreview();
	projectUpdate();
    }

    public void projectWizard() {
	Wizard wiz = new Wizard(this);
	wiz.projectTree.updateUI();
	wiz.setVisible(true);
	setVisible(false);
    }


    public void setStatus(String text) {
	String tex = text;
	// An empty text shows "No background processes." The text must not be null.
	if (text.compareTo("")==0)
	    tex = "No background processes.";
	statusBar.setText(new StringBuffer("Gallery Constructor version 2.0 - ").append(tex).toString());
    }

    public boolean loadThumbs() {
	return jMenuLoadThumbs.isSelected();
    }

    public void setSelectedNode(Object o) {
	selectedNode=o;
	projectUpdate();
	if (o instanceof GuiPhoto) {
	    TreePath path = jTree1.getSelectionPath();
	    // Walks up from the current selection to the nearest folder and appends the photo there. A
	    // tree selection must already exist.
	    while (!(path.getLastPathComponent() instanceof GuiFolder))
		path=path.getParentPath();
	    path=path.pathByAddingChild(o);
	    jTree1.setSelectionPath(path);
	    jTree1.scrollPathToVisible(path);
	    jTree1.updateUI();
	}
    }

    public void setSelectedFolder(Object o) {
	selectedFolder=(GuiFolder)o;
	projectUpdate();

	if (o instanceof GuiFolder) {
	    TreePath path = jTree1.getSelectionPath();
	    // The new folder is appended under the nearest folder of the current selection.
	    while (!(path.getLastPathComponent() instanceof GuiFolder))
		path=path.getParentPath();
	    path=path.pathByAddingChild(o);
	    jTree1.setSelectionPath(path);
	    jTree1.scrollPathToVisible(path);
	    jTree1.updateUI();
	}
    }

    public void projectStartSlideshow() {
	ArrayList list = (ArrayList)selectedFolder.getItemCollection();
	boolean f = false;
	// Only direct items are checked, so a folder whose photos are all in subfolders is refused.
	for (int i=0; i<list.size(); i++)
	    if (list.get(i) instanceof Photo)
		f = true;
	if (f) {
	    PluginUtils.clearBuildParameters();
	    exifDialog.setVisible(false);
	    SlideshowWindow s = new SlideshowWindow(selectedFolder);
	    s.setVisible(true);
	    // The main window stays hidden while the slideshow runs.
	    setVisible(false);
	    s.begin();
	}
	else {
	    new MessageDialog(this,"Gallery Constructor","No photos in the selected folder","Please select a folder with some photos before trying to start the slideshow.");
	    return;
	}
    }

    public boolean getSlideshowShowInfo() {
	return jMenuSlideshowInfo.isSelected();
    }

    public boolean getSlideshowAuto() {
	return jMenuSlideshowAuto.isSelected();
    }

    public boolean getSlideshowLoop() {
	return jMenuSlideshowLoop.isSelected();
    }

    public boolean getSlideshowScaleUp() {
	return jMenuSlideshowScaleUp.isSelected();
    }

    /**
     * Returns seconds. If no delay item is selected, the result is 5.
     */
    public int getSlideshowDelay() {
	if (jMenuSlideshowDelay1.isSelected())
	    return 1;
	if (jMenuSlideshowDelay2.isSelected())
	    return 2;
	if (jMenuSlideshowDelay3.isSelected())
	    return 3;
	if (jMenuSlideshowDelay5.isSelected())
	    return 5;
	if (jMenuSlideshowDelay10.isSelected())
	    return 10;
	if (jMenuSlideshowDelay30.isSelected())
	    return 30;
	if (jMenuSlideshowDelay60.isSelected())
	    return 60;
	return 5;
    }

    /**
     * Returns 0 for nowhere, 1 for the main window, and 2 for any other choice.
     */
    public int exifWhere() {
	if (jMenuExifWhereNo.isSelected())
	    return 0;
	if (jMenuExifWhereMain.isSelected())
	    return 1;
	return 2;
    }

    public void dumpSettings() {
	try {
	    // Settings go to cache/gui.dat relative to the working directory. Any exception is
	    // swallowed, so the settings are simply not saved.
	    PrintWriter outs = new PrintWriter(new BufferedWriter(new FileWriter(new StringBuffer("cache").append(File.separator).append("gui.dat").toString())));



	    if (jMenuSlideshowInfo.isSelected())
		outs.println("showinfo");
	    else
		outs.println("noshowinfo");
	    if (jMenuSlideshowAuto.isSelected())
		outs.println("auto");
	    else
		outs.println("noauto");
	    if (jMenuSlideshowLoop.isSelected())
		outs.println("loop");
	    else
		outs.println("noloop");
	    if (jMenuSlideshowScaleUp.isSelected())
		outs.println("scaleup");
	    else
		outs.println("noscaleup");
	    // Only the selected delay is written, as a single "delayN" line.
	    if (jMenuSlideshowDelay1.isSelected())
		outs.println("delay1");
	    if (jMenuSlideshowDelay2.isSelected())
		outs.println("delay2");
	    if (jMenuSlideshowDelay3.isSelected())
		outs.println("delay3");
	    if (jMenuSlideshowDelay5.isSelected())
		outs.println("delay5");
	    if (jMenuSlideshowDelay10.isSelected())
		outs.println("delay10");
	    if (jMenuSlideshowDelay30.isSelected())
		outs.println("delay30");
	    if (jMenuSlideshowDelay60.isSelected())
		outs.println("delay60");

	    // some persistent data
	    if (lastProjectDir!=null && lastProjectDir.length()>0)
		outs.println(new StringBuffer("projectdir : ").append(lastProjectDir).toString());
	    if (lastPhotoDir!=null && lastPhotoDir.length()>0)
		outs.println(new StringBuffer("photodir : ").append(lastPhotoDir).toString());

	    outs.close();
	    // Each checkbox inside an Options submenu is written as three lines: the submenu text, the
	    // item text, then "true" or "false".
	    outs = new PrintWriter(new BufferedWriter(new FileWriter(new StringBuffer("cache").append(File.separator).append("plugins.dat").toString())));
	    Component[] list = menuSettings.getMenuComponents();
	    for (int i=0; i<list.length; i++)
		if (list[i] instanceof JMenu) {
		    Component[] sub = ((JMenu)list[i]).getMenuComponents();
		    for (int j=0; j<sub.length; j++)
			if (sub[j] instanceof JCheckBoxMenuItem) {
			    JCheckBoxMenuItem item = (JCheckBoxMenuItem)sub[j];
			    outs.println(((JMenu)list[i]).getText());
			    outs.println(item.getText());
			    if (item.isSelected())
				outs.println("true");
			    else
				outs.println("false");
			}
		}
	    outs.close();
	}
	catch (Exception e) {}
    }

    public void getSettings() {
	try {
	    if (new File(new StringBuffer("cache").append(File.separator).append("gui.dat").toString()).exists()) {
	    BufferedReader in = new BufferedReader(new FileReader(new StringBuffer("cache").append(File.separator).append("gui.dat").toString()));
	    String line;
	    while ((line=in.readLine())!=null) {
		// skip the "projectdir : " / "photodir : " prefixes
		if (line.startsWith("projectdir")) {
		    // The 13 skips the "projectdir : " prefix written by dumpSettings (10 letters, a
		    // space, a colon and a space). The directory is kept only if it still exists.
		    String tlastProjectDir = line.substring(13, line.length());
		    if (new File(tlastProjectDir).exists())
			lastProjectDir = tlastProjectDir;
		}
		if (line.startsWith("photodir")) {
		    // The 11 skips the "photodir : " prefix (8 letters plus " : ").
		    String tlastPhotoDir = line.substring(11, line.length());
		    if (new File(tlastPhotoDir).exists())
			lastPhotoDir = tlastPhotoDir;
		}
		// Lines are applied in file order, and unknown lines are ignored.
		if (line.compareTo("showinfo")==0)
		    jMenuSlideshowInfo.setSelected(true);
		if (line.compareTo("noshowinfo")==0)
		    jMenuSlideshowInfo.setSelected(false);
		if (line.compareTo("auto")==0)
		    jMenuSlideshowAuto.setSelected(true);
		if (line.compareTo("noauto")==0)
		    jMenuSlideshowAuto.setSelected(false);
		if (line.compareTo("loop")==0)
		    jMenuSlideshowLoop.setSelected(true);
		if (line.compareTo("noloop")==0)
		    jMenuSlideshowLoop.setSelected(false);
		if (line.compareTo("scaleup")==0)
		    jMenuSlideshowScaleUp.setSelected(true);
		if (line.compareTo("noscaleup")==0)
		    jMenuSlideshowScaleUp.setSelected(false);
		if (line.compareTo("delay1")==0)
		    jMenuSlideshowDelay1.setSelected(true);
		if (line.compareTo("delay2")==0)
		    jMenuSlideshowDelay2.setSelected(true);
		if (line.compareTo("delay3")==0)
		    jMenuSlideshowDelay3.setSelected(true);
		if (line.compareTo("delay5")==0)
		    jMenuSlideshowDelay5.setSelected(true);
		if (line.compareTo("delay10")==0)
		    jMenuSlideshowDelay10.setSelected(true);
		if (line.compareTo("delay30")==0)
		    jMenuSlideshowDelay30.setSelected(true);
		if (line.compareTo("delay60")==0)
		    jMenuSlideshowDelay60.setSelected(true);
	    }
	    in.close();
	    }
 	if (new File(new StringBuffer("cache").append(File.separator).append("plugins.dat").toString()).exists()) {
	    BufferedReader in = new BufferedReader(new FileReader(new StringBuffer("cache").append(File.separator).append("plugins.dat").toString()));
	    String line;
	    // plugins.dat is read in the three-line groups written by dumpSettings: submenu text, item
	    // text, then "true" or "false". Item texts must match the current menus exactly, or their
	    // lines are not applied.
	    while ((line=in.readLine())!=null) {
		Component[] list = menuSettings.getMenuComponents();
		for (int i=0; i<list.length; i++) {
		    if (list[i] instanceof JMenu) {
			JMenu item = (JMenu)list[i];
			if (item.getText().compareTo(line)==0) {
			    line=in.readLine();
			    Component[] sub = item.getMenuComponents();
			    for (int j=0; j<sub.length; j++)
				if (sub[j] instanceof JCheckBoxMenuItem) {
				    JCheckBoxMenuItem subi = (JCheckBoxMenuItem)sub[j];
				    if (subi.getText().compareTo(line)==0) {
					line=in.readLine();
					if (line.compareTo("true")==0)
					    subi.setSelected(true);
					else
					    subi.setSelected(false);
				    }
				}
			}
			else {
			    in.readLine();
			    in.readLine();
			}
		    }
		}
	    }
	    in.close();
	}
	}
	catch (Exception e) {e.printStackTrace();}
    }

    public TreePath getSelectedTreePath() {
	return jTree1.getSelectionPath();
    }

    public void buildFinished() {
	// Only runs on Windows or Mac OS X. The Windows command is tried first, and the open command
	// is tried only if that exec throws.
	if (gc.isWindows() || gc.isMacOSX()) {
	    MessageDialog m = new MessageDialog(this,"Gallery Constructor");
	    if (m.QuestionMessageDialog("Gallery has been built!","Do you want to open the local copy in a web-browser?")) {

		// The target is the destination directory joined with Project.FOLDER_INDEX.
		String url = new StringBuffer(String.valueOf((String)project.getTemplateParameter("Project destination directory").getParameter())).append(File.separator).append(Project.FOLDER_INDEX).toString();

		String wincommand = new StringBuffer( "rundll32 url.dll,FileProtocolHandler " ).append(url).toString();
		String unixcommand = new StringBuffer( "/usr/bin/open ").append(url).toString();

		Runtime rt = Runtime.getRuntime();

		try {
		    rt.exec(wincommand);
		}
		catch (Exception wine) {
		    try {
			rt.exec( unixcommand );
		    }
		    catch (Exception unixe) {
			new MessageDialog(getInstance(),"Gallery Constructor","Could not launch a web-browser","Failed to figure out a way to launch your browser.");
		    }
		}
	    }
	}
    }
}
