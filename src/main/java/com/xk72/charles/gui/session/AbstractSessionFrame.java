/*
 * Base panel for a session window: a split pane with two navigator tabs on one side and a detail
 * panel on the other. The tabs hold a structure tree and a sequence view, which is a tree or a
 * table, plus a keyword filter. Both navigators share one set of selection, mouse and key
 * listeners, and the chosen view panel is swapped into the right side through setCurrentViewPanel.
 * Split orientation, divider positions, the selected tab and sequence settings are read from the
 * user interface configuration. Layout property changes reach updateLayout through
 * FrameRefreshHandler. Repeat, edit and validate actions are rebound to the active selection only
 * when the registry's handleCommand accepts this frame.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.export.SerializedSessionExporter;
import com.xk72.charles.gui.ActionRegistry;
import com.xk72.charles.gui.find.FindCriteria;
import com.xk72.charles.gui.lib.ActionItem;
import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.gui.lib.FileChooserFactory;
import com.xk72.charles.gui.lib.LayoutFactory;
import com.xk72.charles.gui.lib.SavableJPanel;
import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.lib.TableClickListener;
import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.gui.navigator.NavigatorPanel;
import com.xk72.charles.gui.session.actions.ExportSessionAction;
import com.xk72.charles.gui.session.actions.FindSessionAction;
import com.xk72.charles.gui.session.cache.NodeSelectionListener;
import com.xk72.charles.gui.session.cache.SessionNodeCache;
import com.xk72.charles.gui.session.popups.HostPopupMenu;
import com.xk72.charles.gui.session.popups.MultipleNodePopupMenu;
import com.xk72.charles.gui.session.popups.PathPopupMenu;
import com.xk72.charles.gui.session.popups.TransactionPopupMenu;
import com.xk72.charles.gui.session.tables.SequenceTableModel;
import com.xk72.charles.gui.session.tables.SequenceTableView;
import com.xk72.charles.gui.session.trees.SequenceTreeBuilder;
import com.xk72.charles.gui.session.trees.SequenceTreeView;
import com.xk72.charles.gui.session.trees.SessionTreeBuilder;
import com.xk72.charles.gui.session.trees.SessionTreeView;
import com.xk72.charles.gui.transaction.frames.ModelViewFrame;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelEventListener;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Subclasses decide how selected nodes are shown by implementing viewModelNode and viewModelNodes.
 */
public abstract class AbstractSessionFrame extends SavableJPanel implements NodeSelectionListener {

    private static final String SEQUENCE_TAB_TITLE = "Sequence";
    private static final String STRUCTURE_TAB_TITLE = "Structure";

    /**
     * Configuration keys for the divider position, stored separately for horizontal and vertical
     * splits so each orientation keeps its own size.
     */
    private static final String DIVIDER_LOCATION_HORIZONTAL_KEY = "SessionFrame.splitPlane.dividerLocation.horizontal";
    private static final String DIVIDER_LOCATION_VERTICAL_KEY = "SessionFrame.splitPlane.dividerLocation.vertical";
    /**
     * Stores a tab title, "Structure" or "Sequence", that init uses to reselect the last tab.
     */
    private static final String NAV_TABS_MODE_KEY = "SessionFrame.navTabs.mode";

    /**
     * Read with a default of false into sequenceFilterRegex.
     */
    private static String SEQUENCE_FILTER_REGEX_KEY = "sequence.filterRegex";
    /**
     * Read with a default of 0 and passed to the sequence navigator's cache as its limit.
     */
    private static String MAX_TRANSACTIONS_KEY = "sequence.maxTransactions";
    private static String SELECT_LABEL = "Select";

    boolean autoScrollSequence;
    boolean sequenceFilterRegex;

    protected CharlesContext ctx;

    private String name;
    private ModelViewFrame currentViewPanel;

    protected Session session;
    private Navigator structureNav;
    Navigator sequenceNav;
    JTabbedPane navTabs;

    /**
     * Last layout value applied by updateLayout: 0 means horizontal, any other value vertical. It
     * is also the old value for the "orientation" property change.
     */
    private int orientation;

    private JPanel rightPanel;

    JSplitPane splitPane;

    protected ActionRegistry actionSwitchboard;
    /**
     * Number of fixed View menu items added by switchSelectionActions. Items past this index
     * belong to the current view panel and are removed by refreshViewMenu.
     */
    private int viewMenuItemCount;

