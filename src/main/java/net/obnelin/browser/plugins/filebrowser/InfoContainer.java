/*
 * Wraps a FileNode so ThumbnailLoader can queue it for thumbnail loading.
 */
package net.obnelin.browser.plugins.filebrowser;

class InfoContainer {
  public FileNode node = null;
}
