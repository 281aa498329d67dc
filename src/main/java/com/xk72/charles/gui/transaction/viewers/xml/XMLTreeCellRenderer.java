/*
 * Labels DOM nodes in a tree. Attributes show their name, elements their local or qualified name
 * depending on showLocalName, and DOCTYPE nodes a fixed word; text, comment and
 * processing-instruction nodes get an empty label. The base renderer runs first, and these
 * branches replace its text, and its icon only for leaves.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.IconLoader;

import java.awt.Component;

import javax.swing.JTree;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public final class XMLTreeCellRenderer extends CharlesTreeCellRenderer {

    /**
     * False unless the one-argument constructor sets it, so the no-argument form shows qualified
     * names.
     */
    private boolean showLocalName;

    public XMLTreeCellRenderer() {
    }

    public XMLTreeCellRenderer(boolean showLocalName) {
        this.showLocalName = showLocalName;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (value instanceof Attr) {
            setText(((Attr) value).getName());
            if (leaf)
                setIcon(IconLoader.getIcon("attribute", "tree"));
        } else if (value instanceof Element) {
            if (showLocalName) {
                // getLocalName is null for elements built by non-namespace-aware DOM methods.
                setText(((Element) value).getLocalName());
            } else {
                setText(((Element) value).getNodeName());
            }
        } else if (value instanceof Text) {
            setText("");
            if (leaf)
                setIcon(IconLoader.getIcon("text", "tree"));
        } else if (value instanceof DocumentType) {
            setText("DOCTYPE");
        } else if (value instanceof Comment) {
            setText("");
            if (leaf)
                setIcon(IconLoader.getIcon("comment", "tree"));
        } else if (value instanceof ProcessingInstruction) {
            setText("");
            if (leaf)
                setIcon(IconLoader.getIcon("info", "tree"));
        }
        return this;
    }
}
