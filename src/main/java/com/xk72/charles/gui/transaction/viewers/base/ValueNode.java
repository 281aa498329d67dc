package com.xk72.charles.gui.transaction.viewers.base;

/**
 * Names a value in a value tree. The tree shows the name; ValueTreeModel unwraps the node to find
 * the value's type, text and children, unless the node overrides the type or value text.
 */
public class ValueNode
{
  private String name;
  private Object wrapped;
  private String typeOverride;
  private String valueOverride;

  public ValueNode(String name, Object wrapped)
  {
    this.name = name;
    this.wrapped = wrapped;
  }

  public ValueNode(String name, Object wrapped, String typeOverride, String valueOverride)
  {
    this(name, wrapped);
    this.typeOverride = typeOverride;
    this.valueOverride = valueOverride;
  }

  public Object getWrapped()
  {
    return wrapped;
  }

  public void setWrapped(Object wrapped)
  {
    this.wrapped = wrapped;
  }

  public String getTypeOverride()
  {
    return typeOverride;
  }

  public String getValueOverride()
  {
    return valueOverride;
  }

  /**
   * Models build a fresh node each time a child is asked for, so two nodes naming the same object
   * under the same name are equal, which keeps tree paths and expansion stable.
   */
  public boolean equals(Object o)
  {
    if (!(o instanceof ValueNode))
      return false;
    ValueNode other = (ValueNode) o;
    // Wrapped values compare by identity and names by equals; the type and value overrides are not
    // compared.
    return other.wrapped == wrapped && (name == null ? other.name == null : name.equals(other.name));
  }

  public int hashCode()
  {
    // Identity hash matches the identity comparison in equals, so equal nodes hash alike.
    return (name != null ? name.hashCode() : 0) ^ System.identityHashCode(wrapped);
  }

  public String toString()
  {
    // The tree label; null when the node has no name.
    return name;
  }
}
