import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;

/**
 * Example host for the template applet, since no browser runs applets any more. It does the
 * browser's part only: the code base is a gallery folder built with the Applet template, whose
 * index.html gives the applet's class, size and params; the class is loaded from that folder.
 * Run from the repository root: java src/test/java/AppletHost.java GALLERY_FOLDER
 */
public class AppletHost implements AppletStub, AppletContext {
	URL base;
	HashMap params = new HashMap();

	public static void main(String[] args) throws Exception {
		AppletHost host = new AppletHost();
		host.base = new File(args[0]).getAbsoluteFile().toURI().toURL();
		String page = new String(new URL(host.base, "index.html").openStream().readAllBytes(), "UTF-8");
		Matcher tag = Pattern.compile("<applet code=\"(\\w+)\\.class\" width=\"(\\d+)\" height=\"(\\d+)\"").matcher(page);
		tag.find();
		Matcher param = Pattern.compile("<param name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
		while (param.find())
			host.params.put(param.group(1), param.group(2));

		Applet applet = (Applet)new URLClassLoader(new URL[] {host.base}, null).loadClass(tag.group(1)).getDeclaredConstructor().newInstance();
		applet.setStub(host);
		JFrame frame = new JFrame(tag.group(1));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().setPreferredSize(new Dimension(Integer.parseInt(tag.group(2)), Integer.parseInt(tag.group(3))));
		frame.getContentPane().add(applet);
		applet.init();
		frame.pack();
		frame.setVisible(true);
		applet.start();
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	public String getParameter(String name) { return (String)params.get(name); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) {}

	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	public Applet getApplet(String name) { return null; }
	public Enumeration getApplets() { return new Vector().elements(); }
	public void showDocument(URL url) {}
	public void showDocument(URL url, String target) {}
	public void showStatus(String status) {}
	public void setStream(String key, InputStream stream) {}
	public InputStream getStream(String key) { return null; }
	public Iterator getStreamKeys() { return null; }
}
