/*
 * XML session exporter variant that keeps the inherited output but writes no HTTP message headers,
 * and has its own description.
 */
package com.xk72.charles.export;

import com.xk72.proxy.HttpMessage;

public final class SummaryFileExporter extends XmlSessionExporter {
  private static String DESCRIPTION2 = "XML Summary File";

  private static void writeHeader() {
  }

  @Override
  protected final void writeHeaders(HttpMessage httpMessage) {
    // Summary files leave out the message headers
  }

  @Override
  public final String getDescription() {
    return DESCRIPTION2;
  }
}
