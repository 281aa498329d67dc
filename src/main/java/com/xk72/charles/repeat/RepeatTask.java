/*
 * Sends recorded transactions again, each on its own SingleRepeatThread. A shared lock and the
 * activeCount field limit how many sends run at once.
 */
package com.xk72.charles.repeat;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.StartTimeComparator;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class RepeatTask extends AbstractRepeater {
	private static int maxConcurrent = 4;
	protected List transactions;
	/**
	 * Guarded by lock: startRepeat raises it, and SingleRepeatThread lowers it and notifies the
	 * waiting starter.
	 */
	protected int activeCount;
	protected Object lock = new Object();

	public RepeatTask(List transactions) {
		this.transactions = transactions;
	}

	public RepeatTask(Transaction transaction) {
		this(Collections.singletonList(transaction));
	}

	public RepeatTask(ModelNode[] nodes) {
		TransactionCollector c = new TransactionCollector();
		c.addNodes(nodes);

		List l = c.getTransactions();
		// Sorting by start time replays the transactions in the order they were first recorded.
		Collections.sort(l, new StartTimeComparator());

		transactions = l;
	}

	public void repeatAll() {
		// A lone transaction is sent at once and marked selected, while larger lists go through
		// SequentialRepeatThread unselected.
		if (transactions.size() == 1) {
			startRepeat((Transaction)transactions.get(0), true);
		} else if (!transactions.isEmpty()) {
			// start a new thread
			SequentialRepeatThread t = new SequentialRepeatThread(this, "Repeat of " + transactions.size() + " transactions");
			t.start();
		}
	}

	protected final void startRepeat(Transaction t, boolean selected) {
		SingleRepeatThread thread = new SingleRepeatThread(this, "Repeat of " + t.toString(), t, selected);
		// The count is raised before the thread starts, so a starter checking the limit already
		// sees this slot as taken.
		synchronized (lock) {
			activeCount++;
		}

		thread.start();
	}

	protected final ProxyEvent sendRequest(Transaction t, boolean selected) throws ProxyException, IOException {
		// Only the exact protocol "https" uses the SSL path; null or any other value is sent as
		// plain HTTP.
		if (t.getProtocol() != null && t.getProtocol().equals("https")) {
			return performSslRequest(t, selected);
		} else {
			return performRequest(t, selected);
		}
	}
}
