/*
 * Panel for the Firefox proxy integration that adds a manual profile path, a text field with a
 * chooser button, to the base checkboxes. The constructor treats a stored non-null path as manual
 * mode. It wires the checkbox, button and text edits to listeners tied to the owner. updateForm
 * enables or clears the path and recolours it through validateProfilePath. save stores the
 * integration settings and path, then enables or disables the Firefox proxy.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyIntegration;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.firefox.FirefoxProxy;

import java.awt.Color;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

class ProxySettingsPanel$MozillaFirefoxPanel extends ProxySettingsPanel$AbstractIntegrationPanel {

  private JCheckBox manualProfile;
  JTextField profilePath;
  private JButton chooseProfilePath;
  private Color profilePathBackground;

  public ProxySettingsPanel$MozillaFirefoxPanel(final ProxySettingsPanel owner) {
    super(owner, CharlesContext.getInstance().getBundle().getString("settings.proxy.mozilla.name"));

    manualProfile = new JCheckBox("Manually choose profile path");
    profilePath = new JTextField();
    chooseProfilePath = new JButton("Choose...");

    setHelp(ctx.getBundle().getString("settings.proxy.mozilla.help"));

    ProxyConfiguration config = ctx.getConfiguration().getProxyConfiguration();

    // The default background is captured before any red highlight, so validateProfilePath can put
    // it back.
    profilePathBackground = profilePath.getBackground();
    if (config.getFirefoxProfilePath() != null)  {
      manualProfile.setSelected(true);
      profilePath.setText(config.getFirefoxProfilePath());
    } else {
      manualProfile.setSelected(false);
    }
    manualProfile.addItemListener(owner);

    chooseProfilePath.addActionListener(new ChooseProfilePathListener(this, owner));

    profilePath.getDocument().addDocumentListener(new ProfilePathDocumentListener(this, owner));

    // init sets the layout and adds the base checkboxes, so the profile controls must be added
    // after it and appear below them.
    init(
      config.getMozillaFirefoxConfiguration(),
      FirefoxProxy.isProxyEnabled()
    );

    add(manualProfile);
    add(profilePath, "split 2");
    add(chooseProfilePath, "grow 0");
  }

  public boolean save() {
    ProxyConfiguration config = ctx.getConfiguration().getProxyConfiguration();

    boolean useProxy = save(config.getMozillaFirefoxConfiguration());
    // An unchecked manual box stores null, which the constructor later reads back as manual mode
    // off.
    if (!manualProfile.isSelected()) {
      config.setFirefoxProfilePath(null);
    } else {
      config.setFirefoxProfilePath(profilePath.getText());
    }

    if (useProxy) {
      ProxyIntegration.enableFirefoxProxy(false);
    } else {
      FirefoxProxy.disableProxy();
    }

    return true;
  }

  // Highlights the profile path in red when a manual path is chosen but is not a valid profile
  final void validateProfilePath() {
    if (manualProfile.isSelected()) {
      if (profilePath.getText() == null) {
        profilePath.setBackground(Color.red);
      } else if (!FirefoxProxy.isValidProfile(new File(profilePath.getText()))) {
        profilePath.setBackground(Color.red);
      } else {
        profilePath.setBackground(profilePathBackground);
      }
    } else {
      profilePath.setBackground(profilePathBackground);
    }
  }

  public void updateForm() {
    super.updateForm();

    if (manualProfile.isSelected()) {
      profilePath.setEnabled(true);
      chooseProfilePath.setEnabled(true);
    } else {
      // Leaving manual mode discards the typed path, so re-ticking it starts from an empty field.
      profilePath.setText(null);
      profilePath.setEnabled(false);
      chooseProfilePath.setEnabled(false);
    }

    validateProfilePath();
  }
}
