/*
 * Callback that a photo tile implements to refresh itself when its photo's image changes.
 */
package net.obnelin.gc.gui;

/**
* @hide
*/
public interface PhotoIconChanged {
	public void changed();
}
