/*
 * Edit form for one throttled host: a URL pattern field above a throttle setting editor. setValue
 * fills both from a ThrottleHost, and preSave lets the editor reject bad input. save then writes
 * the pattern and setting back into that same ThrottleHost object in place, so getValue returns
 * the edited object.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ThrottlingConfiguration.ThrottleHost;
import com.xk72.charles.config.ThrottlingConfiguration.ThrottleSetting;
import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.LayoutFactory;
import com.xk72.charles.gui.lib.UrlFieldsPanel;

import java.awt.Component;

import javax.swing.JPanel;

class ThrottleHostFormPanel extends AbstractSettingsFormPanel {
    private UrlFieldsPanel location;
    private ThrottleSettingEditor throttleConfigPanel;
    private ThrottleHost value;

    public ThrottleHostFormPanel(ThrottleSettingsPanel parent, Component dialog) {
        super("Edit Host", dialog);

        setHelp(ctx.getBundle().getString("tools.Throttling.editor.help"));

        setLayout(LayoutFactory.createLayout(null, false));

        location = new UrlFieldsPanel(null, false);
        // The editor starts from the parent panel's global setting; if reading it throws
        // SettingsException, a new default ThrottleSetting is used instead.
        try {
            throttleConfigPanel = new ThrottleSettingEditor(parent, parent.globalConfig.getSetting());
        } catch (SettingsException e) {
            throttleConfigPanel = new ThrottleSettingEditor(parent, new ThrottleSetting());
        }

        add(location.getPanel());
        JPanel tcg = throttleConfigPanel.getPanel();
        tcg.setBorder(LayoutFactory.createTitledBorder("Throttle Configuration"));
        add(tcg);

        String blurb = ctx.getBundle().getString("tools.Throttling.editor.blurb");
        if (blurb != null && blurb.length() > 0) {
            add(LayoutFactory.createLabel(blurb), "span,left,growx");
        }
    }

    public void setValue(ThrottleHost value) {
        this.value = value;
        location.setUrl(value.getPattern());
        throttleConfigPanel.setSetting(value.getThrottle());
    }

    public ThrottleHost getValue() {
        return value;
    }

    public boolean preSave() throws SettingsException {
        // The result is discarded; the call is made so that invalid editor input throws
        // SettingsException here, before save runs.
        throttleConfigPanel.getSetting();
        return super.preSave();
    }

    public boolean save() {
        value.setPattern(location.getUrl());
        try {
            value.setThrottle(throttleConfigPanel.getSetting());
        } catch (SettingsException e) {
            // preSave has already read this same input, so a failure here is turned into an
            // unchecked error rather than reported to the user.
            throw new IllegalStateException("ThrottleSettingsPanel.ThrottleHostFormPanel throttleConfigPanel threw SettingsException");
        }
        return true;
    }

    /**
     * Untyped entry point; anything other than a ThrottleHost fails the cast.
     */
    public void setValue(Object o) {
        setValue((ThrottleHost) o);
    }
}
