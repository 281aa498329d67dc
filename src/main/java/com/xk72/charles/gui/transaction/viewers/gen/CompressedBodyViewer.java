/*
 * Shows a message body as hex and ASCII only while it is still content-encoded. Bit 1 of type
 * selects the request side, otherwise the response side. canView requires a body, a content
 * encoding on that side and no decoded body yet. One read-only pane is built once and refilled on
 * each showTransaction. A null body falls back to the empty view.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.ComponentStyler;
import com.xk72.charles.gui.transaction.lib.HexAsciiTextPane;
import com.xk72.charles.gui.transaction.viewers.base.BodyViewerBase;
import com.xk72.charles.model.Transaction;

import java.awt.event.MouseListener;

public final class CompressedBodyViewer extends BodyViewerBase {
  /**
   * Reused for every transaction; setBytes replaces its contents on each show.
   */
  private HexAsciiTextPane pane = new HexAsciiTextPane();

  public CompressedBodyViewer() {
    pane.setEditable(false);
    pane.setLineWrap(false);
    ComponentStyler.style(pane);
  }

  public final String getTitle() {
    return "Compressed";
  }

  public final boolean canView(Transaction txn, int type) {
    if (!hasBody(txn, type)) {
      return false;
    }

    if ((type & 1) != 0) {
      if ((txn.getRequestContentEncoding() != null) && !txn.isRequestBodyDecoded()) {
        return true;
      } else {
        return false;
      }
    } else {
      if ((txn.getResponseContentEncoding() != null) && !txn.isResponseBodyDecoded()) {
        return true;
      } else {
        return false;
      }
    }
  }

  public final void showTransaction(Transaction txn, int type) {
    byte[] bb;

    // Reads the body straight from the transaction with the same request/response bit, rather than
    // through getDecodedBody.
    if ((type & 1) != 0) {
      bb = txn.getRequestBody();
    } else {
      bb = txn.getResponseBody();
    }

    if (bb != null) {
      pane.setBytes(bb);
      setContent(pane);
    } else {
      showEmpty();
    }
  }

  /**
   * Listeners are attached to the pane, so they receive clicks on the displayed content.
   */
  public final void addMouseListener(MouseListener ml) {
    pane.addMouseListener(ml);
  }

  public final int getPriority() {
    return 0;
  }
}
