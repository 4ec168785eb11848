package net.obnelin.gc.gui;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import net.obnelin.gc.Folder;
import net.obnelin.gc.GC;
import net.obnelin.gc.GCPlugin;
import net.obnelin.gc.ImageFormat;
import net.obnelin.gc.ImageTransform;
import net.obnelin.gc.ImageWorkflow;
import net.obnelin.gc.Photo;
import net.obnelin.gc.PluginUtils;
import net.obnelin.gc.Project;

/**
 * Main window. It keeps two parallel plugin setups, one for full images and one for thumbnails.
 * Each has the available transforms and file formats, an ordered workflow, a reader and an
 * optional writer. The add, remove and purge methods move a container from one of these places to
 * another instead of copying it.
 */
public class Gui extends JFrame implements Runnable {

    GC gc;
    Project project;

    Object selectedNode;

    private String currentWorkflowImage = null;
    private String currentWorkflowThumb = null;
    private JComboBox comboWorkflows = new JComboBox();
    private JComboBox comboWorkflowsthumb = new JComboBox();

    JCheckBox workflowOverrideCheck = new JCheckBox("Override the workflow and use originals instead", false);

    // initialize the plugin container
    ArrayList pluginImageIOList = new ArrayList();
    ArrayList pluginTransformList = new ArrayList();
    /**
     * The order of this list is the order the transforms run in.
     */
    ArrayList pluginWorkflow = new ArrayList();
    /**
     * Null means no writer; preview and build then add no writer op.
     */
    PluginContainer pluginWriter = null;
    PluginContainer pluginReader;

    ArrayList pluginImageIOListThumb = new ArrayList();
    ArrayList pluginTransformListThumb = new ArrayList();
    ArrayList pluginWorkflowThumb = new ArrayList();
    PluginContainer pluginWriterThumb = null;
    /**
     * Cleared after every add and remove, so each of those acts on one selection only.
     */
    PluginContainer pluginSelectedThumb = null;
    PluginContainer pluginReaderThumb;

    Color pluginDefaultBGColor;

    ProgressFrame progressFrame = new ProgressFrame(this);

    JPanel panel_gallerypropertiesthumb = new JPanel();
    JPanel panelPluginsthumb = new JPanel();
    JPanel panelPluginsInProjectthumb = new JPanel();

    /**
     * This method shows a preview of the current workflow process.
     */
    void projectPreview() {
	// A preview needs a Photo with a filename. A Folder, or a photo without one, only gets a
	// message.
	if (selectedNode instanceof Photo && ((Photo)selectedNode).getFilename() == null) {
	    new MessageDialog(this, "Gallery Constructor", "No photo selected!", "You have to select a photo in your project before previewing the workflow.");
	    return;
	}
        if (selectedNode instanceof Folder) {
	    new MessageDialog(this, "Gallery Constructor", "No photo selected!", "You have to select a photo in your project before previewing the workflow.");
	    return;
	}
    	// Order matters: the reader first, then the transforms in list order, then the writer if
    	// one is set. Flushing first keeps ops from an earlier preview or build out of this run.
    	project.flushTransformOps();
	project.addTransformOp( (ImageFormat)pluginReader.getContent() );

	for(int count = 0; count < pluginWorkflow.size(); count++) {
	    PluginContainer cont = (PluginContainer)pluginWorkflow.get(count);
	    ImageTransform transform = (ImageTransform)cont.getContent();
	    project.addTransformOp(transform);
	}

	if (pluginWriter != null) {
	    project.addTransformOp( (ImageFormat)pluginWriter.getContent() );
        }

	// The thumbnail preview passes true as the last argument; this one passes false.
	ImageWorkflow imageWorkflow = new ImageWorkflow(gc, true, false);
	Thread workflowStarter = new Thread(imageWorkflow,"ImageWorkflow");
	workflowStarter.start();

	int previewWidth = 640;
	int previewHeight = 480;

	WorkflowPreview preview = new WorkflowPreview();
	// The fixed 640x480 size set next replaces the packed size.
	preview.pack();
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	Dimension frameSize = new Dimension(previewWidth,previewHeight);
	preview.setSize(frameSize);
	if (frameSize.height > screenSize.height) {
	    frameSize.height = screenSize.height;
	}
	if (frameSize.width > screenSize.width) {
	    frameSize.width = screenSize.width;
	}
	// Centres the 640x480 frame: on a 1920x1080 screen it is placed at 640, 300.
	preview.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	preview.setLabel("Nothing to show!");

	BufferedImage bufferedImage = null;
	String filename = null;;
	if (selectedNode instanceof Photo) {
	    filename = ((Photo)selectedNode).getFilename();
	}
	if (filename != null) {
	    // The image shown comes from this direct perform call on the selected photo.
	    bufferedImage = imageWorkflow.perform( (Photo)selectedNode, null);
	    if (bufferedImage == null) {
		preview.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		preview.setVisible(true);
		preview.setLabel("Error in the workflow process!");
	    }
	    else {
		preview.setIcon(new ImageIcon(bufferedImage));
		// The frame gets 50 pixels of width and 70 of height around the image and stays 30 and 50
		// pixels inside the screen. An 800x600 image gives 850x670; a 1600x1200 image on a
		// 1280x720 screen gives 1250x670.
		frameSize = new Dimension(bufferedImage.getWidth()+50,bufferedImage.getHeight()+70);
		if (frameSize.height > screenSize.height - 50) {
		    frameSize.height = screenSize.height - 50;
		}
		if (frameSize.width > screenSize.width - 30) {
		    frameSize.width = screenSize.width - 30;
		}
		preview.setSize(frameSize);
		preview.validate();
		preview.setLabel("");
	    }
	}
	else {
	    preview.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	    preview.setVisible(true);
	    preview.setLabel("No photo selected!");
	}

	// Recentres with the final frame size, which after a successful run is the image-based one.
	preview.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	preview.setVisible(true);
	// Build parameters are cleared once the preview has been shown.
	PluginUtils.clearBuildParameters();
    }

