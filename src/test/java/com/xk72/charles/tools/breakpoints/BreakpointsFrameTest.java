package com.xk72.charles.tools.breakpoints;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.transaction.frames.ModelViewFrame;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.tools.ToolTestSupport;
import com.xk72.proxy.http.HttpFields;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The breakpoints window: a held request is listed and shown in its editor, the next one follows
 * when it is released, and the window closes when none is left. Runs under a display (Xvfb).
 */
public class BreakpointsFrameTest {

  private static Transaction request(String file) {
    Transaction t = new Transaction();
    t.setMethod("GET");
    t.setProtocol("http");
    t.setHost("example.test");
    t.setPort(-1);
    t.setFile(file);
    t.setProtocolVersion("HTTP/1.1");
    HttpFields header = new HttpFields();
    header.setFirstLine("GET " + file + " HTTP/1.1");
    header.addField("Host", "example.test");
    t.setRequestHeader(header);
    return t;
  }

  @Test
  public void heldItemsAreShownInTurnUntilNoneIsLeft() throws Exception {
    ToolTestSupport.context();

    final BreakpointsFrame[] frame = new BreakpointsFrame[1];
    final BreakpointItem first = new BreakpointItem(request("/first"), BreakpointItem.REQUEST);
    final BreakpointItem second = new BreakpointItem(request("/second"), BreakpointItem.REQUEST);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        frame[0] = new BreakpointsFrame();
        frame[0].addBreakpoint(first);
        frame[0].addBreakpoint(second);
      }
    });
    assertSame(frame[0].requestBreakpointViewPanel, frame[0].getCurrentViewPanel());
    assertSame(first, frame[0].requestBreakpointViewPanel.getCurrentView());

    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        new ExecuteAction(frame[0].requestBreakpointViewPanel).actionPerformed(null);
      }
    });
    assertTrue(first.isCompleted());
    assertFalse(first.isPassedUnchanged());
    assertSame(second, frame[0].requestBreakpointViewPanel.getCurrentView());
    assertFalse(frame[0].isClosed());

    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        new AbortAction(frame[0].requestBreakpointViewPanel).actionPerformed(null);
      }
    });
    assertTrue(second.isAborted());
    assertTrue(frame[0].builder.isEmpty());
    assertTrue(frame[0].isClosed());
  }

  @Test
  public void aPanelThatCannotFinishStaysShown() throws Exception {
    ToolTestSupport.context();
    final BreakpointsFrame[] frame = new BreakpointsFrame[1];
    final ModelViewFrame unfinished = new ModelViewFrame(null) {
      private final JPanel panel = new JPanel();

      public Component getComponent() {
        return panel;
      }

      public boolean accept(Object object) {
        return false;
      }

      protected void doView(Object object) {
      }

      protected void addViewMenuItems(SwitchingMenu viewMenu) {
      }

      public boolean finish() {
        return false;
      }
    };
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        frame[0] = new BreakpointsFrame();
        frame[0].setCurrentViewPanel(unfinished);
        frame[0].setCurrentViewPanel(frame[0].requestBreakpointViewPanel);
      }
    });
    assertSame(unfinished, frame[0].getCurrentViewPanel());
  }
}
