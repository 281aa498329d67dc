/*
 * Builds the main window's toolbar of action buttons and state toggles. Plain buttons reuse the
 * frame's shared actions. Each toggle gets two listeners. An item listener pushes clicks into the
 * proxy manager or tool, and a property or tool listener pulls outside changes back into the
 * button. That two-way wiring is why a toggle's initial state is set before its item listener is
 * attached. The Tools and Settings buttons build their popup menus fresh on each click. The
 * purchase button appears only when registration has not succeeded by the time the toolbar is
 * built.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.IconLoader;
import com.xk72.charles.gui.menus.HelpMenu;
import com.xk72.charles.gui.menus.SettingsMenu;
import com.xk72.charles.tools.breakpoints.BreakpointsTool;
import com.xk72.charles.tools.lib.Tool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class CharlesToolbar extends JToolBar {
    /**
     * Cached class object for the breakpoints tool, filled on the first constructor call and
     * reused on later ones.
     */
    private static Class breakpointsToolType;

    public CharlesToolbar(CharlesFrame frame) {
        // Fixed in place so the toolbar cannot be dragged off the frame.
        setFloatable(false);

        CharlesContext instance = CharlesContext.getInstance();

        addActionButtonWithTooltip(frame.newSessionAction, IconLoader.getIcon("New", "toolbar"), "New", "New Session");
        addActionButtonWithTooltip(frame.getFileManager().openAction, IconLoader.getIcon("Open", "toolbar"), "Open", "Open Session");
        addActionButton(frame.getActionSwitchboard().closeAction, IconLoader.getIcon("Close", "toolbar"), "Close");
        addActionButton(frame.getActionSwitchboard().saveAction, IconLoader.getIcon("Save", "toolbar"), "Save");
        addActionButton(frame.getActionSwitchboard().clearAction, IconLoader.getIcon("Clear", "toolbar"), "Clear");
        addActionButton(frame.getActionSwitchboard().findAction, IconLoader.getIcon("Find", "toolbar"), "Find");

        addSeparator();

        // The button starts selected only if a recording session already exists, so it matches
        // proxy state from the start.
        AbstractButton recordButton = addToggleButton(new RecordingToggleListener(this, frame, instance), IconLoader.getIcon("Record", "toolbar"), "Recording", "Start/Stop Recording", instance.getProxyManager().getRecordingSession() != null);
        // Keeps the button selected while the proxy manager has a non-null recording session,
        // however recording was started or stopped.
        instance.getProxyManager().addPropertyChangeListener("recordingSession", new RecordingStateListener(this, recordButton));
        // Enables recording only while a session window is the frame's selected frame.
        frame.addPropertyChangeListener("selectedFrame", new SessionFrameEnableListener(this, recordButton));
        // The selected icon swaps in while recording is active, and the rollover variant keeps
        // that icon under the mouse.
        recordButton.setSelectedIcon(IconLoader.getIcon("Recording", "toolbar"));
        recordButton.setRolloverSelectedIcon(IconLoader.getIcon("Recording", "toolbar"));

        // Starts selected when throttling is already on, and the property listener added next
        // tracks later changes.
        AbstractButton throttleButton = addToggleButton(new ThrottleToggleListener(this, instance), IconLoader.getIcon("Throttle", "toolbar"), "Throttling", "Start/Stop Throttling", instance.getProxyManager().isThrottling());
        instance.getProxyManager().addPropertyChangeListener("throttling", new ButtonSelectionListener(this, throttleButton));
        throttleButton.setSelectedIcon(IconLoader.getIcon("Throttling", "toolbar"));
        throttleButton.setRolloverSelectedIcon(IconLoader.getIcon("Throttling", "toolbar"));

        Class type = breakpointsToolType;
        if(type == null){
            // An empty array's component type is the BreakpointsTool class itself, for example
            // BreakpointsTool[] gives BreakpointsTool.
            type = new BreakpointsTool[0].getClass().getComponentType();
            breakpointsToolType = type;
        }

        // The context must hold a tool of this class, since the next lines call it directly.
        BreakpointsTool tool = (BreakpointsTool)instance.getTool(type);
        AbstractButton breakpointsButton = addToggleButton(new BreakpointsToggleListener(this, tool), IconLoader.getIcon("Breakpoints", "toolbar"), "Breakpoints", "Enable/Disable Breakpoints", tool.isActive());
        // Tool activation events reselect or clear the button, so activating from elsewhere is
        // reflected here.
        tool.addToolListener(new ToolStateButtonListener(this, breakpointsButton));
        
        addSeparator();

        addActionButton(frame.getActionSwitchboard().repeatAction, IconLoader.getIcon("Repeat", "toolbar"), "Repeat");
        addActionButton(frame.getActionSwitchboard().editAction, IconLoader.getIcon("Edit", "toolbar"), "Edit");
        addActionButton(frame.getActionSwitchboard().validateAction, IconLoader.getIcon("Validate", "toolbar"), "Validate");

        addSeparator();

        // Rebuilt on every click so each check box shows the tool's current active state.
        Action toolsButtonAction = new AbstractAction(){
            public final void actionPerformed(ActionEvent event) {

                JPopupMenu menu = new JPopupMenu();

                List tools = new ArrayList();
                tools.addAll(instance.getProxyTools());
                // The null entry marks where a separator goes between proxy tools and user tools.
                tools.add(null);
                tools.addAll(instance.getUserTools());

                for (Object o : tools) {

                    Tool t = (Tool) o;

                    if (t != null) {
                        JCheckBoxMenuItem item = new JCheckBoxMenuItem(t.getName());
                        item.setSelected(t.isActive());
                        item.addItemListener(new ToolItemListener(this, t));
                        menu.add(item);
                    }
                    else
                        menu.addSeparator();
                }

                // Opens the popup at the button's left edge, just below it, using the button's
                // height as the y offset.
                menu.show((Component)event.getSource(), 0, ((Component)event.getSource()).getHeight());
            }
        };

        addActionButton(toolsButtonAction, IconLoader.getIcon("Tools", "toolbar"), "Tools");

        Action settingsButtonAction = new AbstractAction(){
            public final void actionPerformed(ActionEvent event) {

                // A new settings menu per click, shown under the button the same way as the tools
                // popup.
                SettingsMenu menu = new SettingsMenu(frame);

                menu.show((Component)event.getSource(), 0, ((Component)event.getSource()).getHeight());
            }
        };

        addActionButton(settingsButtonAction, IconLoader.getIcon("Settings", "toolbar"), "Settings");

        // Checked once while the toolbar is built, so registering later does not remove the button
        // here.
        if(!RegistrationValidator.isRegistered()){
            addSeparator();
            addActionButtonWithTooltip(HelpMenu.purchaseAction, IconLoader.getIcon("Buy", "toolbar"), "Purchase", "Purchase a License");
        }
    }

    /**
     * Uses the label text as the tooltip too.
     */
    private AbstractButton addActionButton(Action action, Icon icon, String action1) {
        return addActionButtonWithTooltip(action, icon, action1, action1);
    }

    /**
     * The selection is set before the listener is attached, so the initial state does not fire the
     * listener or change proxy or tool state.
     */
    private AbstractButton addToggleButton(ItemListener listener, Icon icon, String action, String tip, boolean state) {
        JToggleButton button = new JToggleButton();
        button.setSelected(state);
        button.addItemListener(listener);
        return addButton(button, icon, tip);
    }

    private AbstractButton addActionButtonWithTooltip(Action action, Icon icon, String action1, String tip) {
        JButton button = new JButton(action);
        // Stops the button from showing the action's name as its text, leaving only the icon.
        button.putClientProperty("hideActionText", Boolean.TRUE);
        return addButton(button, icon, tip);
    }

    /**
     * Clears the text, sets the icon and tooltip, then adds the button to this toolbar.
     */
    private AbstractButton addButton(AbstractButton button, Icon icon, String tip) {
        button.setText(null);
        button.setIcon(icon);
        button.setToolTipText(tip);
        button.setVerticalTextPosition(SwingConstants.BOTTOM);
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        add(button);
        return button;
    }
}
