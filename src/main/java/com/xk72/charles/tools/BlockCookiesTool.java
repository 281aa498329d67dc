/*
 * Declares the block-cookies tool as a simple filter tool. It takes its name, blurb and help text
 * from the resource bundle, binds the platform menu shortcut key plus Shift plus C, and creates a
 * BlockCookiesFilter whenever newFilter() is called.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/** Filters cookies from the proxy feed. */
public class BlockCookiesTool extends AbstractSimpleFilterTool
{
  private static int order = 100;

  public BlockCookiesTool()
  {
    super(CharlesContext.getInstance().getBundle().getString("tools.BlockCookies.name"));
  }

  public KeyStroke getAccelerator()
  {
    return KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit()
        .getMenuShortcutKeyMask() | InputEvent.SHIFT_MASK);
  }

  protected CharlesToolFilter newFilter()
  {
    return new BlockCookiesFilter(this);
  }

  protected String getBlurb()
  {
    return ctx.getBundle().getString("tools.BlockCookies.blurb");
  }

  protected String getHelp()
  {
    return ctx.getBundle().getString("tools.BlockCookies.help");
  }
}
