/*
 * Builds the photo browser's main window: a desktop of internal plugin frames above a status
 * strip, plus a menu bar. Plugin classes are loaded by name from the system class loader. The
 * desktop is restored from cache/pb_windows.dat when that file has a valid header; otherwise the
 * first plugin is opened maximized. When the window closes, the frame layout is written back to
 * the same file. One EventDispatcher is shared by every plugin created here, and the constructor
 * must load modules before ConstructGui runs, because its fallback path indexes modules[0].
 */
package net.obnelin.browser;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import net.obnelin.gc.GC;

public class Browser extends JFrame {

	/**
	 * Handed to each plugin right after it is instantiated, both during restore and from the menu,
	 * so all plugins publish and receive events through this one object.
	 */
	EventDispatcher dispatcher = new EventDispatcher();

	BrowserTopicPanel topicPanel = new BrowserTopicPanel("Gallery Constructor - Photo browser EARLY beta");
	
	JMenuBar menu = null;

	/**
	 * Assigned in the constructor, so it stays null until a Browser exists, and a later
	 * construction replaces it.
	 */
	static Browser instance = null;
	
	public static Browser getInstance() {
		return instance;
	}
	
	String[] desk = {
		"net.obnelin.browser.plugins.main.Main", "0", "0", "800", "600"
	};
	
	int wd = 800 + 112;
	int hd = 600 + 92;

	/**
	 * Read by BrowserDesktopPane and BrowserMenuBar to choose between custom painting and the
	 * platform default.
	 */
	boolean isMac = GC.getInstance().isMacOSX();
	
	JDesktopPane desktop = new BrowserDesktopPane(this);
	
	/**
	 * Order matters: the default layout opens only the first entry, and the Window menu lists the
	 * entries in this order.
	 */
	String[] pluginList = { "net.obnelin.browser.plugins.main.Main",
		"net.obnelin.browser.plugins.gcmanager.GCManager",
		"net.obnelin.browser.plugins.dynamicextender.DynamicExtender" };
	
	Class modules[] = null;

