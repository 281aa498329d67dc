/*
 * Declares the no-caching tool as a simple filter tool. It takes its name, blurb and help from the
 * resource bundle, binds the platform menu shortcut key plus Shift plus N, and creates a
 * NoCachingFilter when newFilter() is called.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/** Tool that prevents caching of proxied content. */
public class NoCachingTool extends AbstractSimpleFilterTool {
  private static int order = 100;

  public NoCachingTool() {
    super(CharlesContext.getInstance().getBundle().getString("tools.NoCaching.name"));
  }

  public KeyStroke getAccelerator() {
    return KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit()
        .getMenuShortcutKeyMask()
        | InputEvent.SHIFT_MASK);
  }

  protected CharlesToolFilter newFilter() {
    return new NoCachingFilter(this);
  }

  protected String getBlurb() {
    return ctx.getBundle().getString("tools.NoCaching.blurb");
  }

  protected String getHelp() {
    return ctx.getBundle().getString("tools.NoCaching.help");
  }
}
