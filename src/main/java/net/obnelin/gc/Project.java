package net.obnelin.gc;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.obnelin.gc.exception.BuildException;
import net.obnelin.gc.exception.BuildWarning;
import net.obnelin.gc.exception.FTPException;
import net.obnelin.gc.exception.GCException;
import net.obnelin.gc.gui.GuiFolder;
import net.obnelin.gc.gui.GuiPhoto;
import net.obnelin.gc.gui.ProgressFrame;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Main class for retaining the "model" of the project.
 * Constructs project/generates output. Mostly involves
 * various methods for handling XML/XSL transforms.
 * 
 *
 */
public class Project {

	/**
	 * Changed from other threads through setPaused(). The build thread reads it in performPause()
	 * while holding this object's lock.
	 */
	boolean paused=false;

	/** Standard name of the XSL-file used to transform main HTML pages. **/
	public static String TEMPLATE_INDEX        = "index.xsl";			// the standard template file
	/** Standard name of the XSL-file used to transform single photo HTML pages. **/
	public static String TEMPLATE_PHOTO        = "photo.xsl";			// the standard template file
	/** Standard name of XML-file containing settings needed for export. **/
	public static String TEMPLATE_SETTINGS     = "settings.xml";		// the settings of the template
	/** Standard value for the file extension of an XML file containing information about an image's workflow/processing. **/
	public static String WORKFLOW_EXTENSION    = ".xml";				// the extension for the workflow
	/** Standard value for the file extension of an XML file containing information about a template's setting. **/
	public static String TEMPLATE_EXTENSION    = ".xml";				// the extension for a template
	/** Root file of any exported folder (holding thumbnail pages and stuff). **/
	public static String FOLDER_INDEX          = "index.html";			// name of folder index files
	/** Standard name of a subfolder back-link. **/
	public static String FOLDER_BACK           = "../" + FOLDER_INDEX;	// pathname/link for "back" link

	/** Images file extension**/
	private String extension 				   = null;
	private String thumbExtension 			   = null;
	/** String used in generation of thumbnail images' filenames. **/
	private String THUMBNAIL_TAG			   = "_tn";
	/** String used in generation of images' filenames. **/
	private String IMAGE_TAG			       = "";

	/**
	 * Directory names end in a separator so file names can be appended directly. They are resolved
	 * relative to the working directory.
	 */
	public String templateDirectory			   = "templates" + File.separator;
	public String workflowImageDirectory	   = "workflow-image" + File.separator;
	public String workflowThumbnailDirectory   = "workflow-thumbnail" + File.separator;

	// TEMPLATE INFORMATION
	private String templateAuthor              = null;                    // author		
	private String templateURL                 = null;                    // homepage
	private String template                    = null;                    // currently selected
	private boolean appletTemplate             = false;
	private boolean doFileList                 = false;
	private String doFileListXSL               = null;
	private String filelistFile                = null;
	private String copyParam                   = null;
	private boolean useOriginals			   = false;
	private int photoCount	                   = 0;
	private int folderCount 				   = 0;
	private int fileCurrent 				   = 0;
	private boolean multiPage			       = false;
	private int perPage						   = 15;
	private int maxPages					   = 1;
	private int currentPage					   = 0;
	private String perPageParam				   = null;
	private String currentIndex				   = null;
	private boolean buildComplete              = false;

	private int folderUniqueId                 = 0; // goes through all folders, used to number them (on the main page)
	private int folderUniqueCoId               = 0; // goes through all ACCESSED folders (ie. build complete is on) used to number the folders

	private Folder rootFolder;
	// PLUGIN INFORMATION
	private ArrayList transformPipeline;       // for keeping track of transforms
	private ArrayList transformPipelineThumb;  // for keeping track of transforms

	/** Collection for containing/transmitting parameters. **/
	private ArrayList templateParameters = new ArrayList();      // for keeping track of template parameters

	private ProgressFrame progressFrame        = null;

	private ArrayList includeFiles             = null;
	/**
	 * Files written by a build, with markers for entering and leaving folders. The upload sends
	 * this list and clears it after success.
	 */
	private ArrayList fileList                 = new ArrayList();
	private FTPAccount ftpAccount              = null;
	private boolean ftpEnabled                 = false;

	/**
	 * The level at which a build starts. Counter resets, clearing of plugin parameters and the
	 * upload happen only at this level.
	 */
	private int mainLevel                      = 0;

	private boolean fileOverwrite              = false;
	
	private boolean ignoreError                = false;

	/**
	 * One listener is shared by all transforms, and its messages are drained after each
	 * TransformerException.
	 */
	private TransformErrorListener transformErrorListener = new TransformErrorListener();

	/**
	  *  Instantiates various collections.
	  */
	public Project(){
		super();

		// In each workflow, entry 0 is read as the loader, and the last entry, if it is an
		// ImageFormat, writes the output. buildImage runs only the ImageTransform entries from
		// index 1 on.
		transformPipeline = new ArrayList();      // for keeping track of transforms
		transformPipelineThumb = new ArrayList();      // for keeping track of transforms  
	}

	public void setMainLevel(int i){
		mainLevel = i;
	}

	public void setUseOriginals(boolean o){
		useOriginals = o;
	}

	public boolean getBuildComplete(){
		return buildComplete;
	}

	/**
	 * Sets the <code>rootFolder</code> (main folder of photo hierachy).
	 * @param o the <code>Folder</code> object to use as rootFolder.
	 */
	public void setRootFolder(Folder o){
		rootFolder = o;
	}

	/**
	 * Gets the <code>rootFolder</code> (main folder of photo hierachy).
	 * @return the <code>Folder</code> object that represents the rootFolder.
	 */
	public Folder getRootFolder(){
		return rootFolder;
	}

	/**
	 * Sets the filename extension for images during export.
	 * @param ext the filename extension to use.
	 */
	public void setPhotoExtension(String ext){
		// Adds the dot: "jpg" gives ".jpg", so pass the extension without one.
		extension=new StringBuffer(".").append(ext).toString();
	}

	/**
	 * Sets the filename extension for thumbnails during export.
	 * @param ext the filename extension to use.
	 */
	public void setThumbExtension(String ext){
		thumbExtension=new StringBuffer(".").append(ext).toString();
	}

	/**
	 * Gets the pause state for the project export. It can be manipulated with <code>setPaused()</code>.
	 * @return true if paused
	 */
	public boolean getPaused(){
		return paused;
	}

	/**
	 * Sets the pause state for the project export.
	 * @param p false to unpause, true to pause.
	 */
	public synchronized void setPaused(boolean p){
		paused=p;

		// Only unpausing needs a notify, since a build thread blocks only in performPause().
		// Pausing does not stop the current step; it takes effect at the build thread's next
		// performPause() call.
		if (!paused){
			notifyAll();
		}
	}

	/**
	 * Adds an image transform to the workflow, e.g. a resize.
	 * @param toAdd the <code>ImageTransform</code> plugin to add
	 */
	public void addTransformOp(GCPlugin toAdd){
		transformPipeline.add(toAdd);
	}

	/**
	 * Adds an image transform to the workflow for creating thumbnails, e.g. a resize.
	 * @param toAdd the <code>ImageTransform</code> plugin to add
	 */
	public void addThumbTransformOp(GCPlugin toAdd){
		transformPipelineThumb.add(toAdd);
	}

	/**
	 * Gets the current list of transforms for the project.
	 * @return an <code>ArrayList</code> of image transform plugins.
	 */
	public ArrayList getTransformOps(){
		return transformPipeline;
	}

	/**
	 * Gets the current list of transforms for the project for creating thumbnails.
	 * @return an <code>ArrayList</code> of image transform plugins.
	 */
	public ArrayList getThumbTransformOps(){
		return transformPipelineThumb;
	}

	/**
	 * Flushes the main images-transform workflow from any plugin transforms.
	 *
	 */
	public void flushTransformOps(){
		transformPipeline.clear();
	}

	/**
	 * Flushes the thumbnails-transform workflow from any plugin transforms.
	 *
	 */
	public void flushThumbTransformOps(){
		transformPipelineThumb.clear();
	}

	/**
	 * Enables the FTP-upload of the created gallery.
	 * @param b true to enable, false to disable.
	 */
	public void setFTPEnabled(boolean b){
		ftpEnabled=b;
	}

	/**
	 * Set if exporter should continue work even after an error has occured.
	 * (by default it halts exporting and waits for user action)
	 * @param ignore true to ignore errors
	 */
	public void setIgnoreError(boolean ignore){
		ignoreError=ignore;
	}

	/**
	 * Check if the exporter is currently set to ignore exporting errors.
	 * by default it returns false.
	 * @return true if errors are ignored.
	 */
	public boolean getIgnoreError(){
		return ignoreError;
	}

	/**
	 * Returns true if ftp is enabled for the project.
	 * @return true if ftp is enabled.
	 */
	public boolean getFTPEnabled(){
		return ftpEnabled;
	}

	/**
	 * Sets whether or not the build process should overwrite existing files.
	 * @param b true to overwrite.
	 */
	public void setOverwriteEnabled(boolean b){
		fileOverwrite=b;
	}

	/**
	 * Returns true if the project will overwrite existing files during build.
	 * @return true if overwrite is enabled
	 */
	public boolean getOverwriteEnabled(){
		return fileOverwrite;
	}

	/**
	 * Gets the current FTP account.
	 * @return the current <code>FTPAccount</code> object associated with the project.
	 */
	public FTPAccount getFTPAccount(){
		return ftpAccount;
	}

	/**
	 * Assigns a FTP account to the project. The account is used when uploading files if
	 * FTP-support is enabled for the project.
	 * @param account the <code>FTPAcount</code> to use
	 */
	public void setFTPAccount(FTPAccount account){
		ftpAccount=account;
	}

	/**
	 * Obtains a list of files the project has processed (used for uploading).
	 * @return an <code>ArrayList</code> of String objects (names of processed files)
	 */
	public ArrayList getFTPFileList(){
		return fileList;
	}

	public String getXML(){

		return null;
	}

	/**
	 * Gets the current directory used for fetching templates.
	 * @return the directory for templates.
	 */
	public String getTemplateDir(){
		return templateDirectory;
	}

	/**
	 * Returns the currently selected templates <code>Author</code> string, which is stored in the settings.xml
	 * file.
	 * @return the name of the author, null if undefined.
	 */
	public String getTemplateAuthor(){
		return templateAuthor;
	}

	/**
	 * Returns the currently selected template's homepage. This information is store in the template "settings.xml"
	 * file, in the "Homepage" element.
	 * @return the url for the template's homepage, null if undefined
	 */
	public String getTemplateURL(){
		return templateURL;
	}

	/** Variable used by timing functions. **/
	long startTime                             =0;                      // used for load of file

	/**
	 * Marks a point in time to be used for performance measuring. The method will store the point in time
	 * in the startTime variable, ready to be used by endTiming().
	 */
	public void startTiming() {
		startTime    = System.currentTimeMillis();
	}

	/**
	 * Uses the startTime variable that normally has been set with startTiming()
	 * to return the time lapse since the previous invocation of startTiming(). The values are returned in
	 * milliseconds.
	 * @return the time lapse between startTiming() and endTiming()
	 */
	public long endTiming() {
		return System.currentTimeMillis() - startTime;
	}
	
	/**
	 * Missing-file state for one project load. skipMissing drops further missing photos without
	 * asking. The from/to pair is a path prefix replacement reused for later missing photos.
	 * buildProjectFromXML resets all of it.
	 */
	boolean skipMissing                        = false;
	String replaceMissingFrom                  = null;
	String replaceMissingTo                    = null;
	MissingDialog missingDialog                = new MissingDialog();

	/**
	 * Creates a parser factory that does not resolve external entities or DTDs.
	 * @return a <code>DocumentBuilderFactory</code>
	 */
	private static DocumentBuilderFactory newSafeBuilderFactory(){
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		// Each feature keeps external entities or external DTDs from being fetched while parsing.
		// A parser that lacks a feature throws, and the features after it in this block are then
		// not set. Every file parse in this class uses this factory; documents built in memory use
		// a plain factory because nothing is read.
		try {
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// the parser lacks the feature, keep its defaults
		}

		return factory;
	}