    JTextField sequenceKeywordFilter;
    JTextArea sequenceHelp;

    /**
     * Kept as fields so switchSelectionActions installs the same instances as delegates each time.
     */
    private Action repeatTransactionAction = new RepeatTransactionAction(this, "Repeat");
    private Action editTransactionAction = new EditTransactionAction(this, "Edit");

    private Action validateTransactionAction = new ValidateTransactionAction(this, "Validate");

    /**
     * One instance each, attached to the structure navigator and to every sequence navigator built
     * by createSequenceNav.
     */
    private final MouseAdapter doubleClickMouseAdapter = new DoubleClickSelectListener(this);

    private final MouseAdapter popupMouseAdapter = new PopupMouseListener(this);
    private final KeyAdapter keyAdapter = new DeleteKeyListener(this);

    /**
     * Scroll pane around the sequence navigator; its viewport is replaced when the sequence layout
     * changes type.
     */
    private JScrollPane sequenceNavPanel;

    private ModelEventListener selectionListener = new SessionModelEventListener(this);

    /**
     * A non-null file is required. setFile runs before init, so the frame name comes from the file
     * name, and init labels the save action "Save" because a file is present.
     */
    public AbstractSessionFrame(Session session, File file) {
        if (file == null) {
            throw new NullPointerException("File is null");
        }

        this.ctx = CharlesContext.getInstance();
        this.session = session;
        setFile(file);
        init();
    }

    /**
     * With no file, init labels the save action "Save..." so saving asks for a location.
     */
    public AbstractSessionFrame(Session session, String name) {
        this.ctx = CharlesContext.getInstance();
        this.session = session;
        setName(name);
        init();
    }

    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Order matters here. createSequenceNav must run before createSequencePanel, which reads
     * sequenceNav's cache and wraps its component. navTabs and rightPanel must exist before
     * updateLayout reads the selected tab index. The divider and tab listeners are added after the
     * first updateLayout, so the initial setup does not trigger them.
     */
    protected void init() {
        // Registered on the session so model changes below it reach this frame.
        session.addModelDescendantListener(selectionListener);
        
        AbstractSessionFrame frame = this;
        UserInterfaceConfiguration userInterfaceConfiguration;
        (userInterfaceConfiguration =
           frame.ctx.getConfiguration().getUserInterfaceConfiguration()).addPropertyChangeListener(
                "sessionNavSequenceLayout",
                new FrameRefreshHandler(frame));
        userInterfaceConfiguration.addPropertyChangeListener(
                "sessionNavStructureLayout",
                new FrameRefreshHandler(frame));
        // Starts horizontal; updateLayout then sets the orientation for the selected tab.
        frame.splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        frame.add(frame.splitPane, BorderLayout.CENTER);
        AbstractSessionFrame sessionFrame;
        SessionTreeBuilder treeBuilder = new SessionTreeBuilder((sessionFrame = frame).session);
        NavigatorPanel structurePanel = new SessionTreeView(treeBuilder);
        structurePanel.addNavigatorListener(new NavigatorSelectionListener(sessionFrame));
        sessionFrame.structureNav = structurePanel;
        structurePanel.getComponent().addMouseListener(sessionFrame.doubleClickMouseAdapter);
        structurePanel.getComponent().addMouseListener(sessionFrame.popupMouseAdapter);
        structurePanel.getComponent().addKeyListener(sessionFrame.keyAdapter);
        frame.createSequenceNav();
        JPanel sequencePanel = frame.createSequencePanel(userInterfaceConfiguration);

        // nav tabs
        frame.navTabs = new JTabbedPane(JTabbedPane.TOP);
        JScrollPane structurePane = new JScrollPane(frame.structureNav.getComponent());
        frame.navTabs.add(STRUCTURE_TAB_TITLE, structurePane);
        frame.navTabs.add(SEQUENCE_TAB_TITLE, sequencePanel);
        frame.splitPane.add(frame.navTabs);
        String property;
        // "Structure" selects index 0 and "Sequence" index 1; any other or missing value leaves
        // the first tab selected. activeNavigator, toggleNavTab and updateLayout all depend on
        // this fixed tab order.
        if ((property = (String) userInterfaceConfiguration.getProperty(NAV_TABS_MODE_KEY)) != null) {
            if (property.equals(STRUCTURE_TAB_TITLE)) {
                frame.navTabs.setSelectedIndex(0);
            }
            else if (property.equals(SEQUENCE_TAB_TITLE)) {
                frame.navTabs.setSelectedIndex(1);
            }
        }

        // right panel
        frame.rightPanel = new JPanel();
        frame.rightPanel.setLayout(new BorderLayout());
        frame.splitPane.add(frame.rightPanel);

        frame.updateLayout();
        frame.splitPane.validate();
        frame.splitPane.addPropertyChangeListener(
                JSplitPane.DIVIDER_LOCATION_PROPERTY,
                new SplitPaneDividerListener(frame, userInterfaceConfiguration));
        frame.navTabs.addChangeListener(new NavTabsModeListener(frame, userInterfaceConfiguration));        

        // getFile is non-null only when the file constructor was used.
        setSaveAction(new SaveSessionAction(this, getFile() != null ? "Save" : "Save..."));
        setSaveAsAction(new SaveSessionAsAction(this, "Save As..."));
        setCloseAction(new CloseFrameAction(this, "Close"));
    }

