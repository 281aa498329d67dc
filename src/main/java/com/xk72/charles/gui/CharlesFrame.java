package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.frames.ActiveConnectionsFrame;
import com.xk72.charles.gui.frames.LogFrame;
import com.xk72.charles.gui.frames.RegisterFrame;
import com.xk72.charles.gui.lib.ActionSwitcher;
import com.xk72.charles.gui.lib.InternalFrameBase;
import com.xk72.charles.gui.lib.TabbedDesktopPane;
import com.xk72.charles.gui.menus.HelpMenu;
import com.xk72.charles.gui.session.AbstractSessionFrame;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.ThrottleSettingsPanel;
import com.xk72.charles.model.Session;
import com.xk72.charles.tools.breakpoints.BreakpointsTool;
import com.xk72.charles.tools.lib.Tool;
import com.xk72.charles.win32.WindowsTray;
import com.xk72.charles.win32.gui.TrayIconSetup;
import com.xk72.charles.win32.gui.Win32HotkeyUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The main window: a tabbed desktop of session and tool frames under the menu bar and toolbar, with
 * a status bar showing the last status line and the recording, throttling and memory indicators.
 * There is one per application; getInstance returns it.
 */
public class CharlesFrame extends JFrame {
    private static final String TITLE = "Web Debugging Proxy";

    private static final String BOUNDS_X_KEY = "MainFrame.bounds.x";
    private static final String BOUNDS_Y_KEY = "MainFrame.bounds.y";
    private static final String BOUNDS_WIDTH_KEY = "MainFrame.bounds.width";
    private static final String BOUNDS_HEIGHT_KEY = "MainFrame.bounds.height";

    /**
     * An unlicensed copy is closed by TrialExpiryTask after this many milliseconds.
     */
    private static final long TRIAL_PERIOD = 30L * 60L * 1000L;

    /**
     * The constructor sets this, so getInstance gives null before the first frame exists and the
     * newest frame after that.
     */
    private static CharlesFrame instance;

    final CharlesContext ctx;
    final TabbedDesktopPane desktop;
    final LogFrame errorLog;
    final ActiveConnectionsFrame activeConnectionsFrame;

    public final Action newSessionAction;
    public final Action quitAction;

    final JLabel memoryIndicatorLabel = new JLabel();
    final JLabel throttlingIndicatorLabel = new JLabel();
    final JLabel recordingIndicatorLabel = new JLabel();
    private final JLabel statusLabel = new JLabel(" ");

    private final CharlesFileManager fileManager;
    private final ActionRegistry actionSwitchboard;
    private final CharlesToolbar toolbar;
    private final JMenu toolsMenu = new JMenu("Tools");
    private final JMenu windowMenu = new JMenu("Window");

