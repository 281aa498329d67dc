/*
 * Adapts the shared clear-session action to one session frame, handing both the clearing and the
 * title it shows to that frame.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.session.actions.ClearSessionAction;

final class ClearFrameSessionAction extends ClearSessionAction {
    final AbstractSessionFrame frame;

    ClearFrameSessionAction(AbstractSessionFrame frame) {
        this.frame = frame;
    }

    protected final void clear() {
        frame.clear();
    }

    protected final String getTitle() {
        return frame.getTitle();
    }
}
