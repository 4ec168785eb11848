/*
 * Callback through which a selection event is delivered; DynamicExtender implements it.
 */
package net.obnelin.browser.event;

public interface ResourceSelectionListener {
	public void receiveEvent( ResourceSelectionEvent rse);
}
