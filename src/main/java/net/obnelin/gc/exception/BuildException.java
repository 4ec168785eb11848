/*
 * Build failure carrying a reason string and a flag advising whether the build should stop.
 */
package net.obnelin.gc.exception;

public class BuildException extends GCException {
	
	private boolean recommendBuildStop;
	private String reason;
	
	public BuildException(String reason, boolean recommendBuildStop) {
		this.reason=reason;
		this.recommendBuildStop=recommendBuildStop;
	}
	
	/**
	 * Overridden because the constructor never passes the reason to the superclass.
	 */
	public String getMessage() {
		return reason; 
	}
	
	/**
	 * @return Returns the recommendBuildStop.
	 */
	public boolean isRecommendBuildStop() {
		return recommendBuildStop;
	}
}
