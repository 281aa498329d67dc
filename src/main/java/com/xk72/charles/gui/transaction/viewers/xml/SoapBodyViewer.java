/*
 * Shows a SOAP exchange as a tree table of calls. canView accepts a transaction when the request
 * carries a SOAPAction header or its body mentions the SOAP envelope namespace. showTransaction
 * then parses the request, and the response if it parses, into namespace-aware DOM documents.
 * showSoapEnvelopes resolves href references in each document, finds each Body element, pairs
 * request and response children by position into an RPCMethodList and hands that to
 * SoapBodyTreeTable. resolveHrefs and indexReferenceNodes share the idToNode and hrefNodes fields,
 * which are rebuilt per document, so one document must be indexed and resolved before the next.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.lib.AutoExpandListener;
import com.xk72.charles.gui.lib.TableClickListener;
import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethod;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethodList;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.HttpMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class SoapBodyViewer extends XmlDocumentViewerBase {

  /**
   * Maps an id attribute value to the element carrying it; with duplicate ids the last one indexed
   * wins.
   */
  private Map idToNode;
  /**
   * Elements that carry an href attribute, in the order indexReferenceNodes met them.
   */
  private List hrefNodes;

  public final String getTitle() {
    return "SOAP";
  }

  public final int getPriority() {
    return 110;
  }

  /**
   * Always inspects the request (message type 1) whatever messageType is passed, so both sides of
   * a transaction get the same answer. An IOException while reading the body means the viewer
   * declines.
   */
  public final boolean canView(Transaction t, int messageType) {
    try {
      byte[] requestBody = t.getDecodedRequestBody();
      HttpMessage requestHeader = t.getRequestHeader();
      if ((requestHeader != null) && (requestHeader.get("SOAPAction") != null))
        return true;
      if (super.canView(t, 1)) {
        String text = ContentTypes.decodeBody(t.getRequestHeader(), requestBody);
        if (text.indexOf("http://schemas.xmlsoap.org/soap/envelope/") != -1) {
          return true;
        }
      }
      return false;
    } catch (IOException ex) {
      return false;
    }
  }

  /**
   * A request without a body or header leaves the view unchanged; a request parse failure, or a
   * SOAP structure SAXException thrown by showSoapEnvelopes, ends in showError.
   */
  public final void showTransaction(Transaction t, int messageType) {
    try {
      if (!hasBody(t, 1) || (t.getRequestHeader() == null))
        return;
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      try {
        factory.setCoalescing(true);
        factory.setValidating(false);
        // Namespace awareness is needed because the getLocalName checks below return null for
        // nodes from a parser without it, and the Envelope test would then fail.
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setEntityResolver(new EmptyEntityResolver());
        try {
          Document request = builder.parse(createInputSource(t, 1));
          Document response = null;
          if (hasBody(t, 2) && (t.getResponseHeader() != null)) {
            // The response is optional; a response that fails to parse is ignored
            try {
              response = builder.parse(createInputSource(t, 2));
            } catch (SAXException ex) {
            } catch (IOException ex) {
            }
          }
          showSoapEnvelopes(request, response);
        } catch (SAXException ex) {
          showError(t, ex);
        }
      } catch (ParserConfigurationException ex) {
        showError(t, ex);
      }
    } catch (IOException ex) {
      showError(t, ex);
    }
  }

  /**
   * Scans only the direct children of the envelope and matches on local name, so soap:Body and
   * env:Body both qualify; a missing Body becomes a SAXException that showTransaction reports.
   */
  private static Node findSoapBody(Node n) throws SAXException {
    Node child = n.getFirstChild();
    while ((child != null) && !"Body".equals(child.getLocalName()))
      child = child.getNextSibling();
    if (child != null)
      return child;
    else
      throw new SAXException("Could not find SOAP Body element");
  }

  private void showSoapEnvelopes(Document request, Document response) throws SAXException {
    // The request is indexed and resolved before the response, because both documents use the same
    // id and href fields.
    resolveHrefs(request);
    if (request.getDocumentElement().getLocalName().equals("Envelope")) {

      Node requestBody = findSoapBody(request.getDocumentElement());

      Node responseBody = null;
      if (response != null) {
        resolveHrefs(response);
        if (response.getDocumentElement().getLocalName().equals("Envelope"))
          responseBody = findSoapBody(response.getDocumentElement());
        else
          throw new SAXException("Response is not a SOAP Envelope");
      }

      RPCMethodList list = new RPCMethodList();

      // Children are paired by position: the second request child gets the second response child.
      // A Fault child is recorded as the error instead of the result; surplus response children
      // are dropped and missing ones leave the method without a result.
      Node requestParameter = requestBody.getFirstChild();
      Node responseParameter = responseBody != null ? responseBody.getFirstChild() : null;
      while (requestParameter != null) {
        RPCMethod method = new RPCMethod();
        method.setName(requestParameter.getLocalName());
        method.setParams(requestParameter.getChildNodes());
        if (responseParameter != null) {
          if ("Fault".equals(responseParameter.getLocalName()))
            method.setError(responseParameter);
          else
            method.setResult(responseParameter);
          responseParameter = responseParameter.getNextSibling();
        }
        list.add(method);
        requestParameter = requestParameter.getNextSibling();
      }

      JTreeTable treeTable = new SoapBodyTreeTable(this, new SoapBodyModel(list));
      treeTable.getTree().setRootVisible(false);
      treeTable.getTree().setShowsRootHandles(true);
      treeTable.getTree().addTreeExpansionListener(new AutoExpandListener());
      treeTable.getTree().setCellRenderer(new XMLTreeCellRenderer(true));
      ColumnWidths.styleTable(treeTable, true);

      // Walks from the last row backwards so rows inserted by an expansion lie below r and do not
      // shift the rows still to be visited; each step also expands the three rows after r.
      for (int r = treeTable.getTree().getRowCount() - 1; r >= 0; r--) {
        treeTable.getTree().expandRow(r);
        treeTable.getTree().expandRow(r + 3);
        treeTable.getTree().expandRow(r + 2);
        treeTable.getTree().expandRow(r + 1);
      }

      treeTable.addMouseListener(new TableClickListener(2));
      setContent(treeTable);

    } else {
      throw new SAXException("Request is not a SOAP Envelope");
    }
  }

  protected final void resolveHrefs(Document document) {

    // Populate the following maps
    idToNode = new HashMap();
    hrefNodes = new ArrayList();
    super.resolveHrefs(document);

    // For href="#a1" the element indexed under id a1 is looked up; the href attribute is removed,
    // the referenced element's attributes other than id and root are copied over, and deep copies
    // of its children are appended, leaving the original in place. Hrefs not starting with # or
    // naming an unknown id stay untouched.
    for (int i = 0; i < hrefNodes.size(); i++) {
      Node node = (Node)hrefNodes.get(i);
      Node hrefNode = node;
      String href = hrefNode.getAttributes().getNamedItem("href").getNodeValue();
      if (href.startsWith("#")) {
        href = href.substring(1);
        Node referenceNode = (Node)idToNode.get(href);
        if (referenceNode != null) {
          hrefNode.getAttributes().removeNamedItem("href");
          NamedNodeMap attributes = referenceNode.getAttributes();
          for (int j = attributes.getLength() - 1; j >= 0; j--) {
            Attr attr = (Attr)attributes.item(j);
            if (!attr.getLocalName().equals("id") && !attr.getLocalName().equals("root"))
              hrefNode.getAttributes().setNamedItem(attr.cloneNode(true));
          }
          NodeList children = referenceNode.getChildNodes();
          for (int j = 0; j < children.getLength(); j++)
            hrefNode.appendChild(children.item(j).cloneNode(true));
        }
      }
    }

  }

  /**
   * Drops namespace declarations and encodingStyle attributes so they do not show as data, and
   * records href carriers and id targets for resolveHrefs. Attributes are walked from the end so a
   * removal does not shift those still to be read.
   */
  protected final void indexReferenceNodes(Node node) {
    super.indexReferenceNodes(node);
    NamedNodeMap attributes = node.getAttributes();
    if (attributes != null) {
      for (int j = attributes.getLength() - 1; j >= 0; j--) {
        Attr attr = (Attr)attributes.item(j);
        if ((attr.getPrefix() != null) && attr.getPrefix().equals("xmlns") ||
            attr.getLocalName().equals("xmlns") || attr.getLocalName().equals("encodingStyle")) {
          attributes.removeNamedItem(attr.getName());
        }
        if (attr.getLocalName().equals("href")) {
          hrefNodes.add(node);
        } else if (attr.getLocalName().equals("id")) {
          idToNode.put(attr.getValue(), node);
        }
      }
    }
  }

}