    /**
     * This method shows a thumbnail preview of the current workflow process.
     */
    void projectPreviewThumb() {
	if (selectedNode instanceof Photo && ((Photo)selectedNode).getFilename() == null) {
	    new MessageDialog(this, "Gallery Constructor", "No photo selected!", "You have to select a photo in your project before previewing the workflow.");
	    return;
	}
        if (selectedNode instanceof Folder) {
	    new MessageDialog(this, "Gallery Constructor", "No photo selected!", "You have to select a photo in your project before previewing the workflow.");
	    return;
	}
    	// Same order as the main preview: reader, thumbnail transforms, thumbnail writer.
    	project.flushThumbTransformOps();
	project.addThumbTransformOp( (ImageFormat)pluginReader.getContent() );

	for(int count = 0; count < pluginWorkflowThumb.size(); count++) {
	    PluginContainer cont = (PluginContainer)pluginWorkflowThumb.get(count);
	    ImageTransform transform = (ImageTransform)cont.getContent();
	    project.addThumbTransformOp(transform);
	}

	if (pluginWriterThumb != null) {
	    project.addThumbTransformOp( (ImageFormat)pluginWriterThumb.getContent() );
        }

	ImageWorkflow imageWorkflow = new ImageWorkflow(gc, true, true);
	Thread workflowStarter = new Thread(imageWorkflow,"ImageWorkflow");
	workflowStarter.start();

	int previewWidth = 640;
	int previewHeight = 480;

	WorkflowPreview preview = new WorkflowPreview();
	preview.pack();
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	Dimension frameSize = new Dimension(previewWidth,previewHeight);
	preview.setSize(frameSize);
	if (frameSize.height > screenSize.height) {
	    frameSize.height = screenSize.height;
	}
	if (frameSize.width > screenSize.width) {
	    frameSize.width = screenSize.width;
	}
	preview.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	preview.setLabel("Nothing to show!");

	BufferedImage bufferedImage = null;
	String filename = null;;
	if (selectedNode instanceof Photo) {
	    filename = ((Photo)selectedNode).getFilename();
	}
	if (filename != null) {
	    bufferedImage = imageWorkflow.perform( (Photo)selectedNode, null);
	    if (bufferedImage == null) {
		preview.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		preview.setVisible(true);
		preview.setLabel("Error in the workflow process!");
	    }
	    else {
		preview.setIcon(new ImageIcon(bufferedImage));
		frameSize = new Dimension(bufferedImage.getWidth()+50,bufferedImage.getHeight()+70);
		if (frameSize.height > screenSize.height - 50) {
		    frameSize.height = screenSize.height - 50;
		}
		if (frameSize.width > screenSize.width - 30) {
		    frameSize.width = screenSize.width - 30;
		}
		preview.setSize(frameSize);
		preview.validate();
		preview.setLabel("");
	    }
	}
	else {
	    preview.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	    preview.setVisible(true);
	    preview.setLabel("No photo selected!");
	}

	preview.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	preview.setVisible(true);
	PluginUtils.clearBuildParameters();
    }