    private InternalFrameBase selectedFrame;
    /**
     * Each frame carries this listener at most once. A close takes the frame off the desktop, and
     * a title change relabels its Window menu item.
     */
    private final PropertyChangeListener frameClosedListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            if ("closed".equals(e.getPropertyName()) && Boolean.TRUE.equals(e.getNewValue())) {
                removeFrame((InternalFrameBase) e.getSource());
            } else if ("title".equals(e.getPropertyName())) {
                updateWindowMenu();
            }
        }
    };
    /**
     * The timer runs only for an unlicensed copy. It is a daemon timer and is cancelled in
     * prepareExit.
     */
    private Timer trialTimer;
    /**
     * This guards prepareExit, so the shutdown work runs once even when it is reached by several
     * paths.
     */
    private boolean exiting;
    private TransactionLimiter transactionLimiter;

    public CharlesFrame(CharlesContext ctx) {
        super(TITLE);
        // This is set first, so getInstance returns this frame during the rest of construction,
        // even though later fields are not set yet.
        instance = this;
        this.ctx = ctx;

        errorLog = new LogFrame("Error Log");
        // Output to stdout and stderr from here on shows in the Error Log.
        errorLog.attachToStdOutAndErr();
        activeConnectionsFrame = new ActiveConnectionsFrame(ctx);

        fileManager = new CharlesFileManager(this);
        // The file manager, the action registry and the two actions must exist before
        // createMenuBar, which adds their actions.
        actionSwitchboard = new ActionRegistry(this);
        newSessionAction = new NewSessionAction(this, "New Session", "Start a new Session");
        // The accelerator is set on the action itself, so every menu item or button made from it
        // shares the shortcut.
        newSessionAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        quitAction = new QuitAction(this, "Quit");

        desktop = new TabbedDesktopPane();
        desktop.addChangeListener(new DesktopChangeListener(this));

        // The desktop must exist first, because updateWindowMenu in createMenuBar lists its
        // frames.
        setJMenuBar(createMenuBar());

        toolbar = new CharlesToolbar(this);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(toolbar, BorderLayout.NORTH);
        getContentPane().add(desktop, BorderLayout.CENTER);
        getContentPane().add(createStatusBar(), BorderLayout.SOUTH);

        ctx.getProxyManager().addPropertyChangeListener("recordingSession", new StatusIndicatorListener(this));
        ctx.getProxyManager().addPropertyChangeListener("throttling", new StatusIndicatorListener(this));
        ctx.getProxyManager().addProxyListener(new RequestLogListener(this));
        // The listeners above only report changes, so the indicators start from the current state.
        if (ctx.getProxyManager().getRecordingSession() != null) {
            recordingIndicatorLabel.setText("Recording");
        }
        if (ctx.getProxyManager().isThrottling()) {
            throttlingIndicatorLabel.setText("Throttling");
        }

        for (Iterator iter = ctx.getAllTools().iterator(); iter.hasNext();) {
            ((Tool) iter.next()).addToolListener(new ToolActivationListener(this));
        }

        UserInterfaceConfiguration uiConfig = ctx.getConfiguration().getUserInterfaceConfiguration();
        uiConfig.addPropertyChangeListener("alwaysOnTop", new AlwaysOnTopListener(this));
        uiConfig.addPropertyChangeListener("showMemoryUsage", new MemoryIndicatorListener(this));
        uiConfig.addPropertyChangeListener("lookAndFeel", new FrameRefreshListener(this));
        uiConfig.addPropertyChangeListener("displayFont", new FrameUpdateListener(this));
        uiConfig.addPropertyChangeListener("displayFontSize", new FrameUpdateListener(this));
        setAlwaysOnTop(uiConfig.isAlwaysOnTop());

        // Closing the window goes through FrameWindowListener, which decides whether and how to
        // exit.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new FrameWindowListener(this, ctx));
        // Bounds are restored before the window is shown, so it appears in place.
        restoreBounds(uiConfig);
        setVisible(true);

        MemoryMonitor memoryMonitor = new MemoryMonitor(this);
        // A daemon thread does not keep the process alive after the last window.
        memoryMonitor.setDaemon(true);
        memoryMonitor.start();

        if (ctx.getConfiguration().getStartupConfiguration().isNewSession()) {
            Session session = fileManager.newSession();
            ctx.getProxyManager().setRecordingSession(session);
        }
        if (ctx.getConfiguration().getStartupConfiguration().isThrottling()) {
            ctx.getProxyManager().setThrottling(true);
        }

        // init runs on its own thread so the tray, update check and trial timer do not delay
        // startup.
        new FrameInitThread(this, "Frame Init").start();
    }

    /**
     * Work that need not hold up the window: the Windows tray and hotkeys where the platform has
     * them, the update check, and the trial limit for an unlicensed copy.
     */
    void init() {
        if (WindowsTray.isAvailable()) {
            TrayIconSetup.install(this);
            Win32HotkeyUtils.installPreferenceListener();
        }

        if (ctx.getConfiguration().getStartupConfiguration().isCheckUpdates()) {
            new VersionChecker(false).start();
        }

        if (!RegistrationValidator.isRegistered()) {
            trialTimer = new Timer("Trial", true);
            // 30 × 60 × 1000 = 1,800,000 ms, which is 30 minutes counted from init, not from
            // launch.
            trialTimer.schedule(new TrialExpiryTask(this), TRIAL_PERIOD);
        }
    }

    public static CharlesFrame getInstance() {
        return instance;
    }

    /**
     * Same as getInstance.
     */
    public static CharlesFrame getFrame() {
        return instance;
    }

    public CharlesFileManager getFileManager() {
        return fileManager;
    }

    public ActionRegistry getActionSwitchboard() {
        return actionSwitchboard;
    }

    public InternalFrameBase getSelectedFrame() {
        return selectedFrame;
    }

    private JMenuBar createMenuBar() {
        int shortcut = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        JMenuBar menuBar = new JMenuBar();

        JMenu fileMenu = new JMenu("File");
        fileMenu.add(newSessionAction);
        fileMenu.add(fileManager.openAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, shortcut));
        fileMenu.add(actionSwitchboard.closeAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, shortcut));
        fileMenu.addSeparator();
        fileMenu.add(actionSwitchboard.saveAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, shortcut));
        fileMenu.add(actionSwitchboard.saveAsAction);
        fileMenu.addSeparator();
        fileMenu.add(fileManager.importAction);
        fileMenu.add(actionSwitchboard.exportAction);
        fileMenu.addSeparator();
        fileMenu.add(quitAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, shortcut));
        menuBar.add(fileMenu);

        JMenu editMenu = new JMenu("Edit");
        editMenu.add(actionSwitchboard.clearAction);
        editMenu.add(actionSwitchboard.findAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, shortcut));
        editMenu.addSeparator();
        editMenu.add(new PreferencesAction(this, "Preferences..."));
        menuBar.add(editMenu);

        menuBar.add(actionSwitchboard.viewMenu);

        JMenu proxyMenu = new JMenu("Proxy");
        JCheckBoxMenuItem recordingItem = new JCheckBoxMenuItem("Recording");
        // The check box starts from the current recording state and follows later changes from the
        // proxy manager.
        recordingItem.setSelected(ctx.getProxyManager().getRecordingSession() != null);
        recordingItem.addItemListener(new RecordingToggleListener(null, this, ctx));
        ctx.getProxyManager().addPropertyChangeListener("recordingSession", new RecordingStateListener(null, recordingItem));
        recordingItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, shortcut));
        proxyMenu.add(recordingItem);
        JCheckBoxMenuItem throttlingItem = new JCheckBoxMenuItem("Throttling");
        throttlingItem.setSelected(ctx.getProxyManager().isThrottling());
        throttlingItem.addItemListener(new ThrottleToggleListener(null, ctx));
        ctx.getProxyManager().addPropertyChangeListener("throttling", new ButtonSelectionListener(null, throttlingItem));
        throttlingItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, shortcut));
        proxyMenu.add(throttlingItem);
        // The Breakpoints item appears only when that tool is present.
        BreakpointsTool breakpointsTool = (BreakpointsTool) ctx.getTool(BreakpointsTool.class);
        if (breakpointsTool != null) {
            JCheckBoxMenuItem breakpointsItem = new JCheckBoxMenuItem("Breakpoints");
            breakpointsItem.setSelected(breakpointsTool.isActive());
            breakpointsItem.addItemListener(new BreakpointsToggleListener(null, breakpointsTool));
            breakpointsTool.addToolListener(new ToolStateButtonListener(null, breakpointsItem));
            breakpointsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, shortcut));
            proxyMenu.add(breakpointsItem);
        }
        proxyMenu.addSeparator();
        proxyMenu.add(new RecordingSettingsAction(this, "Recording Settings..."));
        proxyMenu.add(new ProxySettingsAction(this, "Proxy Settings..."));
        proxyMenu.add(new AbstractAction("Throttle Settings...") {
            public void actionPerformed(ActionEvent e) {
                new SettingsDialog(CharlesFrame.this, "Throttle Settings", new ThrottleSettingsPanel()).setVisible(true);
            }
        });
        proxyMenu.add(new AccessControlSettingsAction(this, "Access Control Settings..."));
        proxyMenu.add(new ExternalProxySettingsAction(this, "External Proxy Settings..."));
        proxyMenu.add(new WebInterfaceSettingsAction(this, "Web Interface Settings..."));
        menuBar.add(proxyMenu);

        updateToolsMenu();
        menuBar.add(toolsMenu);

        updateWindowMenu();
        menuBar.add(windowMenu);

        JMenu helpMenu = new JMenu("Help");
        helpMenu.add(new AbstractAction("Check for Updates...") {
            public void actionPerformed(ActionEvent e) {
                new VersionChecker(true).start();
            }
        });
        helpMenu.add(new AbstractAction("Register...") {
            public void actionPerformed(ActionEvent e) {
                new RegisterFrame(CharlesFrame.this).setVisible(true);
            }
        });
        // Registration is checked once, when the menu is built.
        if (!RegistrationValidator.isRegistered()) {
            helpMenu.add(HelpMenu.purchaseAction);
        }
        helpMenu.addSeparator();
        helpMenu.add(new AboutAction(this, "About"));
        menuBar.add(helpMenu);

        return menuBar;
    }

    /**
     * One item per tool, proxy tools first, showing whether the tool is active now; choosing it
     * runs the tool's own action.
     */
    private void updateToolsMenu() {
        toolsMenu.removeAll();
        addToolItems(ctx.getProxyTools());
        toolsMenu.addSeparator();
        addToolItems(ctx.getUserTools());
    }

    private void addToolItems(List tools) {
        for (Iterator iter = tools.iterator(); iter.hasNext();) {
            final Tool tool = (Tool) iter.next();
            // A null entry in the tool list becomes a separator.
            if (tool == null) {
                // a "-" in the tool list
                toolsMenu.addSeparator();
                continue;
            }
            Action action = tool.getAction();
            final JMenuItem item = action != null ? new JCheckBoxMenuItem(action) : new JCheckBoxMenuItem(tool.getName());
            item.setSelected(tool.isActive());
            // choosing an item may only open the tool's settings, so the mark follows the tool
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    item.setSelected(tool.isActive());
                }
            });
            KeyStroke accelerator = tool.getAccelerator();
            if (accelerator != null) {
                item.setAccelerator(accelerator);
            }
            toolsMenu.add(item);
        }
    }

    /**
     * The fixed Error Log and Active Connections items, then one item per open frame that brings
     * it to the front.
     */
    private void updateWindowMenu() {
        windowMenu.removeAll();
        windowMenu.add(new ShowErrorLogAction(this, "Error Log", "Show the Error Log"));
        windowMenu.add(new ShowActiveConnectionsAction(this, "Active Connections", "Show the active connections"));
        List frames = getDesktopFrames();
        if (!frames.isEmpty()) {
            windowMenu.addSeparator();
        }
        for (Iterator iter = frames.iterator(); iter.hasNext();) {
            final InternalFrameBase frame = (InternalFrameBase) iter.next();
            JMenuItem item = new JCheckBoxMenuItem(new AbstractAction(frame.getTitle()) {
                public void actionPerformed(ActionEvent e) {
                    bringToFront(frame);
                }
            });
            // Only the selected frame's item is checked.
            item.setSelected(frame == selectedFrame);
            windowMenu.add(item);
        }
    }

    private JPanel createStatusBar() {
        JPanel statusBar = new JPanel(new BorderLayout());
        statusBar.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
        statusBar.add(statusLabel, BorderLayout.CENTER);

        Box indicators = Box.createHorizontalBox();
        indicators.add(throttlingIndicatorLabel);
        indicators.add(Box.createHorizontalStrut(10));
        indicators.add(recordingIndicatorLabel);
        indicators.add(Box.createHorizontalStrut(10));
        memoryIndicatorLabel.setToolTipText("Memory in use; click to collect garbage");
        memoryIndicatorLabel.addMouseListener(new GarbageCollectClickListener(this));
        memoryIndicatorLabel.setVisible(ctx.getConfiguration().getUserInterfaceConfiguration().isShowMemoryUsage());
        indicators.add(memoryIndicatorLabel);
        statusBar.add(indicators, BorderLayout.EAST);
        return statusBar;
    }

    /**
     * Puts the frame on the desktop and selects it. It leaves the desktop again once it is closed.
     */
    public void addFrame(InternalFrameBase frame) {
        try {
            // Clearing the closed flag lets a closed frame be added again. A veto leaves the frame
            // off the desktop.
            frame.setClosed(false);
        } catch (PropertyVetoException e) {
            return;
        }
        // Removing the listener before adding it keeps one listener per frame when the same frame
        // is added again.
        frame.removePropertyChangeListener(frameClosedListener);
        frame.addPropertyChangeListener(frameClosedListener);
        // A frame already on the desktop is not added twice; it is only brought to the front.
        if (!getDesktopFrames().contains(frame)) {
            desktop.addFrame(frame);
        }
        bringToFront(frame);
        updateWindowMenu();
    }

    /**
     * Closes the frame, which may veto (for instance when the user cancels saving); returns false
     * when the frame stays open.
     */
    public boolean closeFrame(InternalFrameBase frame) {
        try {
            frame.setClosed(true);
        } catch (PropertyVetoException e) {
            return false;
        }
        removeFrame(frame);
        return true;
    }

    private void removeFrame(InternalFrameBase frame) {
        // One close can run this twice: once from the "closed" event and once from closeFrame. The
        // contains check makes the second run do nothing to the desktop.
        frame.removePropertyChangeListener(frameClosedListener);
        if (getDesktopFrames().contains(frame)) {
            desktop.removeFrame(frame);
        }
        // Selection moves to the desktop's active frame, which may be null.
        if (frame == selectedFrame) {
            updateDesktopState((InternalFrameBase) desktop.getActiveFrame());
        }
        updateWindowMenu();
    }

    public void bringToFront(InternalFrameBase frame) {
        desktop.selectFrame(frame);
        updateDesktopState(frame);
    }

    /**
     * Shows the main window again, restored from the tray or from being minimised, and in front.
     */
    public void bringToFront() {
        if (!isVisible()) {
            setVisible(true);
        }
        if ((getExtendedState() & Frame.ICONIFIED) != 0) {
            setExtendedState(getExtendedState() & ~Frame.ICONIFIED);
        }
        toFront();
        requestFocus();
    }

    /**
     * The frames on the desktop, in the order they were added.
     */
    List getDesktopFrames() {
        // This is a copy, so callers can close frames while they walk it.
        return new ArrayList(desktop.getFrames());
    }

    /**
     * Makes the given desktop frame the selected one: its actions and View menu items take over the
     * shared menu and toolbar actions, and "selectedFrame" listeners hear of the change.
     */
    void updateDesktopState(InternalFrameBase frame) {
        InternalFrameBase oldFrame = selectedFrame;
        selectedFrame = frame;
        // updateActions runs before switchActions, so a switching frame's actions are the ones
        // left in place.
        actionSwitchboard.updateActions();
        if (frame instanceof ActionSwitcher) {
            ((ActionSwitcher) frame).switchActions(actionSwitchboard);
        }
        // Selecting the same frame again still switches actions, but it fires no event and does
        // not rebuild the menu.
        if (oldFrame != frame) {
            firePropertyChange("selectedFrame", oldFrame, frame);
            updateWindowMenu();
        }
    }

    /**
     * Called when recording moves from one session to another: the titles of both sessions' frames,
     * and the Window menu, are refreshed so the recording mark follows the session, and the new
     * session gets the recording limit.
     */
    void sessionChanged(Session newSession, Session oldSession) {
        // The recording limit follows the recording session.
        if (transactionLimiter != null) {
            // The old limiter is detached, so only the recording session is limited.
            transactionLimiter.detach();
        }
        transactionLimiter = newSession != null ? new TransactionLimiter(newSession) : null;
        for (Iterator iter = getDesktopFrames().iterator(); iter.hasNext();) {
            Object frame = iter.next();
            if (frame instanceof AbstractSessionFrame) {
                AbstractSessionFrame sessionFrame = (AbstractSessionFrame) frame;
                // Only frames showing one of the two sessions are renamed.
                if (sessionFrame.getSession() == newSession || sessionFrame.getSession() == oldSession) {
                    sessionFrame.updateName();
                }
            }
        }
        updateWindowMenu();
    }

    /**
     * Brings the menus and every component up to date with the tools' states and the current look
     * and feel and font.
     */
    void refresh() {
        // This runs on the event thread, so refresh may be called from any thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                updateToolsMenu();
                SwingUtilities.updateComponentTreeUI(CharlesFrame.this);
                validate();
                repaint();
            }
        });
    }

    /**
     * This may be called from any thread; the label is updated on the event thread.
     */
    public void showStatus(final String message) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                statusLabel.setText(message);
            }
        });
    }

    /**
     * Shows an information dialog over the frame and waits until the user dismisses it, from any
     * thread.
     */
    public void showMessage(final String message) {
        Runnable show = new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(CharlesFrame.this, message, TITLE, JOptionPane.INFORMATION_MESSAGE);
            }
        };
        // invokeAndWait cannot be called on the event thread, so the dialog is shown directly
        // there.
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(show);
            } catch (InterruptedException e) {
                // The interrupt flag is restored. The dialog may still appear after this method
                // returns.
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Work done before the process ends: recording stops, the window bounds and configuration are
     * saved, and the proxy and the tray icon are shut down. Runs once.
     */
    synchronized void prepareExit() {
        if (exiting) {
            return;
        }
        exiting = true;
        if (trialTimer != null) {
            trialTimer.cancel();
        }
        // Recording stops first. The bounds go into the configuration before saveConfig writes it,
        // and the proxy stops only after that.
        ctx.getProxyManager().setRecordingSession((Session) null);
        saveBounds(ctx.getConfiguration().getUserInterfaceConfiguration());
        ctx.saveConfig();
        ctx.getProxyManager().stop();
        if (WindowsTray.isAvailable()) {
            TrayIconSetup.uninstall();
        }
    }

    /**
     * Ends the program with the given status. Unless force is set, every frame is closed first so
     * unsaved sessions can be saved; when one refuses to close, nothing ends and false is
     * returned.
     */
    public boolean exit(int status, boolean force) {
        if (!force) {
            List frames = getDesktopFrames();
            // Frames are closed newest first. If one refuses, the frames already closed stay
            // closed.
            for (int i = frames.size() - 1; i >= 0; i--) {
                if (!closeFrame((InternalFrameBase) frames.get(i))) {
                    return false;
                }
            }
        }
        prepareExit();
        dispose();
        System.exit(status);
        return true;
    }

    private void restoreBounds(UserInterfaceConfiguration uiConfig) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // The defaults are 1000 × 700 capped to the screen, and centred. For example, a 1280 × 800
        // screen gives x = 140 and y = 50. Saved values are used as they are.
        int width = uiConfig.getIntProperty(BOUNDS_WIDTH_KEY, Math.min(1000, screen.width));
        int height = uiConfig.getIntProperty(BOUNDS_HEIGHT_KEY, Math.min(700, screen.height));
        int x = uiConfig.getIntProperty(BOUNDS_X_KEY, Math.max(0, (screen.width - width) / 2));
        int y = uiConfig.getIntProperty(BOUNDS_Y_KEY, Math.max(0, (screen.height - height) / 2));
        setBounds(x, y, width, height);
    }

    private void saveBounds(UserInterfaceConfiguration uiConfig) {
        // A maximised or minimised window keeps the bounds it had before.
        if (getExtendedState() == Frame.NORMAL) {
            uiConfig.setIntProperty(BOUNDS_X_KEY, getX());
            uiConfig.setIntProperty(BOUNDS_Y_KEY, getY());
            uiConfig.setIntProperty(BOUNDS_WIDTH_KEY, getWidth());
            uiConfig.setIntProperty(BOUNDS_HEIGHT_KEY, getHeight());
        }
    }
}
