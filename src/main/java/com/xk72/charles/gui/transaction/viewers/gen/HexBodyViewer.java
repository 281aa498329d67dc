/*
 * Shows a message body as hex and ASCII after content decoding, so any transaction with a body
 * qualifies. One read-only pane is built once and refilled on each show. A null decoded body shows
 * the empty view.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.ComponentStyler;
import com.xk72.charles.gui.transaction.lib.HexAsciiTextPane;
import com.xk72.charles.gui.transaction.viewers.base.BodyViewerBase;
import com.xk72.charles.model.Transaction;

import java.awt.event.MouseListener;

public final class HexBodyViewer extends BodyViewerBase {
  private HexAsciiTextPane pane = new HexAsciiTextPane();

  public HexBodyViewer() {
    pane.setEditable(false);
    pane.setLineWrap(false);
    ComponentStyler.style(pane);
  }

  public final String getTitle() {
    return "Hex";
  }

  public final boolean canView(Transaction txn, int type) {
    return hasBody(txn, type);
  }

  public final void showTransaction(Transaction txn, int type) {
    byte[] bb = getDecodedBody(txn, type);

    if (bb != null) {
      pane.setBytes(bb);
      setContent(pane);
    } else {
      showEmpty();
    }
  }

  /**
   * Listeners go on the pane, so they receive clicks on the hex content.
   */
  public final void addMouseListener(MouseListener ml) {
    pane.addMouseListener(ml);
  }

  public final int getPriority() {
    return 0;
  }
}
