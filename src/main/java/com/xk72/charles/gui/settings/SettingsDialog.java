/*
 * Hosts one or more SettingsPanels. Its contents are built when it is shown: a single panel is
 * added directly, and several go into tabs. Cancel, Apply, OK and Escape go to listener classes
 * built with this dialog. save runs every panel's preSave first, then every save. It can then
 * write the configuration, close the dialog, and notify change listeners. setShowApply must be
 * called before the dialog is shown.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.LayoutFactory;
import com.xk72.charles.gui.lib.PackAwareJDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class SettingsDialog extends PackAwareJDialog {
    /**
     * These are the panels in tab order. At least one is required when the dialog is shown.
     */
    SettingsPanel[] panels;
    /**
     * When true, a successful save also writes the whole configuration through the context.
     * Sub-dialogs turn this off so their parent dialog does the writing.
     */
    private boolean saveConfig = true;
    /**
     * Read only while the contents are built, so set this before showing the dialog.
     */
    private boolean showApply = false;

    /**
     * Created only when there is more than one panel, and null otherwise. addHelpButton relies on
     * it in that case.
     */
    JTabbedPane tabPane;
    /**
     * Created on the first addChangeListener call. While it is null, remove and fire do nothing.
     */
    private EventListenerList listeners;
    /**
     * Caches the ChangeListener class, found through an array's component type on first use. It is
     * shared by all dialogs and is used as the listener-type key.
     */
    private static Class listenerArrayType;

    /**
     * Constructor for one panel.
     */
    public SettingsDialog(Frame frame, String title, SettingsPanel panel) {
        this(frame, title, new SettingsPanel[]{panel});
    }

    /**
     * Constructor for one panel.
     */
    public SettingsDialog(Dialog dialog, String title, SettingsPanel panel) {
        this(dialog, title, new SettingsPanel[]{panel});
    }

    /**
     * Constructor for multiple panels.
     */
    public SettingsDialog(Dialog dialog, String title, SettingsPanel panels[]) {
        super(dialog, title);
        this.panels = panels;
    }

    /**
     * Constructor for multiple panels.
     */
    public SettingsDialog(Frame owner, String title, SettingsPanel panels[]) {
        super(owner, title);
        this.panels = panels;
    }

    public void setVisible(boolean visible) {
        if (visible) {
            // The contents are built before the window is shown, so packing and positioning happen
            // first.
            buildContents();
        }
        super.setVisible(visible);
    }

    public synchronized void addChangeListener(ChangeListener listener) {
        if (listeners == null) {
            listeners = new EventListenerList();
        }
        listeners.add((listenerArrayType != null
                ? listenerArrayType
                : (listenerArrayType = new ChangeListener[0].getClass().getComponentType())),
                listener);
    }

    public synchronized void removeChangeListener(ChangeListener listener) {
        if (listeners != null) {
            listeners.remove((listenerArrayType != null
                                ? listenerArrayType
                                : (listenerArrayType = new ChangeListener[0].getClass().getComponentType())),
                            listener);
        }
    }

    private void buildContents() {
        getContentPane().setLayout(LayoutFactory.createDialogLayout(null, false));

        // A null or empty panel array fails here, when the dialog is shown, not in the
        // constructor.
        if (panels == null || panels.length == 0) {
            throw new IllegalArgumentException("SettingsDialog must have at least one panel");
        }

        if (panels.length == 1) {
            getContentPane().add(panels[0]);
        } else {
            tabPane = new JTabbedPane();
            for (int i = 0; i < panels.length; i++) {
                tabPane.add(panels[i].getTitle(), panels[i]);
            }
            getContentPane().add(tabPane);
        }

        JPanel bPanel = new JPanel(LayoutFactory.createButtonBarLayout(null, false));

        JButton bCancel = new JButton("Cancel");
        bCancel.setRequestFocusEnabled(true);
        bCancel.addActionListener(new CancelListener(this));
        // The tags cancel, apply, ok and help let the button-bar layout order the buttons by role,
        // whatever order they are added in.
        bPanel.add(bCancel, "tag cancel,split");

        if (showApply) {
            JButton bApply = new JButton("Apply");
            bApply.setRequestFocusEnabled(true);
            bApply.addActionListener(new ApplyListener(this));
            bPanel.add(bApply, "tag apply");
        }

        JButton bOK = new JButton("OK");
        bOK.setRequestFocusEnabled(true);
        // Makes OK the default button, so Enter triggers it.
        getRootPane().setDefaultButton(bOK);
        bOK.addActionListener(new OkListener(this));
        bPanel.add(bOK, "tag ok");

        boolean hasHelp = false;
        // The help button is added if any panel has non-empty help text.
        for (int i = 0; i < panels.length; i++) {
            SettingsPanel panel = panels[i];
            if (panel.getHelp() != null && panel.getHelp().length() > 0) {
                hasHelp = true;
                break;
            }
        }

        if (hasHelp) {
            addHelpButton(bPanel);
        }

        getContentPane().add(bPanel);

        // configure closing
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "escape");

        // Escape is bound in the when-ancestor-of-focused map, so it cancels whichever child has
        // focus.
        getRootPane().getActionMap().
                put("escape", new CancelOnEscapeAction(this));

        setResizable(true);
        // Packs to the preferred size, then centres the dialog over its owner.
        pack();
        this.setLocationRelativeTo(getOwner());
    }

    private void addHelpButton(JPanel bPanel) {

        JButton bHelp = new JButton("Help");
        bHelp.putClientProperty("Quaqua.Button.style", "help");
        bPanel.add(bHelp, "tag help");

        bHelp.addActionListener(new HelpDialogListener(this));

        // With one panel, the button is enabled whenever its help is non-null. With several
        // panels, a tab-change listener gets the button to update.
        if (panels.length == 1) {
            bHelp.setEnabled(panels[0].getHelp() != null);
        } else {
            tabPane.addChangeListener(new TabHelpStateListener(this, bHelp));
        }
    }

    /**
     * No panel's save runs until every panel passes preSave. A SettingsException is shown as
     * "field: message" under the panel title plus " Error". If a panel's save returns false, the
     * later panels are skipped, but earlier ones have already applied their changes. Any
     * RuntimeException is printed and shown, and the method returns false.
     */
    protected boolean save(boolean close) {
        try {
            for (int x = 0; x < panels.length; x++) {
                try {
                    if (!panels[x].preSave()) {
                        return false;
                    }
                } catch (SettingsException se) {
                    String field = se.getField();
                    JOptionPane.showMessageDialog(this,
                            (field != null ? field + ": " : "") + se.getMessage(),
                            panels[x].getTitle() + " Error",
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }

            for (int x = 0; x < panels.length; x++) {
                if (!panels[x].save()) {
                    // panel decided not to close after all
                    return false;
                }
            }

            if (saveConfig) {
                CharlesContext.getInstance().saveConfig();
            }

            if (close) {
                close();
            }

            // Listeners are told only after a fully successful save. When close is true, the
            // dialog is already disposed by then.
            this.fireChangeEvent(new ChangeEvent(this));
            return true;

        } catch (RuntimeException rt) {
            rt.printStackTrace();
            JOptionPane.showMessageDialog(this, rt, "Charles Settings", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    private void fireChangeEvent(ChangeEvent evt) {
        if (listeners != null) {
            // getListeners returns a new array, so listeners added or removed while events are
            // being fired do not change this loop.
            Object x[] = listeners.getListeners((listenerArrayType != null
                    ? listenerArrayType
                    : (listenerArrayType = new ChangeListener[0].getClass().getComponentType())));
            for (int i = 0; i < x.length; i++) {
                ((ChangeListener) x[i]).stateChanged(evt);
            }
        }
    }

    private void close() {
        this.dispose();
    }

    public boolean isSaveConfig() {
        return saveConfig;
    }

    public void setSaveConfig(boolean saveConfig) {
        this.saveConfig = saveConfig;
    }

    public boolean isShowApply() {
        return showApply;
    }

    public void setShowApply(boolean showApply) {
        this.showApply = showApply;
    }

    /**
     * Lets other classes in the package dispose of the dialog.
     */
    static void access$300(SettingsDialog dialog) {
        dialog.dispose();
    }
}
