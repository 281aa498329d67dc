package com.xk72.charles.gui.find;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.TransactionSource;

/**
 * One match found in a session: the node it was found in, the part of the transaction that holds
 * it (REQUEST_HEADER, REQUEST_BODY, RESPONSE_HEADER or RESPONSE_BODY) and its character range in
 * that part's text.
 */
public class FindCriteria {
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

	public String toString() {
		return node + " [" + type + "] " + start + "-" + end;
	}
}
