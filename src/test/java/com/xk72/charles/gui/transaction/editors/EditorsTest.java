package com.xk72.charles.gui.transaction.editors;

import static com.xk72.charles.gui.transaction.TransactionTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.gui.transaction.RequestTabs;
import com.xk72.charles.gui.transaction.TransactionTestSupport;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.HttpFields;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Edits are written back to the transaction when the editor is left: a body edit also sets the
 * request's Content-Length, and raw text without the blank line after the headers is refused, so
 * the editor stays and the transaction keeps what it had.
 */
public class EditorsTest {

  @BeforeClass
  public static void context() throws Exception {
    TransactionTestSupport.context("editors");
  }

  @Test
  public void textEditSetsTheBodyAndContentLength() throws Exception {
    final Transaction t = post("abc");
    final TextBodyEditor editor = new TextBodyEditor();
    final boolean[] applied = new boolean[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        editor.display(t, 1);
        ((JTextArea) find(editor.getComponent(), JTextArea.class)).setText("edited body");
        applied[0] = editor.isSearchable();
      }
    });
    assertTrue(applied[0]);
    assertEquals("edited body", new String(t.getRequestBody(), "UTF-8"));
    assertEquals("11", t.getRequestHeader().getField("Content-Length"));
  }

  @Test
  public void rawTextWithoutBlankLineIsRefused() throws Exception {
    final Transaction t = post("abc");
    final boolean[] hasContent = new boolean[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        RawEditor editor = new RawEditor();
        List editors = new ArrayList();
        editors.add(editor);
        RequestTabs tabs = new RequestTabs(editors, new ArrayList());
        tabs.setActive(true);
        tabs.setTransaction(t, 1);
        ((JTextArea) find(editor.getComponent(), JTextArea.class)).setText("POST /other HTTP/1.1\nHost: example\nno blank line");
        hasContent[0] = tabs.hasContent();
      }
    });
    assertFalse(hasContent[0]);
    assertEquals("/x", t.getFile());
    assertEquals("abc", new String(t.getRequestBody(), "UTF-8"));
  }

  private static Transaction post(String body) throws Exception {
    Transaction t = new Transaction();
    t.setMethod("POST");
    t.setFile("/x");
    t.setRequestHeader(HttpFields.parse("POST /x HTTP/1.1\nHost: example\nContent-Type: text/plain\nContent-Length: " + body.length()));
    t.setRequestBody(body.getBytes("UTF-8"));
    return t;
  }
}
