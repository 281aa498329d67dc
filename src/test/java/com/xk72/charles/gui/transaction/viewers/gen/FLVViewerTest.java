package com.xk72.charles.gui.transaction.viewers.gen;

import static com.xk72.charles.gui.transaction.TransactionTestSupport.find;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.gui.transaction.TransactionTestSupport;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.HttpFields;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An FLV body recorded only in part: the viewer scales the tags and duration it read by the
 * share of the Content-Length it has.
 */
public class FLVViewerTest {

  @BeforeClass
  public static void context() throws Exception {
    TransactionTestSupport.context("flv");
  }

  @Test
  public void partDownloadGivesEstimates() throws Exception {
    // two video tags at 0 and 1000 ms, with the video flag: 45 bytes of a file announced as 90
    byte[] flv = TransactionTestSupport.flv(1);
    final Transaction t = new Transaction();
    t.setResponseHeader(HttpFields.parse("HTTP/1.1 200 OK\nContent-Type: video/x-flv\nContent-Length: 90"));
    t.setResponseBody(flv);
    final FLVViewer viewer = new FLVViewer();
    final StringBuffer text = new StringBuffer();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        assertTrue(viewer.canView(t, 2));
        viewer.display(t, 2);
        JTable table = (JTable) find(viewer.getComponent(), JTable.class);
        for (int row = 0; row < table.getRowCount(); row++) {
          text.append(table.getValueAt(row, 0)).append(' ').append(table.getValueAt(row, 1)).append('\n');
        }
      }
    });
    String shown = text.toString();
    assertTrue(shown, shown.indexOf("Estimates Warning: Estimates below are based on") != -1);
    assertTrue(shown, shown.indexOf("Recorded Tags: 2") != -1);
    assertTrue(shown, shown.indexOf("Estimated Tags: 4") != -1);
    assertTrue(shown, shown.indexOf("Estimated Duration: 2000 ms") != -1);
  }
}
