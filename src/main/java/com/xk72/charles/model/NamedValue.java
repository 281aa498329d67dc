/*
 * Holds a name paired with a Serializable value; only the two-argument constructor sets them, the
 * other leaves both null.
 */
package com.xk72.charles.model;

import java.io.Serializable;

public final class NamedValue
{
  private String name;
  private Serializable value;
  
  public NamedValue()
  {
  }
  
  public NamedValue( String name, Serializable value )
  {
    this.name = name;
    this.value = value;
  }
  
  public final String getName()
  {
    return name;
  }
  
  public final Serializable getValue()
  {
    return value;
  }
}
