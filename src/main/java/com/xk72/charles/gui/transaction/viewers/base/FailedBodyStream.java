package com.xk72.charles.gui.transaction.viewers.base;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stands in for a body that could not be decoded: every read fails with an IOException naming the
 * viewer, so a viewer that reads it shows the failure rather than an empty body.
 */
final class FailedBodyStream extends InputStream
{
  private AbstractBodyViewer viewer;

  FailedBodyStream(AbstractBodyViewer viewer)
  {
    this.viewer = viewer;
  }

  /**
   * InputStream's bulk reads call this method, so they fail the same way.
   */
  public int read() throws IOException
  {
    throw new IOException("The body could not be decoded for " + viewer.getTitle());
  }
}
