/*
 * Marks an activation; it carries the same three values as AbstractEvent.
 */
package net.obnelin.browser.event;

import java.net.URI;

public class ResourceActivationEvent extends AbstractEvent {
	public ResourceActivationEvent(Object source, URI eventObject, boolean isComposite) {
		super(source, eventObject, isComposite);
	}
}
