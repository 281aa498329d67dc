package com.xk72.charles.model;

import java.util.EventObject;

/**
 * An event from a ModelNode: the source is the node that fired it and the subject is the node that
 * was added, removed or changed below it (if any).
 */
public class ModelEvent extends EventObject
{
  private ModelNode subject;

  /**
   * The subject stays null with this constructor; listeners must allow for that.
   */
  public ModelEvent(ModelNode source)
  {
    super(source);
  }

  public ModelEvent(ModelNode source, ModelNode subject)
  {
    super(source);
    this.subject = subject;
  }

  public ModelNode getSubject()
  {
    return subject;
  }

  /**
   * The subject can change after construction, so a kept event may not stay as it was.
   */
  public void setSubject(ModelNode subject)
  {
    this.subject = subject;
  }
}