	/**
	 * Initializes the required parameters and reads the template's settings
	 * from the given document, parsing it for any information about the template
	 * that goes beyond the need for a (possible) parameter list.
	 * @param document the parsed settings.xml of the template, null to only reset
	 */
	public void importTemplateSettings(Document document){
		multiPage         = false;
		appletTemplate    = false;
		doFileList        = false;
		doFileListXSL     = null;
		copyParam         = null;
		buildComplete		= false;

		includeFiles    = new ArrayList();                
		templateParameters.add(new DirectoryParameter());

		// With no document only the reset above happens. useTemplate clears the author and URL.
		if (document == null) return;

		// "*" returns every element at any depth in document order, so these tags are recognised
		// wherever they are nested.
		NodeList l = document.getElementsByTagName("*");

		for (int count = 0; count < l.getLength(); count++){
			Node node = l.item(count);

			if (node.getNodeName().compareTo("Author") == 0){
				// Author, Homepage and Include need a text child. An empty element makes
				// getFirstChild() return null, and the call throws NullPointerException.
				templateAuthor = node.getFirstChild().getNodeValue();
			}

			if (node.getNodeName().compareTo("Homepage") == 0){
				templateURL = node.getFirstChild().getNodeValue();
			}

			if (node.getNodeName().compareTo("Include") == 0){
				String inc = node.getFirstChild().getNodeValue();

				// A semicolon list of template files: "style.css;logo.png" gives two entries.
				// StringTokenizer drops empty tokens, so "a;;b" also gives two.
				StringTokenizer tok = new StringTokenizer(inc,";");

				while (tok.hasMoreTokens()){
					includeFiles.add(tok.nextToken());
				}

			}

			if (node.getNodeName().compareTo("Multipage") == 0){
				multiPage         = true;
				// perPageParam names the IntegerParameter that buildFolder reads the page size
				// from. Without the attribute, buildFolder falls back to 15.
				perPageParam = null;
				NamedNodeMap attr = node.getAttributes();
				for (int i = 0; i < attr.getLength(); i++){
					if (attr.item(i).getNodeName().compareTo("perpageparameter") == 0){
						try{
							perPageParam = attr.item(i).getNodeValue();
						}
						catch (Exception e){
							perPageParam = null;
						}
					}
				}

			}

			// The file attribute gives the output name in each folder and xsl gives the
			// stylesheet. buildFolder writes the list only when file is present.
			if (node.getNodeName().compareTo("Filelist") == 0){

				NamedNodeMap attr = node.getAttributes();
				for (int i = 0; i < attr.getLength(); i++){

					if (attr.item(i).getNodeName().compareTo("file") == 0){
						try{
							doFileList = true;
							filelistFile = attr.item(i).getNodeValue();
						}
						catch (Exception e){
						}
					}

					if (attr.item(i).getNodeName().compareTo("xsl") == 0){
						try{

							doFileListXSL = attr.item(i).getNodeValue();
						}
						catch (Exception e){
						}
					}

				}

			}

			if (node.getNodeName().compareTo("Copy") == 0){

				NamedNodeMap attr = node.getAttributes();
				for (int i = 0; i < attr.getLength(); i++){

					if (attr.item(i).getNodeName().compareTo("value") == 0){
						try{
							copyParam = attr.item(i).getNodeValue();
						}
						catch (Exception e){
							copyParam = null;
						}
					}
				}

			}

			// With an Applet element no per-photo HTML pages are written; images and thumbnails
			// still are.
			if (node.getNodeName().compareTo("Applet") == 0){
				appletTemplate = true;
			}

			if (node.getNodeName().compareTo("CompleteFileStructure") == 0){
				buildComplete = true;
			}


			if (node.getNodeName().compareTo("Parameter") == 0){

				String name = null;
				Object value = null;
				String type = null;
				String desc = null;

				NamedNodeMap attr = node.getAttributes();
				for (int i = 0; i < attr.getLength(); i++){

					if (attr.item(i).getNodeName().compareTo("name") == 0){                            
						name = attr.item(i).getNodeValue();
					}
					if (attr.item(i).getNodeName().compareTo("value") == 0){                            
						value = attr.item(i).getNodeValue();
					}
					if (attr.item(i).getNodeName().compareTo("type") == 0){                            
						type = attr.item(i).getNodeValue();
					}
					if (attr.item(i).getNodeName().compareTo("desc") == 0){                            
						desc = attr.item(i).getNodeValue();
					}

				}  

				// A Parameter with a name must also have a type attribute, or the compareTo calls
				// throw NullPointerException. Integer values must parse as a decimal int, or
				// NumberFormatException is thrown out of this method.
				if (name != null){
					if (type.compareTo("java.lang.String") == 0){
						if (value != null){
							templateParameters.add(new StringParameter(name, (String)value, desc));
						}
						else {
							templateParameters.add(new StringParameter(name, "", desc));

						}
					}

					if (type.compareTo("java.lang.Integer") == 0){
						if (value != null){
							templateParameters.add(new IntegerParameter(name, new Integer((String)value).intValue(), desc));
						}
						else {
							templateParameters.add(new IntegerParameter(name, 0, desc));

						}
					}

					if (type.compareTo("java.awt.Color") == 0){
						if (value != null){
							templateParameters.add(new ColorParameter(name, (String)value, desc));
						}
						else {
							templateParameters.add(new ColorParameter(name, (String)value, desc));

						}
					}

					// Text entries are created without a name; they carry only the value as text.
					if (type.compareTo("Text") == 0){

						if (value != null){
							templateParameters.add(new DescParameter((String)value));
						}

					}

				}

			}

		}

	}


	public String getTemplate(){
		return template;
	}

	
	/**
	  * Opens the settings.xml file of the named template (a directory or a jar file in the
	  * template directory) and tries to get settings for the new template from it.
	  * @param name name of the template, null for no template
	  * @return true if the template settings could be read
	  */
	public boolean useTemplate(String name){

		// Cleared before loading, so a template whose settings lack Author or Homepage, or fail to
		// load, does not show the previous template's values. The name is stored even if loading
		// fails.
		templateAuthor         = null;                    // author		
		templateURL            = null;                    // homepage
		template               = name;

		if (name == null){
			importTemplateSettings(null);
			return true;
		}

		Document document = null;
		InputStream stream = null;

		// A name containing ".jar" anywhere, in any case, is opened as a jar in templateDirectory.
		// Any other name is treated as a directory holding settings.xml. templateOpenFile uses the
		// same rule.
		if (name.toLowerCase().indexOf(".jar") == -1){

			try
			{
				stream = new FileInputStream(templateDirectory + name + File.separator + TEMPLATE_SETTINGS);
			}  
			catch(Exception e) { return false; }
		}
		else {

			try
			{
				JarFile file = new JarFile(templateDirectory +name);
				ZipEntry entry = file.getEntry(Project.TEMPLATE_SETTINGS);

				stream = file.getInputStream(entry);

			}  
			catch(Exception e) { return false; }


		}

		try {

			// Failures return false without calling importTemplateSettings, so the flags read from the
			// previous template remain.
			if (stream == null) return false;

			document = newSafeBuilderFactory().newDocumentBuilder().parse(stream);

			importTemplateSettings(document);

			return true;

		} catch (ParserConfigurationException e) {
			return false;
		} catch (FactoryConfigurationError e) {
			return false;
		} catch (SAXException e) {
			return false;
		} catch (IOException e) {
			return false;
		}

	}

	/**
	  * Retrieves a template parameter by its name. (Parameters are defined in the
	  * settings.xml files of templates.)
	  * @param name the name of the parameter
	  * @return the <code>TemplateParameter</code> if found, otherwise null.
	  */
	public TemplateParameter getTemplateParameter(String name){

		TemplateParameter parameter = null;

		if (templateParameters != null){

			for (int counter = 0; counter < templateParameters.size(); counter++){

				parameter = (TemplateParameter)templateParameters.get(counter);

				// Matching is exact and case-sensitive, and the first entry with the name wins.
				// Entries without a name are skipped, and a null name (a Text entry's) finds none.
				if (parameter.getParameterName() != null && parameter.getParameterName().equals(name)){
					return parameter;
				}
			}

			return null;

		}

		return null;

	}


	/**
	 * Returns a list of available template parameters for the currently loaded template.
	 * @return an <code>ArrayList</code> of <code>TemplateParameter</code> objects
	 */
	public ArrayList getTemplateParameters(){
		return templateParameters;
	}

	/**
	 * Imports a Document object tree.
	 * @param file the XML-file to parse
	 * @return a Document object.
	 */
	public Document importDOMTree(File file) throws GCException{

		Document document = null;

		try {

			document = newSafeBuilderFactory().newDocumentBuilder().parse(file);

		} catch (ParserConfigurationException | FactoryConfigurationError e) {
		} catch (SAXException e) {
			throw new GCException("The file could not be properly parsed!\n\n" + 
			"Maybe this is not a Gallery Constructor file or it has been altered.");
		} catch (IOException e) {
			throw new GCException("An I/O error occured while trying to read the file!\n\n" +
			"The file could be unreachable.");
		}

		return document;

	}

	/**
	 * Constructs a Document object tree of the whole project from the loaded gallery data.
	 * @param complete if true the whole HTML-tree will be refectored
	 * @param currentDepth folder depth used for relative links
	 * @return the project document
	 */
	public Document buildDOMTree(boolean complete, int currentDepth){

		folderUniqueId = 0;

		Document document = null;

		try {

			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

		} catch (ParserConfigurationException | FactoryConfigurationError e) {
		}

		Element element = document.createElement("GCProject");
		document.appendChild(element);

		buildDOMContentRoot(element,complete,currentDepth);

		Element constantsNode = document.createElement("Constants");
		element.appendChild(constantsNode);

		// With no folder, only the template parameters go into Constants; buildProjectFromXML
		// reads them back from there.
		buildFolderConstants(constantsNode, null);
		element.appendChild(buildElement(element.getOwnerDocument(), "Template", template));

		Element imageWorkflowNode = document.createElement("Workflow-image");
		element.appendChild(imageWorkflowNode);

		ImageFormat writer = null;
		// Both workflows must hold at least one entry, because get(size()-1) on an empty list
		// throws. Only an ImageFormat at the end is exported as the Writer.
		if (getTransformOps().get(getTransformOps().size()-1) instanceof ImageFormat){
			writer = (ImageFormat)getTransformOps().get(getTransformOps().size()-1);
		}
		exportWorkflow(imageWorkflowNode, getTransformOps(), writer);

		Element thumbWorkflowNode = document.createElement("Workflow-thumbnail");
		element.appendChild(thumbWorkflowNode);

		ImageFormat thumbWriter = null;
		if (getThumbTransformOps().get(getThumbTransformOps().size()-1) instanceof ImageFormat){
			thumbWriter = (ImageFormat)getThumbTransformOps().get(getThumbTransformOps().size()-1);
		}
		exportWorkflow(thumbWorkflowNode, getThumbTransformOps(), thumbWriter);


		return document;

	}

	/**
	  * Constructs a Document object tree for a single folder from the loaded gallery data.
	  * @param level the in-depth level of the folder
	  * @param root the folder to export
	  */
	public Document buildDOMLocalTree(int level,Folder root) throws BuildException{
		return buildDOMLocalTree(level,root,-1,-1);
	}

	public Document buildDOMLocalTree(int level,Folder root, int from, int to) throws BuildException{	    
		Document document = null;

		try {

			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

		} catch (ParserConfigurationException e) {	    	
			broadcastError("Index build failed!", e.getMessage());
			return null;
		} catch (FactoryConfigurationError e) {
			broadcastError("Index build failed!", e.getMessage());
			return null;
		}

		Element element = document.createElement("GCProject");
		document.appendChild(element);

		// create Constants AND FILLS IT
		Element constantsNode = document.createElement("Constants");
		element.appendChild(constantsNode);
		buildFolderConstants(constantsNode,root,from,to); // SPECIAL FOR LOCAL BUILD        

		Element contentNode = document.createElement("Content");
		element.appendChild(contentNode);

		buildDOMContentFolder(level, contentNode,root,false,from,to,true,false,"",0);

		return document;

	}

	/**
	 * Creates a DOM/element/node tree for a whole gallery project (starting from the root-folder).
	 * @param complete if true the whole HTML-tree will be refectored
	 */
	public void buildDOMContentRoot(Element root, boolean complete, int currentDepth){
		Element contentNode = root.getOwnerDocument().createElement("Content");
		root.appendChild(contentNode);

		buildDOMContentFolder(0,contentNode,rootFolder,true,complete,"",currentDepth);
	}

	/**
	 * Creates a DOM/element/node tree for a folder of a gallery project.
	 * If recursive, the method drills down into folders of folders (until no more).
	 * For each contained folder the thumbnail of the first photo directly in it is
	 * used as a preview.
	 * @param recursive if true it will call itself for any subfolders found
	 */
	public void buildDOMContentFolder(int level, Element root, Folder currentFolder, boolean recursive, boolean complete,String currentPath,int currentDepth){
		buildDOMContentFolder(level, root, currentFolder, recursive, -1, -1, false,complete,currentPath,currentDepth);
	}

