package net.obnelin.gc;

import java.util.ArrayList;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

/**
 * This error listener is used by the XML engine to catch various errors or
 * warnings during the transformation and react accordingly.<br>
 * <br>
 * <code><pre>
 *   
 *   try {
 *   			TransformerFactory factory = TransformerFactory.newInstance();
 *       		Transformer transformer = factory.newTransformer(new StreamSource(new StringReader("bad syntax")));
 *       		TransformErrorListener listener = new TransformErrorListener();
 *       		transformer.setErrorListener(listener);
 *          	transformer.transform();
 *       } catch (TransformerException err) { 
 *          	System.out.println(listener.getLastError());
 *       }   	
 *  
 * </pre></code>
 * 
 */
public class TransformErrorListener implements ErrorListener {
	/**
	 * Queue of messages, oldest first, holding only Strings. Every callback below adds to it
	 * before throwing.
	 */
	ArrayList lastError = new ArrayList();

	/**
	 * @return Returns the last error thrown by the transform process
	 */
	public String getLastError() {
		// Takes and removes the oldest queued message, not the newest. Returns null once the queue
		// is empty.
		String err = null;

		if (this.lastError.size() > 0) {
			err = (String) this.lastError.get(0);
			this.lastError.remove(0);
			return err;
		} else {
			return err;
		}
	}

	/**
	 * @see javax.xml.transform.ErrorListener#error(javax.xml.transform.TransformerException)
	 */
	public void error(javax.xml.transform.TransformerException exception)
			throws javax.xml.transform.TransformerException {
		this.lastError.add("Error : " + exception.getMessage());
		// Rethrowing stops the transformation at the first error instead of letting it continue.
		throw new javax.xml.transform.TransformerException("Error : " + exception.getMessage());
	}

	/**
	 * @see javax.xml.transform.ErrorListener#fatalError(javax.xml.transform.TransformerException)
	 */
	public void fatalError(javax.xml.transform.TransformerException exception)
			throws javax.xml.transform.TransformerException {
		this.lastError.add("Fatal error : " + exception.getMessage());
		throw new javax.xml.transform.TransformerException("Fatal error : " + exception.getMessage());
	}

	/**
	 * @see javax.xml.transform.ErrorListener#warning(javax.xml.transform.TransformerException)
	 */
	public void warning(javax.xml.transform.TransformerException exception)
			throws javax.xml.transform.TransformerException {
		this.lastError.add("Warning : " + exception.getMessage());
		// Warnings also throw, so even a warning ends the transformation. The queued text starts
		// "Warning : ", but the thrown one starts "Warning error : ".
		throw new javax.xml.transform.TransformerException("Warning error : " + exception.getMessage());
	}

}
