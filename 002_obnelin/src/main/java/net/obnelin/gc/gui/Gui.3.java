package net.obnelin.gc.gui;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import net.obnelin.gc.Folder;
import net.obnelin.gc.GC;
import net.obnelin.gc.ImageFormat;
import net.obnelin.gc.PluginUtils;
import net.obnelin.gc.Project;
import net.obnelin.gc.TemplateParameter;

/**
 * Main application frame. It holds the project tree, the plugin lists that make up the image
 * workflow, the workflow combos and the photo preview and metadata panels. Most actions change the
 * model and then call projectUpdate or rebuildProjectPlugins to redraw.
 */
public class Gui extends JFrame implements Runnable {

    private String READERS = null;



    // Project variables and model
    GuiFolder projectRoot = new GuiFolder("Project root");
    Project project;

    Object selectedNode;
    /**
     * New photos and folders go to the root until another folder is selected.
     */
    GuiFolder selectedFolder = projectRoot;
    // Project
    private String templateBatch = "Batch process photos";
    private JComboBox comboBoxTemplateSelected = new JComboBox();

    private JPanel panelTemplateBottom = new JPanel();
    private JPanel panelTemplateSettings= new JPanel();


    private String currentWorkflowImage = null;
    private String currentWorkflowThumb = null;


    private ArrayList workflowImageList = new ArrayList();
    private ArrayList workflowThumbList = new ArrayList();

    private JComboBox comboWorkflows = new JComboBox();
    private JComboBox comboWorkflowsthumb = new JComboBox();

    // Plugins, some need to be displayed in list and some in the project
    ArrayList pluginImageIOList = new ArrayList();
    ArrayList pluginTransformList = new ArrayList();
    ArrayList pluginWorkflow = new ArrayList();
    PluginContainer pluginWriter = null;

    PluginContainer pluginSelected = null;
    PluginContainer pluginReader;
    Color pluginDefaultBGColor;




    ExifTableModel exifModel = new ExifTableModel();

    JLabel labelBigPreview = new JLabel("");
    JTree jTree1 = new JTree(treeModel);
    FolderDataModel folderModel;

    JPanel panel_filePropertiesButton = new JPanel();
    JPanel panel_galleryproperties = new JPanel();
    JPanel panelPlugins = new JPanel();
    JPanel panelPluginsInProject = new JPanel();

    JLabel labelMetaContainer;
    JLabel labelMetaInfoContainer;

    final JButton buttonMeta = new JButton(GC.loadIcon("images/minus.gif"));

    JEditorPane editorPaneHelper = new JEditorPane();

    ThumbnailLoader thumbnailLoader ;

    JLabel labelTemplateAuthor2;
    JLabel labelTemplateURL2;

    // EXIF LOCATION
    private static int OPEN = 0;
    int exifState = OPEN;
    boolean dissed = false;
    IconView iconView = null;
    GuiExifDialog exifDialog = new GuiExifDialog();
    String lastPhotoDir = null;

    public void jMenuFileExit_actionPerformed(ActionEvent e) {
        // The project is saved to the cache backup and the settings are dumped before System.exit,
        // because nothing after the exit call runs.
        projectSaveProject(new File("cache" + File.separator +"q_back.xml"));

        dumpSettings();
        System.exit(0);
    }

    //Help|About action performed
    public void jMenuHelpAbout_actionPerformed(ActionEvent e) {}

