/*
 * Edits the body of a form-urlencoded POST as a table of rows, with add/remove controls beneath
 * the base viewer's area. showTransaction stores the transaction and flags, then parses the
 * decoded body with the header charset into a parser that backs the table model. applyChanges
 * serializes that same parser back into the body and resets Content-Type, so it writes nothing
 * until showTransaction has run. After clear it also writes nothing.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.AddRemoveUpDownTableHelper;
import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.transaction.viewers.base.BodyViewerBase;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.lib.UrlEncodedParser;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.HttpMessage;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTable;

public final class FormBodyEditor extends BodyViewerBase {

  private JPanel editorPanel = new JPanel();
  private JTable table;

  private Transaction transaction;
  private int flags;
  /**
   * The table model is built over this parser, and applyChanges writes its toString as the new
   * body.
   */
  private UrlEncodedParser formParser;

  public FormBodyEditor() {

    editorPanel.setLayout(new BorderLayout());
    // The base viewer's component fills the centre, and getComponent returns this wrapping panel
    // so the add/remove controls sit below it.
    editorPanel.add(super.getComponent(), BorderLayout.CENTER);

    table = new FormBodyEditorTable(this, "URLEncodedBodyEditor.TABLE_COLUMN_STATES");
    ColumnWidths.styleTable(table);
    ColumnWidths.setTerminateEditOnFocusLost(table);

    final JPanel addRemovePanel = AddRemoveUpDownTableHelper.createPanel(table, 0);
    editorPanel.add(addRemovePanel, BorderLayout.SOUTH);
  }

  public Component getComponent() {
    return editorPanel;
  }

  public String getTitle() {
    return "Form";
  }

  /**
   * Accepts only POST, in any letter case. A message with no headers or no media type is still
   * accepted, and any media type other than the two urlencoded spellings is rejected: "post" with
   * no Content-Type gives true, and POST with text/plain gives false.
   */
  public boolean canView(Transaction transaction, int flags) {
    if (transaction.getMethod() != null && transaction.getMethod().equalsIgnoreCase("POST")) {
      HttpMessage message = getHeaders(transaction, flags);
      if (message != null) {
        String mimeType = ContentTypes.getMediaType(message);
        if (mimeType != null && !mimeType.equals("application/x-www-form-urlencoded") && !mimeType.equals("application/x-www-urlencoded")) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  public void showTransaction(Transaction transaction, int flags) {
    this.transaction = transaction;
    this.flags = flags;

    HttpMessage message = getHeaders(transaction, flags);
    byte[] body = getDecodedBody(transaction, flags);
    // A null body becomes an empty string, so the parser starts with no fields.
    String raw = body != null ? new String(body) : "";

    formParser = new UrlEncodedParser(raw, ContentTypes.getCharset(message));
    table.setModel(new EditableURLEncodedParserTableModel(formParser));

    setContent(table);
  }

  public void clear() {
    super.clear();
    transaction = null;
  }

  public boolean applyChanges() {
    if (!super.applyChanges()) {
      return false;
    }
    // Commits a cell edit still in progress so the typed value is in the model before serializing.
    ColumnWidths.stopCellEditing2(table);

    if (transaction != null) {
      String content = formParser.toString();
      // An empty serialized form stores a null body rather than zero bytes.
      byte[] entityBody = content.length() > 0 ? content.getBytes() : null;
      setBody(transaction, flags, entityBody);

      HttpMessage message = getHeaders(transaction, flags);
      if (message != null) {
        // Removed before adding so the new value does not sit next to the old one.
        message.removeField("Content-Type");
        // Replace the content type, choosing it by the message direction flag
        if ((flags & 1) != 0) {
          message.addField("Content-Type", "application/x-www-form-urlencoded");
        } else {
          message.addField("Content-Type", "application/x-www-urlencoded");
        }
      }
    }

    return true;
  }

}
