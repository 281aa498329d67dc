/*
 * Edits only the header block of a transaction's request or response as plain text.
 * showTransaction() records the transaction and flags and fills the text area. applyChanges()
 * later parses that text with HttpFields.parse and replaces the matching header on the same
 * transaction. When the lowest bit of flags is set the request header is used, otherwise the
 * response header.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.ComponentStyler;
import com.xk72.charles.gui.lib.ScrollControlledTextArea;
import com.xk72.charles.gui.transaction.viewers.base.BodyViewerBase;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.HttpMessage;
import com.xk72.proxy.http.HttpFields;
import com.xk72.util.TextUtil;

import javax.swing.JTextArea;

public final class HeadersEditor extends BodyViewerBase {
	private JTextArea textArea;

	/**
	 * Kept from showTransaction() for applyChanges(). After clear() sets it to null,
	 * applyChanges() changes nothing and returns true.
	 */
	private Transaction transaction;
	private int flags;

	public HeadersEditor() {
		textArea = new ScrollControlledTextArea();
		textArea.setEditable(true);
		ComponentStyler.style(textArea);
	}

	public final String getTitle() {
		return "Headers";
	}

	public final int getKind() {
		return 4;
	}

	public final void showTransaction(Transaction transaction, int flags) {
		this.transaction = transaction;
		this.flags = flags;

		HttpMessage message;
		if ((message = getHeaders(transaction, flags)) != null) {
			String header = TextUtil.normalizeLineEndings(message.toString());
			int firstLineFeedAt;
			// The request line is not editable here, so it is left out of the text
			if ((flags & 1) != 0 &&
				(firstLineFeedAt = header.indexOf('\n')) != -1) {
				header = header.substring(firstLineFeedAt + 1);
			}
			textArea.setText(header);
			setContent(textArea);
		} else {
			textArea.setText("");
			setContent(textArea);
		}
	}

	public final void clear() {
		super.clear();
		transaction = null;
	}

	public final boolean canView(Transaction transaction, int flags) {
		return true;
	}

	public final int getPreferredHeight() {
		return 200;
	}

	public final boolean applyChanges() {
		if (!super.applyChanges())
			return false;

		HttpMessage message;
		if (transaction != null) {
			if ((message = getHeaders(transaction, flags)) != null) {
				if (!(message instanceof HttpFields)) {
					throw new IllegalStateException("HeadersEditor only supports HttpFields");
				}

				try {
					if ((flags & 1) != 0) {
						// The hidden request line is taken back from the current header and put in
						// front of the edited text. For example, "Host: a\n" with first line "GET
						// /x HTTP/1.1" is parsed as "GET /x HTTP/1.1\nHost: a\n".
						String requestHeaderText = ((HttpFields) message).getFirstLine() + "\n" + textArea.getText();
						HttpFields requestHeader = HttpFields.parse(requestHeaderText);
						transaction.setRequestHeader(requestHeader);
					} else {
						// For a response the whole text, status line included, is parsed as typed.
						String responseHeaderText = textArea.getText();
						HttpFields responseHeader = HttpFields.parse(responseHeaderText);
						transaction.setResponseHeader(responseHeader);
					}
				} catch (Fields.ParseException pe) {
					CharlesContext.getInstance().error("Failed to parser headers: " + pe.getMessage());
					return false;
				}
			}
		}

		return true;
	}
}
