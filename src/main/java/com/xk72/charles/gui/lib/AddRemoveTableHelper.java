/*
 * Builds, on first request, a panel with an optional wrapped label, a scrolling table over a rows
 * model and a centred Add/Remove button row, optionally inside a titled border. The setters record
 * the label, border title, row height, item limit and value editor, and getPanel reads them once
 * when it builds, so they must be called before the first getPanel call. The table's enabled state
 * reaches the label through setEnabledState, and reaches the header and buttons through "enabled"
 * property listeners registered during the build; model change events go to a listener holding
 * this helper.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import net.miginfocom.swing.MigLayout;

/**
 * A class for inserting a table and buttons for adding/removing entries from the table.
 */
public class AddRemoveTableHelper implements EnableableComponent {
	/**
	 * Default minimum height of the table row in the layout, in MigLayout logical pixels ("lp").
	 */
	private static final int DEFAULT_ROW_HEIGHT = 150;

	public RowsModel model;
	public JTable table;

	private int rowHeight = DEFAULT_ROW_HEIGHT;
	private String borderTitle;
	private String label;
	private JPanel panel;
	private JPanel buttonPanel;

	/**
	 * Passed to the Add button's listener when the buttons are built, so a value set after the
	 * first getPanel call has no effect.
	 */
	protected int maxItems;

	/**
	 * Exists only when a non-empty label was set at build time; otherwise null, which
	 * setEnabledState checks for.
	 */
	private JTextArea labelArea;
	/**
	 * Handed to the Add button's listener and, when non-null at build time, to a mouse listener on
	 * the table.
	 */
	protected ValueEditor editor;

	public AddRemoveTableHelper(RowsModel model) {
		this(model, null);
	}
	
	public AddRemoveTableHelper(SortableRowsModel model) {
		this(model, null);
	}

	/**
	 * The layout is not used here, and this constructor adds no header mouse listener.
	 */
	private AddRemoveTableHelper(RowsModel model, TableLayout tableLayout) {
		this.model = model;
		table = new JTable(model);
	}

	/**
	 * The sortable model gets the custom table built with the layout and a header mouse
	 * listener; the RowsModel constructors skip both.
	 */
	public AddRemoveTableHelper(SortableRowsModel model, TableLayout tableLayout) {
		this.model = model;
		// The custom table receives this helper, the model and the layout.
		table = new FixedFirstColumnTable(this, model, tableLayout);
		JTableHeader tableHeader = table.getTableHeader();
		tableHeader.addMouseListener(new HeaderMouseListener(this, model));		
	}

	public final void setEnabledState(boolean tableEnabled) {
		table.setEnabled(tableEnabled);
		// With the selection cleared, no rows stay selected after the table is disabled or
		// re-enabled.
		table.getSelectionModel().clearSelection();

		if (labelArea != null) {
			labelArea.setEnabled(tableEnabled);
		}
	}

	private void layoutComponents() {
		int maxLP = rowHeight;
		StringBuffer sb = new StringBuffer();
		boolean hasLabel = label != null && label.length() > 0; 
		if (hasLabel) {
			sb.append("[]");
		}
		sb.append("[").append(maxLP).append("lp:100%,grow][]");
		String rows = sb.toString();

		panel = new JPanel(new MigLayout("wrap,fill,ins 0", "[fill,grow]", rows));

		if (hasLabel) {
			labelArea = LayoutFactory.createLabel(label);
			labelArea.setEnabled(table.isEnabled());
			panel.add(labelArea);
		}

		ColumnWidths.setTerminateEditOnFocusLost(table);
		ColumnWidths.styleTable(table, true);

		TableColumnSetup.install(table, String.class);
		TableColumnSetup.install(table, Boolean.class);
		TableColumnSetup.install(table, Integer.class);

		JTableHeader header = table.getTableHeader();
		if (header != null) {
			TableCellRenderer defaultRenderer = header.getDefaultRenderer();
			TableColumnSetup renderSetup = new TableColumnSetup(defaultRenderer);
			header.setDefaultRenderer(renderSetup);

			table.addPropertyChangeListener("enabled", new HeaderEnabledListener(table));
		}

		if (editor != null) {
			table.addMouseListener(new EditorMouseListener(this));
		}

		model.addTableModelListener(new ModelChangeListener(this));

		JScrollPane jsp = new JScrollPane(table);
		panel.add(jsp, "grow, width " + table.getPreferredSize().width + "px:100%");
		buttonPanel = createButtonPanel();
		panel.add(buttonPanel);

		if (borderTitle != null) {
			JPanel borderPanel = new JPanel(LayoutFactory.createLayout(null, false));
			borderPanel.setBorder(LayoutFactory.createTitledBorder(borderTitle));
			borderPanel.add(panel);
			panel = borderPanel;
		}
	}

