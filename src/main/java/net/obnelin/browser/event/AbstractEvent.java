/*
 * Stores an event's source, the URI it concerns and a composite flag, set once in the constructor
 * and read back through the Event getters.
 */
package net.obnelin.browser.event;

import java.net.URI;

public abstract class AbstractEvent implements Event {
	private Object source;
	private URI eventObject;
	private boolean isComposite = false;
	
	public AbstractEvent(Object source, URI eventObject, boolean isComposite) {
		this.source = source;
		this.eventObject = eventObject;
		this.isComposite = isComposite;
	}
	
	public Object getSource() {
		return source;
	}

	public URI getObject() {
		return eventObject;
	}

	public boolean isComposite() {
		return isComposite;
	}
}
