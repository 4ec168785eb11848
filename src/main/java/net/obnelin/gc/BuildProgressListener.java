package net.obnelin.gc;

/**
 * An interface for classes receiving BuildProgressEvents.
 * @see BuildProgressEvent
 */
public interface BuildProgressListener
{
  /**
   * The notifyProgress is called by <code>BuildProgressEvent</code> that
   * are fired with the <code>GC</code> class.
   * @see GC#fireBuildProgressEvent
   * @param event the firing event
   */
  void notifyProgress(BuildProgressEvent event);
}
