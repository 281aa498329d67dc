/*
 * Model listener that selects nodes flagged with the Select property when they are added or
 * changed. If the frame cannot select a node at once, a SelectRetryTask is queued on the Swing
 * event thread to keep trying. The flag is removed in either case, so each flag is handled once.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelEventListener;
import com.xk72.charles.model.ModelNode;

import javax.swing.SwingUtilities;

final class SessionModelEventListener implements ModelEventListener {
    final AbstractSessionFrame frame;

    SessionModelEventListener(AbstractSessionFrame frame) {
        this.frame = frame;
    }

    public final void childAdded(ModelEvent modelevent) {
        ModelNode node;
        if ((node = modelevent.getSubject()).getProperty("Select") != null) selectOrDefer(node);
    }

    public final void childChanged(ModelEvent modelevent) {
        ModelNode node;
        // A change event reports the changed node as its source, while an addition reports it as
        // the subject.
        if ((node = (ModelNode) modelevent.getSource()).getProperty("Select") != null) selectOrDefer(node);
    }

    private void selectOrDefer(ModelNode node) {
        boolean flag;
        if (!(flag = frame.select(node))) {
            SwingUtilities.invokeLater(new SelectRetryTask(this, node));
        }
        // Once a select has failed, further attempts rely on the queued task and no longer on the
        // flag.
        node.removeProperty("Select");
    }

    public final void childRemoved(ModelEvent modelevent) {
    }
}
