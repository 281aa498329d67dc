/*
 * Opens a help window for the settings dialog when its action fires. It picks the panel in view
 * and reads that panel's help HTML. It wraps the HTML in a page styled by the bundle's help.css
 * and shows it in a fixed-width, non-resizable, always-on-top dialog placed over the settings
 * dialog. Escape closes the window.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

final class HelpDialogListener implements ActionListener {
    final SettingsDialog dialog;

    HelpDialogListener(SettingsDialog settingsdialog) {
        dialog = settingsdialog;
    }

    public final void actionPerformed(ActionEvent actionevent) {
        // With a tab pane the selected tab is used, so every tab component must be a SettingsPanel
        // or the cast fails; without a tab pane the first panel in the array is used.
        SettingsPanel panel = null;
        if (dialog.tabPane != null) {
            panel = (SettingsPanel) dialog.tabPane.getSelectedComponent();
        } else {
            panel = dialog.panels[0];
        }
        String s = panel.getHelp();
        // Null or empty help still opens the dialog, with a fallback sentence as its body.
        if (s == null || s.length() == 0) {
            s = "No help is available.";
        }
        JDialog dialog1 = new HelpDialog(this, dialog, panel.getTitle() + " Help");
        dialog1.getContentPane().setLayout(new BorderLayout());

        String cssBlurb = "<html><head><style type='text/css'>" +
                CharlesContext.getInstance().getBundle().getString("help.css") +
                "</style></head><body>" + s + "</body></html>";
        JTextPane blurbLabel = new JTextPane();
        blurbLabel.setContentType("text/html");
        blurbLabel.setText(cssBlurb);
        blurbLabel.setEditable(false);
        // A fixed width of 400 is laid out first so the preferred height comes from the wrapped
        // text.
        blurbLabel.setBorder(new EmptyBorder(10, 10, 10, 10));
        blurbLabel.setSize(new Dimension(400, Short.MAX_VALUE));
        blurbLabel.setPreferredSize(new Dimension(400, blurbLabel.getPreferredSize().height));
        JScrollPane scrollPane = new JScrollPane(blurbLabel,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(null);

        dialog1.getContentPane().add(scrollPane, BorderLayout.CENTER);
        // Escape is bound on the root pane for whichever descendant has focus, and runs
        // CloseHelpOnEscapeAction on this help dialog.
        dialog1.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
        dialog1.getRootPane().getActionMap().put("escape", new CloseHelpOnEscapeAction(this, dialog1));
        dialog1.setAlwaysOnTop(true);
        dialog1.setResizable(false);
        // pack sizes the dialog from the 400-wide preferred size before it is centred on the
        // settings dialog, so the placement uses the final size.
        dialog1.pack();
        dialog1.setLocationRelativeTo(dialog);
        dialog1.setVisible(true);
    }
}
