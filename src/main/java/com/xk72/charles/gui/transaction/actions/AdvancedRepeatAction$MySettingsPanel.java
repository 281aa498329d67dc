/*
 * Settings panel for an advanced repeat. It shows the iteration count, concurrency and new-session
 * choice last saved on AdvancedRepeatAction. On save it checks them, writes them back and starts a
 * RepeatJob over the action's nodes. The static fields carry values between dialogs and change
 * only when the input passes the checks.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.repeat.RepeatJob;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.settings.SettingsPanel;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class AdvancedRepeatAction$MySettingsPanel extends SettingsPanel {
    private JTextField iterations = new JTextField();
    private JTextField concurrency = new JTextField();
    private JCheckBox newSession = new JCheckBox("Show results in new Session");
    /**
     * Supplies the nodes to repeat and the Name value used as the error dialog title.
     */
    final AdvancedRepeatAction repeatAction;

    public AdvancedRepeatAction$MySettingsPanel(AdvancedRepeatAction action) {
        super("Advanced Repeat");
        this.repeatAction = action;
        this.iterations.setText("" + AdvancedRepeatAction.iterations);
        this.concurrency.setText("" + AdvancedRepeatAction.concurrency);
        this.newSession.setSelected(AdvancedRepeatAction.openInNewSession);
        // Two columns, a label and then a growing field; "span" rows take the full width and
        // "wrap" starts a new row after every two cells.
        this.setLayout(new MigLayout("wrap,fill", "[][fill,grow]"));
        this.add(new JLabel("Repeat " + action.nodes.length + " requests:"), "span");
        this.add(new JLabel("Iterations:"), "label");
        this.add(this.iterations);
        this.add(new JLabel("Concurrency: "), "label");
        this.add(this.concurrency);
        this.add(this.newSession, "span");
    }

    public Dimension getPreferredSize() {
        Dimension size;
        // Enforces a minimum width of 300 pixels; a wider preferred size is kept as it is.
        if ((size = super.getPreferredSize()).width < 300) {
            size.width = 300;
        }

        return size;
    }

    /**
     * Returns false to reject the input. Non-numeric text such as "ten" shows an error dialog,
     * while a parsed value of zero or less, such as iterations "0", is rejected with no message.
     * The statics are written only after both counts pass, so a rejected entry keeps the previous
     * values.
     */
    public boolean save() {
        try {
            String text;
            if ((text = this.iterations.getText()) == null) {
                return false;
            } else {
                int iterationCount = Integer.parseInt(text);
                if ((text = this.concurrency.getText()) == null) {
                    return false;
                } else {
                    int concurrencyCount = Integer.parseInt(text);
                    if (iterationCount <= 0 || concurrencyCount <= 0) {
                        return false;
                    } else {
                        AdvancedRepeatAction.iterations = iterationCount;
                        AdvancedRepeatAction.concurrency = concurrencyCount;
                        AdvancedRepeatAction.openInNewSession = this.newSession.isSelected();
                        RepeatJob repeater;
                        (repeater = new RepeatJob(this.repeatAction.nodes)).setRepeatCount(iterationCount);
                        repeater.setConcurrency(concurrencyCount);
                        if (this.newSession.isSelected()) {
                            CharlesFrame frame;
                            // A new session from the frame's file manager is set on the job only
                            // when the box is ticked; otherwise no session is set here.
                            repeater.setSession((frame = CharlesFrame.getInstance()).getFileManager().newSession());
                        }

                        repeater.repeatAll();
                        return true;
                    }
                }
            }
        } catch (NumberFormatException e) {
            // Message type 0 is JOptionPane.ERROR_MESSAGE, and the title is the action's Name
            // value.
            JOptionPane.showMessageDialog(this, "Invalid input: " + e.getMessage(), (String)this.repeatAction.getValue("Name"), 0);
            return false;
        }
    }
}
