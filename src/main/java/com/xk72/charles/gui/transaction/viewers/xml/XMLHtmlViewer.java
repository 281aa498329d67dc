package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.lib.ComponentStyler;
import com.xk72.charles.model.Transaction;

import java.awt.event.MouseListener;

import javax.swing.JEditorPane;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * Shows an XML body as indented, coloured text: XMLHtmlHandler turns the parse events into HTML.
 */
public final class XMLHtmlViewer extends XmlViewerBase
{
  JEditorPane textComponent = new JEditorPane();

  public XMLHtmlViewer()
  {
    textComponent.setEditable(false);
    textComponent.setContentType("text/html");
    ComponentStyler.style(textComponent);
  }

  public final String getTitle()
  {
    return "XML Text";
  }

  public final void showTransaction(Transaction t, int messageType)
  {
    if (!hasBody(t, messageType))
    {
      showEmpty();
      return;
    }
    try
    {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // Not validating, and with external entities resolved to nothing, so a DOCTYPE does not make
      // the parser fetch a DTD.
      factory.setValidating(false);
      SAXParser parser = factory.newSAXParser();
      XMLHtmlHandler handler = new XMLHtmlHandler(this);
      XMLReader reader = parser.getXMLReader();
      reader.setContentHandler(handler);
      reader.setErrorHandler(handler);
      reader.setEntityResolver(new EmptyEntityResolver());
      // The lexical handler also receives comments, CDATA sections and the DOCTYPE, which content
      // events alone do not report.
      reader.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
      reader.parse(createInputSource(t, messageType));
      textComponent.setText(handler.html.toString());
      // Moves the view back to the top of the new text.
      textComponent.setCaretPosition(0);
      setContent(textComponent);
    }
    catch (SAXParseException ex)
    {
      // Parse errors are caught before other exceptions so the message can say where in the body
      // parsing stopped.
      showError("Failed to Parse XML Document\nReason: " + ex.getMessage() + "\nLine: " + ex.getLineNumber() + " Column: " + ex.getColumnNumber());
    }
    catch (Exception ex)
    {
      showError(t, ex);
    }
  }

  public final void addMouseListener(MouseListener listener)
  {
    textComponent.addMouseListener(listener);
  }
}
