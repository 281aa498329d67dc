/*
 * Defines what a transaction viewer provides: it says whether it can show a request or response,
 * displays it, takes part in find, and reports a priority, title, kind and its Swing component.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.gui.find.FindCriteria;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.event.MouseListener;

public interface TransactionViewer
{
  /**
   * The flags are distinct bits, so callers can combine them, and the base viewer tests
   * REQUEST_FLAG with a bitwise AND.
   */
  public static int REQUEST_FLAG = 0x01;
  public static int RESPONSE_FLAG = 0x02;
  public static int TEXT_FLAG = 0x04;
  public static int BODY_FLAG = 0x08;

  boolean canView(Transaction t, int thisIsARequest);

  void display(Transaction t, int thisIsARequest);

  Integer findMatch(FindCriteria findCriteria);

  void highlightMatch(FindCriteria findCriteria);

  boolean isSearchable();

  void clear();

  int getPriority();

  void addMouseListener(MouseListener l);

  String getTitle();

  Component getComponent();

  int getKind();
}
