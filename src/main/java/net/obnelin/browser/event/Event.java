/*
 * Read-only view of an event: its source, target URI and composite flag.
 */
package net.obnelin.browser.event;

import java.net.URI;

public interface Event {
	public Object getSource();
	
	public URI getObject();
	
	public boolean isComposite();
}