	/**
	 * Creates a DOM/element/node tree for a folder (or subset of a folder) of a gallery project.
	 * If recursive, the method drills down into folders of folders (until no more).
	 * For each contained folder the thumbnail of the first photo directly in it is
	 * used as a preview.
	 * This version of the method allows for a subset return, for generation of only a part of a
	 * folderlist.
	 * @param recursive if true it will call itself for any subfolders found
	 * @param from start photo number
	 * @param to stop at photo number
	 * @param iMeta true to include metainfo for images
	 */
	public void buildDOMContentFolder(int level, Element root, Folder currentFolder, boolean recursive, int from, int to, boolean iMeta, boolean complete, String currentPath,int currentDepth){

		ArrayList list = (ArrayList)currentFolder.getItemCollection();

		// Pages for a single non-root folder start with an entry linking to the parent's index.
		// The recursive complete tree has no such entry.
		if (level > 0 && recursive == false){
			Element folderNode = root.getOwnerDocument().createElement("Folder");
			Element name = buildElement(root.getOwnerDocument(),"Name","Back to previous folder");
			folderNode.appendChild(name);
			Element link = buildElement(root.getOwnerDocument(),"Link",FOLDER_BACK);
			folderNode.appendChild(link);
			Element desc = buildElement(root.getOwnerDocument(),"Desc","");
			folderNode.appendChild(desc);
			root.appendChild(folderNode);
		}

		int countedPhotos = 0;

		String backLink= "";
		// One "../" per level, so links in the complete tree resolve from a page currentDepth
		// levels below the export root. For example, depth 2 with currentPath "trips/" gives
		// "../../trips/name.html".
		for (int i=0;i<currentDepth;i++){
			backLink = backLink + "../";
		}


		// Containers are numbered in visiting order: the root's Content is 0, then each Folder
		// element depth-first in item order. buildDOMTree resets the counter, so every tree starts
		// from 0.
		root.setAttribute("id", new Integer(folderUniqueId).toString());
		folderUniqueId++;

		for (int count = 0; count < list.size(); count++)
		{
			if (list.get(count) instanceof Photo){
				// from and to form a half-open range over photo positions only; folders are not
				// counted. from -1 selects every photo: && binds tighter than ||, so the -1 test
				// overrides the range. For example, from 15 and to 30 keep the 16th to the 30th
				// photo.
				if (countedPhotos >= from && countedPhotos < to || from == -1){

					Photo photo	= (Photo)list.get(count);

					Element photoNode           = root.getOwnerDocument().createElement("Photo");
					Element filenameNode        = root.getOwnerDocument().createElement("Filename");
					Element thumbNode           = root.getOwnerDocument().createElement("Thumbnail");
					Element nameNode            = root.getOwnerDocument().createElement("Name");
					Element descNode            = root.getOwnerDocument().createElement("Desc");
					Element linkNode            = root.getOwnerDocument().createElement("Link");
					Element imageNode           = root.getOwnerDocument().createElement("Image");

					Element metaNode            = null;

					if (iMeta == true){
						metaNode                = root.getOwnerDocument().createElement("Metadata");
					}

					File file = new File(photo.getFilename());

					if (photo.getFilename() != null)
					{
						Text filename = root.getOwnerDocument().createTextNode(photo.getFilename());
						filenameNode.appendChild(filename);
						// Names are the photo's base name plus tag and extension. For example,
						// "beach.jpg" with THUMBNAIL_TAG "_tn" and thumbExtension ".png" gives
						// "beach_tn.png", the same name buildFolder writes the thumbnail under.
						// The file name must contain a dot; otherwise lastIndexOf returns -1 and
						// substring throws StringIndexOutOfBoundsException.
						Text thumbnail = root.getOwnerDocument().createTextNode(file.getName().substring(0,file.getName().lastIndexOf(".")) + THUMBNAIL_TAG + thumbExtension);
						thumbNode.appendChild(thumbnail);
						Text image = root.getOwnerDocument().createTextNode(file.getName().substring(0,file.getName().lastIndexOf(".")) + IMAGE_TAG + extension);
						imageNode.appendChild(image);
					}

					if (photo.getFilename() != null)
					{
						Text name = root.getOwnerDocument().createTextNode(photo.getName());
						nameNode.appendChild(name);
					}
					if (photo.getFilename() != null)
					{
						Text desc = root.getOwnerDocument().createTextNode(photo.getDesc());
						descNode.appendChild(desc);
					}
					if (iMeta == true){
						photoNode.appendChild(metaNode);
						buildMetadata(photo,metaNode);
					}
					// The photo page link is the base name plus ".html", which matches the page
					// files buildFolder writes next to the images.
					Text link = root.getOwnerDocument().createTextNode(backLink + currentPath + file.getName().substring(0,file.getName().lastIndexOf(".")) + ".html");
					linkNode.appendChild(link);

					photoNode.appendChild(filenameNode);
					photoNode.appendChild(thumbNode);
					photoNode.appendChild(imageNode);
					photoNode.appendChild(nameNode);
					photoNode.appendChild(descNode);
					photoNode.appendChild(linkNode);

					if (photo.getOrientation() != 0){
						Element orientNode           = root.getOwnerDocument().createElement("Orientation");
						Text desc = root.getOwnerDocument().createTextNode(String.valueOf(photo.getOrientation()));
						orientNode.appendChild(desc);
						photoNode.appendChild(orientNode);
					}

					if (photo.getCrop() != null){
						Element cropNode           = root.getOwnerDocument().createElement("Crop");
						Rectangle c = photo.getCrop();
						Text desc = root.getOwnerDocument().createTextNode(String.valueOf(c.x) + " " + String.valueOf(c.y) + " " + String.valueOf(c.width) + " " + String.valueOf(c.height));
						cropNode.appendChild(desc);
						photoNode.appendChild(cropNode);
					}



					root.appendChild(photoNode);

				}

				countedPhotos++;


			}

			if (list.get(count) instanceof Folder){
				Folder folder = (Folder)list.get(count);
					
				Element folderNode = root.getOwnerDocument().createElement("Folder");
				
				Photo p = findPhoto(folder,false);
				if (p != null){
					String fname = p.getFilename();
					if (fname !=null){	
						// The disk path is split on File.separator, but the preview link uses "/"
						// because it is a link relative to this page. Only photos directly in the
						// subfolder are considered, so a subfolder holding only folders gets no
						// Preview.
						fname = fname.substring(fname.lastIndexOf(File.separator)+1);
						folderNode.appendChild(buildElement(root.getOwnerDocument(), "Preview", folder.getName() + "/" + fname.substring(0,fname.lastIndexOf(".")) + THUMBNAIL_TAG + thumbExtension));
					}
				}
				
				if (folder.getName() != null)
				{
					Element name = buildElement(root.getOwnerDocument(),"Name",folder.getName());
					folderNode.appendChild(name);
					Element link = buildElement(root.getOwnerDocument(),"Link", backLink + currentPath + folder.getName() + "/" + FOLDER_INDEX);
					folderNode.appendChild(link);
				}
				
				if (folder.getDesc() != null)
				{
					Element desc = buildElement(root.getOwnerDocument(),"Desc",folder.getDesc());
					folderNode.appendChild(desc);
				}
				root.appendChild(folderNode);

				if (recursive) buildDOMContentFolder(level+1,folderNode,folder, recursive, complete,currentPath + folder.getName() + "/",currentDepth);
			}
		}

	}

	/**
	 * Creates an <code>Element</code>, using the <code>parent</code> document for ownership and sets
	 * the <code>name</code> and <code>value</code> to the element.
	 * @param parent owner document
	 * @param name name of XML element
	 * @param value value of XML element (in textnode-form)
	 * @return an <code>Element</code>-object
	 */
	public Element buildElement(Document parent, String name, String value){
		Element node = parent.createElement(name);
		Text text = parent.createTextNode(value);
		node.appendChild(text);

		return node;
	}

	/**
	 * Retrieves metadata from a photo through the loader at the start of the workflow.
	 * Any metadata found is stored in parent (DOM/node tree).
	 * @param photo source photo file
	 * @param parent Node to attach metadata to
	 */
	public void buildMetadata(Photo photo, Node parent){
		// Entry 0 of the main workflow must be an ImageFormat, or the cast throws
		// ClassCastException.
		ImageFormat loader = (ImageFormat)getTransformOps().get(0);

		File file = new File(photo.getFilename());

		HashMap hashMap = loader.getMetadata(file);

		if (hashMap != null){
			String value;
			String name;

			Iterator iter = hashMap.keySet().iterator();

			while (iter.hasNext()){
				Object next = iter.next();

				name = (String)next;
				value = (String)hashMap.get(next);

				// Keys become element names: "Exposure Time (s)" gives "Exposure_Time__s_". A
				// character that is still invalid in an XML name, such as a leading digit, makes
				// createElement throw a DOMException. Values must be Strings.
				name = name.replaceAll(" ","_");
				name = name.replaceAll("/","_");
				name = name.replace('(','_');
				name = name.replace(')','_');

				parent.appendChild(buildElement(parent.getOwnerDocument(),name,value));
			}

		}
	}

	/**
	  * Builds a HTML file for a single photo presentation.
	  * @param src source photo
	  * @param dest filename for the HTML file
	  */
	public boolean buildHTMLFromPhoto(Photo src, Folder parent, String dest, InputStream xsltTemplate) throws BuildException{
		Document document = null;
		ArrayList items = (ArrayList)parent.getItemCollection();

		try {

			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

		} catch (ParserConfigurationException e) {     
			broadcastError("Photo build failed!", e.getMessage());
			return false;
		} catch (FactoryConfigurationError e) {
			broadcastError("Photo build failed!", e.getMessage());
			return false;
		}

		Element element = document.createElement("GCProject");
		document.appendChild(element);

		// create Constants AND FILLS IT

		Element constantsNode = document.createElement("Constants");
		element.appendChild(constantsNode);

		buildFolderConstants(constantsNode,parent);

		Element contentNode = document.createElement("Content");
		element.appendChild(contentNode);

		// Create "this" photo component

		Element photoNode           = document.createElement("Photo");
		contentNode.appendChild(photoNode);
		Element filenameNode        = document.createElement("Filename");
		Element imageNode           = document.createElement("Image");
		Element nameNode            = document.createElement("Name");
		Element descNode            = document.createElement("Desc");
		Element linkNode            = document.createElement("Link");
		Element metaNode            = document.createElement("Metadata");

		File file = new File(src.getFilename());

		if (src.getFilename() != null)
		{
			Text filename = document.createTextNode(src.getFilename());
			filenameNode.appendChild(filename);
			Text image = document.createTextNode(file.getName().substring(0,file.getName().lastIndexOf(".")) + IMAGE_TAG + extension);
			imageNode.appendChild(image);
		}
		if (src.getName() != null)
		{
			Text name = document.createTextNode(src.getName());
			nameNode.appendChild(name);
		}
		if (src.getDesc() != null)
		{
			Text desc = document.createTextNode(src.getDesc());
			descNode.appendChild(desc);
		}
		Text link = document.createTextNode(file.getName().substring(0,file.getName().lastIndexOf(".")) + ".html");
		linkNode.appendChild(link);

		photoNode.appendChild(filenameNode);
		photoNode.appendChild(imageNode);
		photoNode.appendChild(nameNode);
		photoNode.appendChild(descNode);
		photoNode.appendChild(linkNode);
		photoNode.appendChild(metaNode);

		buildMetadata(src,metaNode);

		// Create "Previous photo" component if any

		int prevIndex = items.indexOf(src);
		// Previous and next entries exist only when the neighbour in the folder's item list is a
		// photo; a subfolder beside it ends the chain. src must be an item of parent, since it is
		// located with indexOf.
		if (prevIndex > 0 && items.get(prevIndex - 1) instanceof Photo){
			Photo tempPhoto = (Photo)items.get(prevIndex-1);
			File prevFile = new File(tempPhoto.getFilename());
			Element prevNode            = document.createElement("Prev_photo");
			contentNode.appendChild((prevNode));
			if (tempPhoto.getFilename() != null){
				prevNode.appendChild(buildElement(document, "Filename", tempPhoto.getFilename()));
			}

			if (tempPhoto.getName() != null){
				prevNode.appendChild(buildElement(document, "Name", tempPhoto.getName()));
			}

			if (tempPhoto.getDesc() != null){
				prevNode.appendChild(buildElement(document, "Desc", tempPhoto.getDesc()));
			}

			prevNode.appendChild(buildElement(document, "Link", prevFile.getName().substring(0,prevFile.getName().lastIndexOf(".")) + ".html"));
		}

		// Create "Next photo" component if any

		int nextIndex = items.indexOf(src);
		if (nextIndex < items.size() - 1 && items.get(nextIndex + 1) instanceof Photo){
			Photo tempPhoto = (Photo)items.get(nextIndex+1);
			File nextFile = new File(tempPhoto.getFilename());
			Element nextNode            = document.createElement("Next_photo");
			contentNode.appendChild((nextNode));
			if (tempPhoto.getFilename() != null){
				nextNode.appendChild(buildElement(document, "Filename", tempPhoto.getFilename()));
			}

			if (tempPhoto.getName() != null){
				nextNode.appendChild(buildElement(document, "Name", tempPhoto.getName()));
			}

			if (tempPhoto.getDesc() != null){
				nextNode.appendChild(buildElement(document, "Desc", tempPhoto.getDesc()));
			}

			nextNode.appendChild(buildElement(document, "Link", nextFile.getName().substring(0,nextFile.getName().lastIndexOf(".")) + ".html"));
		}

		try
		{

			Source source = new DOMSource(document);
			File output = new File(dest);
			Result result = new StreamResult(output);

			TransformerFactory factory = TransformerFactory.newInstance();

			// Set on the factory to catch errors while compiling the stylesheet, and on the
			// transformer to catch errors while running it.
			factory.setErrorListener(transformErrorListener);

			Transformer transformer = null;

			if (xsltTemplate == null){
				throw new BuildException("The project has an invalid template (maybe the template has been renamed). Please reselect the template.", true);
			}

			transformer = factory.newTransformer(new StreamSource(xsltTemplate));           
			transformer.setErrorListener(transformErrorListener);

			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

			goThrough(document);

			transformer.transform(source, result);

		}
		catch (BuildException e){
			// This catch must stay ahead of catch (Exception); otherwise the invalid-template
			// message above would be replaced by the generic one.
			throw e;
		}

		catch (TransformerException e)
		{
			String errors="";

			String last=null;

			// The shared listener is drained until it returns null, and the messages are joined
			// one per line.
			while ((last=transformErrorListener.getLastError())!=null){
				errors+=last+"\n";
			}

			if (errors.length()>0)
				throw new BuildException("Photo template transform on file " + dest + " has caused an error. \n" + errors,true);

			throw new BuildException("Photo template transform on file "+dest+" has caused an unknown error. \n\n"
					+ "1. The destination directory probably doesn't exist or doesn't have right file permissions.\n"
					+ "2. Could some folder or photo have weird characters as a name?",true);
		}

		catch (Exception e)
		{
			throw new BuildException("Photo template transform on file " + dest + " has caused an error.\n\n" +
					"The destination directory probably doesn't exist or doesn't have correct file permissions.",true);
		}

		return true;
	}

