package net.obnelin.gc;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.tree.TreePath;

import net.obnelin.gc.exception.GCException;
import net.obnelin.gc.gui.Gui;
import net.obnelin.gc.gui.GuiFolder;

/**
 * Main class for Gallery Constructor.
 *
 * Holds the current project, starts the GUI and runs the gallery build in a background thread.
 */
public class GC {
	/** A static instance of GC class. */
	private static GC						instance;					
	/** Project currently loaded. */	
	private Project							project; 					
	/** The GUI object (!). */		
	private Gui									gui;							
	private ImageWorkflow   imageWorkflow;        //not in use
	/** Thread to build pages */
	private Thread							projectBuilder = null;		
	private String 							tempDir ; 				
	private Collection 					buildProgressListeners;
    
    public static final	String 	STRING_GC_NAME    = "Gallery Constructor 2";
    public static final String 	STRING_GC_VERSION = "Version 1.0.9";
                             
    private String          templateDirectory = new StringBuffer("templates").append(File.separator).toString();
    private boolean         wizard = false;
    private boolean					timing = false;
    /**
     * Default thumbnail size is 90x67 pixels, roughly 4:3.
     */
    private int							thumbw = 90;
    private int 						thumbh = 67;
    
    /**
     * Treats the presence of the "mrj.version" system property as running on Mac OS X.
     */
    public boolean isMacOSX() {
	    if (System.getProperty("mrj.version") == null) {
	      return false;
	    } else {
	      return true;
	    }
	  }

	 public boolean isWindows() {
	    String os = System.getProperty("os.name");
	    // Matches any os.name containing "win", ignoring case.
	    if (os.toLowerCase().indexOf("win") != -1) {
	      return true;
	    } else {
	      return false;
	    }
	  }
    
    public int getThumbWidth() {
	    	return thumbw;
	    }
    
    public int getThumbHeight() {
	    	return thumbh;
	    }
    
    public boolean getTiming() {
   		return timing;
   	}
    
	/**
	 * Sets up the temporary directory, creates an empty project and starts the GUI.
	 *
	 * @throws Exception Any exception in constructor ever!.
	 */
	public GC(boolean wizard, boolean timing) throws Exception {
		this.wizard = wizard;
		this.timing = timing;
		
		// Falls back to the working directory when tmpdir is empty. A trailing separator is added
		// so file names can be appended directly, e.g. "/tmp" becomes "/tmp/".
		tempDir = System.getProperty("java.io.tmpdir");
    	if(tempDir.length() == 0)
      tempDir = System.getProperty("user.dir");
      if(!tempDir.endsWith(File.separator))
      	tempDir += File.separator;
    
		project = new Project();
		buildProgressListeners = new ArrayList();
		// Set before startUI so GUI code calling GC.getInstance() already gets this object.
		instance = this;
		startUI();
	}

  public Thread getProjectBuilder() {
    return projectBuilder;
  }

  public String getTemporaryDir() {
    return tempDir;
  }

	public void startUI() {
    gui = new Gui(this, wizard);
		Thread guiStarter = new Thread(gui, "UIStarter");
		guiStarter.start();
	}

	public void shutdown() {
	}

	
	/**
	 * Looks for a classpath resource first. If that lookup throws, filename is used as a plain
	 * file path.
	 */
	public static ImageIcon loadIcon(String filename) {
		ClassLoader cl = ClassLoader.getSystemClassLoader();
		try {
			return new ImageIcon(cl.getResource(filename));
		}
		catch(Exception e) {
			return new ImageIcon(filename);
		}
	}

	/**
	 * Returns the current Project.
	 *
	 * Returns the Project object that is currently loaded.
	 */
	public Project getProject() {
		return project;
	}

	/**
	 * Reads the content of another project file into one folder, named after that file, and
	 * returns it in a collection.
	 */
	public Collection importProject(String file) throws GCException {
		String name = new File(file).getName();
		if (name.lastIndexOf(".") > 0)
			name = name.substring(0, name.lastIndexOf("."));
		GuiFolder folder = new GuiFolder(name);
		project.enumerateFolder(folder, project.getContentNode(file));
		ArrayList result = new ArrayList();
		result.add(folder);
		return result;
	}

	/**
	 * Assign a build request for GC.
	 *
	 * Starts a background thread that builds the project, or the given folder, into the project destination directory.
	 *
	 * @param buildMode Build mode; 2 builds the given folder below its path in the selected tree.
	 * @param folder Folder to build, or null for the whole project.
	 * @return boolean Always true once the build thread has been started.
	 */
	
