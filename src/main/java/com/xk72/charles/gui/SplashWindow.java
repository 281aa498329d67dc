package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The window shown while the program starts, and again from Help > About: the version, the
 * licence state (the shareware notice for an unregistered copy) and a status line. An unregistered
 * start keeps it up for a delay. showReminder shows the same notice as a dialog that holds a view
 * back until it is dismissed.
 */
public class SplashWindow extends JWindow {
    private static final String SHAREWARE_NOTICE = "This is an unregistered copy, for evaluation only.\n"
            + "It runs for 30 minutes at a time. Please purchase a\n"
            + "license to continue using it; registering removes\n"
            + "these limits.";

    /**
     * A single space keeps the label's height before any status arrives. An empty label would have
     * no height.
     */
    private final JLabel statusLabel = new JLabel(" ");
    private final JTextArea licenceText = new JTextArea();
    private int delay;

    public SplashWindow() {
        super();
        build();
    }

    public SplashWindow(Frame owner) {
        super(owner);
        build();
    }

    private void build() {
        JPanel panel = new JPanel(new BorderLayout(0, 10));
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(20, 20, 10, 20)));
        panel.setBackground(Color.white);

        JLabel titleLabel = new JLabel("Web Debugging Proxy");
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 20f));
        JPanel top = new JPanel(new BorderLayout());
        top.setOpaque(false);
        top.add(titleLabel, BorderLayout.NORTH);
        // When there is no context instance, or it has no version name, the version line is left
        // out.
        String version = CharlesContext.getInstance() != null ? CharlesContext.getInstance().getVersionName() : null;
        if (version != null) {
            top.add(new JLabel("Version " + version), BorderLayout.SOUTH);
        }
        panel.add(top, BorderLayout.NORTH);

        licenceText.setEditable(false);
        licenceText.setOpaque(false);
        // Not focusable, so the read-only notice takes no keyboard focus or caret.
        licenceText.setFocusable(false);
        panel.add(licenceText, BorderLayout.CENTER);

        statusLabel.setFont(statusLabel.getFont().deriveFont(10f));
        panel.add(statusLabel, BorderLayout.SOUTH);

        getContentPane().add(panel);
        setSize(440, 250);
        // A null argument centres the window on the screen.
        setLocationRelativeTo(null);
    }

    /**
     * Callable from any thread, because the label change always runs on the event thread.
     */
    public void showStatus(final String message) {
        runOnEventThread(new Runnable() {
            public void run() {
                statusLabel.setText(message);
            }
        });
    }

    public void showSharewareStatus() {
        setLicenceText(SHAREWARE_NOTICE);
    }

    public void showRegistrationStatus() {
        setLicenceText(RegistrationValidator.isRegistered() ? "Registered copy." : SHAREWARE_NOTICE);
    }

    private void setLicenceText(final String text) {
        runOnEventThread(new Runnable() {
            public void run() {
                licenceText.setText(text);
            }
        });
    }

    /**
     * Seconds that executeDelay keeps the window up.
     */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    /**
     * Counts the delay down on the status line and returns when it has passed.
     */
    public void executeDelay() {
        // Counts from delay down to 1, one second each, so delay 3 shows 3, 2, 1 and takes about 3
        // seconds. A delay of 0 or less returns at once.
        for (int i = delay; i > 0; i--) {
            showStatus("Continuing in " + i + (i == 1 ? " second" : " seconds"));
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it, and ends the
                // countdown early.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Lets a click anywhere on the window close it.
     */
    public void setCloseable() {
        getContentPane().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                close();
            }
        });
        showStatus("Click to close");
    }

    public void close() {
        // Hiding and disposing run on the event thread, so close may be called from any thread.
        runOnEventThread(new Runnable() {
            public void run() {
                setVisible(false);
                dispose();
            }
        });
    }

    /**
     * Shows the shareware notice in a modal dialog over the owner; its Continue button is enabled
     * after a 10 second countdown. The callback runs once the dialog is closed.
     */
    public static void showReminder(Component owner, final Runnable callback) {
        // A Window owner is used as it is, any other component gives its enclosing window, and
        // null leaves the dialog unowned.
        Window window = owner instanceof Window ? (Window) owner : owner != null ? SwingUtilities.getWindowAncestor(owner) : null;
        // Application modal: the rest of the program takes no input, and setVisible below blocks
        // until the dialog is closed.
        final JDialog dialog = new JDialog(window, "Unregistered Copy", JDialog.ModalityType.APPLICATION_MODAL);
        JPanel panel = new JPanel(new BorderLayout(0, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        JTextArea text = new JTextArea(SHAREWARE_NOTICE);
        text.setEditable(false);
        text.setOpaque(false);
        panel.add(text, BorderLayout.CENTER);
        final JButton continueButton = new JButton();
        continueButton.setEnabled(false);
        continueButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                dialog.dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(continueButton);
        panel.add(buttons, BorderLayout.SOUTH);
        dialog.getContentPane().add(panel);
        // The close box does nothing until the countdown ends, so the notice can't be dismissed
        // early.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        // A one-element array lets the timer's inner class change the count. Ticks of 1000 ms show
        // 10 down to 1, and the button is enabled after about 10 seconds.
        final int[] remaining = new int[] {10};
        continueButton.setText("Continue (" + remaining[0] + ")");
        final Timer timer = new Timer(1000, null);
        timer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                remaining[0]--;
                if (remaining[0] > 0) {
                    continueButton.setText("Continue (" + remaining[0] + ")");
                } else {
                    timer.stop();
                    continueButton.setText("Continue");
                    continueButton.setEnabled(true);
                    // From now on the close box also disposes the dialog, which fires windowClosed
                    // and so the callback.
                    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                }
            }
        });
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                // The timer is stopped here as well, for any close that comes before it stopped
                // itself.
                timer.stop();
                // The callback runs after the dialog has gone and may be null.
                if (callback != null) {
                    callback.run();
                }
            }
        });
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        // Started before setVisible, because setVisible blocks on a modal dialog. The ticks still
        // arrive on the event thread meanwhile.
        timer.start();
        dialog.setVisible(true);
    }

    private static void runOnEventThread(Runnable runnable) {
        // On the event thread the change runs at once. From any other thread it is queued and runs
        // later, in call order.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }
}
