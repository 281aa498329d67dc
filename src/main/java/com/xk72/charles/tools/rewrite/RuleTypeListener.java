/*
 * Reacts to a newly picked rule type by enabling or disabling the name, value and replacement
 * panels of the rule editor and by retitling the replacement panel. Deselection events are
 * ignored, so each change is handled once.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.LayoutFactory;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

final class RuleTypeListener implements ItemListener {
	private JPanel namePanel;
	private JPanel valuePanel;
	private JPanel borderPanel;
	private JLabel matchLabel;
	private RewriteRulePanel rulePanel;
	private JLabel regexLabel;
	
	RuleTypeListener(RewriteRulePanel panel, JPanel namePanel, JPanel valuePanel, JPanel borderPanel, JLabel matchLabel, JLabel regexLabel) {
		this.rulePanel = panel;
		this.namePanel = namePanel;
		this.valuePanel = valuePanel;
		this.borderPanel = borderPanel;
		this.matchLabel = matchLabel;
		this.regexLabel = regexLabel;
	}
	
	public void itemStateChanged(ItemEvent event) {
		if(event.getStateChange() == ItemEvent.SELECTED) {
			// The title is Replace for every type except Add Header, which shows New.
			String type = "Replace";
			if(event.getItem() == "Add Header") {
				rulePanel.setPanelEnabled(namePanel, true);
				rulePanel.setPanelEnabled(valuePanel, true);
				rulePanel.setPanelEnabled(borderPanel, true);
				type = "New";
			} else if(event.getItem() == "Remove Header") {
				rulePanel.setPanelEnabled(namePanel, true);
				rulePanel.setPanelEnabled(valuePanel, true);
				rulePanel.setPanelEnabled(borderPanel, false);
			} else if(event.getItem() == "Host" || event.getItem() == "Path" || event.getItem() == "URL") {
				rulePanel.setPanelEnabled(namePanel, false);
				rulePanel.setPanelEnabled(valuePanel, true);
				rulePanel.setPanelEnabled(borderPanel, true);
				matchLabel.setEnabled(false);
				rulePanel.matchHeader.setEnabled(false);
				rulePanel.regexHeader.setEnabled(false);
				regexLabel.setEnabled(false);
				rulePanel.newHeader.setEnabled(false);
			} else if(event.getItem() == "Body") {
				rulePanel.setPanelEnabled(namePanel, true);
				rulePanel.setPanelEnabled(valuePanel, true);
				rulePanel.setPanelEnabled(borderPanel, true);
				matchLabel.setEnabled(false);
				rulePanel.matchHeader.setEnabled(false);
				rulePanel.regexHeader.setEnabled(false);
				regexLabel.setEnabled(false);
				rulePanel.newHeader.setEnabled(false);
			} else if(event.getItem() == "Add Query Param" || event.getItem() == "Modify Query Param") {
				rulePanel.setPanelEnabled(namePanel, false);
				rulePanel.setPanelEnabled(valuePanel, true);
				rulePanel.setPanelEnabled(borderPanel, true);
			} else if(event.getItem() == "Remove Query Param") {
				rulePanel.setPanelEnabled(namePanel, false);
				rulePanel.setPanelEnabled(valuePanel, true);
				rulePanel.setPanelEnabled(borderPanel, false);
			} else {
				// Any item not listed above lands here and enables all three panels.
				rulePanel.setPanelEnabled(namePanel, true);
				rulePanel.setPanelEnabled(valuePanel, true);
				rulePanel.setPanelEnabled(borderPanel, true);
			}
			borderPanel.setBorder(LayoutFactory.createTitledBorder(type));
		}
	}
}
