/*
 * Starts a repeat for each transaction of a RepeatTask in list order, waiting on the task's lock
 * whenever four sends are already active.
 */
package com.xk72.charles.repeat;

import com.xk72.charles.model.Transaction;

import java.util.Iterator;

final class SequentialRepeatThread extends Thread {
	private RepeatTask controller;

	SequentialRepeatThread(RepeatTask controller, String name) {
		super(name);
		this.controller = controller;
	}

	public final void run() {
		for (Iterator it = controller.transactions.iterator(); it.hasNext();) {
			final Transaction t = (Transaction)it.next();
			synchronized (controller.lock) {
				// The limit is a fixed 4 here, not the task's maxConcurrent field.
				while (controller.activeCount >= 4) {
					try {
						controller.lock.wait();
					} catch (InterruptedException ex) {
					}
				}
			}
			controller.startRepeat(t, false);
		}
	}
}
