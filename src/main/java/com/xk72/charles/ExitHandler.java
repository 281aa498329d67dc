package com.xk72.charles;

/**
 * Asked before the program exits; the window implements it to let the user save or cancel.
 */
public interface ExitHandler {
  /**
   * Returns false when the exit is cancelled.
   */
  boolean confirmExit();
}
