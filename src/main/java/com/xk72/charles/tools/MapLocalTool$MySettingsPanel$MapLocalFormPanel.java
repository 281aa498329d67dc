package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.LayoutFactory;
import com.xk72.charles.gui.lib.UrlFieldsPanel;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.tools.MapLocalTool.MapLocalConfiguration.MapLocalMapping;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Edits one Map Local mapping: the source location and the local file or folder; saving builds a
 * new mapping.
 */
class MapLocalTool$MySettingsPanel$MapLocalFormPanel extends AbstractSettingsFormPanel {
  private UrlFieldsPanel source = new UrlFieldsPanel("Map From");
  /**
   * Package-visible, unlike the other fields; the browse listener is handed this panel.
   */
  JTextField localPath = new JTextField(30);
  private JCheckBox caseSensitive = new JCheckBox("Case sensitive");
  private MapLocalMapping value;

  MapLocalTool$MySettingsPanel$MapLocalFormPanel(MapLocalTool$MySettingsPanel settingsPanel) {
    super("Edit Mapping", settingsPanel);
    setLayout(LayoutFactory.createLayout(null, false));
    add(source.getPanel());

    // Three columns: label, a growing field, then the button. "wrap" starts a new row after each
    // third cell.
    JPanel dest = new JPanel(new MigLayout("wrap,fill", "[label][fill,grow][]"));
    dest.setBorder(LayoutFactory.createTitledBorder("Map To"));
    dest.add(new JLabel("Local path:"));
    dest.add(localPath);
    JButton choose = new JButton("Choose...");
    choose.addActionListener(new MapLocalBrowseListener(this, settingsPanel));
    dest.add(choose);
    // "skip 1" leaves the label cell empty so the box sits under the path field, and "span" takes
    // the rest of the row.
    dest.add(caseSensitive, "skip 1,span");
    add(dest);
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object o) {
    // Expects a non-null MapLocalMapping; null fails at getSource.
    value = (MapLocalMapping) o;
    source.setUrl(value.getSource());
    localPath.setText(value.getDest());
    caseSensitive.setSelected(value.isCaseSensitive());
  }

  public boolean preSave() throws SettingsException {
    // A null and an empty source are both refused. A local path that is only spaces is refused
    // too.
    if (source.getUrl() == null || source.getUrl().length() == 0)
      throw new SettingsException("Map From", "Please enter the location to map from.");
    if (localPath.getText().trim().length() == 0)
      throw new SettingsException("Local path", "Please choose a local file or folder to map to.");
    return super.preSave();
  }

  public boolean save() {
    // A new mapping, so a cancelled edit leaves the original. The enabled flag carries over.
    MapLocalMapping mapping = new MapLocalMapping();
    mapping.setEnabled(value.isEnabled());
    mapping.setSource(source.getUrl());
    // The path is stored trimmed; the source is stored as given.
    mapping.setDest(localPath.getText().trim());
    mapping.setCaseSensitive(caseSensitive.isSelected());
    value = mapping;
    return true;
  }
}
