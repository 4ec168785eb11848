/*
 * Pairs an image URI with the listener told once its thumbnail loads.
 */
package net.obnelin.browser.plugins.filebrowser;

import java.net.URI;

public class Queue {
  public URI uri = null;
  public ThumbnailEvent event = null;

  public Queue(URI uri, ThumbnailEvent event) {
    this.uri   = uri;
    this.event = event;
  }
}
