/*
 * Document listener that answers every kind of change to the document it watches (insertions,
 * removals and attribute changes) by asking the frame to schedule an update, so each edit produces
 * a refresh request.
 */
package com.xk72.charles.gui.session;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class FilterDocumentListener implements DocumentListener {
    private AbstractSessionFrame frame;

    FilterDocumentListener(AbstractSessionFrame frame) {
        this.frame = frame;
    }

    public final void changedUpdate(DocumentEvent documentevent) {
        frame.scheduleUpdate();
    }

    public final void insertUpdate(DocumentEvent documentevent) {
        frame.scheduleUpdate();
    }

    public final void removeUpdate(DocumentEvent documentevent) {
        frame.scheduleUpdate();
    }
}
