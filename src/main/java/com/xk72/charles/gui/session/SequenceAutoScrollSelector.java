/*
 * Node-selection hook that selects a node only when the frame has navigator tabs, auto-scroll is
 * on, and the sequence navigator is active. In any other case it returns false without selecting.
 * Selection by find criteria is ignored.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.find.FindCriteria;
import com.xk72.charles.gui.session.cache.NodeSelectionListener;
import com.xk72.charles.model.ModelNode;

final class SequenceAutoScrollSelector implements NodeSelectionListener {
    private AbstractSessionFrame frame;

    SequenceAutoScrollSelector(AbstractSessionFrame frame) {
        this.frame = frame;
    }

    public final boolean select(ModelNode modelnode) {
        if (frame.navTabs != null && frame.autoScrollSequence && frame.activeNavigator() == frame.sequenceNav)
            return frame.select(modelnode);
        else return false;
    }

    public final void select(FindCriteria findcriteria) {
    }
}
