/*
 * Defines a class from the bytes of either a .class file or a .jar found in the plugin directory,
 * which setDirectory must set first. For a .class file the class name is the file name without its
 * extension, and for a jar it comes from the entry path. A class already loaded under that name is
 * returned instead of being defined again, and any read failure prints its trace and yields null.
 */
package net.obnelin.gc.gui;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class PluginClassLoader extends ClassLoader {
  private String GCpackage = "net" + File.separator + "obnelin" + File.separator + "gc" + File.separator;
  private String pluginDirectory;
  private String pluginExtension = ".class";


  public PluginClassLoader() {}


  /**
   * The name is appended to this string with no separator added, so it must end with one.
   */
  public void setDirectory(String dir) {
    pluginDirectory = dir;
  }


  public Class findClass(String name) {
    byte buffer[];
    String defName = null;

    try {
      DataInputStream stream = null;

      // A name ending in neither extension leaves stream null, so the read below throws and the
      // catch returns null.
      if (name.toLowerCase().endsWith(".class")) {
        stream = new DataInputStream(new FileInputStream(pluginDirectory + name));
        defName = name.substring(0, name.lastIndexOf("."));
      }

      if (name.toLowerCase().endsWith(".jar")) {
        JarFile file = new JarFile(pluginDirectory + name);
        file.entries();

        Enumeration e = file.entries();

        // Only the last class entry of the jar is kept
        while (e.hasMoreElements()) {
          ZipEntry elem = (ZipEntry) e.nextElement();

          if (elem.getName().toLowerCase().endsWith(".class")) {
            stream = new DataInputStream(file.getInputStream(elem));
            // the entry path names the package, e.g. my/pkg/ImageTransform_X.class is my.pkg.ImageTransform_X
            defName = elem.getName().substring(0, elem.getName().lastIndexOf(".")).replace('/', '.');
          }
        }
      }

      buffer = new byte[stream.available()];

      stream.readFully(buffer);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    if (findLoadedClass(defName) == null) {
      return defineClass(defName, buffer, 0, buffer.length);
    } else {
      return findLoadedClass(defName);
    }
  }
}
