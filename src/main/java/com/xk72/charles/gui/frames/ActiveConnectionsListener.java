package com.xk72.charles.gui.frames;

import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

import javax.swing.SwingUtilities;

/**
 * Proxy listener that adds each request to the active connections table when it arrives and takes
 * it off when its transaction completes or fails, on the event thread.
 */
final class ActiveConnectionsListener extends ProxyAdapter {
	private final ActiveConnectionsTableModel model;

	ActiveConnectionsListener(ActiveConnectionsTableModel model) {
		this.model = model;
	}

	public void receivedRequest(final ProxyEvent event) {
		// Proxy callbacks may come from any thread, but the model must only change on the event
		// thread, so each change is posted there.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				model.add(event);
			}
		});
	}

	public void transactionComplete(final ProxyEvent event) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				model.remove(event);
			}
		});
	}

	/**
	 * A failed transaction takes its row off the table, just as a completed one does.
	 */
	public void transactionException(ProxyEvent event) {
		transactionComplete(event);
	}
}
