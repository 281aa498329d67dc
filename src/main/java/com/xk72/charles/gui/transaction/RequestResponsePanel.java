/*
 * Stacks a request view above a response view in a vertical split whose divider position is
 * remembered under a fixed key. Reset, setNodes and find are forwarded to both halves, request
 * first. Content is reported only when both halves have it. layoutPanels and clearLayout attach
 * and detach the halves' components, so the same views can move between this split and separate
 * tabs.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.find.FindCriteria;
import com.xk72.charles.gui.lib.MemoryJSplitPane;
import com.xk72.charles.model.ModelNode;

import java.awt.Component;

import javax.swing.JSplitPane;

public final class RequestResponsePanel implements SearchableTransactionView {
    private static final String DIVIDER_KEY = "RequestResponsePanel.DIVIDER_LOCATON";

    private JSplitPane splitPane;

    private SearchableTransactionView requestPanel;
    private SearchableTransactionView responsePanel;

    public RequestResponsePanel(SearchableTransactionView requestPanel, SearchableTransactionView responsePanel) {
        this.requestPanel = requestPanel;
        this.responsePanel = responsePanel;

        splitPane = new MemoryJSplitPane(JSplitPane.VERTICAL_SPLIT, DIVIDER_KEY, 150);
        splitPane.putClientProperty("myClientProperty", this);
    }

    public final void layoutPanels() {
        splitPane.setTopComponent(requestPanel.getComponent());
        splitPane.setBottomComponent(responsePanel.getComponent());
    }

    /**
     * Detaching is required before the halves' components are put elsewhere, because a Swing
     * component has only one parent.
     */
    public final void clearLayout() {
        splitPane.setTopComponent(null);
        splitPane.setBottomComponent(null);
    }

    public final void reset() {
        requestPanel.reset();
        responsePanel.reset();
    }

    public final Component getComponent() {
        return splitPane;
    }

    public final String getTitle() {
        return "Contents";
    }

    public final void setNodes(ModelNode[] nodes) {
        requestPanel.setNodes(nodes);
        responsePanel.setNodes(nodes);
    }

    public final void find(FindCriteria criteria) {
        requestPanel.find(criteria);
        responsePanel.find(criteria);
    }

    public final boolean hasContent() {
        if (!this.requestPanel.hasContent()) return false;
        if (!this.responsePanel.hasContent()) return false;
        return true;
    }

}
