/*
 * Declares a simple filter tool whose filter is a SwfRefererFilter. Its name, blurb and help come
 * from the resource bundle, and it does not override getAccelerator.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;

public class RefererEnhancementTool extends AbstractSimpleFilterTool
{
  private static int order = 100;

  public RefererEnhancementTool()
  {
    super(CharlesContext.getInstance().getBundle()
        .getString("tools.RefererEnhancement.name"));
  }

  protected CharlesToolFilter newFilter()
  {
    return new SwfRefererFilter(this);
  }

  protected String getBlurb()
  {
    return ctx.getBundle().getString("tools.RefererEnhancement.blurb");
  }

  protected String getHelp()
  {
    return ctx.getBundle().getString("tools.RefererEnhancement.help");
  }
}