	/**
	 * The result always has pluginList.length slots; a class that fails to load leaves null at its
	 * index, after its stack trace is printed.
	 */
	public Class[] getModules() {
		ClassLoader loader = ClassLoader.getSystemClassLoader();
		
		Class[] plugins = new Class[pluginList.length];
		
		for (int count = 0; count < pluginList.length; count ++) {
			try {
				plugins[count] = loader.loadClass(pluginList[count]);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return plugins;
	}
	
	/**
	 * Returns null if the class cannot be loaded; callers that use the result directly will then
	 * fail with a NullPointerException.
	 */
	public Class getModule(String toGet) {
		ClassLoader loader = ClassLoader.getSystemClassLoader();
		
		Class moduleClass = null;
		
		try {
			moduleClass = loader.loadClass(toGet);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return moduleClass;
	}
	
	
	
	/**
	 * Receives each PluginFrame opened here; saving reads the desktop's frames instead, so frames
	 * closed by the user are not written.
	 */
	private Collection plugins = new ArrayList();
	
	public void ConstructGui() {
		JPanel contentPane = new JPanel(new BorderLayout());
		setContentPane(contentPane);
		
		contentPane.add(topicPanel, BorderLayout.SOUTH);
		contentPane.add(desktop, BorderLayout.CENTER);
		desktop.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
		
		if (! isMac) desktop.setOpaque(false);
		
		// Restore the saved window layout: header, frame bounds, then per plugin its class name, maximized flag and bounds
		boolean dealt = false;
		if (new File("cache" + File.separator + "pb_windows.dat").exists()) {
			try {
				BufferedReader in = new BufferedReader(new FileReader("cache" + File.separator + "pb_windows.dat"));
				// Any exception from this point on, such as a missing line, a non-numeric bound or
				// a vetoed maximize, lands in the empty catch with dealt still false, so the
				// default window is opened as well, next to any frames already restored.
				if (in.readLine().compareTo("!!gc109") == 0) {
					setLocation(new Integer(in.readLine()).intValue(), new Integer(in.readLine()).intValue());
					setSize(new Integer(in.readLine()).intValue(), new Integer(in.readLine()).intValue());
					
					String line = null;
					
					// For example, the six lines "net.obnelin.browser.plugins.main.Main", "false",
					// "10", "20", "400", "300" give an unmaximized Main frame at (10,20) sized
					// 400x300.
					while ((line = in.readLine()) != null) {
						BrowserPlugin plugin = null;
						boolean max = false;
						
						try {
							plugin = (BrowserPlugin) getModule(line).newInstance();
							
							plugin.setEventDispatcher(dispatcher);
						}
						catch (InstantiationException e) {
							e.printStackTrace();
						}
						catch (IllegalAccessException e) {
							e.printStackTrace();
						}
						
						// The loaded class's name is kept on the frame, so saving writes the same
						// string that is read back here.
						PluginFrame window = new PluginFrame(plugin, getModule(line).getName());
						
						plugins.add(window);
						window.setVisible(true);
						
						desktop.add(window);
						
						if (in.readLine().compareTo("true") == 0) {
							
							window.setMaximum(true);
						}
						
						window.setLocation(new Integer(in.readLine()).intValue(), new Integer(in.readLine()).intValue());
						window.setSize(new Integer(in.readLine()).intValue(), new Integer(in.readLine()).intValue());
					}
					
					// Set only once the whole file has been read without an exception.
					dealt = true;
				}
				else {
					dealt = false;
				}
				
				in.close();
			}
			catch (Exception e) { }
		}
		
		if (! dealt) {
			// Runs exactly once, opening only modules[0], which is the Main plugin, maximized.
			for (int i = 0; i < 1; i ++) {
				BrowserPlugin plugin = null;
				
				try {
					plugin = (BrowserPlugin) modules[i].newInstance();		
					
					plugin.setEventDispatcher(dispatcher);
				}
				catch (InstantiationException e) {
					e.printStackTrace();
				}
				catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				
				PluginFrame window = new PluginFrame(plugin, modules[i].getName());
				
				plugins.add(window);
				window.setVisible(true);
				
				desktop.add(window);
				try{ window.setMaximum(true); } catch (PropertyVetoException e1) {	e1.printStackTrace(); }
			}
			
			setSize(900, 700);
		}
	}
	
	/**
	 * Builds a File menu holding Exit and a Window / Plugins menu with one item per loaded plugin
	 * class. Each item's label comes from a throwaway sample instance whose dispatcher is never
	 * set.
	 */
	public void ConstructMenu() {
		menu = new BrowserMenuBar(this);
		
		// Off Mac the bar is made transparent and borderless; BrowserMenuBar then fills it white
		// itself.
		if (! isMac) {
			menu.setOpaque(false);
			menu.setBorder(null);
		}
		
		Font font = menu.getFont();
		
		JMenu menuFile = new JMenu("File");
		JMenu menuWindow = new JMenu("Window / Plugins");
		
		if (! isMac) {
			menuFile.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
			menuWindow.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
		}
		
		JMenuItem menuFileExit = new JMenuItem("Exit");
		
		// Closes the window as its close control does, so the layout is saved and it is disposed.
		menuFileExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				dispatchEvent(new WindowEvent(Browser.this, WindowEvent.WINDOW_CLOSING));
			}
		});
		menuFile.add(menuFileExit);
		
		menu.add(menuFile);
		menu.add(menuWindow);
		
		if (modules != null) {
			for (int i = 0; i < modules.length; i ++) {
				// A failure creating the sample, including a null slot left by a failed class
				// load, silently skips that plugin's menu item.
				try {
					Class plug = modules[i];
					
					BrowserPlugin sample = (BrowserPlugin) plug.newInstance();
					
					JMenuItem menuItem = new JMenuItem(("Open a new '" + sample.getName() + "' window"));
					
					menuItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							try {
								// Each click builds a fresh plugin instance in an unmaximized
								// frame, sized by the plugin's own width and height, and brings it
								// to the front.
								BrowserPlugin plugin = (BrowserPlugin) plug.newInstance();	
								PluginFrame window = new PluginFrame(plugin, plug.getName());
								plugin.setEventDispatcher(dispatcher);
								window.setVisible(true);
								desktop.add(window);
								plugins.add(window);
								window.moveToFront();
							}
							catch (InstantiationException e) {
								e.printStackTrace();
							}
							catch (IllegalAccessException e) {
								e.printStackTrace();
							}
						}
					});
					
					menuWindow.add(menuItem);
				}
				catch (Exception e) { }
			}
		}
		
		setJMenuBar(menu);
	}
	
	
	/**
	 * The order is required: instance first, so static lookups work; then modules, which both
	 * builders read; then the GUI and the menu.
	 */
	public Browser() {
		super();

		instance = this;
		
		modules = getModules();
		
		ConstructGui();
		ConstructMenu();
		
		setTitle("Photo Browser");
	}
	
	public EventDispatcher getDispatcher() {
		return dispatcher;
	}
	
	/**
	 * Calls super first so that registered window listeners still see the event. On closing,
	 * writes the layout in exactly the format ConstructGui reads back.
	 */
	protected void processWindowEvent(WindowEvent e) {
			super.processWindowEvent(e);

			// Save the window layout on close so it can be restored on next start
			if (e.getID() == WindowEvent.WINDOW_CLOSING) {
				try {
					ArrayList list = (ArrayList) plugins;

					// FileWriter throws if the cache directory is missing; that IOException is
					// swallowed, and the window is still disposed.
					PrintWriter outs = new PrintWriter(new BufferedWriter(new FileWriter(("cache" + File.separator + "pb_windows.dat"))));
					
					outs.println("!!gc109");
					
					outs.println(getX());
					outs.println(getY());
					outs.println(getWidth());
					outs.println(getHeight());
					
					JInternalFrame[] frames = desktop.getAllFrames();
					
					for (int i = 0; i < frames.length; i ++) {
						// The cast relies on every internal frame on the desktop being a
						// PluginFrame, which holds for every frame this class adds.
						PluginFrame item = (PluginFrame) frames[i];
						
						outs.println(item.getClassName());
						
						if (item.isMaximum()) {
							outs.println("true");
						}
						else {
							outs.println("false");
						}
						
						outs.println(item.getX());
						outs.println(item.getY());
						outs.println(item.getWidth());
						outs.println(item.getHeight());
					}
					
					outs.close();
				}
				catch (IOException e1) { }
				
				// Disposed whether or not the layout was saved.
				dispose();
			}
	}
}
