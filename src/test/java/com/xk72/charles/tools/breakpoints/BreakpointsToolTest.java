package com.xk72.charles.tools.breakpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.tools.ToolTestSupport;
import com.xk72.charles.tools.breakpoints.BreakpointsTool.BreakpointsConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Breakpoints: a matching request or response is held until it is released; it then goes on with
 * the edits made to it, goes on unchanged, or is aborted. Here the user at the breakpoints window
 * is played by a tool that releases each item as it arrives.
 */
public class BreakpointsToolTest {

  /**
   * Releases each held item as the window's buttons do: 0 Execute after editing, 1 Cancel, 2 Abort.
   */
  static final class ReleasingTool extends BreakpointsTool {
    int button;
    List held = new ArrayList();

    /**
     * Replaces the window. The item is edited or marked and then released on the thread that held
     * it, so the fetch returns without a user.
     */
    void addBreakpoint(BreakpointItem item) {
      held.add(item);
      Transaction t = item.getTransaction();
      if (button == 0) {
        if (item.getType() == BreakpointItem.REQUEST)
          t.setFile(t.getFile().replaceFirst("/held", "/edited"));
        else
          t.setResponseBody(new String(t.getResponseBody()).toUpperCase().getBytes());
      } else if (button == 1) {
        item.setPassedUnchanged(true);
      } else {
        item.setAborted(true);
      }
      item.release();
    }
  }

  /**
   * Fetches the URL through the proxy and returns the status and body.
   */
  private static String fetch(String url) throws Exception {
    ToolTestSupport.Response r = ToolTestSupport.fetch(url);
    return r.status + " " + r.body;
  }

  @Test
  public void heldRequestsGoOnEditedUnchangedOrAborted() throws Exception {
    CharlesContext ctx = ToolTestSupport.context();
    int port = ToolTestSupport.serverPort();
    String base = "http://127.0.0.1:" + port;
    BreakpointsTool loaded = (BreakpointsTool) ctx.getTool(BreakpointsTool.class);
    // A fresh tool, not the loaded one. After the test, the loaded tool is checked to be still
    // inactive.
    ReleasingTool tool = new ReleasingTool();
    BreakpointsConfiguration cfg = (BreakpointsConfiguration) tool.getConfiguration();
    BreakpointsConfiguration.Breakpoint requests = new BreakpointsConfiguration.Breakpoint();
    // The trailing wildcard holds /held and anything after it, but not /free.
    requests.setPattern("127.0.0.1:" + port + "/held*");
    requests.setResponse(false);
    cfg.getBreakpoints().add(requests);
    try {
      tool.activate(true);
      assertEquals("200 path=/edited\n", fetch(base + "/held"));
      tool.button = 1;
      assertEquals("200 path=/held\n", fetch(base + "/held"));
      tool.button = 2;
      // An aborted request comes back as 503.
      assertTrue(fetch(base + "/held").startsWith("503"));
      assertEquals(3, tool.held.size());
      // other locations are not held
      assertEquals("200 path=/free\n", fetch(base + "/free"));
      assertEquals(3, tool.held.size());

      // a response breakpoint for a method: only GET responses are held
      requests.setRequest(false);
      requests.setResponse(true);
      requests.setScheme("GET");
      tool.button = 0;
      // update() is called after the breakpoint is changed so the new request, response and scheme
      // settings apply.
      tool.update();
      assertEquals("200 PATH=/HELD\n", fetch(base + "/held"));
      // The fourth held item is the response one, and its type is 2.
      assertEquals(2, ((BreakpointItem) tool.held.get(3)).getType());
    } finally {
      tool.activate(false);
      cfg.getBreakpoints().clear();
    }
    assertFalse(loaded.isActive());
  }

  @Test
  public void toolbarToggleSwitchesTheLoadedTool() throws Exception {
    CharlesContext ctx = ToolTestSupport.context();
    BreakpointsTool tool = (BreakpointsTool) ctx.getTool(BreakpointsTool.class);
    final List events = new ArrayList();
    tool.addToolListener(new com.xk72.charles.tools.lib.ToolListener() {
      public void toolActivated(com.xk72.charles.tools.lib.Tool t) {
        events.add("on");
      }

      public void toolDeactivated(com.xk72.charles.tools.lib.Tool t) {
        events.add("off");
      }
    });
    try {
      // Two toggles give one "on" and one "off" in an order that depends on the starting state.
      // The third call passes the current state and must fire nothing, so two events in total.
      tool.activate(!tool.isActive());
      tool.activate(!tool.isActive());
      tool.activate(tool.isActive());
      assertEquals(2, events.size());
      assertFalse(events.get(0).equals(events.get(1)));
    } finally {
      tool.activate(false);
    }
  }

  @Test
  public void breakpointStoppingNeitherWayIsRefused() throws Exception {
    BreakpointsTool tool = (BreakpointsTool) ToolTestSupport.context().getTool(BreakpointsTool.class);
    BreakpointsTool.MySettingsPanel panel = (BreakpointsTool.MySettingsPanel) tool.getSettingsPanel();
    // BreakpointFormPanel is an inner class, so it is created from the panel.
    BreakpointsTool.MySettingsPanel.BreakpointFormPanel form = panel.new BreakpointFormPanel();
    BreakpointsConfiguration.Breakpoint breakpoint = new BreakpointsConfiguration.Breakpoint();
    breakpoint.setPattern("example.test/*");
    breakpoint.setRequest(false);
    breakpoint.setResponse(false);
    form.setValue(breakpoint);
    try {
      // With neither request nor response ticked, preSave refuses and names the Request field.
      form.preSave();
      fail("accepted a breakpoint that stops nothing");
    } catch (SettingsException e) {
      assertEquals("Request", e.getField());
    }
    breakpoint.setResponse(true);
    form.setValue(breakpoint);
    form.preSave();
    // Once response is ticked the form passes preSave. After save, getValue returns the breakpoint
    // with its pattern and response flag.
    form.save();
    BreakpointsConfiguration.Breakpoint saved = (BreakpointsConfiguration.Breakpoint) form.getValue();
    assertEquals("example.test/*", saved.getPattern());
    assertTrue(saved.isResponse());
  }
}
