package com.xk72.charles.gui.frames;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.SavableJPanel;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;

/**
 * Panel listing the requests the proxy is handling now: each appears when its request arrives and
 * goes when its transaction completes or fails.
 */
public class ActiveConnectionsFrame extends SavableJPanel {
	final ActiveConnectionsTableModel model = new ActiveConnectionsTableModel();

	public ActiveConnectionsFrame(CharlesContext ctx) {
		super("Active Connections");
		add(new JScrollPane(new ActiveConnectionsTable(this, model, "activeConnections")), "Center");
		// Rows come only from proxy events through this listener, so a request that arrived before
		// the panel was made is not listed.
		ctx.getProxyManager().addProxyListener(new ActiveConnectionsListener(model));
		setCloseAction(new AbstractAction("Close Active Connections") {
			public void actionPerformed(ActionEvent e) {
				CharlesFrame.getInstance().closeFrame(ActiveConnectionsFrame.this);
			}
		});
	}

	/**
	 * This view has nothing to save; false reports that no file was written.
	 */
	protected boolean saveToFile(File file) {
		return false;
	}
}
