/*
 * Checked exception that BuildException and FTPException extend; the reason is optional.
 */
package net.obnelin.gc.exception;

public class GCException extends Exception {
	public GCException() {
		super();
	}
	
	public GCException(String reason) {
		super(reason);
	}
}
