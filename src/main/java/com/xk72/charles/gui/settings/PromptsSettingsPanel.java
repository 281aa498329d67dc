/*
 * Settings page with two checkboxes that control whether the user is prompted to save sessions and
 * warned before a session is cleared. The boxes are filled from the user-interface configuration
 * when the panel is built, and written back to it in save.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.UserInterfaceConfiguration;

import javax.swing.JCheckBox;

import net.miginfocom.swing.MigLayout;

public class PromptsSettingsPanel extends SettingsPanel {
   private JCheckBox bPromptToSaveSessions = new JCheckBox("Prompt to Save Sessions");
   private JCheckBox bPromptToClearSessions = new JCheckBox("Warn when Clearing Session");

   public PromptsSettingsPanel() {
      super("Warnings");
      UserInterfaceConfiguration uiConfig = this.ctx.getConfiguration().getUserInterfaceConfiguration();
      this.bPromptToSaveSessions.setSelected(uiConfig.isPromptToSaveSessions());
      this.bPromptToClearSessions.setSelected(uiConfig.isPromptToClearSession());
      this.setLayout(new MigLayout("wrap", "[]"));
      this.add(this.bPromptToSaveSessions);
      this.add(this.bPromptToClearSessions);
   }

   /**
    * Creates the test context and shows the panel on its own.
    */
   public static void main(String[] args) {
      com.xk72.charles.CharlesContext.testInstance();
      new PromptsSettingsPanel().test();
   }

   /**
    * Writes both checkbox states straight into the live configuration and always reports success.
    */
   public boolean save() {
      UserInterfaceConfiguration uiConfig = this.ctx.getConfiguration().getUserInterfaceConfiguration();
      uiConfig.setPromptToSaveSessions(this.bPromptToSaveSessions.isSelected());
      uiConfig.setPromptToClearSession(this.bPromptToClearSessions.isSelected());
      return true;
   }
}
