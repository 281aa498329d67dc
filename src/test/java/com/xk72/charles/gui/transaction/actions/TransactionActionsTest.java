package com.xk72.charles.gui.transaction.actions;

import static com.xk72.charles.gui.transaction.TransactionTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.TestContext;
import com.xk72.charles.gui.transaction.TransactionTestSupport;
import com.xk72.charles.gui.transaction.frames.EditableTransactionFrame;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A recorded request edited and sent again from the edit frame, repeated, and repeated by the
 * Advanced Repeat settings; a loopback server counts what arrives. Runs under a display (Xvfb).
 */
public class TransactionActionsTest {
  private static CharlesContext ctx;
  private static HttpServer server;
  /** The request URIs the server has received, in order. */
  private static List received = Collections.synchronizedList(new ArrayList());

  @BeforeClass
  public static void start() throws Exception {
    ctx = TransactionTestSupport.startProxy("actions");

    server = TestContext.startServer(new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        // Recorded before replying, so by the time the client has its answer the request is
        // counted.
        received.add(exchange.getRequestURI().toString());
        byte[] body = ("reply:" + exchange.getRequestURI()).getBytes("UTF-8");
        TestContext.reply(exchange, body);
      }
    });
  }

  @AfterClass
  public static void stop() {
    server.stop(0);
    ctx.getProxyManager().stop();
  }

  @Test
  public void editedRequestIsSentOnExecute() throws Exception {
    // Each record() uses a new session, so only this request is in it.
    final Transaction t = record("/edit?q=1");
    new EditAction(t).actionPerformed(null);
    EditableTransaction editable = null;
    // EditAction adds the editable copy beside the original, under the same parent.
    for (Iterator i = t.getParent().getChildren().iterator(); i.hasNext();) {
      Object child = i.next();
      if (child instanceof EditableTransaction) {
        editable = (EditableTransaction) child;
      }
    }
    assertNotNull(editable);
    final EditableTransaction toEdit = editable;
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        EditableTransactionFrame frame = new EditableTransactionFrame(new TransactionTestSupport.Selector());
        frame.view(toEdit);
        JTabbedPane tabs = (JTabbedPane) find(frame.getComponent(), JTabbedPane.class);
        // Revert throws away a raw edit that cannot be applied
        tabs.setSelectedIndex(tabs.indexOfTab("Raw"));
        JTextArea raw = (JTextArea) find(tabs.getSelectedComponent(), JTextArea.class);
        // A request with no blank line after its headers.
        raw.setText("GET /broken HTTP/1.1\nno blank line");
        button(frame.getComponent(), "Revert").doClick();
        // The raw text is back to the recorded request.
        assertTrue(raw.getText(), raw.getText().startsWith("GET /edit?q=1 HTTP/1.1\n"));
        int index = tabs.indexOfTab("Query String");
        assertTrue(index != -1);
        tabs.setSelectedIndex(index);
        JTable params = (JTable) find(tabs.getComponentAt(index), JTable.class);
        // Row 0 is the only query parameter, q.
        assertEquals("q", params.getValueAt(0, 0));
        params.setValueAt("edited", 0, 1);
        button(frame.getComponent(), "Execute").doClick();
      }
    });
    // The edited value reaches the server exactly once.
    awaitReceived("/edit?q=edited", 1);
    // the recorded original is left as it was
    assertEquals("q=1", t.getQuery());
  }

  @Test
  public void repeatSendsTheRequestAgain() throws Exception {
    Transaction t = record("/repeat");
    new RepeatAction(t).actionPerformed(null);
    // Two: the recorded request and the one repeat.
    awaitReceived("/repeat", 2);
  }

  @Test
  public void advancedRepeatSendsTheGivenIterations() throws Exception {
    Transaction t = record("/advanced");
    // Set up without a dialog; save() applies the settings and returns whether they were accepted.
    final AdvancedRepeatAction$MySettingsPanel panel = new AdvancedRepeatAction$MySettingsPanel(new AdvancedRepeatAction(t));
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        List fields = new ArrayList();
        collect(panel, JTextField.class, fields);
        ((JTextField) fields.get(0)).setText("4");
        ((JTextField) fields.get(1)).setText("2");
        ((JCheckBox) find(panel, JCheckBox.class)).setSelected(false);
        // The first text field is taken as the iteration count and the second as the concurrency,
        // per the count expected below.
        assertTrue(panel.save());
      }
    });
    // the recorded request and four repeats, two at a time
    awaitReceived("/advanced", 5);
  }

  @Test
  public void advancedRepeatRejectsZeroIterations() throws Exception {
    Transaction t = record("/rejected");
    final AdvancedRepeatAction$MySettingsPanel panel = new AdvancedRepeatAction$MySettingsPanel(new AdvancedRepeatAction(t));
    final boolean[] saved = new boolean[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        List fields = new ArrayList();
        collect(panel, JTextField.class, fields);
        ((JTextField) fields.get(0)).setText("0");
        ((JCheckBox) find(panel, JCheckBox.class)).setSelected(false);
        // Zero iterations: save() must refuse.
        saved[0] = panel.save();
      }
    });
    assertTrue(!saved[0]);
    // Gives any repeat that was wrongly started time to reach the server before counting.
    Thread.sleep(300);
    // Only the recording request itself.
    assertEquals(1, count("/rejected"));
  }

  /**
   * Sends a GET through the proxy while recording and returns the recorded transaction.
   */
  private static Transaction record(String path) throws Exception {
    Session session = new Session();
    ctx.getProxyManager().setRecordingSession(session);
    try {
      TransactionTestSupport.readOk(TestContext.openThroughProxy("http://127.0.0.1:" + server.getAddress().getPort() + path, ctx.getProxyManager().getHttpPort()));
      for (int i = 0; i < 100; i++) {
        List all = new ArrayList();
        TransactionTestSupport.collect(session, all);
        // A fresh session holds only this request, so the first transaction is the one wanted once
        // it has an end time.
        if (!all.isEmpty() && ((Transaction) all.get(0)).getEndTime() != 0) {
          return (Transaction) all.get(0);
        }
        Thread.sleep(50);
      }
      // Recording is switched off by the finally even when this throws.
      throw new AssertionError("not recorded: " + path);
    } finally {
      ctx.getProxyManager().setRecordingSession(null);
    }
  }

  private static int count(String uri) {
    int n = 0;
    // Iterating a synchronized list needs its lock held by hand.
    synchronized (received) {
      for (Iterator i = received.iterator(); i.hasNext();) {
        if (uri.equals(i.next())) {
          n++;
        }
      }
    }
    return n;
  }

  /**
   * Waits up to ten seconds for the server to have received the URI the given number of times.
   */
  private static void awaitReceived(String uri, int times) throws InterruptedException {
    // Up to 200 × 50 ms = 10 s. The assertion that follows also fails on more arrivals than
    // expected, and its message lists every URI received.
    for (int i = 0; i < 200 && count(uri) < times; i++) {
      Thread.sleep(50);
    }
    assertEquals(received.toString(), times, count(uri));
  }

  private static void collect(Component c, Class type, List found) {
    // The component itself is included, and matches are added in depth-first order.
    if (type.isInstance(c)) {
      found.add(c);
    }
    if (c instanceof Container) {
      Component[] children = ((Container) c).getComponents();
      for (int i = 0; i < children.length; i++) {
        collect(children[i], type, found);
      }
    }
  }

  private static AbstractButton button(Component c, String text) {
    List buttons = new ArrayList();
    collect(c, AbstractButton.class, buttons);
    for (Iterator i = buttons.iterator(); i.hasNext();) {
      AbstractButton b = (AbstractButton) i.next();
      // Exact text match; the first such button found is used.
      if (text.equals(b.getText())) {
        return b;
      }
    }
    throw new AssertionError("no button " + text);
  }
}