    /**
     * Clears the current thumbnail plugin panels and rebuilds them.
     */
    void rebuildProjectPluginsThumb() {
	// Both panels are emptied and refilled, so the add order below is the display order. The
	// header containers only label the groups.
	panelPluginsthumb.removeAll();
	panelPluginsInProjectthumb.removeAll();

	panelPluginsthumb.add(new PluginContainer("Image transforms"), null);
	for (int count = 0; count < pluginTransformListThumb.size(); count++) {
	    panelPluginsthumb.add( (PluginContainer)pluginTransformListThumb.get(count), null);
	}
	panelPluginsthumb.add(new PluginContainer("File formats"), null);
	for (int count = 0; count < pluginImageIOListThumb.size(); count++) {
	    panelPluginsthumb.add( (PluginContainer)pluginImageIOListThumb.get(count), null);
	}

	panelPluginsInProjectthumb.add(new PluginContainer("Image Loader"), null);
	panelPluginsInProjectthumb.add(pluginReaderThumb);
	panelPluginsInProjectthumb.add(new PluginContainer("Image workflow"), null);
	for (int count = 0; count < pluginWorkflowThumb.size(); count++) {
	    panelPluginsInProjectthumb.add( (PluginContainer)pluginWorkflowThumb.get(count), null);
	}
	panelPluginsInProjectthumb.add(new PluginContainer("Image writer"), null);
	if (pluginWriterThumb != null) {
	    panelPluginsInProjectthumb.add(pluginWriterThumb, null);
	}
	// After removeAll and add, revalidate lays out the new children and repaint redraws them.
	panelPluginsthumb.revalidate();
	panelPluginsInProjectthumb.revalidate();
	panel_gallerypropertiesthumb.revalidate();
	panelPluginsthumb.repaint();
	panelPluginsInProjectthumb.repaint();
	panel_gallerypropertiesthumb.repaint();
    }

    /**
     * Adds the selected plugin to the thumbnail workflow.
     * A selected file format replaces the current thumbnail writer,
     * a selected transform is appended to the thumbnail workflow list.
     */
    void projectAddPluginThumb() {
	// When the selection is in neither available list, nothing moves; the selection is cleared
	// either way.
	int index = pluginImageIOListThumb.indexOf(pluginSelectedThumb);
	if (pluginSelectedThumb != null) {
	    pluginSelectedThumb.getTopPanel().setBackground(pluginDefaultBGColor);
	}
	if (index != -1) {
	    PluginContainer tempPlugin = null;
	    if (pluginWriterThumb != null) {
		tempPlugin = pluginWriterThumb;
		pluginImageIOListThumb.add(tempPlugin);
		pluginWriterThumb = pluginSelectedThumb;
		// The old writer was appended at the end of the list, so index still points at the
		// selected format when it is removed.
		pluginImageIOListThumb.remove(index);
	    }
	    else {
		pluginWriterThumb = pluginSelectedThumb;
		pluginImageIOListThumb.remove(index);
	    }
	}
	index = pluginTransformListThumb.indexOf(pluginSelectedThumb);
	if (index != -1) {
	    PluginContainer tempPlugin = (PluginContainer)pluginTransformListThumb.remove(index);
	    pluginWorkflowThumb.add(tempPlugin);
	}
	// Each add acts on one plugin; the next add needs a new selection.
	pluginSelectedThumb = null;
	rebuildProjectPluginsThumb();
    }

