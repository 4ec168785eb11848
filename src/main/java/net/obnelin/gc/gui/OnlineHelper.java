package net.obnelin.gc.gui;

import net.obnelin.gc.GCPlugin;

/**
* Contains method which makes short info HTML-files, used by context sensitive help dialog.
* @hide
*
*/
public class OnlineHelper {
	
	static String last=null;
	
	static String getHelpMain() {
		String ret="<CENTER>\n";
		ret+="<H3>Gallery Constructor</H3> Online help\n";
		ret+="<H4>Topics :</H4>";
		ret+="<A HREF=\"file://topic_basic/\">Making a basic gallery</A>";
		ret+="<br>";
		ret+="<A HREF=\"file://topic_advanced/\">Spicing things up a notch</A>";
		ret+="<br>";
		ret+="<A HREF=\"file://topic_batch/\">Batch processing pictures</A>";
		ret+="<br>";
		ret+="</CENTER>";
		
		return ret;
	}
	
	/**
	 * A null plugin gives a fixed heading; otherwise the result shows the name and author, plus a
	 * description line only when the plugin returns one.
	 */
	static String pluginSelected(GCPlugin plugin) {
		if (plugin==null)
			return "<H3>No plugin selected.</H3>";
		String returnVal="<H3>You have selected plugin : </H3>\n"+plugin.getPluginName()+"<br>\n";
		returnVal+="Plugin author : <I>"+plugin.getAuthorName()+"</I><br>\n";
		if (plugin.getPluginDesc()!=null)
			returnVal+="<br>Plugin description : <I>"+plugin.getPluginDesc()+"</I><br>\n";
		return returnVal;
		}
	
	static String treeFolderSelected() {
		return "Hint : You can change the name of the selected folder by clicking it again in the tree and waiting for couple of seconds.";
		}
	
	static String treePhotoSelected() {
		return "Hint : You can change the name of the selected photo by clicking it again in the tree and waiting for couple of seconds.";
		}
	
	}
