/*
 * An image plugin that dispatches to the loaders held in the PluginContainer list it is given. It
 * reports the joined extensions of all loaders. readImage, getMetadata and readThumbnail each take
 * the file's extension and forward the call to the loader whose extension list contains it. The
 * combo box in the info panel is filled once, in the constructor, so it shows only the loaders
 * present at that moment. Dispatch reads the list held by reference on every call. Writing is not
 * supported.
 */
package net.obnelin.gc;

import java.awt.BorderLayout;
import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.obnelin.gc.exception.BuildException;
import net.obnelin.gc.exception.BuildWarning;
import net.obnelin.gc.gui.PluginContainer;

public class ImageIO_GenericLoader implements ImageFormat {

	private ArrayList loaders;
	
	private JPanel infoPanel;
	private JLabel infoText;
	private JComboBox infoLoaders; 
	
	public ImageIO_GenericLoader(ArrayList loaders) {
		this.loaders = loaders;
		
		infoPanel = new JPanel();
		infoPanel.setLayout(new BorderLayout());
		infoText = new JLabel();
		infoText.setText("Loaded plugins :");
		infoLoaders = new JComboBox();
		infoPanel.add(infoText, BorderLayout.NORTH);
		infoPanel.add(infoLoaders, BorderLayout.CENTER);
 		
		buildComboBox(infoLoaders);
	}
	
	/**
	 * Joins each loader's list with single spaces: loaders for "gif" and "jpg jpeg" give "gif jpg
	 * jpeg". It returns null when there are no loaders, so match then rejects every file.
	 */
	public String getFileExtension() {
		String result = "";
		if (loaders.size() == 0)
            return null;
        for(int count=0;count<loaders.size();count++) {
            PluginContainer container = (PluginContainer)loaders.get(count);
            ImageFormat loader = (ImageFormat)container.getContent();
            result = result + loader.getFileExtension();
            if (count != loaders.size() - 1) {
                result = result + " ";
            }
        }
        
		return result;
	}
	
	/**
	 * Adds one combo item per loader, each holding that loader's full extension string.
	 */
	private void buildComboBox(JComboBox combo) {
		if (loaders.size() == 0)
            return;
		for(int count=0;count<loaders.size();count++) {
			PluginContainer container = (PluginContainer)loaders.get(count);
            ImageFormat loader = (ImageFormat)container.getContent();
            combo.addItem(loader.getFileExtension());
		}
	}
	
	public boolean writes() {
		return false;
	}
	
	public boolean reads() {
		return true;
	}
	
	public TransformImage readImage(File toRead) throws BuildException, BuildWarning {
		String filename = toRead.getAbsolutePath();
        // The extension is the lowercased text after the last dot; when there is no dot, the whole
        // lowercased path is used.
        String extension = filename.substring(filename.lastIndexOf(".")+1).toLowerCase();
        ImageFormat reader = null;
        if (loaders.size() != 0) {
            for(int count=0;count<loaders.size();count++) {
                PluginContainer container = (PluginContainer)loaders.get(count);
                ImageFormat loader = (ImageFormat)container.getContent();
                // indexOf tests for a substring of the loader's list. Later matches replace
                // earlier ones, so the last matching loader in the list wins.
                if(loader.getFileExtension().indexOf(extension) != -1) {
                    reader = loader;
                }
            }
        }
        if(reader != null) {
        	return reader.readImage(toRead);
        } else {
            // Callers must handle null, which is returned when no loader claims the extension.
            return null;
        }
	}
	
	public boolean writeImage(TransformImage data, File toWrite) {
		return false;
	}
	
	/**
	 * Uses the same extension lookup as readImage, with the last matching loader winning. Returns
	 * null when there are no loaders or none matches.
	 */
	public HashMap getMetadata(File toRead) throws IllegalStateException {
		String filename = toRead.getAbsolutePath();
        String extension = filename.substring(filename.lastIndexOf(".")+1).toLowerCase();
        ImageFormat reader = null;
        if (loaders.size() == 0)
            return null;
        for(int count=0;count<loaders.size();count++) {
            PluginContainer container = (PluginContainer)loaders.get(count);
            ImageFormat loader = (ImageFormat)container.getContent();
            if(loader.getFileExtension().indexOf(extension) != -1) {
                reader = loader;
            }
        }
        if(reader != null)
            return reader.getMetadata(toRead);
        else
            return null;
	}
	
	public String getPluginName() {
		return "Image I/O : Generic Image Loader";
	}
	
	public String getAuthorName() {
	    return "Sam Placeholder";
	}
	
	public String getVersion() {
	    return "alpha";
	}
	
	public JPanel getGUIPanel() {
	    return infoPanel;
	}
	
	public int getGUIHeight() {
	    // Fixed height for the label and combo box in the info panel.
	    return 40;
	}
	
	public HashMap getParameters() {
	    return null;
	}
	
	public boolean setParameter(String name, String value) {
	    return false;
	}
	public String getPluginDesc() {
		return null;
	}
	public String getWriteExtension() {
		return null;
	}
	public boolean readsThumbnails() {
		// Claims thumbnail support in general; readThumbnail decides per file.
		return true;
	}
	/**
	 * Uses the same lookup as readImage. Returns null when no loader matches or when the chosen
	 * loader does not read thumbnails.
	 */
	public Image readThumbnail(File toRead) {
		String filename = toRead.getAbsolutePath();
        String extension = filename.substring(filename.lastIndexOf(".")+1).toLowerCase();
        ImageFormat reader = null;
        if (loaders.size() != 0) {
            for(int count=0;count<loaders.size();count++) {
                PluginContainer container = (PluginContainer)loaders.get(count);
                ImageFormat loader = (ImageFormat)container.getContent();
                if(loader.getFileExtension().indexOf(extension) != -1) {
                    reader = loader;
                }
            }
        }
		if(reader != null) {
			if(reader.readsThumbnails() == true) {
					return reader.readThumbnail(toRead);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
}