    /**
     * This method removes a thumbnail plugin from the workflow list.
     */
    void projectRemovePluginThumb() {
	int index = pluginWorkflowThumb.indexOf(pluginSelectedThumb);
	if (pluginSelectedThumb != null) {
	    pluginSelectedThumb.getTopPanel().setBackground(pluginDefaultBGColor);
	}
	if (index != -1) {
	    PluginContainer tempPlugin = null;
	    tempPlugin = (PluginContainer)pluginWorkflowThumb.remove(index);
	    pluginTransformListThumb.add(tempPlugin);
	}
	// A selected writer goes back to the file format list and the writer slot becomes empty.
	if (pluginWriterThumb == pluginSelectedThumb) {
	    pluginImageIOListThumb.add(pluginWriterThumb);
	    pluginWriterThumb = null;
	}
	pluginSelectedThumb = null;
	rebuildProjectPluginsThumb();
    }

    /**
     * This method moves a thumbnail transform op to a previous position in the workflow list.
     */
    void projectMovePrevThumb() {
	// The selection is kept, so repeated moves act on the same plugin.
	if (pluginSelectedThumb != null) {
	    int index = pluginWorkflowThumb.indexOf(pluginSelectedThumb);
	    if (index != -1) {
		PluginContainer tempPlugin = null;
		// The first entry cannot move up; the panels are still rebuilt.
		if (index > 0) {
		    tempPlugin = (PluginContainer)pluginWorkflowThumb.remove(index);
		    pluginWorkflowThumb.add(index-1, tempPlugin);
		}
	    }
	    rebuildProjectPluginsThumb();
	}
    }

    /**
     * This method moves a thumbnail transform op to a next position in the workflow list.
     */
    void projectMoveNextThumb() {
	if (pluginSelectedThumb != null) {
	    int index = pluginWorkflowThumb.indexOf(pluginSelectedThumb);
	    if (index != -1) {
		PluginContainer tempPlugin = null;
		// The last entry cannot move down.
		if (index < pluginWorkflowThumb.size()-1) {
		    tempPlugin = (PluginContainer)pluginWorkflowThumb.remove(index);
		    pluginWorkflowThumb.add(index+1, tempPlugin);
		}
	    }
	    rebuildProjectPluginsThumb();
	}
    }

    /**
     * This method builds the project.
     * Depending on how the method was invoked, a build dialog is displayed before the build process is started.
     * @param really  if true, build directly; otherwise show the build dialog
     * @param folder  builds the project under this folder;
     *                if this parameter is null, the whole project will be build.
     * @param keep    for a folder build, selects build mode 2 instead of 0
     */
    public void projectBuild(boolean really, Folder folder, boolean keep) {
	// The project is saved to cache/b_back.xml before anything else. The backup is therefore
	// written even when only the dialog is shown or the build stops for a missing destination.
	projectSaveProject(new File(new StringBuffer("cache").append(File.separator)
	    .append("b_back.xml").toString()));
	progressFrame.setDefaults();
	if (really) {
	    // The override check is copied into the project on every direct build.
	    if (workflowOverrideCheck.isSelected()) {
		project.setUseOriginals(true);
	    }
	    else {
		project.setUseOriginals(false);
	    }
	    String destDir = (String)project.getTemplateParameter("Project destination directory").getParameter();
	    // Checked before the transform ops are rebuilt, so a refused build leaves the project's
	    // ops as they were.
	    if (destDir.length() == 0) {
		new MessageDialog(this, "Gallery Constructor", "No destination directory set", "You have to set a destination directory before trying to build the project! Select the 'Gallery Template' tab and set a valid value.");
		return;
	    }
	    project.flushTransformOps();
	    project.addTransformOp( (ImageFormat)pluginReader.getContent() );
	    for(int count = 0; count < pluginWorkflow.size(); count++) {
		PluginContainer cont = (PluginContainer)pluginWorkflow.get(count);
		ImageTransform transform = (ImageTransform)cont.getContent();
		project.addTransformOp(transform);
	    }
	    if (pluginWriter != null) {
		project.addTransformOp( (ImageFormat)pluginWriter.getContent() );
	    }
	    project.flushThumbTransformOps();
	    project.addThumbTransformOp( (ImageFormat)pluginReaderThumb.getContent() );
	    for(int count = 0; count < pluginWorkflowThumb.size(); count++) {
		PluginContainer cont = (PluginContainer)pluginWorkflowThumb.get(count);
		ImageTransform transform = (ImageTransform)cont.getContent();
		project.addThumbTransformOp(transform);
	    }
	    if (pluginWriterThumb != null) {
		project.addThumbTransformOp( (ImageFormat)pluginWriterThumb.getContent() );
	    }

	    // A whole-project build always uses mode 0; a folder build uses mode 2 when keep is set
	    // and 0 otherwise.
	    if (folder==null) gc.build(0, null);
	    else {
		if (keep)
			gc.build(2, folder);
		else
			gc.build(0, folder);
	    }
	}
	else {
	    new BuildDialog(this, folder, keep);
	}
    }

