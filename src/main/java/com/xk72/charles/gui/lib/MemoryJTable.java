package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A table that remembers the column widths the user sets, in the user interface configuration
 * under a name of its own (one entry per model column). Until the user has set widths, the
 * layoutColumns hook sizes the columns before each layout.
 */
public class MemoryJTable extends JTable {
	private final String propertyName;
	/** True while layoutColumns runs, which may lay the table out itself. */
	private boolean layingOutColumns;

	public MemoryJTable(String propertyName) {
		super();
		this.propertyName = propertyName;
	}

	public MemoryJTable(TableModel model, String propertyName) {
		super(model);
		this.propertyName = propertyName;
	}

	private static UserInterfaceConfiguration configuration() {
		return CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
	}

	private String widthProperty(TableColumn column) {
		// Keyed by model index, so a width stays with its column after the user reorders the
		// columns.
		return propertyName + "." + column.getModelIndex();
	}

	/**
	 * Sizes the columns before each layout while the user has not set widths; does nothing here.
	 */
	protected void layoutColumns() {
	}

	public void doLayout() {
		// Remembered widths win over layoutColumns. The flag stops a layout started from inside
		// layoutColumns from calling it again.
		if (!layingOutColumns && !restoreWidths()) {
			layingOutColumns = true;
			try {
				layoutColumns();
			} finally {
				layingOutColumns = false;
			}
		}
		super.doLayout();
	}

	/**
	 * Gives the columns the widths remembered for them; false when none are remembered.
	 */
	private boolean restoreWidths() {
		// With a null propertyName, nothing is ever stored or restored.
		if (propertyName == null || getColumnCount() == 0) {
			return false;
		}
		UserInterfaceConfiguration config = configuration();
		boolean restored = false;
		for (int i = 0; i < getColumnCount(); i++) {
			TableColumn column = getColumnModel().getColumn(i);
			int width = config.getIntProperty(widthProperty(column), -1);
			// The -1 default means nothing is stored; columns without a stored width keep the one
			// they have.
			if (width > 0) {
				column.setPreferredWidth(width);
				restored = true;
			}
		}
		return restored;
	}

	/**
	 * Remembers the widths when the user drags a column edge.
	 */
	public void columnMarginChanged(ChangeEvent e) {
		super.columnMarginChanged(e);
		// The header has a resizing column only while the user drags an edge, so widths set by
		// code are never stored.
		if (propertyName != null && getTableHeader() != null && getTableHeader().getResizingColumn() != null) {
			UserInterfaceConfiguration config = configuration();
			for (int i = 0; i < getColumnCount(); i++) {
				TableColumn column = getColumnModel().getColumn(i);
				// Every column is stored, because dragging one edge also resizes its neighbours.
				config.setIntProperty(widthProperty(column), column.getWidth());
			}
		}
	}
}
