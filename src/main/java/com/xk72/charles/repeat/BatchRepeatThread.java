/*
 * Drives repeated sends for a RepeatJob, starting one SingleRepeatThread per send while keeping
 * the number of active sends below the job's concurrency.
 */
package com.xk72.charles.repeat;

import com.xk72.charles.model.Transaction;

import java.util.Iterator;

final class BatchRepeatThread extends Thread {
	private RepeatJob controller;

	BatchRepeatThread(RepeatJob controller, String name) {
		super(name);
		this.controller = controller;
	}

	public final void run() {
		// each round sends every transaction once per concurrent slot
		int rounds = controller.repeatCount / controller.concurrency;
		int perTransaction = controller.concurrency;
		for (int r = 0; r < rounds; r++) {

			for (Iterator it = controller.transactions.iterator(); it.hasNext();) {
				final Transaction t = (Transaction)it.next();
				for (int i=0; i<perTransaction; i++) {
					synchronized (controller.lock) {
						// Waits until a SingleRepeatThread lowers activeCount and notifies; an
						// interrupt only leads back to the count check.
						while (controller.activeCount >= controller.concurrency) {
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
	}
}
