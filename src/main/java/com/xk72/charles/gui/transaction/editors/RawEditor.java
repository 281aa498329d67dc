/*
 * Shows a request or response as one editable text, headers followed by the decoded body, and
 * writes edits back. showTransaction() records the transaction and flags. applyChanges() splits
 * the text at the first blank line and parses the header part with HttpFields.parse. For a request
 * (flags & 1 set) it also copies the method, file, protocol version, host and port into the
 * transaction's own fields. It then encodes the body part and stores it with setBody.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.ComponentStyler;
import com.xk72.charles.gui.lib.ScrollControlledTextArea;
import com.xk72.charles.gui.transaction.viewers.base.BodyViewerBase;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.HttpMessage;
import com.xk72.proxy.http.HttpFields;
import com.xk72.util.TextUtil;

import java.awt.event.MouseListener;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JTextArea;

public final class RawEditor extends BodyViewerBase {
	private JTextArea textArea;

	private Transaction transaction;
	private int flags;

	public RawEditor() {
		textArea = new ScrollControlledTextArea();
		textArea.setEditable(true);
		ComponentStyler.style(textArea);
	}

	public final String getTitle() {
		return "Raw";
	}

	public final boolean canView(Transaction transaction, int flags) {
		return true;
	}

	public final void showTransaction(Transaction transaction, int flags) {
		this.transaction = transaction;
		this.flags = flags;

		String header;
		HttpMessage message = getHeaders(transaction, flags);
		if (message != null)
			header = TextUtil.normalizeLineEndings(message.toString());
		else
			header = "";

		String body;
		byte[] bodyAsBytes = getDecodedBody(transaction, flags);
		if (bodyAsBytes != null)
			body = ContentTypes.decodeBody(message, bodyAsBytes);
		else
			body = "";

		UserInterfaceConfiguration uiConfig = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
		// Line wrap is read from the user interface configuration on each call, so a changed
		// setting takes effect the next time a transaction is shown.
		textArea.setLineWrap(uiConfig.isLineWrap());
		// The header text from toString is expected to end in the blank line. applyChanges() splits the
		// text at that blank line.
		textArea.setText(header + body);

		setContent(textArea);
	}

	public final void addMouseListener(MouseListener ml) {
		textArea.addMouseListener(ml);
	}

	public final int getPreferredHeight() {
		return 0;
	}

	public final boolean applyChanges() {
		if (!super.applyChanges())
			return false;

		if (transaction != null) {
			String rawText = textArea.getText();
			// Example: "GET / HTTP/1.1\nHost: a\n\nx=1" gives header "GET / HTTP/1.1\nHost: a" and
			// body "x=1", dropping the two newlines. Only the first blank line counts, so blank
			// lines inside the body stay in the body.
			int firstLineFeedAt = rawText.indexOf("\n\n");
			if (firstLineFeedAt == -1) {
				CharlesContext.getInstance().error("There must be a blank line between the headers and the body.");
				return false;
			}

			String headerText = rawText.substring(0, firstLineFeedAt);
			String bodyText = rawText.substring(firstLineFeedAt + 2);

			HttpMessage message = getHeaders(transaction, flags);
			if (message != null) {
				if (!(message instanceof HttpFields)) {
					throw new IllegalStateException("HeadersEditor only supports HttpFields");
				}

				try {
					// From here on, message is the newly parsed header, and the charset detection
					// below uses it too.
					message = HttpFields.parse(headerText);

					if ((flags & 1) != 0) {
						String firstLine;
						if ((firstLine = ((HttpFields) message).getFirstLine()) == null)
							throw new NoSuchElementException("Invalid first line");

						// The first line needs at least three whitespace-separated tokens. With
						// fewer, nextToken() throws NoSuchElementException, which is caught below;
						// tokens after the third are ignored.
						StringTokenizer st = new StringTokenizer(firstLine);
						String method = st.nextToken();
						String file = st.nextToken();
						String version = st.nextToken();

						String host;
						int port = -1;
						if ((host = message.get("Host")) != null) {
							int colonAt;
							// Splits at the last ':' outside any IPv6 brackets. For example
							// "example.com:8080" gives host "example.com" and port 8080. A non-numeric
							// port throws NumberFormatException, which is reported below.
							if ((colonAt = host.lastIndexOf(':')) > host.lastIndexOf(']')) {
								port = Integer.parseInt(host.substring(colonAt + 1));
								host = host.substring(0, colonAt);
							}
						}

						transaction.setMethod(method);
						transaction.setFile(file);
						transaction.setProtocolVersion(version);
						// Without a Host header, the transaction's host and port are left as they
						// were.
						if (host != null) {
							transaction.setHost(host);
							transaction.setPort(port);
						}

						transaction.setRequestHeader(message);
					} else {
						transaction.setResponseHeader(message);
					}
				} catch (Fields.ParseException pe) {
					CharlesContext.getInstance().error("Failed to parser headers: " + pe.getMessage());
					return false;
				} catch (NoSuchElementException nse) {
					CharlesContext.getInstance().error("Failed to parser headers: " + nse.getMessage());
					return false;
				} catch (NumberFormatException nfe) {
					CharlesContext.getInstance().error("Failed to parser headers: " + nfe.getMessage());
					return false;
				}
			}

			// Every header error has already returned false, so the body is replaced only after
			// the headers were applied.
			byte[] newBody;
			// An empty body part stores a null body. Otherwise the charset is detected from the
			// parsed header and the original decoded body; when there is no header or no original
			// body, encodeString gets a null charsetName.
			if (bodyText.length() > 0) {
				byte[] originalBody = getDecodedBody(transaction, flags);

				String charsetName = null;
				if (message != null && originalBody != null) {
					charsetName = ContentTypes.detectCharset(message, originalBody);
				}

				newBody = ContentTypes.encodeString(charsetName, bodyText);
			} else {
				newBody = null;
			}
			setBody(transaction, flags, newBody);
		}
		return true;

	}
}