    protected boolean isPromptToSave() {
        return ctx.getConfiguration().getUserInterfaceConfiguration().isPromptToSaveSessions();
    }

    /**
     * If this session is the proxy manager's recording session, that reference is cleared before
     * the frame closes. The result of super.close is returned.
     */
    protected boolean close() {

        // detach this session if it is the proxy's active session
        if (ctx.getProxyManager().getRecordingSession() == session) {
            ctx.getProxyManager().setRecordingSession((Session) null);
        }

        return super.close();
    }

    /**
     * Binds the clear, export and find items to this session. It adds two View items with
     * menu-shortcut+9 for the structure tab and menu-shortcut+0 for the sequence tab, then a
     * separator.
     */
    public void switchActions(ActionRegistry actionRegistry) {
        super.switchActions(actionRegistry);
        // edit
        actionRegistry.getAction("clear").setDelegate(new ClearFrameSessionAction(this));

        // file
        actionRegistry.getAction("export").setDelegate(new ExportSessionAction(session));

        actionRegistry.getAction("find").setDelegate(new FindSessionAction());

        // view
        SwitchingMenu viewMenu = actionRegistry.getMenu("view");
        JMenuItem structureMenuItem = viewMenu.add(new ShowStructureTabAction(this, STRUCTURE_TAB_TITLE));
        structureMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_9, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        JMenuItem sequenceMenuItem = viewMenu.add(new ShowSequenceTabAction(this, SEQUENCE_TAB_TITLE));
        sequenceMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_0, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        viewMenu.addSeparator();

        this.actionSwitchboard = actionRegistry;
        // Recorded after the separator so refreshViewMenu strips only what the view panel adds
        // later.
        viewMenuItemCount = viewMenu.getItemCount();
        refreshViewMenu();
        switchSelectionActions();
    }

    /**
     * Does nothing unless the registry's handleCommand accepts this frame. Otherwise it removes
     * trailing items one at a time; with viewMenuItemCount 3 and 5 items, index 3 is removed
     * twice. The current view panel then appends its own actions.
     */
    private void refreshViewMenu() {
        if (!actionSwitchboard.handleCommand(this)) {
            return;
        }
        SwitchingMenu viewMenu = actionSwitchboard.getMenu("view");
        while (viewMenu.getItemCount() > viewMenuItemCount) {
            viewMenu.remove(viewMenuItemCount);
        }
        ModelViewFrame currentViewPanel;
        if ((currentViewPanel = getCurrentViewPanel()) != null) {
            currentViewPanel.switchActions(actionSwitchboard);
        }
    }

    /**
     * Copies the list into a typed array. Each element must be a ModelNode or toArray throws
     * ArrayStoreException.
     */
    public static ModelNode[] toModelNodeArray(List list) {
        ModelNode[] nodes;
        return nodes = (ModelNode[]) list.toArray(new ModelNode[list.size()]);
    }

