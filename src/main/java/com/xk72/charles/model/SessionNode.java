/*
 * Transaction recorder node that keeps the Session given at construction and exposes it to
 * subclasses.
 */
package com.xk72.charles.model;

public final class SessionNode extends AbstractTransactionRecorder
{
  private Session session;
  
  public SessionNode( Session session )
  {
    this.session = session;
  }
  
  protected final Session getSession()
  {
    return session;
  }
}
