/*
 * Builds a bottom-tabbed view of four chart tables (Timeline, Sizes, Duration, Types), each over
 * its own table model. The constructor creates every model and table once, and setNodes() later
 * hands the same node array to all four models, so data reaches the tables only through those
 * model objects. The three transaction tables share one layout: column 1 renders the transaction
 * file name, column 2 a chart cell, and each gets a mouse listener tied to the session. The Types
 * table has two columns and no such listener.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.session.cache.NodeSelectionListener;
import com.xk72.charles.gui.transaction.TransactionView;
import com.xk72.charles.gui.transaction.lib.TransactionFileNameTableCellRenderer;
import com.xk72.charles.gui.transaction.lib.TransactionMouseListener;
import com.xk72.charles.model.ModelNode;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public final class TransactionChartPanel implements TransactionView {
	/**
	 * Each model field is set in the constructor before setNodes() can run, and setNodes() uses
	 * all four without null checks.
	 */
	private ChartTimelineTableModel timelineModel;
	private ChartSizeTableModel sizeModel;
	private ChartDurationTableModel durationModel;
	private ChartTypeTableModel typeModel;

	private JTabbedPane tabs;
	private NodeSelectionListener session;

	public TransactionChartPanel(NodeSelectionListener session) {
		this.session = session;
		tabs = new JTabbedPane(SwingConstants.BOTTOM);
		// Stores this panel on the tab pane under a client property key, so code holding only the
		// component from getComponent() can reach the panel again through getClientProperty.
		tabs.putClientProperty("myClientProperty", this);

		timelineModel = new ChartTimelineTableModel();
		// Tabs are added in this order, giving index 0 Timeline, 1 Sizes, 2 Duration and 3 Types.
		// Each table gets its own column-state key string.
		JTable table = new ChartJTable.ThreeCol(timelineModel, "ChartPanel.TIMELINE_TABLE_COLUMN_STATES");
		table.getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
		table.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer());
		ColumnWidths.styleTable(table, true);
		table.addMouseListener(new TransactionMouseListener(table, session));
		tabs.add(new JScrollPane(table), "Timeline");

		sizeModel = new ChartSizeTableModel();
		table = new ChartJTable.ThreeCol(sizeModel, "ChartPanel.SIZE_TABLE_COLUMN_STATES");
		table.getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
		// Same setup as the timeline table, except that the chart renderer is built with an
		// argument of 50.
		table.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer(50));
		ColumnWidths.styleTable(table, true);
		table.addMouseListener(new TransactionMouseListener(table, session));
		tabs.add(new JScrollPane(table), "Sizes");

		durationModel = new ChartDurationTableModel();
		table = new ChartJTable.ThreeCol(durationModel, "ChartPanel.DURATION_TABLE_COLUMN_STATES");
		table.getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
		table.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer());
		ColumnWidths.styleTable(table, true);
		table.addMouseListener(new TransactionMouseListener(table, session));
		tabs.add(new JScrollPane(table), "Duration");

		typeModel = new ChartTypeTableModel();
		// The Types table has two columns: column 0 renders a MIME type and column 1 the chart.
		// Unlike the other three tables, it gets no TransactionMouseListener.
		table = new ChartJTable.TwoCol(typeModel, "ChartPanel.TYPE_TABLE_COLUMN_STATES");
		table.getColumnModel().getColumn(0).setCellRenderer(new MimeTypeTableCellRenderer());
		table.getColumnModel().getColumn(1).setCellRenderer(new DefaultChartTableCellRenderer(70));
		ColumnWidths.styleTable(table, true);
		tabs.add(new JScrollPane(table), "Types");
	}

	private void refreshTypesTab() {
		typeModel = new ChartTypeTableModel();
		JTable table = new ChartJTable.TwoCol(typeModel, "ChartPanel.TYPE_TABLE_COLUMN_STATES");
		table.getColumnModel().getColumn(0).setCellRenderer(new MimeTypeTableCellRenderer());
		table.getColumnModel().getColumn(1).setCellRenderer(new DefaultChartTableCellRenderer(70));
		ColumnWidths.styleTable(table, true);
		tabs.add(new JScrollPane(table), "Types");
	}

	private void refreshDurationTab() {
		durationModel = new ChartDurationTableModel();
		JTable table = new ChartJTable.ThreeCol(durationModel, "ChartPanel.DURATION_TABLE_COLUMN_STATES");
		table.getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
		table.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer());
		ColumnWidths.styleTable(table, true);
		table.addMouseListener(new TransactionMouseListener(table, session));
		tabs.add(new JScrollPane(table), "Duration");
	}

	private void refreshSizeTab() {
		sizeModel = new ChartSizeTableModel();
		JTable table = new ChartJTable.ThreeCol(sizeModel, "ChartPanel.SIZE_TABLE_COLUMN_STATES");
		table.getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
		table.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer(50));
		ColumnWidths.styleTable(table, true);
		table.addMouseListener(new TransactionMouseListener(table, session));
		tabs.add(new JScrollPane(table), "Sizes");
	}

	private void refreshTimelineTab() {
		timelineModel = new ChartTimelineTableModel();
		JTable table = new ChartJTable.ThreeCol(timelineModel, "ChartPanel.TIMELINE_TABLE_COLUMN_STATES");
		table.getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
		table.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer());
		ColumnWidths.styleTable(table, true);
		table.addMouseListener(new TransactionMouseListener(table, session));
		tabs.add(new JScrollPane(table), "Timeline");
	}

	/**
	 * Returns the tab pane itself, which holds each table inside a scroll pane.
	 */
	public final Component getComponent() {
		return tabs;
	}

	/**
	 * Pushes one node array to all four models in turn. The tables stay bound to these same model
	 * objects, so no component is rebuilt here.
	 */
	public final void setNodes(ModelNode[] nodes) {
		timelineModel.view(nodes);
		sizeModel.view(nodes);
		durationModel.view(nodes);
		typeModel.view(nodes);
	}

	public final void reset() {
	}

	public final String getTitle() {
		return "Chart";
	}

	/**
	 * Reports content whatever nodes were last set, including none.
	 */
	public final boolean hasContent() {
		return true;
	}
}
