/*
 * Appearance settings page. The constructor fills the look-and-feel, font and font-size combo
 * boxes and four option checkboxes from UserInterfaceConfiguration, showing some checkboxes only
 * when the platform supports them. save writes everything back. When the look and feel, font or
 * size changed, it also warns that a restart may be needed, restyles through ComponentStyler, and
 * walks the whole window tree from the top ancestor so that each Swing component picks up the new
 * UI.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.Main;
import com.xk72.charles.gui.lib.ComponentStyler;
import com.xk72.charles.gui.lib.LayoutFactory;
import com.xk72.charles.win32.WindowsTray;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class UISettingsPanel extends SettingsPanel {
    private JComboBox cLookAndFeel;
    private JComboBox cFont, cFontSize;
    private JCheckBox bMinimiseToTray = new JCheckBox("Minimise to System Tray");
    private JCheckBox bShowMemoryUsage = new JCheckBox("Show Memory Usage");
    private JCheckBox bEnableHotkeys = new JCheckBox("Enable Global Hotkeys");
    private JCheckBox bAlwaysOnTop = new JCheckBox("Window Always On Top");

    public UISettingsPanel() {
        super(CharlesContext.getInstance().getBundle().getString("settings.ui.name"));

        setHelp(ctx.getBundle().getString("settings.ui.help"));

        UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();

        UIManager.LookAndFeelInfo[] lafs = UIManager.getInstalledLookAndFeels();
        // The look-and-feel list holds the font size names first and the installed look-and-feel
        // names after them; with, say, 3 size names and 4 installed ones, the list has 7 entries
        // and look and feel i sits at index 3 + i.
        String[] names = new String[lafs.length + Main.fontSizeNames.length];
        for (int x = 0; x < Main.fontSizeNames.length; x++) {
            names[x] = Main.fontSizeNames[x];
        }
        for (int x = 0; x < lafs.length; x++) {
            names[x + Main.fontSizeNames.length] = lafs[x].getName();
        }
        cLookAndFeel = new JComboBox(names);
        // With no saved choice, the current look and feel is matched by class name against the
        // installed ones; if none matches, the combo box keeps its first entry.
        if (config.getLookAndFeel() == null) {
            String currentClassName = UIManager.getLookAndFeel().getClass().getName();

            // Map the Quaqua and JGoodies class names back to the default L&F class names
            if (currentClassName.equals("ch.randelshofer.quaqua.QuaquaLookAndFeel")) {
                currentClassName = "apple.laf.AquaLookAndFeel";
            } else if (currentClassName.equals("com.jgoodies.looks.windows.WindowsLookAndFeel")) {
                currentClassName = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
            }

            for (int x = 0; x < lafs.length; x++) {
                if (lafs[x].getClassName().equals(currentClassName)) {
                    cLookAndFeel.setSelectedItem(lafs[x].getName());
                    break;
                }
            }
        } else {
            cLookAndFeel.setSelectedItem(config.getLookAndFeel());
        }

        String[] fontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        cFont = new JComboBox(fontNames);
        // Default sits at index 0 and stays selected unless a saved font is set; a saved name
        // missing from the list also leaves Default selected.
        cFont.insertItemAt("Default", 0);
        cFont.setSelectedIndex(0);
        if (config.getDisplayFont() != null) {
            cFont.setSelectedItem(config.getDisplayFont());
        }

        cFontSize = new JComboBox();
        cFontSize.addItem("Default");
        // Sizes 9 to 24 inclusive follow Default, 17 entries in all; a saved size is selected only
        // if it equals one of these Integer items.
        for (int x = 9; x <= 24; x++) {
            cFontSize.addItem(new Integer(x));
        }
        if (config.getDisplayFontSize() != null) {
            cFontSize.setSelectedItem(config.getDisplayFontSize());
        }

        bMinimiseToTray.setSelected(config.isMinimiseToTray());
        bShowMemoryUsage.setSelected(config.isShowMemoryUsage());
        bEnableHotkeys.setSelected(config.isEnableHotkeys());
        bAlwaysOnTop.setSelected(config.isAlwaysOnTop());

        setLayout(LayoutFactory.createLayout(null, false));

        JPanel lafPanel = new JPanel(new MigLayout("wrap, fill", "[label][fill]"));
        lafPanel.setBorder(new TitledBorder("Look and Feel"));
        lafPanel.add(new JLabel("Look and Feel:"));
        lafPanel.add(cLookAndFeel);
        lafPanel.add(new JLabel("Display Font:"));
        lafPanel.add(cFont);
        lafPanel.add(new JLabel("Display Font Size:"));
        lafPanel.add(cFontSize);
        add(lafPanel);

        JPanel otherPanel = new JPanel(LayoutFactory.createLayout(null, false));
        otherPanel.setBorder(new TitledBorder("Other"));
        // The tray and hotkey boxes are shown only where WindowsTray is available, and the
        // always-on-top box only when getJavaVersion is at least 15, but save stores all four
        // boxes either way.
        if (WindowsTray.isAvailable()) {
            otherPanel.add(bMinimiseToTray);
            otherPanel.add(bEnableHotkeys);
        }
        if (CharlesContext.getJavaVersion() >= 15) {
            otherPanel.add(bAlwaysOnTop);
        }
        otherPanel.add(bShowMemoryUsage);
        add(otherPanel);
    }

    public static void main(String[] args) {
        CharlesContext.testInstance();
        new UISettingsPanel().test();
    }

    public boolean save() {
        UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();
        String newLookAndFeel = cLookAndFeel.getSelectedItem().toString();
        String newFont = cFont.getSelectedItem().toString();
        // Stays null when Default is selected, since only the numeric items are Integers; the
        // font, by contrast, stores the string Default.
        Integer newFontSize = null;
        if (cFontSize.getSelectedItem() instanceof Integer) {
            newFontSize = (Integer) cFontSize.getSelectedItem();
        }
        // Any difference in the three appearance values, nulls included, triggers the warning and
        // the restyle below.
        boolean changeLookAndFeel =
                !equalsNullSafe(config.getLookAndFeel(), newLookAndFeel) ||
                        !equalsNullSafe(config.getDisplayFont(), newFont) ||
                        !equalsNullSafe(config.getDisplayFontSize(), newFontSize);
        config.setLookAndFeel(newLookAndFeel);
        config.setDisplayFont(newFont);
        config.setDisplayFontSize(newFontSize);

        if (changeLookAndFeel) {
            JOptionPane.showMessageDialog(UISettingsPanel.this, "The Look And Feel changes requested may not be completely\napplied until you restart Charles.",
                    "Look And Feel Change", JOptionPane.WARNING_MESSAGE);

            ComponentStyler.style(cLookAndFeel.getSelectedItem().toString(), cFont.getSelectedItem().toString(), config.getDisplayFontSize());
            // Refreshing from the root reaches every component in the window, not just this panel.
            refreshComponentTree(getRootComponent());
        }

        config.setMinimiseToTray(bMinimiseToTray.isSelected());
        config.setShowMemoryUsage(bShowMemoryUsage.isSelected());
        config.setEnableHotkeys(bEnableHotkeys.isSelected());
        config.setAlwaysOnTop(bAlwaysOnTop.isSelected());

        return true;
    }

    private static boolean equalsNullSafe(Object o1, Object o2) {
        // Two nulls are equal; a single null is not equal to anything.
        if (o1 == o2) return true;
        if (o1 == null || o2 == null) return false;
        return o1.equals(o2);
    }

    private Component getRootComponent() {
        Component c = this;
        while (c.getParent() != null) c = c.getParent();
        return c;
    }

    private static void refreshComponentTree(Component c) {
        updateUiRecursively(c);
        c.invalidate();
        c.validate();
        c.repaint();
    }

    private static void updateUiRecursively(Component c) {
        // Children are updated before their parent. A JMenu's items are taken from
        // getMenuComponents because they live in its popup menu rather than in its own child list.
        Component[] subcomponents = null;
        if (c instanceof JMenu) {
            subcomponents = ((JMenu) c).getMenuComponents();
        } else if (c instanceof Container) {
            subcomponents = ((Container) c).getComponents();
        }
        if (subcomponents != null) for (int x = 0; x < subcomponents.length; x++) {
            updateUiRecursively(subcomponents[x]);
        }
        if (c instanceof JComponent) {
            ((JComponent) c).updateUI();
        }
    }
}
