/*
 * Breakpoint panel for a paused request. It adds one editable request tab, titled "Edit " plus the
 * viewer's title, after the general tab, and leaves responseCombinedViewer null.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.gui.session.cache.NodeSelectionListener;
import com.xk72.charles.gui.transaction.RequestTabs;
import com.xk72.charles.gui.transaction.TransactionViewerFactory;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;

import java.util.List;

public final class RequestBreakpointViewPanel extends BreakpointViewPanel {
    public RequestBreakpointViewPanel(NodeSelectionListener listener) {
        super(listener);
        List requestEditors = TransactionViewerFactory.createRequestEditors();
        // The first editor of the factory's request editor list is passed as the third argument,
        // so that list must not be empty.
        this.requestCombinedViewer = new RequestTabs(requestEditors, TransactionViewerFactory.createResponseEditors(), (TransactionViewer) requestEditors.get(0));
        this.requestCombinedViewer.setActive(true);
        this.tabbedPane.add(this.requestCombinedViewer.getComponent(), (new StringBuffer()).append("Edit ").append(this.requestCombinedViewer.getTitle()).toString());
    }
}
