package com.xk72.charles.gui.transaction.viewers.base;

import com.xk72.charles.model.Transaction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Base for the viewers and editors of one side of a transaction: owns the panel shown in the tab,
 * puts the component a subclass builds in showTransaction into it (scrolled, with an optional row
 * header), and shows an empty or error view instead. Editors write their changes back in
 * applyChanges, which also decides whether the viewer may be left.
 */
public abstract class BodyViewerBase extends AbstractBodyViewer
{
  private JPanel panel = new JPanel(new BorderLayout());
  private Component rowHeader;

  public Component getComponent()
  {
    return panel;
  }

  public void display(Transaction t, int messageType)
  {
    // Display leaves all the work to showTransaction.
    showTransaction(t, messageType);
  }

  /**
   * Builds the view of the given side of the transaction and passes it to setContent.
   */
  public abstract void showTransaction(Transaction t, int messageType);

  /**
   * Shows the component in the panel, inside a scroll pane unless it is one already. The row
   * header set by setRowHeader goes beside it.
   */
  protected final void setContent(Component c)
  {
    Component view = c;
    // A scroll pane passed in is used as it is, without the row header.
    if (!(c instanceof JScrollPane))
    {
      JScrollPane scrollPane = new JScrollPane(c);
      // The row header is read now, so setRowHeader must come before setContent.
      if (rowHeader != null)
        scrollPane.setRowHeaderView(rowHeader);
      view = scrollPane;
    }
    // Swing does not lay out or repaint after children change on its own, hence revalidate and
    // repaint.
    panel.removeAll();
    panel.add(view, BorderLayout.CENTER);
    panel.revalidate();
    panel.repaint();
  }

  /**
   * Sets the component shown beside the next content, such as line numbers; null shows none.
   */
  protected final void setRowHeader(Component c)
  {
    rowHeader = c;
  }

  protected final void showEmpty()
  {
    panel.removeAll();
    panel.revalidate();
    panel.repaint();
  }

  protected final void showError(String message)
  {
    JTextArea text = new JTextArea(message);
    text.setEditable(false);
    text.setLineWrap(true);
    text.setWrapStyleWord(true);
    setContent(text);
  }

  protected final void showError(Transaction t, Throwable e)
  {
    // The message carries the viewer title, the transaction and the throwable's text.
    showError("Failed to display " + getTitle() + " for " + t + "\n" + e);
  }

  public void clear()
  {
    showEmpty();
  }

  public void addMouseListener(MouseListener l)
  {
    panel.addMouseListener(l);
  }

  /**
   * Writes any edits back to the transaction; false means they could not be applied and the
   * viewer must stay shown. Viewers have nothing to apply.
   */
  public boolean applyChanges()
  {
    return true;
  }

  /**
   * The viewer may be left, or its transaction replaced, only once its changes are applied.
   */
  public boolean isSearchable()
  {
    // Calling this applies pending edits as a side effect.
    return applyChanges();
  }
}
