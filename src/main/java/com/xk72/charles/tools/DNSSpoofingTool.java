package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.lib.AbstractRowsTableModel;
import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.LayoutFactory;
import com.xk72.charles.gui.lib.ValueEditor;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.gui.TableToolSettingsPanel;

import java.awt.Component;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Makes chosen host names resolve to other addresses for requests through the proxy; see
 * DNSSpoofingFilter for the work on each request.
 */
public class DNSSpoofingTool extends AbstractFilterTool {
  public DNSSpoofingTool() {
    super(CharlesContext.getInstance().getBundle().getString("tools.DNSSpoofing.name"));
  }

  public SettingsPanel getSettingsPanel() {
    // A new panel on every call.
    return new MySettingsPanel(this);
  }

  public boolean hasSettingsPanel() {
    return true;
  }

  protected Configuration newConfiguration() {
    return new DNSSpoofingTool$DNSSpoofingConfiguration();
  }

  protected CharlesToolFilter newFilter() {
    return new DNSSpoofingFilter(this);
  }

  /**
   * Settings: the enabled box and a table of host name to address entries.
   */
  static class MySettingsPanel extends TableToolSettingsPanel {
    MySettingsPanel(DNSSpoofingTool tool) {
      super(tool, CharlesContext.getInstance().getBundle().getString("tools.DNSSpoofing.blurb"), "Spoofs");
      setHelp(ctx.getBundle().getString("tools.DNSSpoofing.help"));
      init();
    }

    protected List getRows() {
      // The cast relies on the configuration coming from newConfiguration.
      return ((DNSSpoofingTool$DNSSpoofingConfiguration) getConfiguration()).getSpoofs();
    }

    protected void setRows(List rows) {
      ((DNSSpoofingTool$DNSSpoofingConfiguration) getConfiguration()).setSpoofs(rows);
    }

    protected AbstractRowsTableModel newTableModel(List rows) {
      return new SpoofsTableModel(rows);
    }

    protected ValueEditor newEditor() {
      return new SpoofFormPanel(this);
    }
  }

  /**
   * Rows of spoofs: enabled flag, host name pattern, address.
   */
  static final class SpoofsTableModel extends AbstractRowsTableModel {
    SpoofsTableModel(List rows) {
      super(rows);
    }

    public Object newRow() {
      return new DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof();
    }

    public int getColumnCount() {
      // Column 0 is the enabled flag, 1 the host name pattern and 2 the address.
      return 3;
    }

    public String getColumnName(int column) {
      // The checkbox column has an empty heading.
      return column == 0 ? "" : column == 1 ? "Host Name" : "Address";
    }

    public Class getColumnClass(int column) {
      // Boolean makes JTable draw and edit column 0 as a checkbox.
      return column == 0 ? Boolean.class : String.class;
    }

    public boolean isCellEditable(int row, int column) {
      // Only the checkbox is edited in the table. Name and address go through SpoofFormPanel.
      return column == 0;
    }

    public Object getValueAt(int row, int column) {
      DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof spoof = (DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof) getRowAt(row);
      return column == 0 ? Boolean.valueOf(spoof.isEnabled()) : column == 1 ? spoof.getName() : spoof.getAddress();
    }

    public void setValueAt(Object value, int row, int column) {
      // Other columns are never editable, so their values are ignored.
      if (column == 0) {
        ((DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof) getRowAt(row)).setEnabled(((Boolean) value).booleanValue());
        // The entry is changed in place, flagged as dirty, and only this row is repainted.
        setDirty();
        fireTableRowsUpdated(row, row);
      }
    }
  }

  /**
   * Edits one spoof; saving builds a new entry, so an edit that is cancelled changes nothing.
   */
  static final class SpoofFormPanel extends AbstractSettingsFormPanel {
    private JTextField tfName = new JTextField(30);
    private JTextField tfAddress = new JTextField(30);
    private DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof value;

    SpoofFormPanel(Component parent) {
      super("Edit DNS Spoof", parent);
      setLayout(LayoutFactory.createFormLayout());
      add(new JLabel("Host Name:"));
      add(tfName);
      add(new JLabel("Address:"));
      add(tfAddress);
    }

    public Object getValue() {
      return value;
    }

    public void setValue(Object o) {
      // Expects a non-null entry; null fails at getName.
      value = (DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof) o;
      tfName.setText(value.getName());
      tfAddress.setText(value.getAddress());
    }

    public boolean preSave() throws SettingsException {
      // Blank or whitespace-only fields are refused before the inherited checks run.
      if (tfName.getText().trim().length() == 0)
        throw new SettingsException("Host Name", "Please enter the host name to spoof.");
      if (tfAddress.getText().trim().length() == 0)
        throw new SettingsException("Address", "Please enter the address to resolve the host name to.");
      return super.preSave();
    }

    public boolean save() {
      // A new entry leaves the original row untouched until the caller takes getValue. The enabled
      // flag carries over.
      DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof spoof = new DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof();
      spoof.setEnabled(value.isEnabled());
      // Stored trimmed, so " a.test " becomes "a.test".
      spoof.setName(tfName.getText().trim());
      spoof.setAddress(tfAddress.getText().trim());
      value = spoof;
      return true;
    }
  }
}
