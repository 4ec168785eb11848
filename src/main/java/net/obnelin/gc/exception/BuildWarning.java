/*
 * Checked warning carrying a reason; extends Exception directly, not GCException.
 */
package net.obnelin.gc.exception;

public class BuildWarning extends Exception {
	public BuildWarning(String reason) {
		super(reason);
	}

}
