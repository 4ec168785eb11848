/*
 * Marks a selection; it carries the same three values as AbstractEvent.
 */
package net.obnelin.browser.event;

import java.net.URI;

public class ResourceSelectionEvent extends AbstractEvent {
	public ResourceSelectionEvent(Object source, URI eventObject, boolean isComposite) {
		super(source, eventObject, isComposite);
	}
}