	/**
	 * Overridable point for the button row; the default builds it from the current table, editor
	 * and item limit.
	 */
	protected JPanel createButtonPanel() {
		return createButtons(table, editor, maxItems);
	}

	/**
	 * Static and package-visible so the same Add/Remove row can be attached to any table. Add
	 * starts disabled only if the table is disabled now, while Remove always starts disabled;
	 * later changes arrive through the selection listener and the "enabled" property listener
	 * registered here.
	 */
	static JPanel createButtons(JTable table, ValueEditor editor, int maxItems) {
		// buttons
		JButton add = new JButton("Add");
		add.addActionListener(new AddButtonListener(table, editor, maxItems));
		JButton remove = new JButton("Remove");
		remove.addActionListener(new RemoveButtonListener(table));
		if (!table.isEnabled()) {
			add.setEnabled(false);
		}
		remove.setEnabled(false);
		table.getSelectionModel().addListSelectionListener(new RemoveButtonSelectionListener(table, remove));
		table.addPropertyChangeListener("enabled", new ButtonsEnabledListener(add, table, remove));

		// add components
		JPanel buttonPanel = new JPanel(new MigLayout("fill,ins 0", "[center]"));
		buttonPanel.add(add, "split,wmin button");
		buttonPanel.add(remove, "wmin button");
		return buttonPanel;
	}

	public final JTable getTable() {
		return table;
	}

	private String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	private String getBorderTitle() {
		return borderTitle;
	}

	public final void setBorderTitle(String borderTitle) {
		this.borderTitle = borderTitle;
	}

	private int getRowHeight() {
		return rowHeight;
	}

	public final void setRowHeight(int rh) {
		rowHeight = rh;
	}

	private int getMaxItems() {
		return maxItems;
	}

	public final void setMaxItems(int maxItems) {
		this.maxItems = maxItems;
	}

	public final RowsModel getModel() {
		return model;
	}

	public final JPanel getPanel() {
		// Built once and cached, so later setter calls don't alter an existing panel.
		if (panel == null) {
			int maxLP = rowHeight;
			StringBuffer sb = new StringBuffer();
			boolean hasLabel = label != null && label.length() > 0; 
			if (hasLabel) {
				sb.append("[]");
			}
			// With a label and the default height the rows are "[][150lp:100%,grow][]": a label
			// row, a table row of at least 150lp that grows to fill, and a button row; without a
			// label the first "[]" is left out.
			sb.append("[").append(maxLP).append("lp:100%,grow][]");
			String rows = sb.toString();

			// "wrap" with a single column puts each added component on its own row, in the order
			// label, scroll pane, buttons.
			panel = new JPanel(new MigLayout("wrap,fill,ins 0", "[fill,grow]", rows));

			if (hasLabel) {
				labelArea = LayoutFactory.createLabel(label);
				labelArea.setEnabled(table.isEnabled());
				panel.add(labelArea);
			}

			ColumnWidths.setTerminateEditOnFocusLost(table);
			ColumnWidths.styleTable(table, true);

			// Column setup is installed for the String, Boolean and Integer cell classes.
			TableColumnSetup.install(table, String.class);
			TableColumnSetup.install(table, Boolean.class);
			TableColumnSetup.install(table, Integer.class);

			JTableHeader header = table.getTableHeader();
			if (header != null) {
				TableCellRenderer defaultRenderer = header.getDefaultRenderer();
				// Wraps the header's existing default renderer rather than discarding it.
				TableColumnSetup renderSetup = new TableColumnSetup(defaultRenderer);
				header.setDefaultRenderer(renderSetup);

				table.addPropertyChangeListener("enabled", new HeaderEnabledListener(table));
			}

			if (editor != null) {
				table.addMouseListener(new EditorMouseListener(this));
			}

			model.addTableModelListener(new ModelChangeListener(this));

			JScrollPane jsp = new JScrollPane(table);
			// The table's preferred width becomes the scroll pane's minimum width, which can grow
			// to the whole cell.
			panel.add(jsp, "grow, width " + table.getPreferredSize().width + "px:100%");
			buttonPanel = createButtonPanel();
			panel.add(buttonPanel);

			// With a title, the built panel is nested in a bordered panel, and the field then
			// holds the outer panel, which is what this method returns.
			if (borderTitle != null) {
				JPanel borderPanel = new JPanel(LayoutFactory.createLayout(null, false));
				borderPanel.setBorder(LayoutFactory.createTitledBorder(borderTitle));
				borderPanel.add(panel);
				panel = borderPanel;
			}
		}
		return panel;
	}

	private ValueEditor getEditor() {
		return editor;
	}

	public final void setEditor(ValueEditor editor) {
		this.editor = editor;
	}
}
