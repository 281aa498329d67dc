/*
 * Sends one transaction through its controller on a separate thread, then frees the concurrency
 * slot that startRepeat reserved.
 */
package com.xk72.charles.repeat;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyException;

import java.io.IOException;

final class SingleRepeatThread extends Thread {
	private Transaction transaction;
	private boolean selected;
	private RepeatTask controller;

	SingleRepeatThread(RepeatTask controller, String name, Transaction t, boolean selected) {
		super(name);
		this.controller = controller;
		this.transaction = t;
		this.selected = selected;
	}

	public final void run() {
		try {
			controller.sendRequest(transaction, selected);
		} catch (IOException ex) {
		} catch (ProxyException ex) {
		} finally {
			// In finally so that a failed send also frees its slot; notify wakes one starter
			// blocked in the wait loop.
			synchronized (controller.lock) {
				controller.activeCount--;
				controller.lock.notify();
			}
		}
	}
}
