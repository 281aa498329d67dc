/*
 * Builds the rewrite settings screen. The left column holds a blurb, the enable and debug mode
 * panel and the table of rewrite sets; the right column shows the editor for the selected set.
 * Listeners swap the right column through showRightPanel, which first saves the editor being
 * replaced. On save the current editor is flushed, then the enabled flag, the debugging flag and
 * the set rows are copied into the tool's configuration and the tool is told to update.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.LayoutFactory;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.gui.settings.SettingsPanel;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class RewriteTool$MySettingsPanel extends SettingsPanel {
	final RewriteTool rewriteTool;
	/**
	 * Starts as an empty panel; only a RewriteSetPanel here has anything to save.
	 */
	JPanel rightPanel;
	RewriteTool$MySettingsPanel$RewriteSetsTableModel setsTableModel;
	ToolModePanel pMode;
    
	public RewriteTool$MySettingsPanel(final RewriteTool tool, String name) {
		super(name);
		
		this.rewriteTool = tool;
		setHelp(ctx.getBundle().getString("tools.Rewrite.help"));
		
		RewriteConfiguration configuration = (RewriteConfiguration)tool.getConfiguration();
		
		pMode = new ToolModePanel(this);
		pMode.setEnabled(configuration.isToolEnabled());
		pMode.setDebugging(configuration.isDebugging());
		
		setsTableModel = new RewriteTool$MySettingsPanel$RewriteSetsTableModel(this, configuration.getSets());
		
		final AddRemoveTableHelper setsTablePanel = new SetsTablePanel(this, setsTableModel, tool);
        setsTablePanel.setRowHeight(200);
        setsTablePanel.getTable().setTableHeader(null);
        setsTablePanel.getTable().setRowSelectionAllowed(true);
        setsTablePanel.getTable().setShowGrid(false);
        setsTablePanel.getTable().getColumnModel().getColumn(0).setMaxWidth(30);
        // No limit on the number of sets.
        setsTablePanel.setMaxItems(Integer.MAX_VALUE);

        // put on left hand side
        JPanel controls;
        setsTablePanel.setBorderTitle("Sets");
        pMode.tether(setsTablePanel);
		controls = new JPanel(LayoutFactory.createControlsLayout(null, false));
		controls.add(LayoutFactory.createBlurb(ctx.getBundle().getString("tools.Rewrite.blurb")));
		controls.add(pMode.getComponent());
		controls.add(setsTablePanel.getPanel());
				
		// initialize right panel
		rightPanel = new JPanel(LayoutFactory.createPanelLayout(null, false));

		// layout the main panel
		setLayout(new MigLayout("wrap,fill", "[200lp,fill]u[400lp,fill,grow]", "[align top]"));
		add(controls);
		add(rightPanel);
		
		setsTablePanel.getTable().getSelectionModel().addListSelectionListener(new SetSelectionListener(this, tool, setsTablePanel));
		pMode.addChangeListener(new ToolEnabledListener(this, tool));
	}
	
	/**
	 * Flushes the right editor's fields into its set. Returns false when that editor refuses to
	 * save, and true when no set editor is showing.
	 */
	final boolean saveRightPanel() throws SettingsException {
		if(rightPanel instanceof RewriteSetPanel) {
			((RewriteSetPanel)rightPanel).preSave();
			return ((RewriteSetPanel)rightPanel).save();
		} else {
			return true;
		}
	}
	
	/**
	 * Saves the outgoing editor before the swap so its edits reach its set; a SettingsException is
	 * only printed and the swap still happens. validate and repaint are needed because the
	 * component tree changed after layout.
	 */
	private void showRightPanel(JPanel panel) {
		// save the panel if possible
		try {
			saveRightPanel();
		} catch(SettingsException e) {
			e.printStackTrace();
		}
		
		// remove existing panel
		remove(rightPanel);
		
		this.rightPanel = panel;
		
		// add our new panel on the right
		add(rightPanel);
		validate();
		repaint();
	}
	
	/**
	 * Flushes the editor, then lets the superclass decide the result.
	 */
	public boolean preSave() throws SettingsException {
		saveRightPanel();
        return super.preSave();
	}
	
	/**
	 * Returns false without touching the configuration if the editor rejects its input; otherwise
	 * it writes the configuration and then calls update on the tool.
	 */
	public boolean save() {
		// right panel might be dirty
		try {
            if(!saveRightPanel()) {
                return false;
            }
        } catch(SettingsException e) {
			// save cannot throw SettingsException, so the exception is wrapped in an unchecked
			// one.
			throw new IllegalStateException("Save editor should not have thrown an exception", e);
		}
		
		RewriteConfiguration rc = (RewriteConfiguration)rewriteTool.getConfiguration();
		rc.setToolEnabled(pMode.isEnabled());
		rc.setDebugging(pMode.isDebugging());
		rc.setSets(setsTableModel.getRows());
		
		rewriteTool.update();
		
		return true;
	}

	// accessor for the listeners that swap the right panel
	static void access$500(RewriteTool$MySettingsPanel settingsPanel, JPanel panel) {
		settingsPanel.showRightPanel(panel);
	}
}
