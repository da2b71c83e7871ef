/*
 * Keeps its own FrameDispatcher; disabling it also empties the static frame listener list that all
 * dispatchers share.
 */
package com.elvalia.facearlib.tracker;

import java.nio.ByteBuffer;

public class FrameDispatchControl
{
  private static FrameDispatcher dispatcher = new FrameDispatcher(new ByteBuffer[1]);

  public static void disableFrameDispatch()
  {
    dispatcher.setEnabled(false);
  }
}
