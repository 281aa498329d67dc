package com.xk72.charles.gui.find;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionSource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One match found in a session: the node it was found in, the part of the transaction that holds
 * it (REQUEST_HEADER, REQUEST_BODY, RESPONSE_HEADER or RESPONSE_BODY) and its character range in
 * that part's text. find looks for text or a regular expression in the parts of a transaction;
 * the request header part starts with the URL.
 */
public class FindCriteria {
	/**
	 * These are bit flags, one per part, so they can be combined into the types mask that find
	 * takes.
	 */
	public static final int REQUEST_HEADER = 1;
	public static final int REQUEST_BODY = 2;
	public static final int RESPONSE_HEADER = 4;
	public static final int RESPONSE_BODY = 8;

	private final ModelNode node;
	private final int type;
	private final int start;
	private final int end;

	public FindCriteria(ModelNode node, int type, int start, int end) {
		this.node = node;
		this.type = type;
		this.start = start;
		this.end = end;
	}

	public ModelNode getNode() {
		return node;
	}

	/**
	 * The transaction to show for the match: the source of a node that stands for a transaction,
	 * else the node itself.
	 */
	public Object getTarget() {
		if (node instanceof TransactionSource) {
			return ((TransactionSource) node).getSource();
		}
		return node;
	}

	public int getType() {
		return type;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	/**
	 * The pattern for a search: the text itself, or a regular expression, with or without regard
	 * to case. A bad regular expression throws PatternSyntaxException.
	 */
	public static Pattern compile(String text, boolean regex, boolean caseSensitive) {
		// UNICODE_CASE makes case-insensitive matching fold letters outside US-ASCII too. Without
		// it, only A-Z and a-z ignore case.
		int flags = caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
		// Plain text is quoted so that characters such as '.' or '*' match only themselves. For
		// example, "a.b" then finds "a.b" but not "axb".
		return Pattern.compile(regex ? text : Pattern.quote(text), flags);
	}

	/**
	 * The first match of the pattern in the node's transaction, looking in the parts whose types
	 * are set in the types mask, in the order request header, request body, response header,
	 * response body; null when there is none or the node stands for no transaction.
	 */
	public static FindCriteria find(ModelNode node, Pattern pattern, int types) {
		Transaction transaction;
		if (node instanceof Transaction) {
			transaction = (Transaction) node;
		} else if (node instanceof TransactionSource) {
			transaction = ((TransactionSource) node).getSource();
		} else {
			return null;
		}
		// Doubling visits 1, 2, 4 and 8 in that order. The first part that has a match wins, even
		// if a later part matches nearer its start.
		for (int type = REQUEST_HEADER; type <= RESPONSE_BODY; type <<= 1) {
			if ((types & type) != 0) {
				String text = partText(transaction, type);
				// A part with no text, such as a missing response header, is skipped and does not
				// end the search.
				if (text != null) {
					Matcher m = pattern.matcher(text);
					if (m.find()) {
						return new FindCriteria(node, type, m.start(), m.end());
					}
				}
			}
		}
		return null;
	}

	private static String partText(Transaction transaction, int type) {
		switch (type) {
			case REQUEST_HEADER:
				// The URL text always comes first and the header follows on a new line, so match
				// offsets in this part count the URL and the newline.
				return transaction.toString() + (transaction.getRequestHeader() != null ? "\n" + transaction.getRequestHeader() : "");
			case REQUEST_BODY:
				return transaction.getDecodedRequestBodyAsString();
			case RESPONSE_HEADER:
				return transaction.getResponseHeader() != null ? transaction.getResponseHeader().toString() : null;
			// Every type other than the first three lands here; find only passes 8.
			default:
				return transaction.getDecodedResponseBodyAsString();
		}
	}
}
