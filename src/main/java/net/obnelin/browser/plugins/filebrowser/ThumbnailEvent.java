/*
 * Callback ThumbnailManager calls once a queued URI's thumbnail is indexed.
 */
package net.obnelin.browser.plugins.filebrowser;

public interface ThumbnailEvent {
  void setLoaded();
}