    /**
     * Any non-null selection list, even an empty one, enables repeat and validate. Edit is enabled
     * only if at least one Transaction is in the list. For example, a Host plus a Transaction
     * enables edit, but Hosts alone clear it. A null list clears all three delegates.
     */
    protected void switchSelectionActions() {
        if (!actionSwitchboard.handleCommand(this)) {
            return;
        }
        ActionItem repeatItem = actionSwitchboard.getAction("repeatTransactionAction");
        ActionItem editItem = actionSwitchboard.getAction("editTransactionAction");
        ActionItem validateItem = actionSwitchboard.getAction("validateTransactionAction");
        List list;
        if ((list = activeNavigator().getSelectedNodes()) != null) {
            repeatItem.setDelegate(repeatTransactionAction);
            validateItem.setDelegate(validateTransactionAction);
            boolean transactionFound = false;
            for (int i=0; i < list.size(); i++) {
                if (list.get(i) instanceof Transaction) {
                    transactionFound = true;
                    break;
                }
            }
            if (transactionFound) {
                editItem.setDelegate(editTransactionAction);
            }
            else {
                editItem.setDelegate(null);
            }
        }
        else {
            repeatItem.setDelegate(null);
            editItem.setDelegate(null);
            validateItem.setDelegate(null);
        }
    }

    /**
     * Dirty state lives on the session, not on the panel.
     */
    public boolean isDirty() {
        return session.isDirty();
    }

    public void setDirty(boolean dirty) {
        session.setDirty(dirty);
    }

    /**
     * The name is the file name with its last extension removed: "capture.v2.chls" gives
     * "capture.v2", and a name with no dot is kept whole. A null file leaves the name unchanged.
     * The save label gains "..." when there is no file.
     */
    public void setFile(File file) {
        super.setFile(file);
        if (file != null) {
            String filename = file.getName();
            int pos;
            if ((pos = filename.lastIndexOf(".")) != -1) {
                setName(filename.substring(0, pos));
            }
            else {
                setName(filename);
            }
        }
        if (getSaveAction() != null) {
            getSaveAction().putValue(Action.NAME, file != null ? "Save Session" : "Save Session...");
        }
    }

    public String getName() {
        return name;
    }

    /**
     * A "name" change fires when the value differs or either side is null. The title is refreshed
     * on every call, even when the name is unchanged.
     */
    public void setName(String name) {

        String oldName = this.name;
        this.name = name;

        if (oldName != name || oldName == null || name == null || !oldName.equals(name)) {
            firePropertyChange("name", oldName, name);
        }
        setTitleFromName(name);
    }

    /**
     * The suffix marks the proxy's recording session: "capture" becomes "capture *".
     */
    protected void setTitleFromName(final String name) {
        if (name != null) {
            boolean marked = ctx.getProxyManager().getRecordingSession() == session;
            setTitle(name + (marked ? " *" : ""));
        }
        else {
            setTitle(null);
        }
    }

    /**
     * Reapplies the same name so the title picks up a change in which session is recording.
     */
    public void updateName() {
        setName(name);
    }
    
    /**
     * Adds ".chls" only when the chosen name has no dot: "capture" becomes "capture.chls", while
     * "capture.txt" is returned as is.
     */
    protected File approveFile(File file) {
        String name;
        int pos;
        if ((pos = (name = file.getName()).lastIndexOf(".")) == -1) {
            return new File(file.getParentFile(), name + "." + "chls");
        }
        else {
            return file;
        }
    }

    /**
     * Adds a ".chls" filter to a chooser from FileChooserFactory.
     */
    protected JFileChooser fileChooser() {
        JFileChooser chooser = FileChooserFactory.create();
        ExtensionFileFilter filter = new ExtensionFileFilter();
        filter.addExtension("chls");
        filter.setDescription("Charles Session File");
        chooser.addChoosableFileFilter(filter);
        return chooser;
    }

