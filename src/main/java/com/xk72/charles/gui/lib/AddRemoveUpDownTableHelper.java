/*
 * Extends the add/remove table helper with Up and Down buttons that move the selected rows of a
 * RowsModel table. The buttons start disabled. A selection listener and an enabled-property
 * listener on the table turn them on only while the table is enabled and has a selected row. Each
 * click calls moveRows through MoveRowsUpAction or MoveRowsDownAction.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;

public final class AddRemoveUpDownTableHelper extends AddRemoveTableHelper {
	public AddRemoveUpDownTableHelper(AbstractRowsTableModel model) {
		super(model);
	}

	protected final JPanel createButtonPanel() {
		JTable table = this.table;
		ValueEditor editor = this.editor;
		int maxItems = this.maxItems;
		// Builds the base add/remove panel from the inherited table, editor and item limit, then
		// appends the two move buttons with the "wmin button" constraint.
		JPanel panel = createButtons(table, editor, maxItems);
		JButton upButton = new JButton("Up");
		JButton downButton = new JButton("Down");
		upButton.setEnabled(false);
		downButton.setEnabled(false);
		panel.add(upButton, "wmin button");
		panel.add(downButton, "wmin button");
		upButton.addActionListener(new MoveRowsUpAction(table));
		downButton.addActionListener(new MoveRowsDownAction(table));
		table.getSelectionModel().addListSelectionListener(
		    new TableButtonsSelectionListener(table, upButton, downButton));
		table.addPropertyChangeListener("enabled", new TableButtonsEnabledListener(table, upButton, downButton));
		return panel;
	}

	public static JPanel createPanel(JTable table, int maxItems) {
		return createButtons(table, null, 0);
	}

	/**
	 * Static form of createButtonPanel that takes the table, editor and limit as arguments.
	 */
	private static JPanel createUpDownPanel(JTable table, ValueEditor editor, int maxItems) {
		JPanel panel = createButtons(table, editor, maxItems);
		JButton upButton = new JButton("Up");
		JButton downButton = new JButton("Down");
		upButton.setEnabled(false);
		downButton.setEnabled(false);
		panel.add(upButton, "wmin button");
		panel.add(downButton, "wmin button");
		upButton.addActionListener(new MoveRowsUpAction(table));
		downButton.addActionListener(new MoveRowsDownAction(table));
		table.getSelectionModel().addListSelectionListener(
		    new TableButtonsSelectionListener(table, upButton, downButton));
		table.addPropertyChangeListener("enabled", new TableButtonsEnabledListener(table, upButton, downButton));
		return panel;
	}
}
