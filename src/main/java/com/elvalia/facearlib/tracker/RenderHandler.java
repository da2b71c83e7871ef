/*
 * Queues render and tracking commands as messages and runs them in order on the thread whose
 * looper this Handler is bound to, calling a weakly held FaceTrackerThread. Each request method
 * packs its arguments into arg1, arg2 or obj, and handleMessage unpacks them for the matching
 * call. Once the tracker thread has been collected, messages are logged and dropped; an unknown
 * code throws.
 */
package com.elvalia.facearlib.tracker;

import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public class RenderHandler extends Handler
{
  private WeakReference<FaceTrackerThread> rendererRef;

  public RenderHandler(FaceTrackerThread renderer)
  {
    this.rendererRef = new WeakReference<>(renderer);
  }

  public void requestInit()
  {
    sendMessage(obtainMessage(0));
  }

  public void requestResize(int width, int height)
  {
    sendMessage(obtainMessage(1, width, height));
  }

  public void requestAttachSourceTexture() {
    sendMessage(obtainMessage(3));
  }

  public void requestLoadStream(InputStream stream)
  {
    sendMessage(obtainMessage(13, stream));
  }

  public void requestQuit()
  {
    sendMessage(obtainMessage(2));
  }

  public void requestFaceRect(RectF faceRect, int orientation)
  {
    // Orientation goes in arg1 and the rectangle in obj; the message holds that RectF itself, not
    // a copy.
    sendMessage(obtainMessage(11, orientation, 0, faceRect));
  }

  public void requestFaceDetection(boolean enabled)
  {
    // Booleans go as 1 or 0 in arg1 here and in arg2 of requestDetectionMode, but as Boolean
    // objects in obj for codes 14 and 18.
    sendMessage(obtainMessage(12, enabled ? 1 : 0, 0));
  }

  public void requestDetectionMode(int orientation, boolean previewing) {
    sendMessage(obtainMessage(10, orientation, previewing ? 1 : 0));
  }

  public void requestFrontFacing(boolean frontFacing) {
    sendMessage(obtainMessage(14, Boolean.valueOf(frontFacing)));
  }

  public void requestStartRecording(String path) {
    sendMessage(obtainMessage(17, path));
  }

  public void requestStopRecording(boolean showResult) {
    sendMessage(obtainMessage(18, Boolean.valueOf(showResult)));
  }

  public void requestUpdateSourceTexture() {
    sendMessage(obtainMessage(21));
  }

  public void requestDrawFrame() {
    sendMessage(obtainMessage(22));
  }

  @Override
  public void handleMessage(Message message)
  {
    int what = message.what;
    FaceTrackerThread renderer = this.rendererRef.get();
    if (renderer == null) {
      Log.w("TrackerFragment", "RenderHandler.handleMessage: weak ref is null");
      return;
    }
    switch (what)
    {
    default:
      throw new RuntimeException("RenderHandler - unknown message " + what);
    case 0:
      renderer.initGl();
      return;
    case 1:
      renderer.resize(message.arg1, message.arg2);
      return;
    case 2:
      renderer.quitRenderer();
      return;
    case 3:
      renderer.attachSourceTexture();
      return;
    case 21:
      renderer.updateSourceTexture();
      return;
    case 22:
      renderer.drawFrame();
      return;
    case 13:
      renderer.loadModel((InputStream)message.obj);
      return;
    case 12:
      renderer.setFaceDetectionEnabled(message.arg1 != 0, 0);
      return;
    case 10:
      renderer.setRotation(message.arg1, message.arg2 != 0);
      return;
    case 11:
      renderer.resetTrackers(message.arg1, (RectF)message.obj);
      return;
    case 14:
      renderer.setFrontFacing(((Boolean)message.obj).booleanValue());
      return;
    case 17:
      renderer.setRecording(true, (String)message.obj);
      return;
    case 18:
      // showResult false passes the marker string no_fragment, and true passes an empty string;
      // both stop recording.
      boolean showResult = ((Boolean)message.obj).booleanValue();
      if (!showResult)
      {
        renderer.setRecording(false, "no_fragment");
        return;
      }
      renderer.setRecording(false, "");
      return;
    // Codes 19 and 20 are not produced by the request methods above, so they must be sent with
    // obtainMessage directly.
    case 19:
      renderer.pauseRecording();
      return;
    // Case 20 leaves the switch to reach resumeRecording.
    case 20:
    }
    renderer.resumeRecording();
  }
}