    /**
     * Repeats init's layout construction. It does not register the session listener or set the
     * save, save-as and close actions.
     */
    private void buildLayout() {

        AbstractSessionFrame frame = this;
        UserInterfaceConfiguration userInterfaceConfiguration;
        (userInterfaceConfiguration =
           frame.ctx.getConfiguration().getUserInterfaceConfiguration()).addPropertyChangeListener(
                "sessionNavSequenceLayout",
                new FrameRefreshHandler(frame));
        userInterfaceConfiguration.addPropertyChangeListener(
                "sessionNavStructureLayout",
                new FrameRefreshHandler(frame));
        
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        add(splitPane, BorderLayout.CENTER);

        // struct
        SessionTreeBuilder treeBuilder = new SessionTreeBuilder(frame.session);
        NavigatorPanel structurePanel = new SessionTreeView(treeBuilder);
        structurePanel.addNavigatorListener(new NavigatorSelectionListener(this));
        structureNav = structurePanel;
        structurePanel.getComponent().addMouseListener(doubleClickMouseAdapter);
        structurePanel.getComponent().addMouseListener(popupMouseAdapter);
        structurePanel.getComponent().addKeyListener(keyAdapter);

        createSequenceNav();
        JPanel sequencePanel = createSequencePanel(userInterfaceConfiguration);

        // nav tabs
        navTabs = new JTabbedPane(JTabbedPane.TOP);
        JScrollPane structurePane = new JScrollPane(structureNav.getComponent());
        navTabs.add(STRUCTURE_TAB_TITLE, structurePane);
        navTabs.add(SEQUENCE_TAB_TITLE, sequencePanel);
        splitPane.add(navTabs);
        String property;
        if ((property = (String) userInterfaceConfiguration.getProperty(NAV_TABS_MODE_KEY)) != null) {
            if (property.equals(STRUCTURE_TAB_TITLE)) {
                navTabs.setSelectedIndex(0);
            }
            else if (property.equals(SEQUENCE_TAB_TITLE)) {
                navTabs.setSelectedIndex(1);
            }
        }

        // right panel
        rightPanel = new JPanel();
        rightPanel.setLayout(new BorderLayout());
        splitPane.add(rightPanel);

        updateLayout();
        splitPane.validate();
        splitPane.addPropertyChangeListener(
                JSplitPane.DIVIDER_LOCATION_PROPERTY,
                new SplitPaneDividerListener(this, userInterfaceConfiguration));
        navTabs.addChangeListener(new NavTabsModeListener(this, userInterfaceConfiguration));
    }

    /**
     * Layout 0 needs a SequenceTreeView and any other value a SequenceTableView. The navigator is
     * rebuilt only when its current type does not match, and the new component is then put into
     * the existing scroll pane.
     */
    private void updateSequenceNavLayout() {
        boolean rebuild = false;
        UserInterfaceConfiguration userInterfaceConfiguration;
        int layout = (userInterfaceConfiguration = ctx.getConfiguration().getUserInterfaceConfiguration()).getSessionNavSequenceLayout();
        if (layout == 0) {
            rebuild = !(sequenceNav instanceof SequenceTreeView);
        }
        else {
            rebuild = !(sequenceNav instanceof SequenceTableView);
        }
        if (rebuild) {
            createSequenceNav();
            sequenceNavPanel.setViewportView(sequenceNav.getComponent());
        }
    }

    // builds the sequence navigator as a tree or a table, depending on the configured layout
    private void createSequenceNav() {
        // One selector is shared by whichever model is built below.
        SequenceAutoScrollSelector selector = new SequenceAutoScrollSelector(this);
        UserInterfaceConfiguration userInterfaceConfiguration;
        int layout = (userInterfaceConfiguration = ctx.getConfiguration().getUserInterfaceConfiguration()).getSessionNavSequenceLayout();
        if (layout == 0) {
            SequenceTreeBuilder sequenceTreeModel = new SequenceTreeBuilder(session, selector);
            sequenceNav = new SequenceTreeView(sequenceTreeModel);
        }
        else {
            SequenceTableModel tableModel = new SequenceTableModel(session, selector);
            sequenceNav = new SequenceTableView(tableModel);
            JTable table = (JTable) sequenceNav.getComponent();
            // Looks up the model index of the "Info" column so TableClickListener knows which
            // column to handle clicks in.
            int infoIndex = table.getColumn("Info").getModelIndex();
            table.addMouseListener(new TableClickListener(infoIndex));
        }
        // Each rebuilt navigator gets a new selection listener and the shared mouse and key
        // adapters.
        sequenceNav.addNavigatorListener(new NavigatorSelectionListener(this));
        sequenceNav.getComponent().addMouseListener(doubleClickMouseAdapter);
        sequenceNav.getComponent().addMouseListener(popupMouseAdapter);
        sequenceNav.getComponent().addKeyListener(keyAdapter);
    }

    /**
     * Builds the same structure tree, with the same listeners, as init.
     */
    private void createStructureNav() {
        SessionTreeBuilder treeBuilder = new SessionTreeBuilder(session);
        NavigatorPanel structurePanel = new SessionTreeView(treeBuilder);
        structurePanel.addNavigatorListener(new NavigatorSelectionListener(this));
        structureNav = structurePanel;
        structurePanel.getComponent().addMouseListener(doubleClickMouseAdapter);
        structurePanel.getComponent().addMouseListener(popupMouseAdapter);
        structurePanel.getComponent().addKeyListener(keyAdapter);
    }

