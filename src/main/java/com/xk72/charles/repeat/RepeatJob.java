/*
 * Repeats the selected transactions a set number of times with bounded concurrency, always on a
 * BatchRepeatThread, and can attach repeated events to a given session.
 */
package com.xk72.charles.repeat;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.SessionNode;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyEventSource;

import java.util.List;

public final class RepeatJob extends RepeatTask {
	private Session session;
	/**
	 * Package-private so that BatchRepeatThread can read both values directly; concurrency must be
	 * at least 1, since it is used as a divisor and as the in-flight limit.
	 */
	int repeatCount = 1;
	int concurrency = 1;

	private RepeatJob(List transactions) {
		super(transactions);
	}

	private RepeatJob(Transaction transaction) {
		super(transaction);
	}

	public RepeatJob(ModelNode[] nodes) {
		super(nodes);
	}

	public final void setSession(Session session) {
		this.session = session;
	}

	/**
	 * Unlike RepeatTask, even a single transaction goes through BatchRepeatThread, so the count
	 * and concurrency apply and selected is always false.
	 */
	public final void repeatAll() {
		if (!transactions.isEmpty()) {
			BatchRepeatThread thread = new BatchRepeatThread(this, "Repeat of " +transactions.size() + " transactions");
			thread.start();
		}
	}

	protected final void configureEvent(Transaction t, ProxyEventSource proxy, ProxyEvent event) {
		super.configureEvent(t, proxy, event);

		// With no session set, the attribute is left off and events are handled as they would be
		// without it.
		if (session != null) {
			event.setAttribute(
				"com.xk72.charles.ProxyManager.RECORDING_LISTENER",
				new SessionNode(session)
			);
		}
	}

	private int getConcurrency() {
		return concurrency;
	}

	public final void setConcurrency(int concurrency) {
		this.concurrency = concurrency;
	}

	private int getRepeatCount() {
		return repeatCount;
	}

	public final void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}
}
