package com.xk72.charles.gui.navigator;

import com.xk72.charles.model.ModelNode;

import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * A view of a session's nodes (a tree or a table) that the user selects nodes in. Navigator
 * listeners hear of every selection change, with the navigator as the event source; forSource finds
 * the navigator from such an event or from its component.
 */
public abstract class Navigator {
    private final EventListenerList listenerList = new EventListenerList();

    /**
     * Marks the component as this navigator's view, so events from it lead back here.
     */
    protected final void register(JComponent component) {
        component.putClientProperty(Navigator.class, this);
    }

    /**
     * The navigator that is the source, or whose view the source is (or lies within); null when
     * there is none.
     */
    public static Navigator forSource(Object source) {
        if (source instanceof Navigator) {
            return (Navigator) source;
        }
        Component c = source instanceof Component ? (Component) source : null;
        while (c != null) {
            if (c instanceof JComponent) {
                Object navigator = ((JComponent) c).getClientProperty(Navigator.class);
                if (navigator instanceof Navigator) {
                    return (Navigator) navigator;
                }
            }
            c = c.getParent();
        }
        return null;
    }

    public abstract JComponent getComponent();

    /**
     * The component the nodes are shown in.
     */
    public Component getView() {
        return getComponent();
    }

    /**
     * What builds the shown nodes from the session: the tree builder or the table model.
     */
    public abstract Object getBuilder();

    /**
     * The node cache behind a sequence navigator; the same object as getBuilder.
     */
    public Object getCache() {
        return getBuilder();
    }

    /**
     * The selected nodes in display order, or null when nothing is selected.
     */
    public abstract List getSelectedNodes();

    /**
     * Selects the node and scrolls it into view; false when the navigator does not show it.
     */
    public abstract boolean select(ModelNode node);

    /**
     * The node shown at the point, or null.
     */
    public abstract Object nodeAt(int x, int y);

    /**
     * Selects the node at the point, unless it is already among the selection.
     */
    public abstract void selectAt(int x, int y);

    public void addNavigatorListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    protected void fireSelectionChanged() {
        ChangeEvent event = new ChangeEvent(this);
        ChangeListener[] listeners = (ChangeListener[]) listenerList.getListeners(ChangeListener.class);
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].stateChanged(event);
        }
    }
}