	/**
	 * Writes a Document object to an XML file.
	 * @param document source document
	 * @param filename destination XML-file
	 * @return false if the file could not be written
	 */
	public boolean buildXMLFromDOM(Document document, String filename){

		try {

			Source source = new DOMSource(document);
			File file = new File(filename);
			Result result = new StreamResult(file);

			// Write the DOM document to the file
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			// newTransformer() without a stylesheet copies the DOM unchanged to the file. Errors
			// are reported through the result.
			xformer.transform(source, result);
		} catch (TransformerConfigurationException e) {
			return false;
		} catch (TransformerException e) {
			return false;
		}

		return true;
	}

	/**
	 * Opens a file from the currently selected template.
	 * @param filename the file to open from the template directory
	 * @return the <code>InputStream</code> to read the file from
	 */

	public InputStream templateOpenFile(String filename){
		InputStream stream = null;

		// Same jar-or-directory rule as useTemplate. Returns null on any failure, and the build
		// methods turn a null stylesheet into a BuildException about an invalid template. template
		// must be set, since toLowerCase() on null throws.
		if (template.toLowerCase().indexOf(".jar") == -1){
			try
			{
				stream = new FileInputStream(templateDirectory + template + File.separator + filename);
			}  
			catch(Exception e) { return null; }
		}
		else {
			try
			{
				JarFile file = new JarFile(templateDirectory +template);
				ZipEntry entry = file.getEntry(filename);

				stream = file.getInputStream(entry);
			}  
			catch(Exception e) { return null; }

		}

		return stream;
	}


	/**
	  * Builds a HTML file for a single photo presentation, using the document
	  * tree of the whole project.
	  * @param src source photo
	  * @param dest filename for the HTML file
	  * @param currentDepth folder depth used for relative links
	  */
	public boolean buildHTMLFromPhotoComplete(Photo src, Folder parent, String dest, InputStream xsltTemplate, int currentDepth) throws BuildException{
		Document document = null;
		ArrayList items = (ArrayList)parent.getItemCollection();

		// Links in this tree get one "../" per level of currentDepth.
		document = buildDOMTree(true, currentDepth);

		NodeList nodeList = document.getElementsByTagName("Content");

		// buildDOMTree creates exactly one Content element, so item(0) is that element.
		Element content = (Element)nodeList.item(0); // should return single node

		Element folderNode             = document.createElement("Active_folder");
		content.appendChild((folderNode));

		Element folderNameNode        = document.createElement("Name");
		if (parent.getName() != null)
		{
			Text name = document.createTextNode(parent.getName());
			folderNameNode.appendChild(name);

		}
		Element idNode                = document.createElement("Number");
		// Reads the counter as buildFolderComplete left it; that method advances it after
		// numbering each folder. Minus one gives the most recently numbered folder.
		Text idName = document.createTextNode(new Integer(folderUniqueCoId-1).toString());
		idNode.appendChild(idName);

		folderNode.appendChild(idNode);

		folderNode.appendChild(folderNameNode);

		// Create "this" photo component
		Element photoNode           = document.createElement("Active_photo");
		content.appendChild((photoNode));
		Element filenameNode        = document.createElement("Filename");
		Element imageNode           = document.createElement("Image");

		Element nameNode            = document.createElement("Name");
		Element descNode            = document.createElement("Desc");
		Element linkNode            = document.createElement("Link");
		Element metaNode            = document.createElement("Metadata");

		File file = new File(src.getFilename());

		if (src.getFilename() != null)
		{
			Text filename = document.createTextNode(src.getFilename());
			filenameNode.appendChild(filename);

			Text image = document.createTextNode(file.getName().substring(0,file.getName().lastIndexOf(".")) + IMAGE_TAG + extension);
			imageNode.appendChild(image);
		}
		if (src.getName() != null)
		{
			Text name = document.createTextNode(src.getName());
			nameNode.appendChild(name);
		}
		if (src.getDesc() != null)
		{
			Text desc = document.createTextNode(src.getDesc());
			descNode.appendChild(desc);
		}
		Text link = document.createTextNode(file.getName().substring(0,file.getName().lastIndexOf(".")) + ".html");
		linkNode.appendChild(link);

		photoNode.appendChild(filenameNode);
		photoNode.appendChild(imageNode);
		photoNode.appendChild(nameNode);
		photoNode.appendChild(descNode);
		photoNode.appendChild(linkNode);
		photoNode.appendChild(metaNode);

		buildMetadata(src,metaNode);

		// Create "Previous photo" component if any

		int prevIndex = items.indexOf(src);
		// Previous and next entries exist only when the neighbour in the folder's item list is a
		// photo; a subfolder beside it ends the chain. src must be an item of parent, since it is
		// located with indexOf.
		if (prevIndex > 0 && items.get(prevIndex - 1) instanceof Photo){
			Photo tempPhoto = (Photo)items.get(prevIndex - 1);
			File prevFile = new File(tempPhoto.getFilename());
			Element prevNode = document.createElement("Prev_photo");
			content.appendChild((prevNode));
			if (tempPhoto.getFilename() != null){
				prevNode.appendChild(buildElement(document, "Filename", tempPhoto.getFilename()));
			}

			if (tempPhoto.getName() != null){
				prevNode.appendChild(buildElement(document, "Name", tempPhoto.getName()));
			}

			if (tempPhoto.getDesc() != null){
				prevNode.appendChild(buildElement(document, "Desc", tempPhoto.getDesc()));
			}

			prevNode.appendChild(buildElement(document, "Link", prevFile.getName().substring(0,prevFile.getName().lastIndexOf(".")) + ".html"));
		}

		// Create "Next photo" component if any

		int nextIndex = items.indexOf(src);
		if (nextIndex < items.size() - 1 && items.get(nextIndex + 1) instanceof Photo){
			Photo tempPhoto = (Photo)items.get(nextIndex+1);
			File nextFile = new File(tempPhoto.getFilename());
			Element nextNode            = document.createElement("Next_photo");
			content.appendChild((nextNode));
			if (tempPhoto.getFilename() != null){
				nextNode.appendChild(buildElement(document, "Filename", tempPhoto.getFilename()));
			}

			if (tempPhoto.getName() != null){
				nextNode.appendChild(buildElement(document, "Name", tempPhoto.getName()));
			}

			if (tempPhoto.getDesc() != null){
				nextNode.appendChild(buildElement(document, "Desc", tempPhoto.getDesc()));
			}

			nextNode.appendChild(buildElement(document, "Link", nextFile.getName().substring(0,nextFile.getName().lastIndexOf(".")) + ".html"));
		}

		try
		{

			Source source = new DOMSource(document);
			File output = new File(dest);
			Result result = new StreamResult(output);

			TransformerFactory factory = TransformerFactory.newInstance();

			factory.setErrorListener(transformErrorListener);

			Transformer transformer = null;

			if (xsltTemplate == null){
				throw new BuildException("The project has an invalid template (maybe the template has been renamed). Please reselect the template.", true);
			}

			transformer = factory.newTransformer(new StreamSource(xsltTemplate));           
			transformer.setErrorListener(transformErrorListener);

			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

			goThrough(document);

			transformer.transform(source, result);

		}
		catch (BuildException e){
			// This catch must stay ahead of catch (Exception); otherwise the invalid-template
			// message above would be replaced by the generic one.
			throw e;
		}

		catch (TransformerException e)
		{
			String errors="";

			String last=null;

			while ((last=transformErrorListener.getLastError())!=null){
				errors+=last+"\n";
			}

			if (errors.length()>0)
				throw new BuildException("Photo template transform on file " + dest + " has caused an error. \n" + errors,true);

			throw new BuildException("Photo template transform on file "+dest+" has caused an unknown error. \n\n" +
					"1. The destination directory probably doesn't exist or doesn't have right file permissions.\n" +
			"2. Could some folder or photo have weird characters as a name?",true);
		}

		catch (Exception e)
		{
			throw new BuildException("Photo template transform on file " + dest + " has caused an error.\n\n" +
					"The destination directory probably doesn't exist or doesn't have correct file permissions.",true);
		}

		return true;
	}


