package com.xk72.charles.tools.lib;

/**
 * Told when a tool is switched on or off.
 */
public interface ToolListener {
  /**
   * The tool is passed, so one listener can serve several tools.
   */
  void toolActivated(Tool aTool);
  void toolDeactivated(Tool aTool);
}
