/*
 * Shows a list of internal frames in one panel and switches among three layouts by frame count:
 * nothing, a single frame placed directly in the panel, or a tabbed pane holding every frame.
 * addFrame and removeFrame update the frames list, keep the tab pane in step when it is already in
 * use, then call updateLayout, which rebuilds the panel only when the count crosses a layout
 * boundary. Container listeners hear each added or removed frame, and change listeners hear
 * selection changes, through one shared EventListenerList. Each frame carries a shared property
 * listener while it is held.
 */
package com.xk72.charles.gui.lib;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public final class FrameTabPanel {
    /**
     * Layout states chosen by frame count: none, exactly one, or two or more.
     */
    private static final int STATE_EMPTY = 0;
    private static final int STATE_SINGLE = 1;
    private static final int STATE_TABBED = 2;

    private JPanel panel;
    /**
     * Tab pane reused across layout changes; it is package-visible and gets mouse, container and
     * change listeners in the constructor.
     */
    JTabbedPane tabs;
    private int layoutState = STATE_EMPTY;
    /**
     * Frames in display order; the layout, the selection index and the tab order all follow this
     * list.
     */
    private List frames = new ArrayList(); // List<InternalFrameBase>
    /**
     * Index into frames, -1 when there are none; getSelectedComponent checks its range before use.
     */
    private int selectedIndex;
    /**
     * Created on the first state change and reused for every later one.
     */
    private transient ChangeEvent changeEvent;
    private EventListenerList listenerList = new EventListenerList();
    /**
     * One listener shared by all held frames; addFrame adds it and removeFrame removes it.
     */
    private final PropertyChangeListener frameListener = new FramePropertyListener(this);
    private static Class changeListenerClass;
    private static Class containerListenerClass;

    public FrameTabPanel(int placement) {
        panel = new JPanel();
        panel.setLayout(new BorderLayout());

        tabs = new TabbedDesktopPane.MyJTabbedPane(SwingConstants.TOP);

        tabs.putClientProperty("jgoodies.noContentBorder", Boolean.TRUE);

        tabs.addMouseListener(new TabMouseListener(this));

        tabs.addContainerListener(new TabContainerListener(this, tabs));

        tabs.addChangeListener(new TabChangeListener(this));

        // With no frames yet and the state already empty, this makes no change.
        updateLayout();
    }

    public final Component getComponent() {
        return panel;
    }

    /**
     * Rebuilds the panel only when the target state differs from the current one, so a third or
     * later frame must already have been added to tabs by the caller. Example: adding A puts it
     * directly in the panel; adding B switches to tabs holding A and B; adding C leaves the layout
     * alone, and C is already in tabs. Each rebuild resets the selection to the first frame, or to
     * -1.
     */
    private void updateLayout() {
        int size = frames.size();

        int targetState;
        if (size == 0) {
            targetState = STATE_EMPTY;
        } else {
            if (size == 1) {
                targetState = STATE_SINGLE;
            } else {
                targetState = STATE_TABBED;
            }
        }

        // Clearing both the panel and the tabs first detaches the frames from their old parent
        // before they are placed in the new layout.
        if (layoutState != targetState) {
            panel.removeAll();
            this.tabs.removeAll();
            layoutState = targetState;

            switch (layoutState) {
                case STATE_EMPTY:
                    setSelectedIndex(-1);
                    break;

                case STATE_SINGLE:
                    panel.add((Component) frames.get(0), "Center");
                    setSelectedIndex(0);
                    break;

                case STATE_TABBED:
                    Iterator iter = frames.iterator();

                    Component component;
                    while (iter.hasNext()) {
                        component = (Component) iter.next();

                        this.tabs.add(component);
                    }

                    setSelectedIndex(0);
                    panel.add(this.tabs, "Center");
                    break;

                default:
                    break;
            }

            panel.validate();
            panel.repaint();
        }
    }

    public final Component getSelectedComponent() {
        if ((selectedIndex >= 0) && (selectedIndex < frames.size())) {
            return (Component) frames.get(selectedIndex);
        } else {
            return null;
        }
    }

    /**
     * Returns the live list, not a copy, so changing it bypasses the layout and the listeners.
     */
    public final List getFrames() {
        return frames;
    }

    public final void addContainerListener(ContainerListener t) {
        listenerList.add((containerListenerClass == null ? (containerListenerClass = (new ContainerListener[0]).getClass().getComponentType()) : containerListenerClass), t);
    }

    private void removeContainerListener(ContainerListener t) {
        listenerList.remove((containerListenerClass == null ? (containerListenerClass = (new ContainerListener[0]).getClass().getComponentType()) : containerListenerClass), t);
    }

    /**
     * If the frame vetoes setClosed(false), it is not added and nothing is fired. Otherwise it is
     * tracked, given the shared property listener, placed in tabs when tabs are already in use,
     * laid out, and then announced to container listeners.
     */
    public final void addFrame(InternalFrameBase frame) {
        try {
            frame.setClosed(false);
        } catch (PropertyVetoException e) {
            return;
        }

        frames.add(frame);

        frame.addPropertyChangeListener(frameListener);

        if (layoutState == STATE_TABBED) {
            this.tabs.add(frame.getComponent());
        }

        updateLayout();

        Component component = frame.getComponent();

        Object[] listeners = listenerList.getListenerList();

        // EventListenerList stores class and listener pairs, so the walk steps by two from the end
        // and notifies the most recently added listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == (containerListenerClass == null ? (containerListenerClass = (new ContainerListener[0]).getClass().getComponentType()) : containerListenerClass)) {
                ContainerEvent event = new ContainerEvent(panel, ContainerEvent.COMPONENT_ADDED, component);
                ((ContainerListener) listeners[i + 1]).componentAdded(event);
            }
        }
    }

    /**
     * Removing a frame that is not held prints a stack trace to standard error and fires nothing.
     * On success, the layout is updated first, then container listeners get COMPONENT_REMOVED and
     * change listeners get a state change.
     */
    public final void removeFrame(InternalFrameBase frame) {
        boolean removed = frames.remove(frame);

        if (removed) {
            if (layoutState == STATE_TABBED) {
                this.tabs.remove(frame.getComponent());
            }

            frame.removePropertyChangeListener(frameListener);

            updateLayout();

            Component component = frame.getComponent();

            Object[] listeners = listenerList.getListenerList();

            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == (containerListenerClass == null ? (containerListenerClass = (new ContainerListener[0]).getClass().getComponentType()) : containerListenerClass)) {
                    ContainerEvent event = new ContainerEvent(panel, ContainerEvent.COMPONENT_REMOVED, component);
                    ((ContainerListener) listeners[i + 1]).componentRemoved(event);
                }
            }

            fireStateChanged();
        } else {
            System.err.println("Tried to remove already removed frame: " + frame);
            Thread.dumpStack();
        }
    }

    public final void removeOtherFrames(InternalFrameBase keepFrame) {
        // Walks backwards because removeFrame shrinks the list, which keeps the indices still to
        // visit valid.
        for (int i = frames.size() - 1; i >= 0; i--) {
            InternalFrameBase remove = (InternalFrameBase) frames.get(i);

            if (remove != keepFrame) {
                removeFrame(remove);
            }
        }
    }

    public final void removeAllFrames() {
        // Backwards for the same reason as removeOtherFrames; each removal fires its own events.
        for (int i = frames.size() - 1; i >= 0; i--) {
            removeFrame((InternalFrameBase) frames.get(i));
        }
    }

    public final void revalidate() {
        panel.validate();
    }

    /**
     * Has effect only when tabs are in use; a single frame is already showing.
     */
    public final void selectFrame(InternalFrameBase frame) {
        if (layoutState == STATE_TABBED) {
            this.tabs.setSelectedComponent(frame.getComponent());

            fireStateChanged();
        }
    }

    /**
     * Stores the index without a range check and always notifies change listeners.
     */
    public final void setSelectedIndex(int index) {
        selectedIndex = index;

        fireStateChanged();
    }

    public final void addChangeListener(ChangeListener t) {
        listenerList.add((changeListenerClass == null ? (changeListenerClass = (new ChangeListener[0]).getClass().getComponentType()) : changeListenerClass), t);
    }

    private void removeChangeListener(ChangeListener t) {
        listenerList.remove((changeListenerClass == null ? (changeListenerClass = (new ChangeListener[0]).getClass().getComponentType()) : changeListenerClass), t);
    }

    /**
     * Change listeners receive the shared event, whose source is this object, not the panel.
     */
    private void fireStateChanged() {
        Object[] listeners = listenerList.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == (changeListenerClass == null ? (changeListenerClass = (new ChangeListener[0]).getClass().getComponentType()) : changeListenerClass)) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }

                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }

    /**
     * Container events use the panel as their source.
     */
    private void fireComponentAdded(Component component) {
        Object[] listeners = listenerList.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == (containerListenerClass == null ? (containerListenerClass = (new ContainerListener[0]).getClass().getComponentType()) : containerListenerClass)) {
                ContainerEvent event = new ContainerEvent(panel, ContainerEvent.COMPONENT_ADDED, component);
                ((ContainerListener) listeners[i + 1]).componentAdded(event);
            }
        }
    }

    private void fireComponentRemoved(Component component) {
        Object[] listeners = listenerList.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == (containerListenerClass == null ? (containerListenerClass = (new ContainerListener[0]).getClass().getComponentType()) : containerListenerClass)) {
                ContainerEvent event = new ContainerEvent(panel, ContainerEvent.COMPONENT_REMOVED, component);
                ((ContainerListener) listeners[i + 1]).componentRemoved(event);
            }
        }
    }

}
