/*
 * Exports a session to a file through a save dialog, where the chosen file filter picks the
 * format: CSV, HTTP trace, XML summary or XML session. The dialog reopens when the user declines
 * to replace an existing file. Otherwise a single export attempt ends the loop, whether it
 * succeeds or fails. Cancelling the dialog ends the action without exporting.
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.export.CsvSessionExporter;
import com.xk72.charles.export.Exporter;
import com.xk72.charles.export.HttpTraceExporter;
import com.xk72.charles.export.SummaryFileExporter;
import com.xk72.charles.export.XmlSessionExporter;
import com.xk72.charles.gui.lib.DialogOwners;
import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.gui.lib.FileChooserFactory;
import com.xk72.charles.model.Session;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ExportSessionAction extends AbstractAction {
  private Session session;

  public ExportSessionAction(Session session) {
    super("Export...");
    this.session = session;
  }

  public void actionPerformed(ActionEvent e) {
    final ExtensionFileFilter csvFilter = new ExtensionFileFilter("csv", "Comma Separated File");
    final ExtensionFileFilter traceFilter = new ExtensionFileFilter("trace", "HTTP Trace File");
    final ExtensionFileFilter xmlSummaryFilter = new ExtensionFileFilter("xml", "XML Summary File");
    // Both XML filters use the "xml" extension, so the exporter is later chosen by filter
    // identity, not by extension.
    final ExtensionFileFilter xmlSessionFilter = new ExtensionFileFilter("xml", "XML Session File");

    final JFileChooser fileChooser = FileChooserFactory.create();
    fileChooser.addChoosableFileFilter(csvFilter);
    fileChooser.addChoosableFileFilter(traceFilter);
    fileChooser.addChoosableFileFilter(xmlSummaryFilter);
    fileChooser.addChoosableFileFilter(xmlSessionFilter);
    fileChooser.setAcceptAllFileFilterUsed(false);
    fileChooser.setFileFilter(csvFilter);

    int rc;
    // Each pass shows the save dialog, and any result other than approve ends the action.
    while ((rc = fileChooser.showSaveDialog(DialogOwners.getOwner())) == JFileChooser.APPROVE_OPTION) {
      final File selectedFile = fileChooser.getSelectedFile();
      if (selectedFile == null) {
        return;
      }
      // Every filter added is an ExtensionFileFilter, and the chooser offers no "All Files" filter.
      final ExtensionFileFilter fileFilter = (ExtensionFileFilter) fileChooser.getFileFilter();
      // add the selected filter's extension if the name has none
      File file;
      // A name with no dot gets the chosen filter's extension, so "report" with the CSV filter
      // becomes "report.csv". A name that has a dot, such as "report.txt", is kept as typed and is
      // still written in the selected filter's format.
      if (selectedFile.getName().indexOf('.') == -1) {
        file = new File(selectedFile.getParentFile(), selectedFile.getName() + "." + fileFilter.getExtension());
      }
      else {
        file = selectedFile;
      }
      if (file.exists()) {
        int option = JOptionPane.showOptionDialog(DialogOwners.getOwner(),
            "A file named \"" + file.getName() + "\" already exists.",
            "Replace Existing File",
            JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.WARNING_MESSAGE,
            null,
            new Object[] { "Replace", "Cancel" }, "Replace");
        // The Cancel button has index 1, which equals NO_OPTION; closing the dialog returns -1, which
        // is treated like Cancel.
        if (option == JOptionPane.NO_OPTION || option == JOptionPane.CLOSED_OPTION) {
          // Returns to the save dialog so the user can pick another name.
          continue;
        }
      }
      try {
        final Exporter exporter;
        if (fileFilter == csvFilter) {
          exporter = new CsvSessionExporter();
        }
        else if (fileFilter == traceFilter) {
          exporter = new HttpTraceExporter();
        }
        else if (fileFilter == xmlSummaryFilter) {
          exporter = new SummaryFileExporter();
        }
        else if (fileFilter == xmlSessionFilter) {
          exporter = new XmlSessionExporter();
        }
        else {
          // Reached only if the chooser reports a filter other than the four added; this message
          // goes through the same error dialog as a write failure.
          throw new IOException("Unknown export type: " + fileFilter);
        }
        exporter.write(file, session);
      }
      catch(IOException ioe) {
        // A failed export shows the exception in an error dialog, and the loop still ends, so the
        // user is not offered another file.
        JOptionPane.showMessageDialog(DialogOwners.getOwner(), ioe, "Export Failed", JOptionPane.ERROR_MESSAGE);
      }
      break;
    }
  }
}
