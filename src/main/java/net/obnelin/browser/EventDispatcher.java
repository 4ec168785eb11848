/*
 * Routes resource events between plugins through two listener lists, one for selection and one for
 * activation. Dispatching calls each listener's receiveEvent synchronously on the caller's thread,
 * in registration order. Listeners cannot be removed, and one registered twice is called twice.
 */
package net.obnelin.browser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import net.obnelin.browser.event.ResourceActivationEvent;
import net.obnelin.browser.event.ResourceActivationListener;
import net.obnelin.browser.event.ResourceSelectionEvent;
import net.obnelin.browser.event.ResourceSelectionListener;

public class EventDispatcher {
	private Collection resourceSelectionListeners = new ArrayList();
	private Collection resourceActivationListeners = new ArrayList();

	public EventDispatcher() {
	}
	
	public void addResourceSelectionListener(ResourceSelectionListener rsl) {
		resourceSelectionListeners.add(rsl);
	}
	
	public void addResourceActivationListener(ResourceActivationListener ral) {
		resourceActivationListeners.add(ral);
	}
	
	public void dispatchResourceSelection(ResourceSelectionEvent rse) {
		Iterator i = resourceSelectionListeners.iterator();
		
		while (i.hasNext()) {
			((ResourceSelectionListener) i.next()).receiveEvent(rse);
		}
	}
	
	public void dispatchResourceActivation(ResourceActivationEvent rae) {
		Iterator i = resourceActivationListeners.iterator();
		
		while (i.hasNext()) {
			((ResourceActivationListener) i.next()).receiveEvent(rae);
		}
	}
}