	public boolean build(int buildMode, final Folder folder) {
    int mode = buildMode;
    project.getFTPFileList().clear();

  	String destDir = null;
  	// Mode 2 appends the names of the selected tree path's non-root folders to the destination,
  	// e.g. root/2004/Summer gives dest + "2004/Summer/". After that it continues as mode 0.
  	if(mode == 2) {
 			destDir = (String)project.getTemplateParameter("Project destination directory").getParameter();
 			mode = 0;
	  	TreePath path = Gui.getInstance().getSelectedTreePath();
	  	String addPath = "";
	  	for(int o=0;o<path.getPathCount();o++) {
	  	  if(path.getPathComponent(o) instanceof Folder) {
      		Folder f = (Folder)path.getPathComponent(o);
      		if(f != project.getRootFolder()) {
	      	  addPath += f.getName() + File.separator;
		      	project.getFTPFileList().add(f.getName() + File.separator);
      		}
    		}
    	}
    	if(addPath.length() > 0)
    		destDir = new File(destDir, addPath).getPath();
  	} else {
    	destDir = (String)project.getTemplateParameter("Project destination directory").getParameter();
  	}

	  if(!destDir.endsWith(File.separator)) destDir = new StringBuffer(destDir).append(File.separator).toString();
	  
	  // destDir is reassigned above, so the Runnable captures this final copy.
	  final String DEST_DIR = destDir;
	  
    // The two builder threads differ only in calling buildFolder or buildFolderComplete, chosen by
    // the project's build-complete flag.
    if(!project.getBuildComplete()) {
			projectBuilder = new Thread(new Runnable() {
		    public void run() {
		    	Gui.getInstance().setBuilding(true);
					// EVENT_BEGIN and EVENT_END bracket the build. A GCException is broadcast as
					// an error, so listeners still get the closing event.
					fireBuildProgressEvent(new BuildProgressEvent(BuildProgressEvent.EVENT_BEGIN, null, null, 0, 0));
					project.setVariables();
		      try {
		        if (folder == null) {
				  		project.setMainLevel(0);
		          project.buildFolder(0, project.getRootFolder(), DEST_DIR);
		        } else {
			      	// A subfolder built in mode 2 starts at level 1. The root, or any other mode,
			      	// starts at level 0.
			      	if(buildMode == 2 && folder != project.getRootFolder()) {
					  		project.setMainLevel(1);
			          project.buildFolder(1, folder, DEST_DIR, 0);
			        } else {
					  		project.setMainLevel(0);
			          project.buildFolder(0, folder, DEST_DIR, 0);
			        }
		        }
		      } catch (GCException e) {
		      	project.broadcastError(e.getMessage(), "");
		      }
					fireBuildProgressEvent(new BuildProgressEvent(BuildProgressEvent.EVENT_END, null, null, 0, 0));
					Gui.getInstance().setBuilding(false);
					System.gc();
		    }
		  }, "Gallery Builder");
		} else {
			projectBuilder = new Thread(new Runnable() {
		    public void run() {
		    	Gui.getInstance().setBuilding(true);
					fireBuildProgressEvent(new BuildProgressEvent(BuildProgressEvent.EVENT_BEGIN, null, null, 0, 0));
					project.setVariables();
		      try {
		        if (folder == null) {
				  		project.setMainLevel(0);
		          project.buildFolderComplete(0, project.getRootFolder(), DEST_DIR);
		        } else {
			      	if(buildMode == 2 && folder != project.getRootFolder()) {
					  		project.setMainLevel(1);
			          project.buildFolderComplete(1, folder, DEST_DIR);
			        } else {
					  		project.setMainLevel(0);
			          project.buildFolderComplete(0, folder, DEST_DIR);
			        }
		        }
		      } catch (GCException e) {
		      	project.broadcastError(e.getMessage(), "");
		      }
					fireBuildProgressEvent(new BuildProgressEvent(BuildProgressEvent.EVENT_END, null, null, 0, 0));
					Gui.getInstance().setBuilding(false);
					System.gc();
		    }
		  }, "Gallery Builder");
    }
		projectBuilder.start();
		return true;
	}

  /**
   * interrupt() only sets the thread's flag; the build stops only where it checks that flag or
   * blocks interruptibly.
   */
  public void cancelBuild() {
    if(projectBuilder.isAlive())
      projectBuilder.interrupt();
  }

	private void builder() {
	}


	/**
	 * Returns the instance of GC.
	 *
	 * Returns an instance of GC built on application launch. Used for passing the GC object into other classes.
	 */
	public static GC getInstance() { return instance;	}

	/**
	 * Listeners run on the caller's thread, often the builder thread, in the order they were
	 * added.
	 */
	protected void fireBuildProgressEvent(BuildProgressEvent event) {
    Iterator it = buildProgressListeners.iterator();
    while(it.hasNext()) {
    	BuildProgressListener bpl = (BuildProgressListener)it.next();
    	bpl.notifyProgress(event);
    }
	}

	public void addBuildProgressListener(BuildProgressListener bpl) {
		buildProgressListeners.add(bpl);
	}

	/**
	 * Lists entry names in the template directory, relative to the working directory. Returns null
	 * if the directory cannot be listed, since listFiles then gives null.
	 */
	public ArrayList getTemplates() {
    ArrayList templates = new ArrayList();
    try {
      File templ = new File(templateDirectory);
      File[] tlist = templ.listFiles();
      for (int count=0;count<tlist.length ; count++) {
        templates.add(tlist[count].getName());
      }
      return templates;
    } catch(Exception e) {
    	return null;
    }
	}
  
}
