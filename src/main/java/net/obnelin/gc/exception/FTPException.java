/*
 * GCException subtype whose message is the given FTP failure reason.
 */
package net.obnelin.gc.exception;

public class FTPException extends GCException {
	public FTPException(String reason) {
		super(reason);
	}
}
