package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.model.Transaction;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Base for the XML viewers that parse the body into a DOM document and show it as a tree: walks the
 * document before it is shown, letting subclasses index the nodes they need, and drops the shown
 * document when the tab is hidden.
 */
public abstract class XmlDocumentViewerBase extends XmlViewerBase
{
  /**
   * Visits every element of the document in document order, passing each to indexReferenceNodes.
   */
  protected void resolveHrefs(Document document)
  {
    // A document without a root element gives null here, which visit ignores.
    visit(document.getDocumentElement());
  }

  private void visit(Node node)
  {
    if (node == null)
      return;
    indexReferenceNodes(node);
    // The children are listed first, as indexReferenceNodes may remove some of them.
    List children = new ArrayList();
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
    {
      children.add(child);
    }
    for (int i = 0; i < children.size(); i++)
    {
      Node child = (Node) children.get(i);
      // Recursion goes one level deeper for each level of element nesting.
      if (child.getNodeType() == Node.ELEMENT_NODE)
        visit(child);
    }
  }

  /**
   * Removes the text children that hold only white space, which are layout between elements and
   * would show as empty rows.
   */
  protected void indexReferenceNodes(Node node)
  {
    Node child = node.getFirstChild();
    while (child != null)
    {
      // The next sibling is read before removal, since a removed node no longer links to its
      // siblings.
      Node next = child.getNextSibling();
      // Only plain text nodes are removed; CDATA sections of white space stay. An override that
      // does not call this keeps the whitespace rows.
      if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0)
        node.removeChild(child);
      child = next;
    }
  }

  /**
   * The document is built again in showTransaction, so there is nothing to do here.
   */
  public void transactionShown(Transaction transaction)
  {
  }

  /**
   * Lets go of the shown document, which may be large, while the tab is not shown.
   */
  public void transactionHidden(Transaction transaction)
  {
    clear();
  }
}