    /**
     * The selected tab decides which layout setting applies: structure for index 0, sequence for
     * index 1, and 0 (horizontal) otherwise. For example, the sequence tab with layout 1 gives a
     * vertical split, with the divider read from the vertical key or defaulting to 200. The
     * sequence navigator is then brought in line with its setting, and the field is updated before
     * "orientation" fires.
     */
    final void updateLayout() {

        UserInterfaceConfiguration userInterfaceConfiguration = ctx.getConfiguration().getUserInterfaceConfiguration();

        int oldOrientation = orientation;
        int newOrientation;
        switch (navTabs.getSelectedIndex()) {
            case 0: {
                newOrientation = userInterfaceConfiguration.getSessionNavStructureLayout();
                break;
            }
            case 1: {
                newOrientation = userInterfaceConfiguration.getSessionNavSequenceLayout();
                break;
            }
            default: {
                newOrientation = 0;
            }
        }
        splitPane.setOrientation(newOrientation == 0 ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT);
        if (splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
            // The default is 300 for horizontal splits; the vertical default is 200.
            splitPane.setDividerLocation(userInterfaceConfiguration.getIntProperty(DIVIDER_LOCATION_HORIZONTAL_KEY, 300));
        }
        else {
            splitPane.setDividerLocation(userInterfaceConfiguration.getIntProperty(DIVIDER_LOCATION_VERTICAL_KEY, 200));
        }

        updateSequenceNavLayout();

        orientation = newOrientation;
        firePropertyChange("orientation", oldOrientation, newOrientation);
    }

    /**
     * Loads the auto-scroll and regex flags and the transaction limit, then builds the scrolling
     * navigator with a filter row and a hidden help area beneath it. sequenceNav must already
     * exist, and its cache must be a SessionNodeCache for the cast.
     */
    private JPanel createSequencePanel(UserInterfaceConfiguration userInterfaceConfiguration) {

        autoScrollSequence = userInterfaceConfiguration.isAutoScroll();
        sequenceFilterRegex = userInterfaceConfiguration.getBooleanProperty(SEQUENCE_FILTER_REGEX_KEY, false);
        ((SessionNodeCache) sequenceNav.getCache())
                .setLimit(userInterfaceConfiguration.getIntProperty(MAX_TRANSACTIONS_KEY, 0));
        // Listens to every configuration property, not one named key.
        userInterfaceConfiguration.addPropertyChangeListener(new SequenceSettingHandler(this));

        JPanel sequencePanel = new JPanel();
        sequencePanel.setLayout(new BorderLayout());
        sequenceNavPanel = new JScrollPane(sequenceNav.getComponent());
        sequencePanel.add(sequenceNavPanel, BorderLayout.CENTER);

        JPanel mainSequencePanel = new JPanel();
        mainSequencePanel.setLayout(new BorderLayout());

        Box filterPanel = Box.createHorizontalBox();
        // If setBorder is unavailable at runtime, the filter row is kept without padding.
        try {
            filterPanel.setBorder(new EmptyBorder(0,5,0,5));
        }
        catch (NoSuchMethodError ex) {}

        // Three columns is only the preferred width; SequenceFilterField lets the field stretch
        // across the row.
        sequenceKeywordFilter = new SequenceFilterField(this, 3);
        // Each edit of the filter text is reported to FilterDocumentListener.
        sequenceKeywordFilter.getDocument().addDocumentListener(new FilterDocumentListener(this));
        filterPanel.add(new JLabel("Filter: "));
        filterPanel.add(sequenceKeywordFilter);
        filterPanel.add(Box.createHorizontalStrut(10));
        JButton setButton = new JButton("Settings");
        setButton.addActionListener(new SequenceSettingsAction(this));
        filterPanel.add(setButton);
        // Red help text, hidden until something makes it visible.
        sequenceHelp = LayoutFactory.createTextArea("");
        sequenceHelp.setForeground(Color.red);
        sequenceHelp.setVisible(false);
        mainSequencePanel.add(filterPanel, BorderLayout.NORTH);
        mainSequencePanel.add(sequenceHelp, BorderLayout.SOUTH);

        sequencePanel.add(mainSequencePanel, BorderLayout.SOUTH);
        return sequencePanel;
    }

