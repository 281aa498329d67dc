package com.xk72.charles.gui;

import com.xk72.charles.ExitHandler;

/**
 * Bridge between the {@link com.xk72.charles.ExitHandler} interface and the
 * {@link CharlesFrame}.
 */
final class FrameExitHandler implements ExitHandler {
  /**
   * Confirming exit is passed to the frame with exit code 0 and the second argument true.
   */
  private CharlesFrame frame;

  FrameExitHandler(CharlesFrame frame) {
    this.frame = frame;
  }

  public final boolean confirmExit() {
    return frame.exit(0, true);
  }
}