    /**
     * Moves the current transform operations and the file writer back to
     * the list of plugins.
     */
    public void purgeWorkflowImage() {
	// Removing from the front keeps the workflow order when the plugins are appended back to the
	// transform list.
	while (pluginWorkflow.size() > 0) {
	    pluginTransformList.add( pluginWorkflow.remove(0) );
	}
	if (pluginWriter != null) {
	    pluginImageIOList.add(pluginWriter);
	    pluginWriter = null;
	}
	}

    /**
     * Rebuilds the workflow with the saved workflow given by comboWorkflows.getSelectedItem().
     * The last combo entry saves the current workflow instead, the second last one does nothing.
     */
    public void rebuildWorkflowImage() {
	// The second last entry returns at once, without reloading the combo. The last entry exports
	// the current workflow, and any other entry loads the named workflow.
	if (comboWorkflows.getItemCount()-2 == comboWorkflows.getSelectedIndex()) {
	    return;
	}
	else
	if (comboWorkflows.getItemCount()-1 == comboWorkflows.getSelectedIndex()) {
		JFileChooser chooser = new JFileChooser(project.workflowImageDirectory);
		chooser.setDialogTitle("Save the current workflow as ...");
		chooser.setApproveButtonText("Save");
		chooser.setFileFilter( new javax.swing.filechooser.FileFilter() {
		    // Extensions match case-insensitively, so "Flow.JPG" passes. Directories are accepted
		    // so the user can navigate into them.
		    final String[] writablesMap = { 			    "jpeg", "jpg" };
		    public boolean accept(File f) {
			if (f.isDirectory()) return true;
			for (int i=0; i<writablesMap.length; i++) {
				if (f.getName().toLowerCase().endsWith("."+writablesMap[i]))
					return true;
			}
			return false;
		    }
		    public String getDescription() {
			return "*.jpg,*.jpeg";
		    }
		});
		// An open dialog with its button relabelled Save; nothing is exported unless the user
		// approves.
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
		    File file = chooser.getSelectedFile();
		    ArrayList exportPlugins = new ArrayList();
		    for(int i = 0; i < pluginWorkflow.size(); i++) {
			exportPlugins.add(((PluginContainer) pluginWorkflow.get(i)).getContent());
		    }
		    project.exportWorkflow(file.getAbsolutePath(), exportPlugins, (ImageFormat)pluginWriter.getContent());
		}
	}
	else {
	    String workflowName = (String)comboWorkflows.getSelectedItem();
	    // Directory and name are joined with no separator, so workflowImageDirectory has to end
	    // with one. String.valueOf turns a null directory into "null".
	    currentWorkflowImage = new StringBuffer(String.valueOf(project.workflowImageDirectory)).append(workflowName).toString();
	    loadWorkflowImage();
	}
	loadWorkflows();
    }

    /**
     * This method loads the workflow given by the variable currentWorkflowImage into the current workflow list.
     */
    public void loadWorkflowImage() {
	// Purging first returns every plugin to the available lists, where the import looks them up by
	// name.
	purgeWorkflowImage();
	String workflowName = currentWorkflowImage;
	boolean found = false;
	ArrayList array = project.importWorkflow(workflowName);
	loadWorkflowImage(array);
    }

    /* Parses an ArrayList with configured plugins for the current workflow.
     *
     * @param array The array with the configured plugins
     */
    public void loadWorkflowImage(ArrayList array) {
	// Each entry is a HashMap whose "name" value is matched against plugin names. Every key,
	// "name" included, is passed to setParameter. Matches are moved in array order, which becomes
	// the workflow order.
	for (int count = 0; count < array.size(); count++) {
	    for(int pos = 0; pos < pluginTransformList.size(); pos++) {
		PluginContainer cont = (PluginContainer)pluginTransformList.get(pos);
		GCPlugin plugin = cont.getContent();
		if (((Comparable)plugin.getPluginName()).compareTo( ((HashMap)array.get(count)).get("name") ) == 0) {
		    HashMap hashMap = (HashMap)array.get(count);
		    Iterator iter = hashMap.keySet().iterator();
		    while(iter.hasNext()) {
			Object next = iter.next();
			plugin.setParameter((String)next, (String)hashMap.get(next));
		    }
		    int index = pluginTransformList.indexOf(cont);
		    if (index != -1) {
			if (plugin instanceof ImageTransform) {
			    PluginContainer tempPlugin = (PluginContainer)pluginTransformList.remove(index);
			    pluginWorkflow.add(tempPlugin);
			}
		    }
		}
	    }
	    for(int pos = 0; pos < pluginImageIOList.size(); pos++) {
		PluginContainer cont = (PluginContainer)pluginImageIOList.get(pos);
		GCPlugin plugin = cont.getContent();
		if (((Comparable)plugin.getPluginName()).compareTo( ((HashMap)array.get(count)).get("name") ) == 0) {
		    HashMap hashMap = (HashMap)array.get(count);
		    Iterator iter = hashMap.keySet().iterator();
		    while(iter.hasNext()) {
			Object next = iter.next();
			plugin.setParameter((String)next, (String)hashMap.get(next));
		    }
		    int index = pluginImageIOList.indexOf(cont);
		    if (index != -1) {
			// Only a file format plugin is taken as the writer here.
			if (plugin instanceof ImageFormat) {
			    PluginContainer tempPlugin = (PluginContainer)pluginImageIOList.remove(index);
			    pluginWriter = tempPlugin;
			}
		    }
		}
	    }
	}
	rebuildProjectPlugins();
    }

    // ###################
    // THUMBNAIL WORKFLOW
    // ###################

    /**
     * Moves the current transform operations and the file writer back to
     * the list of plugins.
     */
    public void purgeWorkflowThumb() {
	// Same order-keeping purge as for the main workflow.
	while (pluginWorkflowThumb.size() > 0) {
	    pluginTransformListThumb.add( pluginWorkflowThumb.remove(0) );
	}
	if (pluginWriterThumb != null) {
	    pluginImageIOListThumb.add(pluginWriterThumb);
	    pluginWriterThumb = null;
	}
    }

    /**
     * Rebuilds the thumbnail workflow with the saved workflow given by comboWorkflowsthumb.getSelectedItem().
     * The last combo entry saves the current thumbnail workflow instead, the second last one does nothing.
     */
    public void rebuildWorkflowThumb() {
	// Same entry rules as the main workflow combo, applied to the thumbnail combo.
	if (comboWorkflowsthumb.getItemCount()-2 == comboWorkflowsthumb.getSelectedIndex()) {
	    return;
	}
	else
	if (comboWorkflowsthumb.getItemCount()-1 == comboWorkflowsthumb.getSelectedIndex()) {
		JFileChooser chooser = new JFileChooser(project.workflowThumbnailDirectory);
		chooser.setDialogTitle("Save the current workflow as ...");
		chooser.setApproveButtonText("Save");
		chooser.setFileFilter(new javax.swing.filechooser.FileFilter() {
			final String[] writablesMap = {	"jpeg", "jpg" };
			public boolean accept(File f) {
				if (f.isDirectory()) return true;
				for (int i=0; i<writablesMap.length; i++)
					if (f.getName().toLowerCase().endsWith("."+writablesMap[i]))
						return true;
				return false;
			}
			public String getDescription() { return "*.jpg,*.jpeg"; }
		});
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
		    File file = chooser.getSelectedFile();
		    ArrayList exportPlugins = new ArrayList();
		    for(int i = 0; i < pluginWorkflowThumb.size(); i++) {
			exportPlugins.add(((PluginContainer) pluginWorkflowThumb.get(i)).getContent());
		    }
		    project.exportWorkflow(file.getAbsolutePath(), exportPlugins, (ImageFormat)pluginWriterThumb.getContent());
		}
	}
	else {
	    String workflowName = (String)comboWorkflowsthumb.getSelectedItem();
	    // workflowThumbnailDirectory is joined with no separator, so it has to end with one.
	    currentWorkflowThumb = new StringBuffer(String.valueOf(project.workflowThumbnailDirectory)).append(workflowName).toString();
	    loadWorkflowThumb();
	}
	loadWorkflowsThumb();
    }

}
