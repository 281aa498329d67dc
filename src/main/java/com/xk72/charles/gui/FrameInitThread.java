/*
 * Named thread that runs the frame's init when started, off the thread that starts it.
 */
package com.xk72.charles.gui;

final class FrameInitThread extends Thread {
  private CharlesFrame frame;

  FrameInitThread(CharlesFrame frame, String str) {
    super(str);
    this.frame = frame;
  }

  @Override
  public final void run() {
    frame.init();
  }
}
