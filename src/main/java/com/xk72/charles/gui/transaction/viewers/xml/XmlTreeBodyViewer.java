/*
 * Renders an XML message body as an expandable DOM tree, showing parse errors or an empty view
 * instead when needed. showTransaction parses the body from the inherited createInputSource with a
 * non-validating parser and an EmptyEntityResolver. showXmlDocument resolves href references
 * before wrapping the document in a tree table.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.lib.AutoExpandListener;
import com.xk72.charles.gui.lib.TableClickListener;
import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.TransactionAwareViewer;
import com.xk72.charles.model.Transaction;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class XmlTreeBodyViewer extends XmlDocumentViewerBase implements TransactionAwareViewer {

  /**
   * The tree table built for the most recent document that parsed; replaced on each successful
   * parse.
   */
  private JTreeTable treeTable;

  public final String getTitle() {
    return "XML";
  }

  public final int getPriority() {
    // Ranks one above the base order when the content type declared XML, and one below when only a
    // declaration was found. xmlDetected reflects the last canView call.
    return super.getPriority() + (xmlDetected ? 1 : -1);
  }

  public final void showTransaction(Transaction t, int messageType) {
    if (hasBody(t, messageType)) {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      try {
        // With coalescing off, CDATA sections stay separate nodes instead of merging with adjacent
        // text; namespace awareness is left at the factory default.
        factory.setCoalescing(false);
        factory.setValidating(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setEntityResolver(new EmptyEntityResolver());
        InputSource source = createInputSource(t, messageType);
        // SAXParseException is caught before its superclass SAXException so the message can give
        // the line and column where parsing failed.
        try {
          Document document = builder.parse(source);
          showXmlDocument(document);
        } catch (SAXParseException ex) {
          showError("Failed to Parse XML Document\nReason: " + ex.getMessage() + "\nLine: " + ex.getLineNumber() + " Column: " + ex.getColumnNumber());
        } catch (SAXException ex) {
          showError(t, ex);
        } catch (IOException ex) {
          showError(t, ex);
        }
      } catch (ParserConfigurationException ex) {
        showError(t, ex);
      } catch (IOException ex) {
        showError(t, ex);
      }
    } else
      showEmpty();
  }

  private void showXmlDocument(Document document) {
    resolveHrefs(document);
    treeTable = new XmlDocumentTreeTable(this, new XmlDocumentModel(document));
    treeTable.getTree().setRootVisible(false);
    treeTable.getTree().setShowsRootHandles(true);
    treeTable.getTree().addTreeExpansionListener(new AutoExpandListener());
    treeTable.getTree().setCellRenderer(new XMLTreeCellRenderer());
    ColumnWidths.styleTable(treeTable, true);
    // Only the first visible row is expanded at first.
    treeTable.getTree().expandRow(0);
    treeTable.addMouseListener(new TableClickListener(2));
    setContent(treeTable);
  }

}
