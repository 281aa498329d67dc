/*
 * Swing editor for a single RewriteRule. setRule copies the rule's fields into the widgets and
 * keeps a reference to that rule. preSave checks that a rule type is chosen and that any
 * regex-marked match text compiles, and save then writes every widget back into that same rule
 * object. updateMatchHeaderHelp and updateMatchValueHelp show a regex compile error in a red text
 * area beneath the match fields. setPanelEnabled switches a panel and all its nested panels on or
 * off together.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.LayoutFactory;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.gui.settings.SettingsPanel;

import java.awt.Color;
import java.awt.Component;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class RewriteRulePanel extends SettingsPanel {
    private JCheckBox whereRequest;
    private JCheckBox whereResponse;
    private JRadioButton replaceFirst;
    private JRadioButton replaceAll;

    JCheckBox regexHeader;
    JCheckBox regexValue;
    private JCheckBox matchWholeValue;
    JTextField matchHeader;
    JTextField matchValue;

    JTextField newHeader;
    private JTextField newValue;

	private JComboBox ruleType;
    /**
     * The rule being edited. It is set by setRule and mutated in place by save, so setRule must be
     * called before save.
     */
    private RewriteRule rule;
    /**
     * Shared by both update*Help methods, so it shows whichever result was computed last.
     */
    JTextArea matchHelp;

    public RewriteRulePanel() {
		super("Rewrite Rule");

        setHelp(ctx.getBundle().getString("tools.Rewrite.editor.help"));

        // The items are the label strings from RewriteRule itself. getSelectedItem therefore
        // returns instances that getRuleTypeCode's identity comparison recognises.
        ruleType = new JComboBox();
        String[] labels = RewriteRule.getRuleTypeLabels();
        for (int i = 0; i < labels.length; i++) {
            ruleType.addItem(labels[i]);
        }

        whereRequest = new JCheckBox("Request");
        whereResponse = new JCheckBox("Response");

        JLabel matchNameLabel = new JLabel("Name:");
        matchHeader = new JTextField();
        matchValue = new JTextField();
        regexHeader = new JCheckBox("Regex");
        regexValue = new JCheckBox("Regex");
        matchWholeValue = new JCheckBox("Match whole value");

        matchHelp = LayoutFactory.createTextArea("");
        matchHelp.setForeground(Color.red);
        // Stays hidden until a regex fails to compile.
        matchHelp.setVisible(false);

        JLabel replaceNameLabel = new JLabel("Name:");
        newHeader = new JTextField();
        newValue = new JTextField();

        // Grouped so that at most one of the two can be selected. save reads only replaceFirst.
        ButtonGroup bg = new ButtonGroup();
        replaceFirst = new JRadioButton("Replace First");
        replaceAll = new JRadioButton("Replace All");
        bg.add(replaceFirst);
        bg.add(replaceAll);

        matchHeader.getDocument().addDocumentListener(new MatchHeaderListener(this));
        matchValue.getDocument().addDocumentListener(new MatchValueListener(this));
        regexHeader.addItemListener(new RegexHeaderListener(this));
        regexValue.addItemListener(new RegexValueListener(this));

        setLayout(LayoutFactory.createLayout());
        // Two columns: labels, then a growing field column. "span,grow" lets each titled sub-panel
        // take a whole row.
        JPanel p = new JPanel(new MigLayout("wrap,fill", "[][fill,grow]"));
        p.add(new JLabel("Type:"), "label");
        p.add(ruleType);

        JPanel wherePanel = new JPanel(new MigLayout("fill"));
        wherePanel.setBorder(LayoutFactory.createTitledBorder("Where"));
        wherePanel.add(whereRequest);
        wherePanel.add(whereResponse);
        p.add(wherePanel, "span,grow");

        // Three columns: label, text field and Regex checkbox. "skip 1" later places Match whole
        // value under the fields.
        JPanel matchPanel = new JPanel(new MigLayout("wrap,fill", "[label][fill,grow][]"));
        matchPanel.setBorder(LayoutFactory.createTitledBorder("Match"));
        matchPanel.add(LayoutFactory.createNote("Enter text to match or leave blank to match all."), "left,span,grow");
        {
            matchPanel.add(matchNameLabel);
            matchPanel.add(matchHeader, "width 200lp");
            matchPanel.add(regexHeader);

            matchPanel.add(new JLabel("Value:"));
            matchPanel.add(matchValue);
            matchPanel.add(regexValue);

            matchPanel.add(matchWholeValue, "skip 1,span");

            matchPanel.add(matchHelp, "left,span,grow");
        }
        p.add(matchPanel, "span,grow");

        JPanel replacePanel = new JPanel(new MigLayout("wrap,fill", "[label][fill,grow]"));
        replacePanel.setBorder(LayoutFactory.createTitledBorder("Replace"));
        {
            replacePanel.add(replaceNameLabel);
            replacePanel.add(newHeader);

            replacePanel.add(new JLabel("Value:"));
            replacePanel.add(newValue);

            // "split 2" puts both radio buttons in one cell under the value field.
            replacePanel.add(replaceFirst, "skip 1,split 2,span");
            replacePanel.add(replaceAll);

            replacePanel.add(LayoutFactory.createNote("Enter new values or leave blank for no change. If using regex matches you may enter references to groups, eg. $1"), "left,span,grow");
        }
        p.add(replacePanel, "span,grow");
        add(p);

        // Registered last because it is given the sub-panels and name labels built above.
        ruleType.addItemListener(new RuleTypeListener(this, wherePanel, matchPanel, replacePanel, matchNameLabel, replaceNameLabel));
	}

    // Shows the regex syntax error of the match header, if any
    void updateMatchHeaderHelp() {
        // With Regex off, any earlier error is cleared, since plain text is never compiled.
        if (regexHeader.isSelected()) {
            try {
                // Compiled only to validate the text; the resulting Pattern is discarded.
                Pattern.compile(matchHeader.getText());
                matchHelp.setText(null);
                matchHelp.setVisible(false);
            } catch (PatternSyntaxException e) {
                matchHelp.setText(e.getMessage());
                matchHelp.setVisible(true);
            }
        } else {
            matchHelp.setText(null);
            matchHelp.setVisible(false);
        }
    }

    // Shows the regex syntax error of the match value, if any
    void updateMatchValueHelp() {
        // Mirrors updateMatchHeaderHelp. Because both methods write matchHelp, a valid value here
        // also hides an error left by the header field.
        if (regexValue.isSelected()) {
            try {
                Pattern.compile(matchValue.getText());
                matchHelp.setText(null);
                matchHelp.setVisible(false);
            } catch (PatternSyntaxException e) {
                matchHelp.setText(e.getMessage());
                matchHelp.setVisible(true);
            }
        } else {
            matchHelp.setText(null);
            matchHelp.setVisible(false);
        }
    }

    /**
     * Validates in order: rule type, then header regex, then value regex. The first failure throws
     * a SettingsException naming the field, and preSave itself writes nothing to the rule. A null
     * or unlisted selected type gives -1 and is rejected.
     */
    public boolean preSave() throws SettingsException {
        if (RewriteRule.getRuleTypeCode((String) ruleType.getSelectedItem()) == -1) {
            throw new SettingsException("Type", "Please choose the rule type");
        }

        if (regexHeader.isSelected()) {
            try {
                Pattern.compile(matchHeader.getText());
            } catch (PatternSyntaxException e) {
                throw new SettingsException("Match Header", "Invalid regular expression");
            }
        }

        if (regexValue.isSelected()) {
            try {
                Pattern.compile(matchValue.getText());
            } catch (PatternSyntaxException e) {
                throw new SettingsException("Match Value", "Invalid regular expression");
            }
        }

        return super.preSave();
    }

    public boolean save() {
		// Text fields are stored exactly as typed, so an empty field stores an empty string.
		rule.setRuleType(RewriteRule.getRuleTypeCode((String) ruleType.getSelectedItem()));

        rule.setMatchRequest(whereRequest.isSelected());
        rule.setMatchResponse(whereResponse.isSelected());

        rule.setMatchHeader(matchHeader.getText());
		rule.setMatchValue(matchValue.getText());
		rule.setNewHeader(newHeader.getText());
        rule.setNewValue(newValue.getText());

        rule.setMatchHeaderRegex(regexHeader.isSelected());
        rule.setMatchValueRegex(regexValue.isSelected());
        rule.setMatchWholeValue(matchWholeValue.isSelected());

        // 1 and 2 match RewriteRule's replace-first and replace-all codes. If neither button is
        // selected, the result is 2.
        int replaceType = replaceFirst.isSelected() ? 1 : 2;
        rule.setReplaceType(replaceType);

		return true;
	}

	public void setRule(RewriteRule r) {
		rule = r;

        // Uses the label instance from RewriteRule, which keeps the combo selection comparable by
        // identity in preSave and save. An unknown code gives a null label.
        ruleType.setSelectedItem(RewriteRule.getRuleTypeLabel(r.getRuleType()));

        whereRequest.setSelected(r.isMatchRequest());
        whereResponse.setSelected(r.isMatchResponse());

        matchHeader.setText(r.getMatchHeader());
        matchValue.setText(r.getMatchValue());
        newHeader.setText(r.getNewHeader());
        newValue.setText(r.getNewValue());

        regexHeader.setSelected(r.isMatchHeaderRegex());
        regexValue.setSelected(r.isMatchValueRegex());
        matchWholeValue.setSelected(r.isMatchWholeValue());

        // A replaceType of 0 makes both calls pass false, so neither button is selected and a
        // later save stores 2 unless the user picks one.
        replaceAll.setSelected(r.getReplaceType() == 2);
        replaceFirst.setSelected(r.getReplaceType() == 1);
	}

	public RewriteRule getRule() {
		return rule;
	}

    // Enables or disables the panel and, recursively, everything inside it
    final void setPanelEnabled(JPanel panel, boolean enabled) {
        panel.setEnabled(enabled);
        Component[] comps = panel.getComponents();
        for (int i = 0; i < comps.length; i++) {
            comps[i].setEnabled(enabled);
            if (comps[i] instanceof JPanel) {
                setPanelEnabled((JPanel)comps[i], enabled);
            }
        }
    }
}
