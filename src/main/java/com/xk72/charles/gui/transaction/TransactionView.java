/*
 * Declares what a transaction view supplies: its component, title, node input, reset and content
 * check.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.model.ModelNode;

import java.awt.Component;

public interface TransactionView {
    String CLIENT_PROPERTY = "myClientProperty";

    void setNodes(ModelNode[] nodes);

    void reset();

    Component getComponent();

    String getTitle();

    boolean hasContent();
}
