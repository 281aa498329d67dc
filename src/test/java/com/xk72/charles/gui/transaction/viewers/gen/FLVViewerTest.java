package com.xk72.charles.gui.transaction.viewers.gen;

import static org.junit.Assert.assertTrue;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.HttpFields;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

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
    if (CharlesContext.getInstance() == null) {
      File dir = File.createTempFile("flv", "");
      dir.delete();
      dir.mkdirs();
      System.setProperty("charles.config", new File(dir, "test.config").getAbsolutePath());
      CharlesContext.testInstance();
    }
  }

  @Test
  public void partDownloadGivesEstimates() throws Exception {
    // two video tags at 0 and 1000 ms: 45 bytes of a file announced as 90
    byte[] flv = new byte[] {
        'F', 'L', 'V', 1, 1, 0, 0, 0, 9,
        0, 0, 0, 0,
        9, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0x22,
        0, 0, 0, 12,
        9, 0, 0, 1, 0, 0x03, (byte) 0xe8, 0, 0, 0, 0, 0x22,
        0, 0, 0, 12};
    final Transaction t = new Transaction();
    t.setResponseHeader(HttpFields.parse("HTTP/1.1 200 OK\nContent-Type: video/x-flv\nContent-Length: 90"));
    t.setResponseBody(flv);
    final FLVViewer viewer = new FLVViewer();
    final StringBuffer text = new StringBuffer();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        assertTrue(viewer.canView(t, 2));
        viewer.display(t, 2);
        JTable table = (JTable) find(viewer.getComponent());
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

  private static Component find(Component c) {
    if (c instanceof JTable) {
      return c;
    }
    if (c instanceof Container) {
      Component[] children = ((Container) c).getComponents();
      for (int i = 0; i < children.length; i++) {
        Component found = find(children[i]);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
