package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.transaction.viewers.base.ValueTreeModel;

import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;

/**
 * Name/Type/Value tree of a DOM document. An element's children are its attributes followed by its
 * child nodes; an element holding only text shows that text as its value and has no children.
 */
public class XmlDocumentModel extends ValueTreeModel
{
  public XmlDocumentModel(Node document)
  {
    super(document);
  }

  /**
   * Rows are the attributes first, then the child nodes: with two attributes, row 2 is the first
   * child node. This must agree with countChildren, which gives no rows to text-only elements or
   * to nodes other than elements and documents.
   */
  protected Object getChildAt(Object parent, int row)
  {
    // DOM elements may be NodeLists too, so only a list that is not a node counts as one
    if (parent instanceof NodeList && !(parent instanceof Node))
    {
      return ((NodeList) parent).item(row);
    }
    Node node = (Node) parent;
    NamedNodeMap attributes = node.getAttributes();
    int attributeCount = attributes != null ? attributes.getLength() : 0;
    if (row < attributeCount)
      return attributes.item(row);
    return node.getChildNodes().item(row - attributeCount);
  }

  protected int countChildren(Object node)
  {
    if (node instanceof NodeList && !(node instanceof Node))
    {
      return ((NodeList) node).getLength();
    }
    if (!(node instanceof Node))
      return 0;
    Node n = (Node) node;
    // A text-only element shows its text in the Value column instead of as child rows.
    if (n.getNodeType() == Node.ELEMENT_NODE && isTextOnly(n))
      return 0;
    if (n.getNodeType() != Node.ELEMENT_NODE && n.getNodeType() != Node.DOCUMENT_NODE)
      return 0;
    // For a document getAttributes gives null, so only its child nodes count.
    NamedNodeMap attributes = n.getAttributes();
    return (attributes != null ? attributes.getLength() : 0) + n.getChildNodes().getLength();
  }

  /**
   * True for an element with no attributes whose children are all text.
   */
  private static boolean isTextOnly(Node element)
  {
    if (element.getAttributes() != null && element.getAttributes().getLength() > 0)
      return false;
    // An element with no children at all also counts as text-only and shows an empty value.
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (child.getNodeType() != Node.TEXT_NODE && child.getNodeType() != Node.CDATA_SECTION_NODE)
        return false;
    }
    return true;
  }

  protected String getTypeName(Object node)
  {
    if (!(node instanceof Node))
      return super.getTypeName(node);
    switch (((Node) node).getNodeType())
    {
      case Node.ELEMENT_NODE:
        return "Element";
      case Node.ATTRIBUTE_NODE:
        return "Attribute";
      case Node.TEXT_NODE:
        return "Text";
      case Node.CDATA_SECTION_NODE:
        return "CDATA";
      case Node.COMMENT_NODE:
        return "Comment";
      case Node.PROCESSING_INSTRUCTION_NODE:
        return "Processing Instruction";
      case Node.DOCUMENT_TYPE_NODE:
        return "DOCTYPE";
      default:
        // Other types show the DOM node name, such as "#document" for the document itself.
        return ((Node) node).getNodeName();
    }
  }

  protected Object formatValue(Object node)
  {
    if (node instanceof NodeList && !(node instanceof Node))
      return null;
    if (!(node instanceof Node))
      return super.formatValue(node);
    Node n = (Node) node;
    switch (n.getNodeType())
    {
      case Node.ELEMENT_NODE:
        // getTextContent joins text spread over several text and CDATA nodes; surrounding white
        // space is trimmed.
        return isTextOnly(n) ? n.getTextContent().trim() : null;
      case Node.PROCESSING_INSTRUCTION_NODE:
        return ((ProcessingInstruction) n).getTarget() + " " + ((ProcessingInstruction) n).getData();
      case Node.DOCUMENT_TYPE_NODE:
        DocumentType type = (DocumentType) n;
        return type.getName() + (type.getPublicId() != null ? " " + type.getPublicId() : "") + (type.getSystemId() != null ? " " + type.getSystemId() : "");
      case Node.DOCUMENT_NODE:
        return null;
      default:
        return n.getNodeValue();
    }
  }
}
