package com.xk72.charles.tools;

import java.util.List;

/**
 * Supplies extra tools to the context at start-up; each element of getTools is a
 * {@link com.xk72.charles.tools.lib.Tool}.
 */
public interface ToolProvider {
  /**
   * A raw list: nothing here checks that the elements really are Tools.
   */
  List getTools();
}
