package com.xk72.proxy;

import com.xk72.proxy.io.ProxyInputStream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the error page a proxy answers with when it cannot serve a request. A failure to write it
 * is ignored, as the client is usually gone already.
 */
public final class ErrorResponse {

	/**
	 * Sends the status line, headers and an HTML page naming the cause. The reason, when given,
	 * picks the explanation: "unknownhost", "connect" and their ".externalproxy" forms.
	 */
	public static void send(int status, String reason, Throwable cause, OutputStream out) {
		String statusText = statusText(status);
		StringBuffer body = new StringBuffer();
		body.append("<html><head><title>").append(status).append(' ').append(statusText).append("</title></head>\n");
		body.append("<body><h1>").append(statusText).append("</h1>\n");
		String explanation = explanation(reason);
		if (explanation != null) {
			body.append("<p>").append(escape(explanation)).append("</p>\n");
		}
		if (cause != null) {
			String message = cause.getLocalizedMessage();
			// A cause with no message is named by its class.
			body.append("<p>").append(escape(message != null ? message : cause.getClass().getName())).append("</p>\n");
		}
		body.append("</body></html>\n");
		// Content-Length counts these bytes, not the characters of the string.
		byte[] bodyBytes = ProxyInputStream.toBytes(body.toString());

		StringBuffer head = new StringBuffer();
		head.append("HTTP/1.1 ").append(status).append(' ').append(statusText).append("\r\n");
		head.append("Content-Type: text/html\r\n");
		head.append("Content-Length: ").append(bodyBytes.length).append("\r\n");
		// Both headers tell the client, and any proxy in between, not to keep the connection open
		// after this page.
		head.append("Connection: close\r\n");
		head.append("Proxy-Connection: close\r\n");
		head.append("\r\n");
		try {
			out.write(ProxyInputStream.toBytes(head.toString()));
			out.write(bodyBytes);
			out.flush();
		} catch (IOException e) {
			// the client has gone
		}
	}

	private static String statusText(int status) {
		switch (status) {
		case 400:
			return "Bad Request";
		case 403:
			return "Forbidden";
		case 502:
			return "Bad Gateway";
		case 503:
			return "Service Unavailable";
		// Any other status keeps its number, with the text "Error".
		default:
			return "Error";
		}
	}

	private static String explanation(String reason) {
		if (reason == null) {
			return null;
		} else if (reason.equals("unknownhost")) {
			return "The host name could not be found.";
		} else if (reason.equals("unknownhost.externalproxy")) {
			return "The host name of the external proxy could not be found.";
		} else if (reason.equals("connect")) {
			return "The remote host could not be reached.";
		} else if (reason.equals("connect.externalproxy")) {
			return "The external proxy could not be reached.";
		}
		// An unknown reason adds no explanation paragraph.
		return null;
	}

	/**
	 * The text goes only into element content, so quotes are left as they are.
	 */
	private static String escape(String s) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '<') {
				buf.append("&lt;");
			} else if (c == '>') {
				buf.append("&gt;");
			} else if (c == '&') {
				buf.append("&amp;");
			} else {
				buf.append(c);
			}
		}
		return buf.toString();
	}
}
