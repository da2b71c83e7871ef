/*
 * On message -1000, reads the frame's width, height and data type from the message bundle and
 * passes the shared buffers to each registered FrameCallback. If enabled, it then hands the
 * buffers to FrameProcessor as the matching image type. The listeners sit in a static list shared
 * by all dispatchers.
 */
package com.elvalia.facearlib.tracker;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elvalia.facearlib.FaceLib;
import com.elvalia.facearlib.gl.UlsRenderer;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class FrameDispatcher extends Handler
{
  public static ArrayList<FaceLib.FrameCallback> frameListeners = new ArrayList<>();
  ByteBuffer[] frameBuffers;
  private boolean enabled = true;

  public FrameDispatcher(ByteBuffer[] frameBuffers)
  {
    this.frameBuffers = frameBuffers;
  }

  @Override
  public void handleMessage(Message message)
  {
    switch (message.what)
    {
    default:
      return;
    // a new frame buffer is ready
    case -1000:
      Bundle data = message.getData();
      int width = data.getInt("frame width");
      int height = data.getInt("frame height");
      int dataType = data.getInt("frame data type");
      // Listeners run before the enabled check; when disabled, only the processing step is
      // skipped.
      for (int index = 0; index < frameListeners.size(); index++)
        frameListeners.get(index).onFrame(this.frameBuffers, width, height, UlsRenderer.frameInfo);
      if (!this.enabled)
        break;
      if (dataType == UlsRenderer.ImageDataType.I420.getCode()) {
        FrameProcessor.process(UlsRenderer.ImageDataType.I420, this.frameBuffers, this);
        break;
      }
      if (dataType == UlsRenderer.ImageDataType.NV21.getCode()) {
        FrameProcessor.process(UlsRenderer.ImageDataType.NV21, this.frameBuffers, this);
        break;
      }
      // Any data type code other than I420 or NV21 is processed as ARGB.
      FrameProcessor.process(UlsRenderer.ImageDataType.ARGB, this.frameBuffers, this);
      break;
    }
  }

  public static void clearFrameListeners()
  {
    frameListeners.clear();
  }

  /**
   * Disabling also empties the static listener list; enabling again does not bring it back.
   */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
    if (!this.enabled)
      clearFrameListeners();
  }
}
