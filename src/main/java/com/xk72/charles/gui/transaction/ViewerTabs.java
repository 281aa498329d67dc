/*
 * Shows a list of transaction viewers as bottom tabs, keeping tabs only for viewers that can show
 * the current transaction and side index. display releases the viewers shown so far, rebuilds the
 * tabs in list order and picks one. A viewer's contents are loaded only when its tab becomes
 * current, through selectViewerFor, which both display and TabChangeListener call. The
 * package-visible fields transaction, index, updating and initialized are shared with
 * TabChangeListener: updating silences it during rebuilds, and initialized decides whether a
 * rebuild keeps the user's tab. A current viewer that is not searchable blocks display and clear
 * until it is discarded.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.find.FindCriteria;
import com.xk72.charles.gui.transaction.viewers.TransactionAwareViewer;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTabbedPane;

public final class ViewerTabs implements TransactionViewer {
    JTabbedPane tabbedPane;
    private List viewers;
    /**
     * The viewers that could show the last transaction, in list order, and the only ones
     * highlightMatch searches. It starts empty, so a search before any display does nothing.
     */
    private List activeViewers;
    Transaction transaction;
    /**
     * Side index passed along with the transaction to canView and display.
     */
    int index;
    boolean updating;
    /**
     * Set false after the user switches tabs, which makes the next rebuild keep that tab. Set true
     * once a rebuild chooses a tab itself.
     */
    boolean initialized;
    /**
     * Position in viewers of the fallback tab used when no usable viewer has a positive priority.
     * It is zero unless set.
     */
    private int defaultViewerIndex;

    /**
     * Viewers loaded with the current transaction since the last prepareViewers. Each is loaded at
     * most once per transaction unless forced.
     */
    private List shownViewers = new ArrayList();
    /**
     * The viewer last made current by selectViewerFor, reset to null when prepareViewers succeeds.
     */
    private TransactionViewer currentViewer;

    /**
     * When true, a viewer is reloaded each time its tab becomes current, even if it already showed
     * this transaction.
     */
    private boolean forced;

    public ViewerTabs(List viewers) {
        this.viewers = viewers;
        activeViewers = Collections.EMPTY_LIST;

        tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
        tabbedPane.putClientProperty("jgoodies.noContentBorder", Boolean.TRUE);
        tabbedPane.addChangeListener(new TabChangeListener(this));

    }

    public final Component getComponent() {
        return tabbedPane;
    }

    /**
     * Fixed answers for the TransactionViewer contract: any transaction is accepted, the priority
     * is 0 and there is no title.
     */
    public final boolean canView(Transaction transaction, int index) {
        return true;
    }

    public final int getPriority() {
        return 0;
    }

    public final String getTitle() {
        return null;
    }

    public final int getKind() {
        return 3;
    }

    /**
     * Attaches the listener to every viewer, tabbed or not, so viewers that get a tab later
     * already have it.
     */
    public final void addMouseListener(MouseListener listener) {
        for (int i = 0; i < viewers.size(); i++) {
            TransactionViewer viewer = (TransactionViewer) viewers.get(i);
            viewer.addMouseListener(listener);
        }
    }

    /**
     * When prepareViewers refuses because the current viewer is not searchable, nothing changes,
     * not even the stored transaction.
     */
    public final void display(Transaction transaction, int index) {
        if (prepareViewers()) {
            this.transaction = transaction;
            this.index = index;
            updateViewers(transaction, index);
            selectViewerFor(transaction, index);
        }
    }


    private void addViewer(TransactionViewer viewer) {
        if (hasTab(viewer)) tabbedPane.remove(viewer.getComponent());
        tabbedPane.add(viewer.getTitle(), viewer.getComponent());
    }

    /**
     * A viewer that already has a tab is removed first, so it moves instead of being added twice.
     */
    private void addViewerAt(TransactionViewer viewer, int index) {
        if (hasTab(viewer)) tabbedPane.remove(viewer.getComponent());
        tabbedPane.add(viewer.getComponent(), viewer.getTitle(), index);
    }

    private boolean hasTab(TransactionViewer viewer) {
        if (tabbedPane.indexOfComponent(viewer.getComponent()) != -1) return true;
        return false;
    }

    private void removeViewer(TransactionViewer viewer) {
        tabbedPane.remove(viewer.getComponent());
        viewer.clear();
    }

    private void selectViewer(TransactionViewer viewer) {
        tabbedPane.setSelectedComponent(viewer.getComponent());        
    }

    /**
     * Maps the selected tab back to its viewer by component identity. Returns null when no tab is
     * selected or the tab belongs to no viewer.
     */
    private TransactionViewer getSelectedViewer() {
        Component component = tabbedPane.getSelectedComponent();
        for (int i = 0; i < viewers.size(); i++) {
            TransactionViewer viewer = (TransactionViewer) viewers.get(i);
            if (viewer.getComponent() == component) return viewer;
        }
        return null;
    }

    private void updateViewers(Transaction transaction, int index) {
        // updating stays true through the rebuild, so TabChangeListener ignores the tab-change
        // events caused by adding and removing tabs.
        synchronized(tabbedPane) {
            updating = true;
            TransactionViewer curSelected = getSelectedViewer();
            List newViewers = new ArrayList();
            List oldViewers = new ArrayList();
            for (int i = 0; i < viewers.size(); i++) {
                TransactionViewer viewer = (TransactionViewer) viewers.get(i);
                if (viewer.canView(transaction, index)) {
                    newViewers.add(viewer);
                } else {
                    // A selected viewer that can no longer show the transaction loses its claim to
                    // stay selected.
                    if (viewer == curSelected) curSelected = null;
                    oldViewers.add(viewer);
                }
            }


            // Each usable viewer goes to the position of its rank among usable viewers. For
            // example, tabs [B, C] with usable [A, C] give A inserted at 0, then C moved to 1, so
            // the tabs read [A, C, B]. B is then removed.
            int count = 0;
            for (Iterator iterator = newViewers.iterator(); iterator.hasNext();) {
                TransactionViewer viewer = (TransactionViewer) iterator.next();
                if (count < tabbedPane.getTabCount()) {
                    addViewerAt(viewer, count);
                } else {
                    addViewer(viewer);
                }
                count++;
            }

            // Unusable viewers lose their tab and are cleared, including viewers that never had a
            // tab.
            for (Iterator iterator = oldViewers.iterator(); iterator.hasNext();) {
                TransactionViewer viewer = (TransactionViewer) iterator.next();
                removeViewer(viewer);
            }

            // The prior selection is kept only after a user tab switch has cleared initialized.
            // Otherwise the usable viewer with the highest positive priority wins, and ties go to
            // the earlier viewer: priorities 0, 5, 5 select the second.
            if (curSelected != null && !initialized) {
                selectViewer(curSelected);
            } else {
                initialized = true;
                TransactionViewer bestViewer = null;
                for (Iterator iterator = newViewers.iterator(); iterator.hasNext();) {
                    TransactionViewer transactionViewer = (TransactionViewer) iterator.next();
                    if (transactionViewer.getPriority() > 0 && (bestViewer == null || transactionViewer.getPriority() > bestViewer.getPriority())) {
                        bestViewer = transactionViewer;
                    }
                }
                // With no positive priority, the default viewer is used if it has a tab, otherwise
                // the previous selection. If that is null, nothing is selected.
                if (bestViewer == null) {
                    bestViewer = (TransactionViewer) viewers.get(defaultViewerIndex);
                    if (!hasTab(bestViewer)) bestViewer = curSelected;
                }
                if (bestViewer != null) selectViewer(bestViewer);
            }
            updating = false;
            activeViewers = newViewers;
        }
    }

    /**
     * Loads the viewer of the selected tab when it becomes current and returns the viewer that
     * stays current. An unchanged selection returns at once. A current viewer that is not
     * searchable is kept, and TabChangeListener switches the tab back to it. A viewer is displayed
     * only when forced or when it has not yet been shown for this transaction.
     */
    final TransactionViewer selectViewerFor(Transaction transaction, int index) {
        TransactionViewer selectedViewer = getSelectedViewer();
        if (selectedViewer == currentViewer) return selectedViewer;
        if (selectedViewer != null) {
            if (currentViewer != null && !currentViewer.isSearchable()) return currentViewer;
            if (forced || !shownViewers.contains(selectedViewer)) {
                selectedViewer.display(transaction, index);
                if (selectedViewer instanceof TransactionAwareViewer) {
                ((TransactionAwareViewer) selectedViewer).transactionShown(transaction);
                }
                if (!shownViewers.contains(selectedViewer)) shownViewers.add(selectedViewer);
            }
            currentViewer = selectedViewer;
            return currentViewer;
        }
        // Reached only when no viewer tab is selected while a viewer was current; currentViewer is
        // left unchanged.
        return null;
    }


    public final boolean isSearchable() {
        // With no current viewer the result is true, so an empty tab set never blocks display or
        // clear.
        if (currentViewer != null) return currentViewer.isSearchable();
        return true;
    }

    /**
     * Tells every aware viewer shown so far that the old transaction is hidden and forgets those
     * viewers, even when the method then returns false. A current viewer that is not searchable
     * makes it return false and stay current.
     */
    private boolean prepareViewers() {
        for (int i = 0, shownViewersSize = shownViewers.size(); i < shownViewersSize; i++) {
            TransactionViewer viewer = (TransactionViewer) shownViewers.get(i);
            if (viewer instanceof TransactionAwareViewer) {
                ((TransactionAwareViewer) viewer).transactionHidden(transaction);
            }

        }
        shownViewers.clear();
        if (currentViewer != null) {
            if (currentViewer.isSearchable()) {
                currentViewer = null;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a score of 0 for the tab set as a whole.
     */
    public final Integer findMatch(FindCriteria criteria) {
        return new Integer(0);
    }

    /**
     * Selects and highlights the active viewer with the highest score above Integer.MIN_VALUE.
     * Null scores are skipped and ties keep the first viewer, so scores null, 3, 3 pick the second
     * viewer.
     */
    public final void highlightMatch(FindCriteria criteria) {
        TransactionViewer bestViewer = null;
        int bestScore = Integer.MIN_VALUE;
        for (Iterator iterator = activeViewers.iterator(); iterator.hasNext();) {
            TransactionViewer viewer = (TransactionViewer) iterator.next();
            Integer score = viewer.findMatch(criteria);
            if (score != null && score.intValue() > bestScore) {
                bestViewer = viewer;
                bestScore = score.intValue();
            }
        }

        if (bestViewer != null) {
            selectViewer(bestViewer);
            bestViewer.highlightMatch(criteria);
        }
    }


    /**
     * Clears every viewer in the list, not only the tabbed ones, when prepareViewers allows it.
     * The tabs themselves stay.
     */
    public final void clear() {
        if (prepareViewers()) {
            for (int i = 0; i < viewers.size(); i++) {
                TransactionViewer viewer = (TransactionViewer) viewers.get(i);
                viewer.clear();
            }
        }
    }

    /**
     * Clears the viewers without applying the current viewer's edits, which are thrown away.
     */
    public final void discard() {
        currentViewer = null;
        clear();
    }

    private int getDefaultViewerIndex() {
        return defaultViewerIndex;
    }

    /**
     * The value must be a valid position in viewers, or the fallback lookup in updateViewers
     * throws.
     */
    public final void setDefaultViewerIndex(int defaultViewerIndex) {
        this.defaultViewerIndex = defaultViewerIndex;
    }

    public final boolean isForced() {
        return forced;
    }

    public final void setForced(boolean forced) {
        this.forced = forced;
    }
}
