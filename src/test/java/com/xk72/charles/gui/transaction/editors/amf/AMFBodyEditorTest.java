package com.xk72.charles.gui.transaction.editors.amf;

import static com.xk72.charles.gui.transaction.TransactionTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xk72.amf.AMFArray;
import com.xk72.amf.AmfBody;
import com.xk72.amf.AmfDeserializer;
import com.xk72.amf.AmfMessage;
import com.xk72.amf.AmfSerializer;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.TransactionTestSupport;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.HttpFields;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A value edited in the AMF tree is written into the message, keeping its type, and the message is
 * serialised back as the body; text that is not a number leaves a number as it was.
 */
public class AMFBodyEditorTest {

  @BeforeClass
  public static void context() throws Exception {
    TransactionTestSupport.context("amf");
  }

  @Test
  public void editedValuesAreSerialisedIntoTheBody() throws Exception {
    AmfMessage message = new AmfMessage(0);
    AMFArray data = new AMFArray();
    data.add("old text");
    data.add(new Double(2.5));
    message.addBody(new AmfBody("service.call", "/1", data));
    final Transaction t = new Transaction();
    t.setMethod("POST");
    t.setFile("/gateway");
    t.setRequestHeader(HttpFields.parse("POST /gateway HTTP/1.1\nHost: example\nContent-Type: application/x-amf"));
    t.setRequestBody(new AmfSerializer().serialize(message));

    final AMFBodyEditor editor = new AMFBodyEditor();
    final boolean[] applied = new boolean[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        assertTrue(editor.canView(t, 1));
        editor.display(t, 1);
        JTreeTable table = (JTreeTable) find(editor.getComponent(), JTreeTable.class);
        AmfTreeModel model = (AmfTreeModel) table.getTree().getModel();
        // message -> body -> [0] and [1]
        Object body = model.getChild(model.getRoot(), 0);
        Object text = model.getChild(body, 0);
        Object number = model.getChild(body, 1);
        assertTrue(model.isCellEditable(text, 2));
        assertFalse(model.isCellEditable(body, 2));
        model.setValueAt("new text", text, 2);
        model.setValueAt("not a number", number, 2);
        applied[0] = editor.applyChanges();
      }
    });
    assertTrue(applied[0]);
    AMFArray written = (AMFArray) ((AmfBody) new AmfDeserializer().deserialize(t.getRequestBody()).getBodies().get(0)).getData();
    assertEquals("new text", written.get(0));
    assertEquals(new Double(2.5), written.get(1));
  }
}