    //Overridden so we can exit when window is closed
    protected void processWindowEvent(WindowEvent e) {
        // The superclass handles the event first, so the normal window handling happens before the
        // exit path.
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            jMenuFileExit_actionPerformed(null);
        }
    }

    /**
     * Rebuilds the image workflow combo from the files in workflowImageDirectory that end in
     * WORKFLOW_EXTENSION. If listing fails, the combo holds only the names collected so far.
     */
    void loadWorkflows (){
        comboWorkflows.removeAllItems();
        workflowImageList.clear();

        try
        {
            File workflows = new File (project.workflowImageDirectory);
            File [] wlist = workflows.listFiles();

            for (int count=0; count < wlist.length;count++){
                String filename = wlist [count].getName();

                if (filename.endsWith(Project.WORKFLOW_EXTENSION))
                    workflowImageList.add(filename );
            }
        }
        catch (Exception e)
        {
        }

        for (int count=0; count < workflowImageList.size();count++)
            comboWorkflows .addItem(workflowImageList.get(count));

        // The blank entry and "Save workflow as ..." always stay last, after the file names.
        comboWorkflows.addItem("");
        comboWorkflows.addItem("Save workflow as ...");

    }
    /**
     * Same as loadWorkflows, but for the thumbnail workflow directory and combo.
     */
    void loadWorkflowsThumb (){
        comboWorkflowsthumb.removeAllItems();
        workflowThumbList.clear();

        try
        {
            File workflows = new File (project.workflowThumbnailDirectory);
            File [] wlist = workflows.listFiles();

            for (int count=0; count < wlist.length;count++){
                String filename = wlist [count].getName();

                if (filename.endsWith(Project.WORKFLOW_EXTENSION)){
                    workflowThumbList.add(filename );
                }
            }
        }
        catch (Exception e)
        {
        }

        for (int count=0; count < workflowThumbList.size();count++)
            comboWorkflowsthumb .addItem(workflowThumbList.get(count));

        comboWorkflowsthumb.addItem("");
        comboWorkflowsthumb.addItem("Save workflow as ...");
    }

    /**
     * Lets the user pick images or whole directories to add to the selected folder. dissed is
     * reset so the warning afterwards only reflects this selection. The filter passes every
     * directory so the user can browse into it and select it.
     */
    void button_fileAdd_actionPerformed(ActionEvent e) {
        dissed = false;
        JFileChooser chooser = new JFileChooser(lastPhotoDir);

        chooser.setDialogTitle("Add pictures");

        final ImageFormat format = (ImageFormat)pluginReader.getContent();

        chooser.setFileFilter( new javax.swing.filechooser.FileFilter(){
          public boolean accept(File f) {
            if (f.isDirectory()) {
              return true;
            }

            if (format.match(f.getName()))
               return true;

            return false;
          }

          //Description of the File Type
          public String getDescription() {
            return "Image files";
          }
        });
        chooser.setAccessory(new FilePreview(chooser));
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

        int returnVal = chooser.showOpenDialog(this);
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            // The directory is only remembered when the dialog is approved.
            lastPhotoDir = chooser.getCurrentDirectory().getAbsolutePath();
            File [] fileArray = chooser.getSelectedFiles();
            projectAddFiles(selectedFolder,fileArray);

            projectUpdate();
        }
        if (dissed)
            new MessageDialog(this, "Gallery Constructor", "Some file were ignored",
                    "There were files which had an incompatible extension and they were ignored.");
    }
    /**
     * Adds files and directories to folder, recursing into subdirectories. Dots are
     * case-insensitive: "photo.JPG" gives "JPG", which is looked up as "jpg" in READERS. The
     * lookup is a substring test, so any extension that occurs inside READERS is accepted. A name
     * with no dot gives lastIndexOf -1, so the whole name is used as the extension.
     */
    void projectAddFiles(GuiFolder folder, File [] files){
        for (int count = 0; count < files.length;count++){
            if (files[count].isFile()){
                String ext = files[count].getName().substring(files[count].getName().lastIndexOf(".")+1);
                if (READERS.toLowerCase().indexOf(ext.toLowerCase()) != -1){
                    GuiPhoto photo = new GuiPhoto();
                    photo.setName(files[count].getName());
                    photo.setFilename(files[count].getPath());
                    photo.setDesc("");

                    folder.add(photo);
                    thumbnailLoader.add(photo,files[count].getPath());
                } else {
                    dissed = true;
                    System.out.println("File ignored due an incorrect extension : "+files[count].getName());
                }
            }
            // The folder is attached before recursing, so its contents end up beneath it in the
            // tree.
            if (files[count].isDirectory()){
                GuiFolder newFolder = new GuiFolder("");
                newFolder.setName(files[count].getName());

                folder.add(newFolder);

                projectAddFiles(newFolder,files[count].listFiles());
            }
            tabbedHelp();
        }
    }
    /**
     * Removes each selected node from its parent folder. The root has no parent path, so it is
     * never removed. A folder with items is removed only after the user confirms. The view is
     * refreshed after each removal.
     */
    void button_fileDelete_actionPerformed(ActionEvent e) {
        TreePath [] paths = jTree1.getSelectionPaths();
        // Nothing selected in the tree
        if (paths == null)
            return;

        for (int count = 0; count < paths.length; count++){
            TreePath path = paths[count];
            if (path.getParentPath() != null) {
                if (path.getParentPath().getLastPathComponent() instanceof GuiFolder) {
                    GuiFolder folder = (GuiFolder) path.getParentPath().getLastPathComponent();
                    Object toRemove = path.getLastPathComponent();

                    if (toRemove instanceof Folder) {
                        if (((Folder) toRemove).getItemCollection().size() > 0){
                            MessageDialog m = new MessageDialog(this, "Gallery Constructor");
                            if (m.QuestionMessageDialog("Folder '" + ((Folder) toRemove).getName() + "' has content!",
                                    "Are you sure you want to delete the folder and it's content?")) {
                                folder.remove(toRemove);
                            }
                        } else {
                            folder.remove(toRemove);
                        }
                    } else {
                        folder.remove(toRemove);
                    }
                    projectUpdate();
                }
            }
        }
    }


    /**
     * The text is wrapped as HTML, and failures from setText are ignored.
     */
    void setHelp(String text) {
        try { editorPaneHelper.setText("<html>" + text + "</html>"); } catch (Exception e) {}
    }
    void projectAdd (Object toAdd){
        selectedFolder.add(toAdd);
        projectUpdate ();
    }

    void projectNewFolder (){

        GuiFolder folder = new GuiFolder ("New folder");
        selectedFolder.add(folder);
        projectUpdate ();
    }

    /**
     * Refreshes every view of the project. An exception in any step skips all the steps after it,
     * and nothing is reported.
     */
    void projectUpdate (){

        try {
            iconView.update();

            folderModel.fireTableDataChanged();
            exifModel.fireTableDataChanged();

            jTree1.revalidate();
            jTree1.repaint();
            jTree1.updateUI();
            repaint();

            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Switches the project to the template chosen in the combo. The old parameters are copied
     * before the list is cleared, so bumpParameters can get them once the new template's
     * parameters exist. The batch entry means no template.
     */
    void rebuildProjectTemplates (){
        ArrayList oldList = new ArrayList ();

        for (int count=0; count < project.getTemplateParameters ().size();count++)
            oldList.add ( project.getTemplateParameters ().get (count) );

        project.getTemplateParameters().clear();

        panelTemplateSettings.removeAll();

        String templateName = (String) comboBoxTemplateSelected.getSelectedItem ();
        boolean found = false;

        if (templateName.compareTo(templateBatch)!= 0){
            if (project.useTemplate ( templateName )== false){
                System.out.println("Template load failed!!");
            }
        } else {
            project.useTemplate ( null );
        }

        if (project.getTemplateAuthor ()!= null)
            labelTemplateAuthor2.setText ( project.getTemplateAuthor () );
        else
            labelTemplateAuthor2.setText ( "" );

        if (project.getTemplateURL ()!= null)
            labelTemplateURL2.setText ( project.getTemplateURL () );
        else
            labelTemplateURL2.setText ( "" );

        ArrayList list = project.getTemplateParameters();

        for (int counter=0; counter<list.size();counter++){
            TemplateParameter template = (TemplateParameter) list.get(counter);
            panelTemplateSettings.add ( template.getGUIPanel () );
        }

        // No separator is inserted between the template directory and the name. The directory
        // string must therefore end with one, e.g. "templates/" + "Simple" +
        // "/workflow-image.xml". When the file exists, it replaces the current image workflow.
        if (new File (project.getTemplateDir ()+ templateName + File.separator +"workflow-image.xml").exists ()){
            currentWorkflowImage = project.getTemplateDir () + templateName + File.separator +"workflow-image.xml";
            loadWorkflowImage ();
        }

        if (new File (project.getTemplateDir ()+ templateName + File.separator +"workflow-thumbnail.xml").exists ()){
            currentWorkflowThumb = project.getTemplateDir () + templateName + File.separator +"workflow-thumbnail.xml";
            loadWorkflowThumb ();
        }
        if (list.size () > 0)
            found = true;
        if (found == false){
            JLabel labelNothing = new JLabel ("No parameters");
            panelTemplateSettings.add (labelNothing);
        }

        panelTemplateBottom.revalidate ();
        panelTemplateBottom.repaint ();


        // This must come after useTemplate has filled in the new parameter list.
        project.bumpParameters ( oldList );

    }

    /**
     * Lays out both plugin panels in a fixed order. Title-only PluginContainers act as section
     * headers. pluginReader is always shown in the project panel, while the writer section may be
     * empty.
     */
    void rebuildProjectPlugins (){
        panelPlugins.removeAll ();
        panelPluginsInProject.removeAll ();
        // Add plugins which are not in final project

        panelPlugins.add (new PluginContainer ("Image transforms"),null);
        for (int count = 0; count < pluginTransformList.size ();count++)
            panelPlugins.add ( (PluginContainer)pluginTransformList.get (count),null);
        panelPlugins.add (new PluginContainer ("File formats"),null);

        // Add control plugins
        for (int count = 0; count < pluginImageIOList.size ();count++)
            panelPlugins.add ( (PluginContainer)pluginImageIOList.get (count),null);

        panelPluginsInProject.add (new PluginContainer ("Image Loader"),null);
        panelPluginsInProject.add (pluginReader);
        panelPluginsInProject.add (new PluginContainer ("Image workflow"),null);
        // Add plugins which are in final project
        for (int count = 0; count < pluginWorkflow.size ();count++)
            panelPluginsInProject.add ( (PluginContainer)pluginWorkflow.get (count),null);

        panelPluginsInProject.add (new PluginContainer ("Image writer"),null);
        if (pluginWriter != null)
            panelPluginsInProject.add (pluginWriter,null);

        panelPlugins.revalidate ();
        panelPluginsInProject.revalidate ();
        panel_galleryproperties.revalidate ();
        panelPlugins.repaint ();
        panelPluginsInProject.repaint ();
        panel_galleryproperties.repaint ();
    }

    /**
     * Moves the selected plugin into the project. A file format plugin becomes the writer, and any
     * previous writer goes back to the format list. A transform is appended to the end of the
     * workflow. The highlight and the selection are always cleared.
     */
    void projectAddPlugin (){
        int index = pluginImageIOList.indexOf (pluginSelected);

        if (pluginSelected != null)
            pluginSelected.getTopPanel ().setBackground ( pluginDefaultBGColor );

        if (index != -1){
            PluginContainer tempPlugin = null;
            if (pluginWriter != null) {
                tempPlugin = pluginWriter;
                // The old writer is appended before the selected one is removed. Appending at the
                // end leaves earlier positions unchanged, so index still points at the selected
                // plugin.
                pluginImageIOList.add(tempPlugin);
                pluginWriter = pluginSelected;
                pluginImageIOList.remove(index);
            } else {
                pluginWriter = pluginSelected;
                pluginImageIOList.remove(index);
            }
        }

        index = pluginTransformList.indexOf (pluginSelected);

        // Move transforms to the workflow
        if (index != -1){
            PluginContainer tempPlugin = (PluginContainer)pluginTransformList.remove(index);

            pluginWorkflow.add (tempPlugin);
        }
        pluginSelected = null;

        rebuildProjectPlugins ();
    }

    /**
     * Returns the selected plugin from the project. A workflow transform goes to the end of the
     * transform list, and the writer goes back to the format list.
     */
    void projectRemovePlugin (){
        int index = pluginWorkflow.indexOf (pluginSelected);

        if (pluginSelected != null)
            pluginSelected.getTopPanel ().setBackground ( pluginDefaultBGColor );

        if (index != -1){
            PluginContainer tempPlugin = null;

            tempPlugin = (PluginContainer)pluginWorkflow.remove(index);
            pluginTransformList.add (tempPlugin);
        }

        if (pluginWriter == pluginSelected) {
            pluginImageIOList.add (pluginWriter);
            pluginWriter = null;
        }
        pluginSelected = null;

        rebuildProjectPlugins ();

    }

    /**
     * Swaps the selected workflow plugin with its predecessor. The first plugin stays in place.
     */
    void projectMovePrev (){

        if (pluginSelected != null){
            int index = pluginWorkflow.indexOf (pluginSelected);

            if (index != -1) {
                PluginContainer tempPlugin = null;
                if (index>0){
                    tempPlugin = (PluginContainer)pluginWorkflow.remove(index);
                    pluginWorkflow.add (index-1, tempPlugin);
                }
            }
            rebuildProjectPlugins ();
        }
    }

    /**
     * Swaps the selected workflow plugin with its successor. The last plugin stays in place.
     */
    void projectMoveNext (){

        if (pluginSelected != null){
            int index = pluginWorkflow.indexOf (pluginSelected);

            if (index != -1) {
                PluginContainer tempPlugin = null;
                if (index < pluginWorkflow.size ()-1){
                    tempPlugin = (PluginContainer)pluginWorkflow.remove(index);
                    pluginWorkflow.add (index+1, tempPlugin);
                }
            }
            rebuildProjectPlugins ();
        }
    }



    /**
     * Refreshes the metadata view and the preview for the selected node. exifWhere() selects the
     * mode: with 2 the exifDialog is shown, with 1 the inline panel and the preview are used, and
     * with 0 only the disabled text is set.
     */
    void loadBigPreview (){
        Image tempThumb;

        if (selectedNode instanceof GuiPhoto) {
            File jpegFile = new File(((GuiPhoto) selectedNode).getFilename());
            int w;
            int h;

            try{
                try {
                    exifModel.setMetadata(PluginUtils.getPluginGenericLoader().getMetadata(jpegFile));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (exifModel.hasMetadata()){

                    if (exifWhere()==2) {
                        exifDialog.setVisible(true);
                        exifDialog.setMetadata(PluginUtils.getPluginGenericLoader().getMetadata(jpegFile));
                        exifDialog.setImage(new ImageIcon(((GuiPhoto) selectedNode).getThumb()));
                        labelMetaInfoContainer.setText("Rotate Image : ");
                        labelMetaContainer.setText("");
                    }
                    if (exifWhere()==1) {
                        if (exifState==OPEN) {
                            // The inline panel is expanded to height 90 only while exifState is
                            // OPEN. Elsewhere, height 0 collapses it.
                            panel_filePropertiesButton.setMinimumSize(new Dimension(10,90));
                            panel_filePropertiesButton.setPreferredSize(new Dimension(10,90));
                        }
                        labelMetaInfoContainer.setText("Rotate Image : ");
                        labelMetaContainer.setText("Photo metadata / exif information");
                        buttonMeta.setVisible(true);
                    }
                    else  {
                        panel_filePropertiesButton.setMinimumSize(new Dimension(10,0));
                        panel_filePropertiesButton.setPreferredSize(new Dimension(10,0));
                    }
                    repaint();
                } else {
                    if (exifWhere()==2) {
                        exifDialog.setVisible(false);
                        labelMetaInfoContainer.setText("No metadata loaded... Rotate Image : ");
                        labelMetaContainer.setText("");
                    }
                    if ( exifWhere()==1 ){
                        panel_filePropertiesButton.setMinimumSize(new Dimension(10,0));
                        panel_filePropertiesButton.setPreferredSize(new Dimension(10,0));

                        labelMetaInfoContainer.setText("No metadata loaded... Rotate Image : ");
                        labelMetaContainer.setText("");
                        buttonMeta.setVisible(false);
                    }
                    repaint();
                }
                if (exifWhere()==0) {
                    labelMetaInfoContainer.setText("Metadata disabled... Rotate Image : ");
                }
                exifModel.fireTableDataChanged();

                w = 120;
                h = 90;

                if (exifWhere()==1){
                    tempThumb = ((GuiPhoto) selectedNode).getThumb();

                    // Fits the thumbnail into a 120x90 box, whose aspect is 1.33, while keeping
                    // its ratio. A -1 dimension lets the image keep its ratio. A 200x100 thumb
                    // (aspect 2.0) is scaled by width to 120x60. A 100x200 thumb (aspect 0.5) is
                    // scaled by height to 45x90.
                    double aspect_src = ((double) 1.0 * w / h);
                    double aspect_dst = ((double) 1.0
                            * tempThumb.getWidth(null) / tempThumb
                            .getHeight(null));

                    if (aspect_src <= aspect_dst) {
                        labelBigPreview.setIcon(new ImageIcon(tempThumb
                                .getScaledInstance(w, -1, Image.SCALE_SMOOTH)));
                    } else {
                        labelBigPreview.setIcon(new ImageIcon(tempThumb
                                .getScaledInstance(-1, h, Image.SCALE_SMOOTH)));
                    }
                }

            } catch (Exception e){
                panel_filePropertiesButton.setMinimumSize(new Dimension(10,0));
                panel_filePropertiesButton.setPreferredSize(new Dimension(10,0));
                repaint();

                tempThumb = ((GuiPhoto) selectedNode).getThumb();

                w = 120;
                h = 90;

                if (exifWhere()==1){
                    double aspect_src = ((double) 1.0 * w / h);
                    double aspect_dst = ((double) 1.0
                            * tempThumb.getWidth(null) / tempThumb
                            .getHeight(null));

                    if (aspect_src <= aspect_dst) {
                        labelBigPreview.setIcon(new ImageIcon(tempThumb
                                .getScaledInstance(w, -1, Image.SCALE_DEFAULT)));
                    } else {
                        labelBigPreview.setIcon(new ImageIcon(tempThumb
                                .getScaledInstance(-1, h, Image.SCALE_DEFAULT)));
                    }
                }
            }
        }
        // The root has no photo, so any metadata display is hidden.
        if (selectedNode == projectRoot) {
            if (exifWhere()==2) {
                exifDialog.setVisible(false);
                labelMetaInfoContainer.setText("No metadata loaded... Rotate Image : ");
                labelMetaContainer.setText("");
            }
            if ( exifWhere()==1 ){
                panel_filePropertiesButton.setMinimumSize(new Dimension(10,0));
                panel_filePropertiesButton.setPreferredSize(new Dimension(10,0));

                labelMetaInfoContainer.setText("No metadata loaded... Rotate Image : ");
                labelMetaContainer.setText("");
                buttonMeta.setVisible(false);
            }

            repaint();
        }
    }

}
