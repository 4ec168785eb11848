/*
 * Callback through which an activation event is delivered to a receiver.
 */
package net.obnelin.browser.event;

public interface ResourceActivationListener {
	public void receiveEvent( ResourceActivationEvent rae);
}
