/*
 * Pairs a thumbnail URL and a large-image URL with the images LoaderThread fills in; getBig marks
 * the item as cached and queues loading.
 */
import java.awt.Image;
import java.net.URL;

public class Item {
	public Image img = null;
	public Image imgBig = null;
	public URL image = null;
	public URL thumb = null;
	
	public Item(URL thumb, URL image) {
		this.thumb = thumb;
		this.image = image;
	}
	
	public Image getBig() {
		LoaderThread.getInstance().cache(this);
		if(imgBig==null) {
			LoaderThread.getInstance().getBig(this);
			return null;
		}
		return imgBig;
	}
}