    /**
     * Applies the filter later on the Swing event thread; each call queues one
     * SequenceFilterApplier.
     */
    void scheduleUpdate() {
        SwingUtilities.invokeLater(new SequenceFilterApplier(this));
    }

    /**
     * Empties the session model, then the detail side.
     */
    public void clear() {
        session.clear();
        clearViewer();
    }

    /**
     * Clears the right panel before the view panel itself and drops the reference, so
     * getCurrentViewPanel returns null afterwards.
     */
    protected void clearViewer() {
        rightPanel.removeAll();
        rightPanel.validate();
        rightPanel.repaint();
        if (currentViewPanel != null) {
            currentViewPanel.clear();
            currentViewPanel = null;
        }
    }

    /**
     * Return the current view panel.
     *
     * @return The current view panel.
     */
    public ModelViewFrame getCurrentViewPanel() {
        return currentViewPanel;
    }

    /**
     * Set the current view panel.
     *
     * @param currentViewPanel The new view panel.
     */
    public void setCurrentViewPanel(ModelViewFrame currentViewPanel) {
        // Nothing happens when the same panel is passed again. The field is set before the
        // previous panel's finish is called. If finish returns false, the method returns before
        // the menu and right side are updated.
        ModelViewFrame previousViewPanel;
        if ((previousViewPanel = this.currentViewPanel) != currentViewPanel) {
            this.currentViewPanel = currentViewPanel;
            if (previousViewPanel != null) {
                if (!previousViewPanel.finish()) {
                    return;
                }
            }

            refreshViewMenu();
            rightPanel.removeAll();
            rightPanel.add(currentViewPanel.getComponent(), BorderLayout.CENTER);
            rightPanel.validate();
            rightPanel.repaint();
        }
    }

    /**
     * The whole session is written by SerializedSessionExporter. The result is always true, and
     * write errors propagate as IOException.
     */
    protected boolean saveToFile(File file) throws IOException {
        new SerializedSessionExporter().write(file, session);
        return true;
    }

    public Session getSession() {
        return session;
    }

    /**
     * Replaces only this field.
     */
    public void setSession(Session session) {
        this.session = session;
    }

    /**
     * Selection goes to whichever tab is showing, so the node is searched in that navigator only.
     */
    public boolean select(ModelNode node) {
        return activeNavigator().select(node);
    }

    public void select(FindCriteria criteria) {
        select(criteria.getNode());
    }

    /**
     * Index 0 is the structure tree; any other index, including -1, gives the sequence navigator.
     */
    public Navigator activeNavigator() {
        if (navTabs.getSelectedIndex() == 0) {
            return structureNav;
        }
        return sequenceNav;
    }

    void toggleNavTab() {
        if (navTabs.getSelectedIndex() == 0) {
            navTabs.setSelectedIndex(1);
        }
        else {
            navTabs.setSelectedIndex(0);
        }
    }

    /**
     * Returns the first selected node, or null when the navigator returns no list.
     */
    public ModelNode getSelectedModelNode() {
        List list;
        if ((list = activeNavigator().getSelectedNodes()) != null) {
            return (ModelNode) list.get(0);
        }
        return null;
    }

    protected abstract void viewModelNode(ModelNode node);

    protected abstract void viewModelNodes(List nodes);

    /**
     * With exactly one node, a Transaction, Host or Path gets its own menu; any other node type
     * shows nothing and returns false. Any other list size, including zero, shows the multi-node
     * menu and returns true.
     */
    protected boolean showPopup(List list, Navigator navigator, MouseEvent event) {
        if (list.size() == 1) {
            ModelNode node;
            if ((node = (ModelNode) list.get(0)) instanceof Transaction) {
                TransactionPopupMenu menu =
                        new TransactionPopupMenu((Transaction) node, navigator);
                menu.show(event);
                return true;
            }
            else if (node instanceof Host) {
                HostPopupMenu menu;
                (menu = new HostPopupMenu((Host) node, navigator)).show(event);
                return true;
            }
            else if (node instanceof Path) {
                PathPopupMenu menu;
                (menu = new PathPopupMenu((Path) node, navigator)).show(event);
                return true;
            }
            else {
                return false;
            }
        }
        MultipleNodePopupMenu menu;
        (menu = new MultipleNodePopupMenu(toModelNodeArray(list), navigator)).show(event);
        return true;
    }

    /**
     * The layout value last set by updateLayout, not the split pane's orientation constant.
     */
    public int getOrientation() {
        return orientation;
    }

}
