/*
 * Queues camera commands as messages on the Handler bound to the camera thread's looper and runs
 * them there against CameraThread, so every camera call happens on that thread in the order sent.
 * The codes are 0 start preview, 1 open camera, 2 quit, 3 resume and 4 pause. The thread is held
 * through a weak reference; once it has been collected, messages are logged and dropped.
 */
package com.elvalia.facearlib.tracker;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class CameraHandler extends Handler
{
  private WeakReference<CameraThread> cameraThreadRef;

  public CameraHandler(CameraThread cameraThread)
  {
    this.cameraThreadRef = new WeakReference<>(cameraThread);
  }

  public void requestOpenCamera(int width, int height, boolean frontFacing)
  {
    // Width and height travel in arg1 and arg2, and the facing flag as a Boolean in obj.
    sendMessage(obtainMessage(1, width, height, Boolean.valueOf(frontFacing)));
  }

  public void requestQuit()
  {
    sendMessage(obtainMessage(2));
  }

  public void requestStartPreview(SurfaceTexture surfaceTexture)
  {
    sendMessage(obtainMessage(0, surfaceTexture));
  }

  public void requestResumePreview()
  {
    sendMessage(obtainMessage(3));
  }

  public void requestPausePreview()
  {
    sendMessage(obtainMessage(4));
  }

  @Override
  public void handleMessage(Message message)
  {
    int what = message.what;
    CameraThread cameraThread = this.cameraThreadRef.get();
    if (cameraThread == null) {
      Log.w("TrackerFragment", "CameraHandler.handleMessage: cameraThread is null");
      return;
    }
    switch (what)
    {
    default:
      throw new RuntimeException("unknown msg " + what);
    case 0:
      cameraThread.startPreview((SurfaceTexture)message.obj);
      return;
    case 3:
      cameraThread.resumePreview();
      return;
    case 4:
      cameraThread.pausePreview();
      return;
    case 1:
      cameraThread.openCamera(message.arg1, message.arg2, ((Boolean)message.obj).booleanValue());
      return;
    // Case 2 leaves the switch and reaches the quit call below.
    case 2:
    }
    cameraThread.quitCameraThread();
  }
}
