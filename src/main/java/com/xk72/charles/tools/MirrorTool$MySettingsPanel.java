/*
 * Settings panel for the mirror tool that adds a save-directory row below the mode panel. The row
 * holds a label, a path field prefilled from the configuration, and a Choose button wired to a
 * ChooseDirectoryListener. preSave rejects an enabled tool whose path is empty, does not exist, or
 * is not a directory. save then stores the path, lets the base panel save, and refreshes the tool,
 * so preSave must pass before save runs.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.EnableAwareJPanel;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.tools.gui.SelectedHostsToolSettingsPanel;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class MirrorTool$MySettingsPanel extends SelectedHostsToolSettingsPanel
{
    /**
     * Assigned only in afterModePanel; preSave and save both read it.
     */
    JTextField tfPath;
    final MirrorTool tool;

    public MirrorTool$MySettingsPanel(MirrorTool mirrorTool, String name)
    {
        super(name, CharlesContext.getInstance().getBundle().getString("tools.Mirror.blurb"));
        this.tool = mirrorTool;
        setHelp(this.ctx.getBundle().getString("tools.Mirror.help"));
        init();
    }

    protected SelectedHostsToolConfiguration getConfiguration()
    {
        return (SelectedHostsToolConfiguration)this.tool.getConfiguration();
    }

  public boolean preSave()
    throws SettingsException
  {
    // The path checks run only while the mode control is enabled, so a disabled tool saves with an
    // empty or stale path.
    if (this.pMode.isEnabled()) {
          if ((this.tfPath.getText() == null) || (this.tfPath.getText().length() == 0))
            throw new SettingsException(null, "Please choose a directory to save to before enabling the Mirror tool.");

          // File resolves a relative path against the process's working directory.
          File saveDir = new File(this.tfPath.getText());

          if (!saveDir.exists()) {
            throw new SettingsException(null, "The chosen save directory does not exist.");
          }
          if (!saveDir.isDirectory()) {
            throw new SettingsException(null, "The chosen save directory exists but is not a directory.");
          }
        }
        // The base panel's own checks run only after the path checks pass, and their result is
        // returned.
        return super.preSave();
      }

      protected void afterModePanel() {
        MirrorTool$MirrorConfiguration configuration = (MirrorTool$MirrorConfiguration)getConfiguration();

        JPanel panel = new EnableAwareJPanel(new MigLayout("wrap,fill,ins 0", "[label][fill,grow][]"));
        panel.add(new JLabel("Save to:"));

        this.tfPath = new JTextField();
        this.tfPath.setText(configuration.getSavePath());
        panel.add(this.tfPath);

        JButton chooseButton = new JButton("Choose...");

        // The listener receives both this panel and the configuration.
        chooseButton.addActionListener(new ChooseDirectoryListener(this, configuration));

        panel.add(chooseButton);

        this.pMode.tether(panel, false);

        add(panel);
      }

      public boolean save() {
        MirrorTool$MirrorConfiguration configuration = (MirrorTool$MirrorConfiguration)getConfiguration();

        // The path is stored exactly as typed, without trimming.
        configuration.setSavePath(this.tfPath.getText());

        super.save();

        // The tool is refreshed after super.save() so it sees both the new path and the base
        // panel's settings.
        this.tool.update();

        return true;
      }
    }
