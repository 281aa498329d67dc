/*
 * Keeps the tabs of an outer JTabbedPane in step with two interface settings: whether headers and
 * body are combined, and whether request and response share one tab. It builds all five candidate
 * views once, reads both settings and listens for changes to them. Each real change reruns
 * updateTabs, which swaps components in place and keeps the selected tab where it can.
 * activeFirstPane and activeSecondPane record what is shown, and subclasses are told of each
 * rearrangement through onTabsUpdated.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.lib.WeakPropertyListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTabbedPane;

public abstract class TransactionViewTabs implements PropertyChangeListener {
    private JTabbedPane tabbedPane;

    private SearchableTransactionView activeFirstPane;
    private SearchableTransactionView activeSecondPane;

    private TransactionSplitPane separateRequestPane;
    private TransactionSplitPane separateResponsePane;

    private TransactionCombinedPanel combinedRequestPane;
    private TransactionCombinedPanel combinedResponsePane;

    private RequestResponsePanel combinedPane;

    private boolean combineHeadersAndBody;
    private boolean combineRequestAndResponse;

    public TransactionViewTabs(JTabbedPane tabbedPane) {
        this.tabbedPane = tabbedPane;

        CharlesContext context = CharlesContext.getInstance();
        UserInterfaceConfiguration config = context.getConfiguration().getUserInterfaceConfiguration();
        combineHeadersAndBody = config.isCombineHeadersAndBody();
        combineRequestAndResponse = config.isCombineRequestAndResponse();
        config.addPropertyChangeListener("combineHeadersAndBody", new WeakPropertyListener(this));
        config.addPropertyChangeListener("combineRequestAndResponse", new WeakPropertyListener(this));

        // Request panes get request and response viewers, and response panes get compact request
        // and full response viewers.
        separateRequestPane = new RequestSplitPane(TransactionViewerFactory.createRequestViewers(), TransactionViewerFactory.createResponseViewers());
        separateResponsePane = new ResponseSplitPane(TransactionViewerFactory.createCompactRequestViewers(), TransactionViewerFactory.createFullResponseViewers());
        combinedRequestPane = new RequestTabs(TransactionViewerFactory.createRequestViewers(), TransactionViewerFactory.createResponseViewers());
        combinedResponsePane = new ResponseTabs(TransactionViewerFactory.createCompactRequestViewers(), TransactionViewerFactory.createFullResponseViewers());
        combinedPane = new RequestResponsePanel(combinedRequestPane, combinedResponsePane);
        // Runs only after all panes exist. With no active panes yet, it appends tabs rather than
        // replacing any.
        updateTabs();
    }


    public void propertyChange(PropertyChangeEvent e) {
        if (e.getPropertyName().equals("combineHeadersAndBody")) {
            boolean combine = (Boolean) e.getNewValue();
            setCombineHeadersAndBody(combine);
        } else if (e.getPropertyName().equals("combineRequestAndResponse")) {
            boolean combine = (Boolean) e.getNewValue();
            setCombineRequestAndResponse(combine);
        }
    }


    /**
     * Resets every view whether it is shown or not. The combined pane also resets the combined
     * request and response panes.
     */
    public final void clearPanes() {
        separateRequestPane.reset();
        separateResponsePane.reset();
        combinedPane.reset();
    }

    public final void setCombineHeadersAndBody(boolean combine) {
        boolean old = combineHeadersAndBody;
        combineHeadersAndBody = combine;
        // Tabs are rebuilt only when the value really changes, so repeated calls with the same
        // value do nothing.
        if (old != combine) updateTabs();
    }

    private void setCombineRequestAndResponse(boolean combine) {
        boolean old = combineRequestAndResponse;
        combineRequestAndResponse = combine;
        if (old != combine) updateTabs();
    }

    private void updateTabs() {
        // Captured before any tab is removed, so the selection can be moved onto the replacement
        // tab.
        int selected = tabbedPane.getSelectedIndex();
        if (combineRequestAndResponse && combinedPane != null) {
            int comp = tabbedPane.indexOfComponent(combinedPane.getComponent());
            if (comp == -1) {
                int first = activeFirstPane != null ? tabbedPane.indexOfComponent(activeFirstPane.getComponent()) : -1;
                int second = activeSecondPane != null ? tabbedPane.indexOfComponent(activeSecondPane.getComponent()) : -1;
                // If either side tab is missing, as on the first run, the Contents tab is
                // appended. Otherwise it replaces both tabs at the first one's position. For
                // example, tabs at 2 and 3 with 3 selected become one Contents tab at 2, and that
                // tab is selected.
                if (first == -1 || second == -1) {
                    combinedPane.layoutPanels();
                    tabbedPane.add(combinedPane.getComponent(), "Contents");
                } else {
                    tabbedPane.remove(activeFirstPane.getComponent());
                    tabbedPane.remove(activeSecondPane.getComponent());
                    combinedPane.layoutPanels();
                    tabbedPane.insertTab("Contents", null, combinedPane.getComponent(), null, first);
                    if (selected == first || selected == second) tabbedPane.setSelectedIndex(first);
                }
            }
            activeFirstPane = combinedPane;
            activeSecondPane = combinedPane;
        } else {
            // All indexes are read before the active panes are reassigned, because they must find
            // the components currently in the tabbed pane.
            int comp = combinedPane != null ? tabbedPane.indexOfComponent(combinedPane.getComponent()) : -1;
            int comp1 = activeFirstPane != null ? tabbedPane.indexOfComponent(activeFirstPane.getComponent()) : -1;
            int comp2 = activeSecondPane != null ? tabbedPane.indexOfComponent(activeSecondPane.getComponent()) : -1;
            activeFirstPane = combineHeadersAndBody ? combinedRequestPane : separateRequestPane;
            activeSecondPane = combineHeadersAndBody ? combinedResponsePane : separateResponsePane;
            // To split the Contents tab, its tab is removed, the split is emptied and the two
            // chosen panes are inserted in its place. For example, Contents at 1 and selected
            // becomes Request at 1 and Response at 2, with 1 selected.
            if (comp != -1) {
                tabbedPane.removeTabAt(comp);
                if (combinedPane != null) combinedPane.clearLayout();
                tabbedPane.insertTab(activeFirstPane.getTitle(), null, activeFirstPane.getComponent(), null, comp);
                tabbedPane.insertTab(activeSecondPane.getTitle(), null, activeSecondPane.getComponent(), null, comp + 1);
                if (selected == comp) tabbedPane.setSelectedIndex(comp);
            } else {
                // When both side tabs exist, only their components are swapped and the tab titles
                // stay. Otherwise, as on first construction, both panes are appended.
                if (comp1 != -1 && comp2 != -1) {
                    tabbedPane.setComponentAt(comp1, activeFirstPane.getComponent());
                    tabbedPane.setComponentAt(comp2, activeSecondPane.getComponent());
                } else {
                    if (activeFirstPane != null) tabbedPane.add(activeFirstPane.getComponent(), activeFirstPane.getTitle());
                    if (activeSecondPane != null) tabbedPane.add(activeSecondPane.getComponent(), activeSecondPane.getTitle());
                }
            }

        }
        // Called on every run, including runs that leave the tabbed pane unchanged.
        onTabsUpdated();
    }

    protected abstract void onTabsUpdated();

    public final SearchableTransactionView getCurrentFirstPane() {
        return activeFirstPane;
    }

    public final SearchableTransactionView getCurrentSecondPane() {
        return activeSecondPane;
    }
}