	/**
	  * Builds a complete folder, taken from <code>Folder</code> object. This method is responsible
	  * for project export. The destination directory is defined by <code>destDir</code>. The method
	  * calls itself recursively for any subfolders found. The exporting is done through calls to
	  * <code>buildHTMLFromPhotoComplete()</code> (for every HTML-file to be constructed).
	  * Paths and HTML-file names are constructed.
	  * @param level the in-depth level (for recursion)
	  * @param folder source folder
	  * @param destDir destination directory
	  */
	public void buildFolderComplete(int level, Folder folder,String destDir) throws GCException {
		// Cleared so the index pages built in this call carry no Index_link. It is set per photo
		// below and cleared again at the end.
		currentIndex = null;

		if (Thread.currentThread().isInterrupted()){
			performCancel();
			return;
		}
		int photos=0;

		if (folder == rootFolder){
			folderUniqueCoId=0;
		}

		// Counters are reset only at the starting level; deeper recursive calls keep adding to the
		// same fileCurrent. countFolder only adds, so photoCount is zeroed first.
		if (level==mainLevel){
			photoCount = 0;
			countFolder(folder);
			fileCurrent = 0;
		}
		else {
			// The file list records entering a folder as its name plus a separator, and leaving it
			// as "..". The entries therefore follow the depth-first walk. The entry and the ".."
			// pair up only when mainLevel is 0.
			fileList.add(folder.getName() + File.separator);
		}
		
		System.out.println("Trying to mkdir : " + destDir);
		
		// create folder, and hope everything will be ok!
		try{
			// mkdirs() reports failure only through its return value, which is not used. The
			// existence check that follows turns any failure into a GCException.
			File t = new File(destDir);  
			if (!t.exists()){
				t.mkdirs();
			}
			
			t = new File(destDir);
			
			if (!t.exists()){
				throw new GCException("The destination directory could not be created." +
					  " Check that the file permissions allows Gallery Constructor" +
					  " to create the project directory!\n\nMake directory failed at path " + destDir + ".");
			}
			
		}
		catch(SecurityException e){
			throw new GCException("The destination directory could not be created." +
					  " Check that the file permissions allows Gallery Constructor" +
					  " to create the project directory!");
		}

		// Include files from the template settings are copied into every folder that is built, not
		// only the root.
		for (int i=0;i<includeFiles.size();i++){
			try {

				InputStream  is = templateOpenFile((String)includeFiles.get(i));

				if  (is != null){

					ReadableByteChannel srcChannel = Channels.newChannel(is);
					FileChannel dstChannel = new FileOutputStream(destDir+(String)includeFiles.get(i)).getChannel();
					dstChannel.transferFrom(srcChannel, 0, Long.MAX_VALUE);

					srcChannel.close();
					dstChannel.close();
					fileList.add(destDir+(String)includeFiles.get(i));
				}

			} catch (IOException e){
				broadcastError("Could not include template file "+(String)includeFiles.get(i),"");
			}

		}

		// The Copy setting names a parameter whose value lists ";"-separated pairs: first the name
		// of another template parameter that holds a template file, then the destination name
		// under destDir. For example, "Logo;logo.png;Style;style.css" copies two files. A trailing
		// unpaired name is looked up and ignored. Every named parameter must exist, because
		// getTemplateParameter returns null otherwise.
		if (copyParam != null){
			String copies = (String)getTemplateParameter(copyParam).getParameter();

			StringTokenizer tokens = new StringTokenizer(copies,";");

			while (tokens.hasMoreTokens() == true){

				String from = (String)getTemplateParameter(tokens.nextToken()).getParameter();

				if (tokens.hasMoreTokens() == true){
					String to = tokens.nextToken();

					try {

						InputStream  is = templateOpenFile(from);

						if  (is != null){

							ReadableByteChannel srcChannel = Channels.newChannel(is);
							FileChannel dstChannel = new FileOutputStream(destDir+to).getChannel();
							dstChannel.transferFrom(srcChannel, 0, Long.MAX_VALUE);

							srcChannel.close();
							dstChannel.close();
							fileList.add(destDir+to);
						}

					} catch (IOException e){
						broadcastError("Copy of files failed.","");
					}
				}		

			}

		}
		ArrayList list = (ArrayList)folder.getItemCollection();
		// The whole project tree is rebuilt for this folder's index, and again for every photo
		// page. level serves as the depth for relative links.
		Document document = buildDOMTree(true,level);

		NodeList nodeList = document.getElementsByTagName("Content");

		Element content = (Element)nodeList.item(0); // should return single node

		Element folderNode             = document.createElement("Active_folder");
		content.appendChild((folderNode));

		Element nameNode        = document.createElement("Name");
		if (folder.getName() != null)
		{
			Text name = document.createTextNode(folder.getName());
			nameNode.appendChild(name);

		}
		Element idNode                = document.createElement("Number");
		// Folders are numbered in the order this method enters them: depth-first, in item order.
		// buildDOMContentFolder uses the same order for the id attributes of the complete tree.
		// The counter restarts only when the root folder is built.
		Text idName = document.createTextNode(new Integer(folderUniqueCoId).toString());

		folderUniqueCoId++;

		idNode.appendChild(idName);

		folderNode.appendChild(idNode);

		folderNode.appendChild(nameNode);


		if (template != null){
			try {

				String filename = destDir + FOLDER_INDEX;
				buildHTMLFromDOM(document, filename, templateOpenFile(TEMPLATE_INDEX));
				fileList.add(filename);
			} catch (BuildException e){	    	
				broadcastError(e.getMessage(), "");
			}
		}

		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i) instanceof Photo)
			{
				fileCurrent++;	    		
				photos++;
				// Overall progress in percent for the whole build; for example, the 5th of 20
				// photos gives 25. photoCount is the recursive total counted at mainLevel. The
				// double arithmetic keeps integer division from rounding down to 0.
				int totalProgress = (int)(100.0 * fileCurrent / photoCount);

				Photo photo = (Photo)list.get(i);
				File file = new File(photo.getFilename());

				String filename_prefix = destDir + file.getName().substring(0,file.getName().lastIndexOf("."));

				performPause();

				if (Thread.currentThread().isInterrupted()){
					performCancel();
					return;
				}

				// With originals, the output keeps each source's own extension; for example,
				// "a.png" gives ".png". The extension field then holds the last photo's value
				// until setVariables sets it from the writer again.
				if (useOriginals){
					setPhotoExtension(photo.getFilename().substring(photo.getFilename().lastIndexOf(".")+1));
				}

				if (template != null){

					// The last argument marks the step within one photo: 0 for HTML, 33 for the
					// image and 66 for the thumbnail.
					GC.getInstance().fireBuildProgressEvent(
							new BuildProgressEvent(BuildProgressEvent.EVENT_PROGRESS,
									"Constructing HTML",
									filename_prefix + ".html is materializing...",
									totalProgress, 0));

					try
					{
						// calculate the current page !

						int cPage = (photos-1)/perPage;

						if (multiPage){
							if (cPage == 0){
								currentIndex = FOLDER_INDEX;
							}else{

								String filename = FOLDER_INDEX;

								String pre = filename.substring(0,filename.lastIndexOf("."));
								String aft = filename.substring(filename.lastIndexOf("."),filename.length());

								currentIndex = pre + "_" + cPage + aft;

							}
						}else {
							currentIndex = FOLDER_INDEX;
						}

						if (appletTemplate == false){
							buildHTMLFromPhotoComplete(photo,folder,filename_prefix + ".html",templateOpenFile(TEMPLATE_PHOTO),level);
							fileList.add(filename_prefix+".html");
						}
					}
					catch (BuildException e){
						broadcastError(e.getMessage(),"");
					}
				}
				performPause();
				if (Thread.currentThread().isInterrupted()){
					performCancel();
					return;
				}

				GC.getInstance().fireBuildProgressEvent(
						new BuildProgressEvent(BuildProgressEvent.EVENT_PROGRESS,
								"Constructing image : " + filename_prefix + IMAGE_TAG + extension,
								"GC is beginning to apply transforms to the aforementioned image",
								totalProgress, 33));

				// photo
				if (fileOverwrite) {
					// Without overwrite an existing output file is kept. Its name still goes on
					// the file list, so it is passed to the upload.
					buildImage(photo, filename_prefix + IMAGE_TAG + extension, getTransformOps(),useOriginals);
				}
				else if (!((new File(filename_prefix + IMAGE_TAG + extension)).exists())){
					buildImage(photo, filename_prefix + IMAGE_TAG + extension, getTransformOps(),useOriginals);
				}
				fileList.add(filename_prefix+IMAGE_TAG+extension);

				performPause();

				if (Thread.currentThread().isInterrupted()){
					performCancel();
					return;
				}

				GC.getInstance().fireBuildProgressEvent(
						new BuildProgressEvent(BuildProgressEvent.EVENT_PROGRESS,
								"Constructing thumbnail : " + filename_prefix + IMAGE_TAG + thumbExtension,
								"GC is beginning to create a thumbnail for the aforementioned image",
								totalProgress, 66));

				//thumbnails
				if (fileOverwrite) {
					buildImage(photo, filename_prefix + THUMBNAIL_TAG + thumbExtension, getThumbTransformOps(),false);
				}
				else if(!((new File(filename_prefix + THUMBNAIL_TAG + thumbExtension)).exists())){
					buildImage(photo, filename_prefix + THUMBNAIL_TAG + thumbExtension, getThumbTransformOps(),false);
				}
				fileList.add(filename_prefix+THUMBNAIL_TAG+thumbExtension);



			}

			if (list.get(i) instanceof Folder){
				Folder subFolder = (Folder)list.get(i);

				String newDir;

				// destDir is accepted with or without a trailing separator; subfolder paths always
				// end in one.
				if (destDir.endsWith(File.separator)){
					newDir = destDir + subFolder.getName() + File.separator;
				}
				else {
					newDir = destDir + File.separator + subFolder.getName() + File.separator;
				}

				buildFolderComplete(level + 1, subFolder, newDir);

			}


		}
		currentIndex = null;

		// Plugin build parameters are cleared, and the upload runs, once when the outermost call
		// finishes. The file list is cleared only after a successful upload, so a failed upload
		// keeps it.
		if (level == mainLevel){
			// finally clear the plugins' build parameters

			PluginUtils.clearBuildParameters();

			if (getFTPEnabled()){

				FTP ftp = new FTP();

				try {
					ftp.connect(getFTPAccount());
					ftp.upload(getFTPFileList());
					ftp.disconnect();
					fileList.clear();
				} catch (FTPException e) {
					broadcastError(e.getMessage(), null);
				}
				catch (Exception e) {
					broadcastError("Unknown FTP error.", null);
				}


			}

		}

		// Closes the folder entry added at the start of this call.
		if (level != 0)
			fileList.add("..");
	}    


	/**
	  * Builds a complete folder, taken from <code>Folder</code> object. This method is responsible
	  * for project export. The destination directory is defined by <code>destDir</code>. The method
	  * calls itself recursively for any subfolders found. The exporting is done through calls to
	  * <code>buildHTMLFromPhoto()</code> (for every HTML-file to be constructed).
	  * Paths and HTML-file names are constructed.
	  * @param level the in-depth level (for recursion)
	  * @param folder source folder
	  * @param destDir destination directory
	  */
	public void buildFolder(int level, Folder folder,String destDir) throws GCException {
		buildFolder(level, folder,destDir,0);
	}

	public void buildFolder(int level, Folder folder,String destDir,int page) throws GCException {
		// Cleared so the index pages built in this call carry no Index_link. It is set per photo
		// below and cleared again at the end.
		currentIndex = null;

		if (Thread.currentThread().isInterrupted()){
			performCancel();
			return;
		}

		if (level==mainLevel){
			photoCount = 0;
			countFolder(folder);
			fileCurrent = 0;
		}
		else {
			if (page == 0)
				fileList.add(folder.getName() + File.separator);
		}

		if (multiPage){

			try {
				// The template's Multipage element names the IntegerParameter that holds the page
				// size. Any failure (no such parameter, null name, value not an Integer) falls
				// back to 15. The value must be positive, because 0 makes the division for maxPage
				// throw ArithmeticException.
				perPage = ((Integer)getTemplateParameter(perPageParam).getParameter()).intValue();
			}catch (Exception e){
				perPage = 15;
			}
		}

		if (page == 0){
			System.out.println("Trying to mkdir : " + destDir);

			// create folder, and hope everything will be ok!
			try{
				File t = new File(destDir);  
				if (!t.exists()){
					t.mkdirs();
				}

				t = new File(destDir);

				if (!t.exists()){
					throw new GCException("The destination directory could not be created." +
							" Check that the file permissions allows Gallery Constructor" +
							" to create the project directory!\n\nMake directory failed at path " + destDir + ".");
				}

			}
			catch(SecurityException e){
				throw new GCException("The destination directory could not be created." +
						" Check that the file permissions allows Gallery Constructor" +
						" to create the project directory!");
			}

		}


		if (doFileList){
			if (doFileListXSL == null) broadcastError("No XSL-Transform template has been assigned for filelist in setting.xml!","");
			try{
				// The file list covers every photo in the folder, regardless of paging.
				Document document = buildDOMLocalTree(level,folder, -1, -1);
				String filename = destDir + filelistFile;
				buildHTMLFromDOM(document, filename, templateOpenFile(doFileListXSL));
				fileList.add(filename);

			}
			catch (BuildException e){    	
				broadcastError("Error in the filelist template : " + e.getMessage(),"");
			}
			catch (Exception e){
				broadcastError("Error in the filelist template : " + e.getMessage(),"");

			}
		}

		// Zero-based number of the last page. With perPage 15, 31 photos give 2, so pages 0, 1 and
		// 2 are written; 30 give 1 (the last page is full); 10 give 0 and only index.html is written.
		int maxPage = (countPhotosInFolder(folder)-1)/perPage;

		if (multiPage){

			if (template != null){
				try {

					// Page p covers photos p*perPage up to but not including (p+1)*perPage,
					// counting photos only. For example, page 1 at 15 per page covers the 16th to
					// the 30th photo.
					Document document = buildDOMLocalTree(level,folder, page*perPage, perPage * (page+1));

					if (page == 0){
						String filename = destDir + FOLDER_INDEX;
						buildHTMLFromDOM(document, filename, templateOpenFile(TEMPLATE_INDEX));
						fileList.add(filename);
					} else {
						String filename = destDir + FOLDER_INDEX;

						String pre = filename.substring(0,filename.lastIndexOf("."));
						String aft = filename.substring(filename.lastIndexOf("."),filename.length());

						filename = pre + "_" + page + aft;
						buildHTMLFromDOM(document, filename, templateOpenFile(TEMPLATE_INDEX));
						fileList.add(filename);
					}

					// Later index pages are written by recursing with page+1 before this call
					// moves on to the photos. So all index pages exist before the upload at the
					// end of the page-0 call. Calls with page > 0 skip directory creation, file
					// copies and photo pages. They also add neither the folder entry nor ".." to
					// the file list.
					if (maxPage > page)
						buildFolder(level, folder,destDir,page+1);

				} catch (BuildException e){	    	
					broadcastError(e.getMessage(), "");
				}
			}

		}else
		{
			if (template != null){
				try {

					Document document = buildDOMLocalTree(level,folder, -1, -1);
					String filename = destDir + FOLDER_INDEX;
					buildHTMLFromDOM(document, filename, templateOpenFile(TEMPLATE_INDEX));
					fileList.add(filename);

				} catch (BuildException e){	    	
					broadcastError(e.getMessage(), "");
				}
			}
		}

		if (page == 0){
			for (int i=0;i<includeFiles.size();i++){
				try {

					InputStream  is = templateOpenFile((String)includeFiles.get(i));
					// A file the template does not hold is taken from the classpath: the applet
					// template's classes are built into the jar, not kept in the template folder.
					if (is == null) is = ClassLoader.getSystemResourceAsStream((String)includeFiles.get(i));

					if  (is != null){

						ReadableByteChannel srcChannel = Channels.newChannel(is);
						FileChannel dstChannel = new FileOutputStream(destDir+(String)includeFiles.get(i)).getChannel();
						dstChannel.transferFrom(srcChannel, 0, Long.MAX_VALUE);

						srcChannel.close();
						dstChannel.close();
						fileList.add(destDir+(String)includeFiles.get(i));
					}

				} catch (IOException e){
					broadcastError("Could not include template file "+(String)includeFiles.get(i),"");
				}

			}

			if (copyParam != null){
				String copies = (String)getTemplateParameter(copyParam).getParameter();

				StringTokenizer tokens = new StringTokenizer(copies,";");

				while (tokens.hasMoreTokens() == true){

					String from = (String)getTemplateParameter(tokens.nextToken()).getParameter();

					if (tokens.hasMoreTokens() == true){
						String to = tokens.nextToken();

						try {

							InputStream  is = templateOpenFile(from);

							if  (is != null){

								ReadableByteChannel srcChannel = Channels.newChannel(is);
								FileChannel dstChannel = new FileOutputStream(destDir+to).getChannel();
								dstChannel.transferFrom(srcChannel, 0, Long.MAX_VALUE);

								srcChannel.close();
								dstChannel.close();
								fileList.add(destDir+to);
							}

						} catch (IOException e){
							broadcastError("Copy of files failed.","");
						}
					}		

				}

			}

			ArrayList list = (ArrayList)folder.getItemCollection();
			int photos=0;

			for (int i = 0; i < list.size(); i++)
			{

				if (list.get(i) instanceof Photo)
				{
					fileCurrent++;	    		
					photos++;
					int totalProgress = (int)(100.0 * fileCurrent / photoCount);

					Photo photo = (Photo)list.get(i);
					File file = new File(photo.getFilename());

					String filename_prefix = destDir + file.getName().substring(0,file.getName().lastIndexOf("."));

					performPause();

					if (Thread.currentThread().isInterrupted()){
						performCancel();
						return;
					}


					// With originals, the output keeps each source's own extension; for example,
					// "a.png" gives ".png". The extension field then holds the last photo's value
					// until setVariables sets it from the writer again.
					if (useOriginals){
						setPhotoExtension(photo.getFilename().substring(photo.getFilename().lastIndexOf(".")+1));
					}

					if (template != null){

						GC.getInstance().fireBuildProgressEvent(
								new BuildProgressEvent(BuildProgressEvent.EVENT_PROGRESS,
										"Constructing HTML",
										filename_prefix + ".html is materializing...",
										totalProgress, 0));

						try
						{
							// calculate the current page !

							int cPage = (photos-1)/perPage;

							if (multiPage){
								if (cPage == 0){
									currentIndex = FOLDER_INDEX;
								}else{

									String filename = FOLDER_INDEX;

									String pre = filename.substring(0,filename.lastIndexOf("."));
									String aft = filename.substring(filename.lastIndexOf("."),filename.length());

									currentIndex = pre + "_" + cPage + aft;

								}
							}else {
								currentIndex = FOLDER_INDEX;
							}

							if (appletTemplate == false){
								buildHTMLFromPhoto(photo,folder,filename_prefix + ".html",templateOpenFile(TEMPLATE_PHOTO));
								fileList.add(filename_prefix+".html");
							}
						}
						catch (BuildException e){
							broadcastError(e.getMessage(),"");
						}
					}
					performPause();
					if (Thread.currentThread().isInterrupted()){
						performCancel();
						return;
					}

					GC.getInstance().fireBuildProgressEvent(
							new BuildProgressEvent(BuildProgressEvent.EVENT_PROGRESS,
									"Constructing image : " + filename_prefix + IMAGE_TAG + extension,
									"GC is beginning to apply transforms to the aforementioned image",
									totalProgress, 33));

					// photo
					if (fileOverwrite) {
						buildImage(photo, filename_prefix + IMAGE_TAG + extension, getTransformOps(),useOriginals);
					}
					else if (!((new File(filename_prefix + IMAGE_TAG + extension)).exists())){
						buildImage(photo, filename_prefix + IMAGE_TAG + extension, getTransformOps(),useOriginals);
					}
					fileList.add(filename_prefix+IMAGE_TAG+extension);

					performPause();

					if (Thread.currentThread().isInterrupted()){
						performCancel();
						return;
					}

					GC.getInstance().fireBuildProgressEvent(
							new BuildProgressEvent(BuildProgressEvent.EVENT_PROGRESS,
									"Constructing thumbnail : " + filename_prefix + IMAGE_TAG + thumbExtension,
									"GC is beginning to create a thumbnail for the aforementioned image",
									totalProgress, 66));

					//thumbnails
					if (fileOverwrite) {
						buildImage(photo, filename_prefix + THUMBNAIL_TAG + thumbExtension, getThumbTransformOps(),false);
					}
					else if(!((new File(filename_prefix + THUMBNAIL_TAG + thumbExtension)).exists())){
						buildImage(photo, filename_prefix + THUMBNAIL_TAG + thumbExtension, getThumbTransformOps(), false);
					}
					fileList.add(filename_prefix+THUMBNAIL_TAG+thumbExtension);						


				}

				if (list.get(i) instanceof Folder){
					Folder subFolder = (Folder)list.get(i);

					String newDir;

					if (destDir.endsWith(File.separator)){
						newDir = destDir + subFolder.getName() + File.separator;
					}
					else {
						newDir = destDir + File.separator + subFolder.getName() + File.separator;
					}

					buildFolder(level + 1, subFolder, newDir);

				}
			}

		}

		currentIndex = null;

		if (level == mainLevel && page==0){
			// finally clear the plugins' build parameters

			PluginUtils.clearBuildParameters();

			if (getFTPEnabled()){

				FTP ftp = new FTP();

				try {
					ftp.connect(getFTPAccount());
					ftp.upload(getFTPFileList());
					ftp.disconnect();
					fileList.clear();
				} catch (FTPException e) {
					broadcastError(e.getMessage(), null);
				}
				catch (Exception e) {
					broadcastError("Unknown FTP error.", null);
				}


			}

		}

		if (level != 0 && page==0)
			fileList.add("..");
	}    

	/**
	 * Walks the node tree and gives leaf nodes without a value an empty value.
	 * @param node the node to start from
	 */
	public void goThrough(Node node){
		NodeList l = node.getChildNodes();

		for (int i = 0; i < l.getLength();i++){

			l.item(i);

			if (l.item(i).getChildNodes().getLength() > 0){
				goThrough(l.item(i));
			}
			else if (l.item(i).getNodeValue() == null){
				l.item(i).setNodeValue("");
			}
		}
	}

	/**
	  * Builds a HTML file for folder.
	  * @param document complete source document
	  * @param filename destination file
	  */
	public void buildHTMLFromDOM(Document document, String filename, InputStream xsltTemplate) throws BuildException{

		try
		{

			Source source = new DOMSource(document);
			File file = new File(filename);
			Result result = new StreamResult(file);

			TransformerFactory factory = TransformerFactory.newInstance();
			
			factory.setErrorListener(transformErrorListener);
			
			Transformer transformer = null;
			
			if (xsltTemplate == null){
				throw new BuildException("The project has an invalid template (maybe the template has been renamed). Please reselect the template.",true);
			}
			
			transformer = factory.newTransformer(new StreamSource(xsltTemplate));
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setErrorListener(transformErrorListener);

			goThrough(document);
			
			transformer.transform(source, result);

		}
		catch (BuildException e){
			// This catch must stay ahead of catch (Exception); otherwise the invalid-template
			// message above would be replaced by the generic one.
			throw e;
		}
		catch (TransformerException e)
		{
			e.printStackTrace();
			
			String errors="";
			
			String last=null;

			while ((last=transformErrorListener.getLastError())!=null){
				errors+=last+"\n";
			}

			if (errors.length() > 0)
				throw new BuildException("Index template transform on file " + filename + " has caused the following error. \n" + errors,true);

			throw new BuildException("Index template transform on file "+filename+" has caused an unknown error. \n\n" +
					"1. The destination directory probably doesn't exist or doesn't have right file permissions.\n" +
			"2. Could some folder or photo have weird characters as a name?",true);
		}

		catch (Exception e)
		{
			e.printStackTrace();
			
			throw new BuildException("Index template transform on file "+filename+" has caused an error.\n\n" +
					"The destination directory probably doesn't exist or doesn't have correct file permissions.",true);
		}
	}


	/**
	 * Creates a transformed image from a photo. Unless <code>justCopy</code> is set, the source
	 * image is loaded, cropped and rotated as needed, run through the transforms of the workflow
	 * and, if the last element of the workflow is an <code>ImageFormat</code>, written to
	 * <code>dest</code> with it.
	 * @param pSource source photo
	 * @param dest destination filename (null to only return the image)
	 * @param workflow transform workflow
	 * @param justCopy true to copy the source file as it is
	 * @return the created image object, null if copied or on failure
	 */

	public BufferedImage buildImage(Photo pSource, String dest, ArrayList workflow,boolean justCopy){
		boolean timing = GC.getInstance().getTiming();
		String source = pSource.getFilename();

		int orient = pSource.getOrientation();
		Rectangle crop = pSource.getCrop();
		File file = new File(source);

		performPause();

		if (Thread.currentThread().isInterrupted()){
			performCancel();
			return null;
		}

		long whole = 0;

		if (timing){
			// The total is kept in whole because startTime is shared and restarted by every step
			// below.
			whole = System.currentTimeMillis();
		}

		// copies the source file without any transforms
		if (justCopy == true){
			try {

				FileChannel srcChannel = new FileInputStream(pSource.getFilename()).getChannel();
				FileChannel dstChannel = new FileOutputStream(dest).getChannel();

				dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
				srcChannel.close();
				dstChannel.close();

			} catch (Exception e){			
				e.printStackTrace();
			}

			return null;
		}

		if (timing){
			startTiming();
		}

		TransformImage bi;

		try{

			bi = PluginUtils.getPluginGenericLoader().readImage(file);

		} catch (BuildException e){
			GC.getInstance().fireBuildProgressEvent(
					new BuildProgressEvent(BuildProgressEvent.EVENT_END_ON_ERROR,
							"Following error occured : " + e.getMessage(),
							"",-1,-1));
			return null;		      
		} catch (BuildWarning e){
			GC.getInstance().fireBuildProgressEvent(
					new BuildProgressEvent(BuildProgressEvent.EVENT_ERROR,
							"Following error occured : " + e.getMessage(),
							"",-1,-1));
			return null;		      
		}

		if (timing){
			long t = endTiming();
			System.out.println("** Loading file took "+t+" msec.");
		}

		if (bi == null){	      
			GC.getInstance().fireBuildProgressEvent(
					new BuildProgressEvent(BuildProgressEvent.EVENT_ERROR,
							"Load failed on : " + file.getName(),
							"",-1,-1));
			return null;	
		} 

		// Readers may leave the metadata null: GIF always, JPEG and RAW when it cannot be read.
		if (bi.getMetadata() == null) bi.setMetadata(new HashMap());
		bi.getMetadata().put("Photo_name",pSource.getName());
		bi.getMetadata().put("Photo_description",pSource.getDesc());

		// Cropping happens before any rotation, so the rectangle is in the coordinates of the
		// image as loaded.
		if (crop != null){
			if (timing){
				startTiming();
			}

			bi = PluginUtils.cropImage(bi,crop);

			if (timing){
				long t = endTiming();
				System.out.println("** Cropping took "+t+" msec.");
			}

			System.gc();
		}

		// rotation happens right after a resize transform if there is one, otherwise before the transforms
		boolean hasResize = false;

		// Transform type 1 is treated as a resize. Index 0 is skipped here and in the loop below:
		// the image is read through the generic loader, and buildMetadata reads entry 0 as the
		// loader.
		for (int count=1;count<workflow.size();count++){

			if (workflow.get(count) instanceof ImageTransform) {
				if ( ((ImageTransform)workflow.get(count)).getTransformType() == ImageTransform.TTYPE_RESIZE){
					hasResize = true;
				}
			}

		}

		if (hasResize == false){
			if (orient != 0){
				try {

					if (timing){
						startTiming();
					}

					bi = PluginUtils.rotateImage(bi,orient);

					if (timing){
						long t = endTiming();
						System.out.println("** Rotating file took "+t+" msec.");
					}

				}
				catch (OutOfMemoryError e){			
					GC.getInstance().fireBuildProgressEvent(
							new BuildProgressEvent(BuildProgressEvent.EVENT_END_ON_ERROR,
									"Out Of memory error during rotating of "+source,
									"",-1,-1));
				}

				System.gc();
			}
		}


		for (int count=1;count<workflow.size();count++){
			if (workflow.get(count) instanceof ImageTransform) {
				// Pause and cancel are checked before each transform, so a cancel ends the
				// workflow without writing the file.
				performPause();

				if (Thread.currentThread().isInterrupted()){
					performCancel();
					return null;
				}

				ImageTransform transform = (ImageTransform)workflow.get(count);
				try {
					if (timing){
						startTiming();
					}

					bi = transform.doTransform(bi);

					if (timing){
						long t = endTiming();
						System.out.println("** Plugin "+transform.getPluginName()+" took "+t+" msec.");
					}

				}
				catch (BuildException be){
					// A failing transform leaves bi as it was before that step, and the remaining
					// transforms still run. The stop recommendation only changes which event is
					// sent; broadcastError pauses the build unless errors are ignored.
					if (be.isRecommendBuildStop()){
						GC.getInstance().fireBuildProgressEvent(
								new BuildProgressEvent(BuildProgressEvent.EVENT_END_ON_ERROR,
										"Gallery building was aborted during transform of " + source,
										be.getMessage(),-1,-1));
					}
					else {
						broadcastError("Error during transform of " + source, be.getMessage());
					}
				}
				catch (BuildWarning bw){
					broadcastWarning("Warning during transform of " + source, bw.getMessage());
				}
				System.gc(); // needed for garbage collection.
				
				// Rotation runs once, right after the first resize. Clearing hasResize keeps a
				// later resize from rotating again.
				if (transform.getTransformType() == ImageTransform.TTYPE_RESIZE && hasResize == true){

					if (orient != 0){
						try {
							if (timing){
								startTiming();
							}

							bi = PluginUtils.rotateImage(bi, orient);

							if (timing){
								long t = endTiming();
								System.out.println("** Rotating file took "+t+" msec.");
							}

						}
						catch (OutOfMemoryError e){			
							GC.getInstance().fireBuildProgressEvent(
									new BuildProgressEvent(BuildProgressEvent.EVENT_END_ON_ERROR,
											"Out Of memory error during rotating of "+source,
											"",-1,-1));
						}
					}

					System.gc();

					hasResize = false;

				}

				// A transform that returns null ends the workflow with nothing written.
				if (bi == null) return null;
			}
		}

		// A null dest returns the transformed image without writing it. Nothing is written either
		// when the last workflow entry is not an ImageFormat.
		if (dest == null) return bi;

		if (workflow.get(workflow.size()-1) instanceof ImageFormat){
			ImageFormat writer = (ImageFormat)workflow.get(workflow.size()-1);

			if (timing){
				startTiming();
			}

			writer.writeImage(bi,new File(dest));

			if (timing){
				long t = endTiming();
				System.out.println("** Saving file took "+t+" msec.");
			}

			if (timing){
				whole = System.currentTimeMillis() - whole;
				System.out.println("Workflow took "+whole+" msec");
			}

		}

		return bi;
	}


	/**
	 * Imports a workflow. 
	 * Performs no validation, so the transforms need to be loaded externally.
	 * @param filename filename of the workflow file to import
	 * @return an ArrayList object with the parameters for the filters
	 */
	public ArrayList importWorkflow(String filename){
		Document document = null;

		try {
			document = newSafeBuilderFactory().newDocumentBuilder().parse(filename);

		} catch (ParserConfigurationException | FactoryConfigurationError | SAXException | IOException e) {
			// a missing or malformed file gives no plugins
			return new ArrayList();
		}

		return importWorkflow(document);
	}

	/**
	 * Imports a workflow. 
	 * Performs no validation, so the transforms need to be loaded externally.
	 * @param document the workflow <code>Document</code>, or a node whose first child holds the workflow
	 * @return an ArrayList object with the parameters for the filters
	 */
	public ArrayList importWorkflow(Object document){
		ArrayList array = new ArrayList();

		NodeList l;

		if (document instanceof Document){
			// A Document is searched at any depth. Any other node is read through its first child,
			// so pass the element that wraps Workflow, such as Workflow-image from buildDOMTree.
			l = ((Document)document).getElementsByTagName("*");
		}
		else {
			l = ((Node)document).getChildNodes();
			l = l.item(0).getChildNodes();
		}

		for (int count = 0; count < l.getLength(); count++){
			Node node = l.item(count);

			if (node.getNodeName().compareTo("Plugin") == 0 || node.getNodeName().compareTo("Writer") == 0){
				HashMap plugin = new HashMap();

				NamedNodeMap attr = node.getAttributes();
				for (int i = 0; i < attr.getLength(); i++){

					if (attr.item(i).getNodeName().compareTo("name") == 0){                            

						plugin.put("name", attr.item(i).getNodeValue());
					}

				}

				NodeList paramList = node.getChildNodes();

				for (int params = 0;params < paramList.getLength();params++){										
					Node subNode = paramList.item(params);

					if (subNode.getNodeName().compareTo("Parameter") == 0){

						NamedNodeMap paramAttr = subNode.getAttributes();

						String name = null;
						String value = null;

						for (int i = 0; i < paramAttr.getLength(); i++){

							if (paramAttr.item(i).getNodeName().compareTo("name") == 0){                            
								name = paramAttr.item(i).getNodeValue();
							}

							if (paramAttr.item(i).getNodeName().compareTo("value") == 0){                            
								value = paramAttr.item(i).getNodeValue();
							}

						}  				

						// Each map holds the plugin's "name" plus one entry per Parameter, so a
						// parameter that is itself called "name" replaces the plugin name. Plugin
						// and Writer maps are not told apart; exportWorkflow writes the Writer
						// last, so its map comes last.
						plugin.put(name, value);

					}					

				}

				array.add(plugin);

			}																								

		}

		return array;
	}

	/**
	 * Enumerates a folder, its photos and any subfolders, and adds this structure to Folder object
	 * @param folder target folder object
	 * @param node source node containing photos
	 */
	public void enumerateFolder(Folder folder, Node node){

		NodeList l = node.getChildNodes();

		for (int count = 0; count < l.getLength(); count++){
			Node checkNode = l.item(count);

			if (checkNode.getNodeName().compareTo("Photo") == 0){
				GuiPhoto photo = new GuiPhoto();

				NodeList photoList = checkNode.getChildNodes();

				for (int index = 0; index < photoList.getLength(); index++){

					Node photoNode = photoList.item(index);

					if (photoNode.getNodeName().compareTo("Filename") == 0){
						photo.setFilename(photoNode.getFirstChild().getNodeValue());	
					}

					if (photoNode.getNodeName().compareTo("Name") == 0){
						photo.setName(photoNode.getTextContent());	
					}

					if (photoNode.getNodeName().compareTo("Desc") == 0){
						// Desc may be empty, which makes getFirstChild() return null; the catch
						// leaves the description unset.
						try{
							photo.setDesc(photoNode.getFirstChild().getNodeValue());                              
						}
						catch (Exception e){

						}
					}

					if (photoNode.getNodeName().compareTo("Orientation") == 0){
						photo.setOrientation(new Integer(photoNode.getFirstChild().getNodeValue()).intValue());	
					}

					if (photoNode.getNodeName().compareTo("Crop") == 0){
						Rectangle c = new Rectangle(0,0,0,0);
						String toParse = photoNode.getFirstChild().getNodeValue();

						StringTokenizer tokens = new StringTokenizer(toParse);

						// Crop text is "x y width height", as buildDOMContentFolder writes it. A
						// number that does not parse leaves the photo without a crop.
						if (tokens.countTokens() == 4){

							try {
								c.x = new Integer(tokens.nextToken()).intValue();
								c.y = new Integer(tokens.nextToken()).intValue();
								c.width = new Integer(tokens.nextToken()).intValue();
								c.height = new Integer(tokens.nextToken()).intValue();
							}
							catch (Exception e){
								c = null;
							}

						}
						else {
							System.out.println("Corrupted crop info found on photo!");
						}

						photo.setCrop(c);	
					}

				}
				// A photo whose file is missing is added only if a replacement path is found and
				// that file exists.
				if ((new File(photo.getFilename())).exists()){
					folder.getItemCollection().add(photo);
				}
				else {

					if (skipMissing == false){

						String[] result = null;

						// A remembered prefix that does not fit this photo is dropped and the
						// dialog's all flag is cleared, so the user is asked again.
						if (replaceMissingFrom != null && replaceMissingTo != null && photo.getFilename().startsWith(replaceMissingFrom) == false){
							replaceMissingFrom = null;
							replaceMissingTo = null;
							missingDialog.setAll(false);                              
						}

						if (missingDialog.getAll() == false){

							result = missingDialog.deal(photo.getFilename());

							// A non-null result is a pair of prefixes, from and then to. With
							// "/old/" and "/new/", "/old/a/1.jpg" becomes "/new/a/1.jpg".
							if (result != null){
								replaceMissingFrom = result[0];
								replaceMissingTo = result[1];
							}

							if (result != null){
								photo.setFilename(result[1] + photo.getFilename().substring(result[0].length()));

								if ((new File(photo.getFilename())).exists()){
									folder.getItemCollection().add(photo);
								}
							}

						}
						else {
							// Answering for all without giving a replacement turns on skipMissing,
							// so later missing photos are dropped without asking.
							if (replaceMissingFrom == null){
								skipMissing = true;
							}
							if (missingDialog.getAll() == true && replaceMissingFrom != null && replaceMissingTo != null){

								if (photo.getFilename().startsWith(replaceMissingFrom) == true){

									photo.setFilename(replaceMissingTo + photo.getFilename().substring(replaceMissingFrom.length()));

									if ((new File(photo.getFilename())).exists()){
										folder.getItemCollection().add(photo);
									}

								}

							}

						}

					}

				}
			}

			if (checkNode.getNodeName().compareTo("Folder") == 0){
				GuiFolder subFolder = new GuiFolder("");

				NodeList photoList = checkNode.getChildNodes();

				for (int index = 0;index < photoList.getLength(); index++){
					Node photoNode = photoList.item(index);

					if (photoNode.getNodeName().compareTo("Name") == 0){
						subFolder.setName(photoNode.getTextContent());
					}
					if (photoNode.getNodeName().compareTo("Desc") == 0){
						try{
							subFolder.setDesc(photoNode.getFirstChild().getNodeValue());
						}
						catch (Exception e){

						}
					}
				}

				// The folder is added before its contents are read, and the recursive call fills
				// it in place.
				folder.getItemCollection().add(subFolder);
				enumerateFolder(subFolder, checkNode);
			}
		}
	}

	/**
	 * Builds a project from an XML-file.
	 * @param filename the name of the project file
	 */
	public void buildProjectFromXML(String filename) throws GCException{
		// Missing-file choices from an earlier load must not carry over, so they are reset first.
		skipMissing = false;
		replaceMissingFrom = null;
		replaceMissingTo = null;
		missingDialog.setAll(false);

		Document document = importDOMTree(new File(filename));
		NodeList list = document.getElementsByTagName("Content");
		Node content = list.item(0);

		list = document.getElementsByTagName("Template");
		Node templateNode = list.item(0);

		// The template is loaded afresh before Constants are read, so the parameters exist to
		// receive the stored values and none of the previous project's stay in the list.
		templateParameters.clear();
		useTemplate(templateNode.getFirstChild().getNodeValue());

		list = document.getElementsByTagName("Constants");
		Node constants = list.item(0);
		list = constants.getChildNodes();

		for (int count=0;count<list.getLength();count++){

			String toFind = list.item(count).getNodeName();
			// Reverses the space-to-underscore mapping of buildFolderConstants: "Background_color"
			// looks up "Background color". A parameter whose name itself held an underscore is
			// looked up with a space instead.
			toFind = toFind.replaceAll("_"," ");

			Object parameter = getTemplateParameter(toFind);

			if (parameter instanceof DirectoryParameter){
				((DirectoryParameter)parameter).setParameter(list.item(count).getFirstChild().getNodeValue());
			}

			if (parameter instanceof StringParameter){
				((StringParameter)parameter).setParameter(list.item(count).getFirstChild().getNodeValue());
			}      

			if (parameter instanceof IntegerParameter){
				((IntegerParameter)parameter).setParameter(list.item(count).getFirstChild().getNodeValue());
			}      

			if (parameter instanceof ColorParameter){
				((ColorParameter)parameter).setParameter(list.item(count).getFirstChild().getNodeValue());
			}      

		}

		enumerateFolder(rootFolder,content);
	}


	/**
	  * Imports an XML-file and returns a Node object containing its content.
	  * @param filename the name of the project file
	  * @return Content node
	  */
	public Node getContentNode(String filename) throws GCException{
		Document document = importDOMTree(new File(filename));
		NodeList list = document.getElementsByTagName("Content");
		return list.item(0);
	}

	/**
	 * Returns the total photo count in project.
	 * @param folder the root folder (top-of-hierachy)
	 * @return integer containing the photo count
	 */
	public int countPhotosInProject(Folder folder){
		photoCount = 0;
		countFolder(folder);
		return photoCount;
	}


	private void countFolder(Folder folder)
	{

		// Adds to photoCount and folderCount without resetting them, so callers zero them first.
		for (int count = 0; count < folder.getItemCollection().size(); count++){
			if (((ArrayList)folder.getItemCollection()).get(count) instanceof Photo){
				photoCount++;
			}

			if (((ArrayList)folder.getItemCollection()).get(count) instanceof Folder){
				folderCount++;
				countFolder((Folder)((ArrayList)folder.getItemCollection()).get(count));
			}
		}

	}

	/**
	 * Counts the photos in a folder (not recursively into subfolders).
	 * @param folder the source folder
	 * @return the number of photos in the folder
	 */
	public int countPhotosInFolder(Folder folder){
		// Counts only photos directly in the folder, not those in subfolders.
		int photocount = 0;

		for (int count = 0; count < folder.getItemCollection().size(); count++){
			if (((ArrayList)folder.getItemCollection()).get(count) instanceof Photo){
				photocount++;
			}
		}

		return photocount;
	}

	/**
	 * Counts the folders in a folder
	 * @param folder the source folder
	 * @return the number of subfolders in the folder
	 */
	public int countFoldersInFolder(Folder folder){
		int foldercount = 0;

		for (int count = 0; count < folder.getItemCollection().size(); count++){
			if (((ArrayList)folder.getItemCollection()).get(count) instanceof Folder){
				foldercount++;
			}
		}

		return foldercount;
	}

	/**
	 * Adds constant values to an element (used for output conversion with XML-XSLT).
	 * The constants are used to modify the behavior of the HTML-output (fetched
	 * from the XSLT-file), during the transform process.
	 * @param element destination element
	 */
	public void buildFolderConstants(Element element, Folder root){
	        buildFolderConstants(element,root,-1,-1);        
	}
	
	/**
	  * Adds constant values to an element (used for output conversion with XML-XSLT).
	  * The constants are used to modify the behavior of the HTML-output (fetched
	  * from the XSLT-file), during the transform process.
	  * @param element destination element
	  * @param root folder containing data to be exported (null to add only the template parameters)
	  */
	public void buildFolderConstants(Element element, Folder root, int from, int to){
	        
	        if (root != null){
	            element.appendChild(buildElement(element.getOwnerDocument(), "Folder_name", root.getName()));
	            element.appendChild(buildElement(element.getOwnerDocument(), "Folder_description", root.getDesc()));
	            element.appendChild(buildElement(element.getOwnerDocument(), "Photo_count", String.valueOf(countPhotosInFolder(root))));

	            if (currentIndex != null){
	                element.appendChild(buildElement(element.getOwnerDocument(),"Index_link",currentIndex));
	            }

	            if (multiPage){

	                // Examples with perPage 15. 31 photos give pages 2 and three Page entries
	                // (index.html, index_1.html, index_2.html). 30 photos give 2, reduced to 1
	                // because the last page is full, so two entries. 15 photos give 1, reduced to
	                // 0, so one entry. 10 photos give 0 and no Pages element at all.
	                int pages = countPhotosInFolder(root)/perPage;

	                if (pages > 0){
	                    if (countPhotosInFolder(root) % perPage == 0 && pages > 0)
	                       		pages--;

	                    Element pagesNode = element.getOwnerDocument().createElement("Pages");
	                    element.appendChild(pagesNode);

	                    for (int i=0;i<=pages;i++){

	                        Element pageNode = element.getOwnerDocument().createElement("Page");
	                        pagesNode.appendChild(pageNode);

	                        String link = null;

	                        if (i != 0)
	                            link = "index_" + i + ".html";
	                        else 
	                            link = "index.html";

	                        pageNode.appendChild(buildElement(element.getOwnerDocument(), "Link", link));
	                        pageNode.appendChild(buildElement(element.getOwnerDocument(),"Name" ,String.valueOf(i+1)));

	                        // from is the first photo index of the page being built, so
	                        // from/perPage is its zero-based page number. With from -1 (no
	                        // paging), Java's truncating division gives 0, so the page counts as
	                        // the first one.
	                        if (i == ((from/perPage)-1)){
	                            // this is the "before"

	                            Element prevPageNode = element.getOwnerDocument().createElement("Previous_page");
	                            pagesNode.appendChild(prevPageNode);

	                            prevPageNode.appendChild(buildElement(element.getOwnerDocument(), "Link", link));
	                            prevPageNode.appendChild(buildElement(element.getOwnerDocument(),"Name" ,String.valueOf(i+1)));

	                        }

	                        if (i == ((from/perPage)+1)){
	                            // this is the "after"

	                            Element nextPageNode = element.getOwnerDocument().createElement("Next_page");
	                            pagesNode.appendChild(nextPageNode);

	                            nextPageNode.appendChild(buildElement(element.getOwnerDocument(), "Link", link));
	                            nextPageNode.appendChild(buildElement(element.getOwnerDocument(),"Name" ,String.valueOf(i+1)));

	                        }

	                    }

	                    // Current_page is one-based: from 15 at 15 per page gives 2.
	                    pagesNode.appendChild(buildElement(element.getOwnerDocument(),"Current_page" ,String.valueOf((from/perPage)+1)));
	                    // Count holds the zero-based number of the last page, not the number of
	                    // pages. For example, 31 photos at 15 per page give Count 2 with three
	                    // Page entries.
	                    pagesNode.appendChild(buildElement(element.getOwnerDocument(),"Count" ,String.valueOf(pages)));

	                }

	            }

	            // The root folder page has no back entry. Local pages of other folders get the
	            // "Back to previous folder" item from buildDOMContentFolder, which the extra 1
	            // counts.
	            if (root == getRootFolder()){
	                element.appendChild(buildElement(element.getOwnerDocument(), "Folder_count", String.valueOf(countFoldersInFolder(root))));
	            }
	            else {
	                element.appendChild(buildElement(element.getOwnerDocument(), "Folder_count", String.valueOf(countFoldersInFolder(root)+1)));
	            }

	        }

	        TemplateParameter parameter = null;

	        if (templateParameters != null){

	            for (int counter = 0; counter < templateParameters.size(); counter++){

	                parameter = (TemplateParameter)templateParameters.get(counter);

	                // Only parameters whose value is a String or an Integer become constants, and
	                // empty strings are skipped. Spaces in names become underscores, which
	                // buildProjectFromXML reverses when loading.
	                if (parameter.getParameter() instanceof String){
	                    String data = (String)parameter.getParameter();

	                    if (data != null && data.length() != 0){
	                        element.appendChild(buildElement(element.getOwnerDocument(), parameter.getParameterName().replaceAll(" ","_"), data));
	                    }

	                }

	                if (parameter.getParameter() instanceof Integer){
	                    element.appendChild(buildElement(element.getOwnerDocument(), parameter.getParameterName().replaceAll(" ","_"), ((Integer)parameter.getParameter()).toString()));
	                }

	            }

	        }

		}

		/**
	  * Returns the total amount of folders in the project.
	  * @return number of folders
	  */
	public int getFolderCount(){
		// Both counters are zeroed so that counts from earlier calls do not accumulate.
		photoCount = 0;
		folderCount = 0;

		countFolder(rootFolder);

		return folderCount;
	}

	/**
	 * Returns a total count of photos in the project.
	 * @return number of photos
	 */

	public int getPhotoCount(){
		photoCount = 0;
		folderCount = 0;

		countFolder(rootFolder);

		return photoCount;
	}

	/**
	 * Returns a list of known FTP-accounts.
	 * @return an ArrayList object containing FTPAccount objects
	 */
	public static ArrayList importFTPAccounts(){
		ArrayList accounts = new ArrayList();

		Document document = null;

		// "accounts" is resolved relative to the working directory and is created if missing.
		if (!new File("accounts" + File.separator).exists()){
			new File("accounts" + File.separator).mkdir();
		}

		try {

			document = newSafeBuilderFactory().newDocumentBuilder().parse("accounts" + File.separator + "ftp.xml");

		} catch (Exception e) {
			return new ArrayList();
		}

		try {

			NodeList l = document.getElementsByTagName("*");

			for (int count = 0; count < l.getLength(); count++){

				Node node = l.item(count);

				if (node.getNodeName().compareTo("Account") == 0){
					FTPAccount account = new FTPAccount();	

					NamedNodeMap attr = node.getAttributes();

					for (int i = 0; i < attr.getLength(); i++){
						if (attr.item(i).getNodeName().compareTo("address") == 0){                                                        
							account.setAddress(attr.item(i).getNodeValue());
						}
						if (attr.item(i).getNodeName().compareTo("login") == 0){                                                        
							account.setLogin(attr.item(i).getNodeValue());
						}
						if (attr.item(i).getNodeName().compareTo("password") == 0){                                                        
							account.setPassword(attr.item(i).getNodeValue());
						}
						if (attr.item(i).getNodeName().compareTo("directory") == 0){                                                        
							account.setDirectory(attr.item(i).getNodeValue());
						}
						if (attr.item(i).getNodeName().compareTo("port") == 0){           
							// A port that does not parse throws; the catch below then returns an
							// empty list, dropping accounts already read.
							account.setPort(new Integer(attr.item(i).getNodeValue()).intValue());
						}

					}

					accounts.add(account);

				}

			}

		}

		catch (Exception e){                                                
			return new ArrayList();
		}

		return accounts;

	}

	/**
	 * Exports a list of FTP-accounts.
	 * @param accounts an ArrayList object containing FTPAccount objects
	 */
	public static void exportFTPAccounts(ArrayList accounts){
		Document document = null;

		try {

			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

		} catch (ParserConfigurationException | FactoryConfigurationError e) {
		}

		Element accountNode = document.createElement("FTPAccounts");
		document.appendChild(accountNode);               

		for (int count = 0; count < accounts.size(); count++){
			Element node1 = document.createElement("Account");

			FTPAccount account = (FTPAccount)accounts.get(count);

			if (account.getAddress() != null && account.getAddress().length() != 0){
				node1.setAttribute("address", account.getAddress());
			}
			if (account.getLogin() != null && account.getLogin().length() != 0){
				node1.setAttribute("login", account.getLogin());
			}
			// The password is not written to the file; only address, login, port and directory
			// are.
			node1.setAttribute("port", String.valueOf(account.getPort()));
			if (account.getDirectory() != null && account.getDirectory().length() != 0){
				node1.setAttribute("directory", account.getDirectory());
			}

			accountNode.appendChild(node1);
		}

		try
		{

			Source source = new DOMSource(document);
			File file = new File("accounts" + File.separator + "ftp.xml");
			Result result = new StreamResult(file);

			// Write the DOM document to the file
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			xformer.transform(source, result);
		} catch (TransformerConfigurationException e) {
		} catch (TransformerException e) {
		}

	}

	/**
	  * Generates an error event to be processed by the progress/status window of the project builder.
	  * Unless errors are ignored, the <code>paused</code> variable is set to true (causing pause).
	  * @param details error details
	  * @param moreDetails even more error details
	  */
	public void broadcastError(String details, String moreDetails){
		// This is called on the build thread itself, so the pause does not stop the current step.
		// The thread blocks at its next performPause() until setPaused(false). With ignoreError
		// set the event is still sent, but the build runs on.
		if (!ignoreError)
			setPaused(true);
		
		GC.getInstance().fireBuildProgressEvent(
				new BuildProgressEvent(BuildProgressEvent.EVENT_ERROR,
						details, moreDetails, -1, -1));
		System.out.println("Build ERROR : " + details);
	}

	/**
	  * Generates a warning event to be processed by the progress/status window of the project builder.
	  * @param details warning details
	  * @param moreDetails even more warning details
	  */
	public void broadcastWarning(String details, String moreDetails){
		GC.getInstance().fireBuildProgressEvent(
				new BuildProgressEvent(BuildProgressEvent.EVENT_WARNING,
						details, moreDetails, -1, -1));
	}

	/**
	 * Performs a pause operation in the converter thread. The wait ends when
	 * <code>setPaused()</code> notifies all threads of the change.
	 * @return the length of the pause in milliseconds
	 */
	public synchronized long performPause(){
		long pauseTime = 0;

		if (paused == true){
			pauseTime = System.currentTimeMillis(); 

			// wait() releases this object's lock until setPaused(false) calls notifyAll(). Both
			// methods must stay synchronized on the same object, or wait() and notifyAll() throw
			// IllegalMonitorStateException.
			try {
				wait();
			}
			catch (InterruptedException ie){
				// wait() clears the thread's interrupt flag when it throws, so the flag is set
				// again here. The build loops check isInterrupted() right after performPause() and
				// return when it is set. Unpausing first wakes any other waiter and keeps the next
				// call from blocking.
				setPaused(false);
				Thread.currentThread().interrupt();
			}
			
			GC.getInstance().fireBuildProgressEvent(
					new BuildProgressEvent(BuildProgressEvent.EVENT_REDUCE_TIME,
							"", "",
							(int)(System.currentTimeMillis()-pauseTime), 0));

			
			return System.currentTimeMillis()-pauseTime;
		}

		return 0;
	}

	/**
	  * Performs a cancel operation of the converter thread.
	  */
	public void performCancel(){

	}

	/**
	  * Copies the values of old parameters into the current template parameters of the same name.
	  * @param oldList the source list of old parameters
	  */
	public void bumpParameters(ArrayList oldList){
		getTemplateParameters();

		// Walks the old list from its end, so when oldList holds duplicate names, the earliest
		// entry is applied last and wins.
		for (int counter = oldList.size() - 1; counter >= 0; counter--){
			TemplateParameter oldParameter = (TemplateParameter)oldList.get(counter);

			Object parameter = getTemplateParameter(oldParameter.getParameterName());

			if (parameter instanceof DirectoryParameter){
				((DirectoryParameter)parameter).setParameter(oldParameter.getParameter());
			}

			if (parameter instanceof StringParameter){
				((StringParameter)parameter).setParameter(oldParameter.getParameter());
			}      

			if (parameter instanceof IntegerParameter){
				((IntegerParameter)parameter).setParameter(oldParameter.getParameter());
			}      

			if (parameter instanceof ColorParameter){
				((ColorParameter)parameter).setParameter(oldParameter.getParameter());
			}      

		}
	}

	/**
	  * Exports a workflow. The workflow file is used to transform images through a set of plugins.
	  * @param filename the output file name to use for the workflow
	  * @param plugins the array list of loaded plugins
	  * @return true if ok
	  */
	public boolean exportWorkflow(String filename, ArrayList plugins, ImageFormat writer) {
		Document document=null;

		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			return false;
		} catch (FactoryConfigurationError e) {
			return false;
		}

		// Returns false when the document cannot be created or the file cannot be written.
		exportWorkflow(document,plugins,writer);
		return buildXMLFromDOM(document, filename);
	}

	/**
	 * Exports a workflow. The workflow file is used to transform images through a set of plugins.
	 * @param document the document to apply the workflow
	 * @param plugins the array list of loaded plugins
	 * @return true if ok
	 */
	public boolean exportWorkflow(Node document, ArrayList plugins, ImageFormat writer) {
		Element workflow = null;

		Document doc;

		if (document instanceof Document == true){
			doc = (Document)document;
		}
		else {
			doc = document.getOwnerDocument();
		}

		workflow = doc.createElement("Workflow");
		document.appendChild(workflow);

		for (int i=0;i<plugins.size();i++){
			// Entries that are not ImageTransforms are not written here; the writer is passed in
			// separately.
			if ((GCPlugin)plugins.get(i) instanceof ImageTransform){
				Element plugin = doc.createElement("Plugin");
				workflow.appendChild(plugin);
				plugin.setAttribute("name",((GCPlugin)plugins.get(i)).getPluginName());

				HashMap hashMap = ((ImageTransform)plugins.get(i)).getParameters();

				if (hashMap != null){
					Iterator iter = hashMap.keySet().iterator();

					while (iter.hasNext() == true){
						Object next = iter.next();

						Element param = doc.createElement("Parameter");
						plugin.appendChild(param);
						param.setAttribute("name",(String)next);
						// Every value is recorded with a String type and must be a String in the
						// map, or the cast throws.
						param.setAttribute("type","java.lang.String");
						param.setAttribute("value",(String)hashMap.get(next));
					}

				}

			}

		}

		if (writer != null){
			Element plugin = doc.createElement("Writer");
			workflow.appendChild(plugin);
			plugin.setAttribute("name",writer.getPluginName());

			if (writer instanceof ImageFormat == true){

				HashMap hashMap = writer.getParameters();

				if (hashMap != null){
					Iterator iter = hashMap.keySet().iterator();

					while (iter.hasNext() == true){
						Object next = iter.next();

						Element param = doc.createElement("Parameter");
						plugin.appendChild(param);
						param.setAttribute("name",(String)next);
						param.setAttribute("type","java.lang.String");
						param.setAttribute("value",(String)hashMap.get(next));
					}

				}
			}
		}
		return true;

	}

	public void setVariables(){

		// Both workflows must hold at least one entry. The extensions must be set before a build;
		// otherwise string concatenation makes image names end in "null".
		if (getTransformOps().get(getTransformOps().size()-1) instanceof ImageFormat){
			ImageFormat writer = (ImageFormat)getTransformOps().get(getTransformOps().size()-1);
			setPhotoExtension(writer.getWriteExtension());                    
		}

		if (getThumbTransformOps().get(getThumbTransformOps().size()-1) instanceof ImageFormat){
			ImageFormat writer = (ImageFormat)getThumbTransformOps().get(getThumbTransformOps().size()-1);
			setThumbExtension(writer.getWriteExtension());                    
		}

	}

	public Photo findPhoto(Folder root,boolean recurse){
		Folder opFolder = rootFolder;

		if (root != null){
			opFolder = root;
		}

		ArrayList list = (ArrayList)opFolder.getItemCollection();
		int i;

		// Photos directly in the folder are checked first; with recurse set, subfolders are then
		// searched depth-first in item order. A null root searches from rootFolder. Returns null
		// when no photo is found.
		for (i=0;i<list.size();i++){
			if (list.get(i) instanceof Photo){

				return (Photo)list.get(i);
			}
	    }

		Photo got = null;

		if (recurse){
			for (i=0;i<list.size();i++){
				if (list.get(i) instanceof Folder){

					got = findPhoto((Folder)list.get(i),true);

					if (got != null){
						return got;
					}
				}
			}

			return got;
		}

		return got;
	}

	/**
	 * Returns the counter as left by the last build or count, without recounting.
	 */
	public int preCountedFileCurrent(){
		return fileCurrent;
  }
	
	public int preCountedPhotoCount(){
		return photoCount;
	}
	
}
