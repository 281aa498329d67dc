/*
 * Shows any transaction body as editable text and writes the edited text back. showTransaction
 * decodes the body through the message headers, applies the line-wrap and line-number settings
 * from the user interface configuration, and keeps the transaction and flags. applyChanges later
 * uses them to re-encode the text in a charset detected from the body that is stored at that
 * moment.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.ComponentStyler;
import com.xk72.charles.gui.lib.LineNumbers;
import com.xk72.charles.gui.lib.ScrollControlledTextArea;
import com.xk72.charles.gui.transaction.viewers.base.BodyViewerBase;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.HttpMessage;

import java.awt.Component;
import java.awt.event.MouseListener;

import javax.swing.JTextArea;

public final class TextBodyEditor extends BodyViewerBase {

  private JTextArea textArea;
  private LineNumbers lineNumbers;

  private Transaction transaction;
  private int flags;

  public TextBodyEditor() {
    textArea = new ScrollControlledTextArea();
    textArea.setEditable(true);

    ComponentStyler.style(textArea);

    lineNumbers = new LineNumbers(textArea);
  }

  public String getTitle() {
    return "Text";
  }

  /**
   * No check is made, so every transaction is accepted.
   */
  public boolean canView(Transaction transaction, int flags) {
    return true;
  }

  public void showTransaction(Transaction transaction, int flags) {
    this.transaction = transaction;
    this.flags = flags;

    HttpMessage message = getHeaders(transaction, flags);
    byte[] body = getDecodedBody(transaction, flags);
    String decoded = body != null ? ContentTypes.decodeBody(message, body) : "";

    UserInterfaceConfiguration uiConfiguration = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();

    textArea.setLineWrap(uiConfiguration.isLineWrap());
    // When line numbers are shown, wrapping is turned off whatever the wrap setting says.
    if (uiConfiguration.isShowLineNumbers()) {
      this.setRowHeader(lineNumbers);
      textArea.setLineWrap(false);
    } else {
      // Null removes a row header left over from an earlier call that showed line numbers.
      this.setRowHeader((Component) null);
    }

    textArea.setText(decoded);

    setContent(textArea);
  }

  public void addMouseListener(MouseListener mouseListener) {
    textArea.addMouseListener(mouseListener);
  }

  public int getKind() {
    return 0;
  }

  public boolean applyChanges() {
    if (!super.applyChanges()) {
      return false;
    }

    if (transaction != null) {
      String text = textArea.getText();
      byte[] entityBytes = null;

      // Empty text stores a null body instead of encoding zero bytes.
      if (text.length() > 0) {
        HttpMessage message = getHeaders(transaction, flags);
        // The old body is read here, before setBody replaces it, because charset detection needs
        // it. If there are no headers or no body, a null charset is passed to encodeString.
        byte[] originalBody = getDecodedBody(transaction, flags);
        String charset = message != null && originalBody != null ? ContentTypes.detectCharset(message, originalBody) : null;
        entityBytes = ContentTypes.encodeString(charset, text);
      }

      setBody(transaction, flags, entityBytes);
    }

    return true;
  }

}
