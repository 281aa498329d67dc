/*
 * Breakpoint panel for a paused response. The request appears in a tab built from the factory's
 * viewer lists, followed by an "Edit " response tab whose editors are listed here. Both combined
 * viewers are set, so finish needs content in both.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.gui.session.cache.NodeSelectionListener;
import com.xk72.charles.gui.transaction.RequestTabs;
import com.xk72.charles.gui.transaction.ResponseTabs;
import com.xk72.charles.gui.transaction.TransactionViewerFactory;
import com.xk72.charles.gui.transaction.editors.FormBodyEditor;
import com.xk72.charles.gui.transaction.editors.HeadersEditor;
import com.xk72.charles.gui.transaction.editors.RawEditor;
import com.xk72.charles.gui.transaction.editors.TextBodyEditor;
import com.xk72.charles.gui.transaction.editors.amf.AMFBodyEditor;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;

import java.util.ArrayList;
import java.util.List;

public final class ResponseBreakpointViewPanel extends BreakpointViewPanel {
    public ResponseBreakpointViewPanel(NodeSelectionListener listener) {
        super(listener);
        this.requestCombinedViewer = new RequestTabs(TransactionViewerFactory.createRequestViewers(), TransactionViewerFactory.createResponseViewers());
        List headerEditors;
        (headerEditors = new ArrayList()).add(new HeadersEditor());
        List bodyEditors;
        (bodyEditors = new ArrayList()).add(new TextBodyEditor());
        bodyEditors.add(new FormBodyEditor());
        bodyEditors.add(new AMFBodyEditor());
        bodyEditors.add(new RawEditor());
        // The headers editor, first in its list, is passed as the third argument.
        this.responseCombinedViewer = new ResponseTabs(headerEditors, bodyEditors, (TransactionViewer) headerEditors.get(0));
        this.responseCombinedViewer.setActive(true);
        // Tab order is general, then request, then the response editor tab.
        this.tabbedPane.add(this.requestCombinedViewer.getComponent(), this.requestCombinedViewer.getTitle());
        this.tabbedPane.add(this.responseCombinedViewer.getComponent(), (new StringBuffer()).append("Edit ").append(this.responseCombinedViewer.getTitle()).toString());
    }
}
