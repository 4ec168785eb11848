/*
 * Sets up the gallery as an applet. init stores the singleton, reads colour parameters, installs
 * the animation panel and starts its thread, then reads list.dat from the code base, loads the
 * button image and starts the loader. list.dat is read as line pairs: thumbnail path, then
 * large-image path, with a leading XML declaration line skipped. Other classes read the colours
 * and size through getInstance.
 */
import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JPanel;

public class applet extends JApplet implements ActionListener {
	AnimationThread animator = null;
	JPanel contentPane = null;
	Thread painter = null;
	String bigPicture = null;
	Image bigPictureImage = null;
	int width = 800, height = 620;
	public Color backColor = Color.WHITE,textColor = Color.BLACK,selectColor = Color.LIGHT_GRAY;
	static applet instance = null;
	boolean isApplet = true;
	
	public applet() {
		this(true);
	}
	
	/**
	 * Returns the fixed size field, not the component's actual size; AnimationThread reads this
	 * once as its drawing area.
	 */
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public static applet getInstance() {
		return instance;
	}
	
	public URL getUrl(String file) {
		try {
			// Spaces become %20 before the name is resolved against the code base; any exception
			// yields null.
			file = file.replaceAll(" ","%20");
			return new URL(getCodeBase(), file);
		} catch(Exception e) {
			return null;
		}
	}
	
	public applet(boolean isApplet) {
		this.isApplet = isApplet;
		if(this.isApplet) {
			getRootPane().putClientProperty("defeatSystemEventQueueCheck", Boolean.TRUE);
		}
	}	
		
	public Image getImage(String file) {
		return new ImageIcon(getUrl(file)).getImage();
	}
	
	public void bumpParameters() {
		Color bC = getHTMLColor(getParameter("backcolor"));
		if(bC!=null) {
			backColor = bC;
		}

		Color tC = getHTMLColor(getParameter("textcolor"));
		if(tC!=null) {
			textColor = tC;
		}
		
		Color sC = getHTMLColor(getParameter("selectcolor"));
		if(sC!=null) {
			selectColor = sC;
		}
	}
	
	public Color getHTMLColor(String hex) {
		Color color = null;
		// Accepts only #RRGGBB and returns null otherwise, so the default colour stays; e.g.
		// #FF8000 gives 255, 128, 0.
		if(hex!=null&&hex.length()==7&&hex.charAt(0)=='#') {
			int r,g,b;
			r = Integer.parseInt(hex.substring(1,3),16);
			g = Integer.parseInt(hex.substring(3,5),16);
			b = Integer.parseInt(hex.substring(5,7),16);	
			color = new Color(r,g,b);
		}
		return color;
	}
	
	public void init() {
		instance = this;
		bumpParameters();
		animator = new AnimationThread();
		contentPane = animator;
		setContentPane(contentPane);
		// The animation thread starts before list.dat is read, so it may paint while items are
		// still being added.
		new Thread(animator).start();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(getUrl("list.dat").openStream()));
			String line  = "";
			while((line=in.readLine())!=null) {
				if(line.startsWith("<?xml")) {
					line = in.readLine();
				}
				animator.addPhoto(new Item(getUrl(line),getUrl(in.readLine())));
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch(Exception e) {}
		}
		animator.buttons = getImage(getUrl("buttons.gif"));
		
		// The loader gets the same list object, so it loads the items added above.
		Thread loader = new Thread(new LoaderThread(animator.getList()));
		loader.start();
		animator.addMouseMotionListener(animator);
		animator.addMouseListener(animator);
	}
	
	public void actionPerformed(ActionEvent ae) {}
	
	public String getAppletInfo() {
		return "Gallery Constructor2 - Template applet beta. http://www.photo-site.example/";		
	}
}
