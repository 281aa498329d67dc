/*
 * Shows timestamped log lines in a read-only, styled text area inside a savable panel, and can
 * mirror standard output and error into it. println stamps each line with the current time under a
 * lock on the text area. attachToStdOutAndErr swaps the system streams for tee streams.
 * switchActions points the shared clear action at this log.
 */
package com.xk72.charles.gui.frames;

import com.xk72.charles.gui.ActionRegistry;
import com.xk72.charles.gui.lib.ComponentStyler;
import com.xk72.charles.gui.lib.SavableJPanel;
import com.xk72.charles.lib.TeeOutputStream;

import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LogFrame extends SavableJPanel {
	/**
	 * SimpleDateFormat isn't thread-safe, so println only uses it inside the logPane lock.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	JTextArea logPane;

	public LogFrame(String title) {
		super(title);
		logPane = new JTextArea();
		logPane.setEditable(false);
		ComponentStyler.style(logPane);
		add(new JScrollPane(logPane), "Center");
		setCloseAction(new CloseLogAction(this, new StringBuffer().append("Close ").append(title).toString()));
	}

	public void println(String message) {
		synchronized (logPane) {
			// Lock esclusivo su logPane
			logPane.append(new StringBuffer().append(sdf.format(new Date())).append("\t").append(message).append("\n").toString());
		}
	}

	public void attachToStdOutAndErr() {
		// Each call wraps the current stream again, so output still reaches the previous stream as
		// well as a LogPaneSink for this frame.
		System.setOut(new PrintStream(new TeeOutputStream(System.out, new LogPaneSink(this))));
		System.setErr(new PrintStream(new TeeOutputStream(System.err, new LogPaneSink(this))));
	}

	protected boolean saveToFile(File file) {
		return false;
	}

	public void switchActions(ActionRegistry actionRegistry) {
		super.switchActions(actionRegistry);
		actionRegistry.getAction("clear").setDelegate(
		    new ClearLogAction(this, new StringBuffer().append("Clear ").append(getTitle()).toString()));
	}
}
