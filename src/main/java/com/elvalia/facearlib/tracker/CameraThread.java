/*
 * Owns the Android Camera on its own looper thread. run prepares a looper, creates the
 * CameraHandler and wakes waitForLooper; after that, commands arrive as handler messages.
 * openCamera opens the first camera with the requested facing, picks a frame rate and sets
 * orientation, sizes and focus. startPreview binds the texture and informs the render handler, and
 * pause and resume toggle previewing and the recording hint. Face detections are mapped into view
 * coordinates and passed to the renderer, and most steps catch and print their exceptions instead
 * of passing them on.
 */
package com.elvalia.facearlib.tracker;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.elvalia.facearlib.FaceLib;
import com.elvalia.facearlib.gl.UlsRenderer;

import java.util.List;

public class CameraThread extends Thread
  implements Camera.FaceDetectionListener
{
  /**
   * Static, so a single listener receives onStart and onStop from whichever thread opens or
   * releases a camera.
   */
  private static FaceLib.ActionListener cameraStateListener;
  public static int cameraFacing;
  private Activity activity;
  private Camera camera;
  private boolean faceDetectionEnabled = false;
  /**
   * Written on the camera thread and read by other threads through getCameraHandler, hence
   * volatile; it is null before the looper starts and after it ends.
   */
  private volatile CameraHandler cameraHandler;
  SurfaceTexture previewTexture;
  public int displayOrientation;
  private Matrix faceToViewMatrix;
  private volatile boolean previewing;
  private Object lock = new Object();
  private boolean looperReady = false;
  private int cameraCount = 0;

  public CameraThread(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    Looper.prepare();
    this.cameraHandler = new CameraHandler(this);
    // The handler must exist before looperReady is set, so a caller woken in waitForLooper finds a
    // non-null handler.
    synchronized (this.lock)
    {
      this.looperReady = true;
      this.lock.notify();
    }
    Log.d("TrackerFragment", "Camera thread looper started");
    Looper.loop();
    this.cameraHandler = null;
    Log.d("TrackerFragment", "Camera thread looper finished");
    synchronized (this.lock)
    {
      this.looperReady = false;
    }
  }

  public void waitForLooper()
  {
    synchronized (this.lock)
    {
      // The loop guards against spurious wakeups; an interrupt is swallowed and the wait
      // continues.
      while (!this.looperReady) {
        try
        {
          this.lock.wait();
        }
        catch (Exception e) {
        }
      }
    }
  }

  public CameraHandler getCameraHandler() {
    return this.cameraHandler;
  }

  @Override
  public void onFaceDetection(Camera.Face[] faces, Camera camera)
  {
    try
    {
      // Only the first face is used, and only with a score above 50 on the camera's 1 to 100
      // scale.
      if ((faces.length > 0) && (faces[0].score > 50))
      {
        RectF faceRect = new RectF(faces[0].rect);
        this.faceToViewMatrix.mapRect(faceRect);
        int orientation = this.displayOrientation;
        if ((faces[0].leftEye != null) && (faces[0].rightEye != null)) {
        }
        // Both bounds are inclusive: a 300 by 120 rectangle has ratio 2.5 and is dropped, while a
        // 200 by 100 one has exactly 2.0 and is sent.
        float aspectRatio = faceRect.width() / faceRect.height();
        // ignore detections that are far from square
        if (!(aspectRatio > 2.0F) && !(aspectRatio < 0.5F)) {
          UlsRenderer.faceTracker.getRenderHandler().requestFaceRect(faceRect, orientation);
        }
      }
    }
    catch (Exception e)
    {
      Log.e("TrackerLog", e.getStackTrace().toString());
    }
  }

  public static void setCameraStateListener(FaceLib.ActionListener listener) {
    cameraStateListener = listener;
  }

  void openCamera(int width, int height, boolean frontFacing)
  {
    try
    {
      // A camera that is already open is released first, which fires onStop before the new
      // onStart.
      if (this.camera != null) {
        releaseCamera();
      }
      Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
      this.cameraCount = Camera.getNumberOfCameras();
      // Stops at the first camera with the wanted facing; after the break, cameraInfo still holds
      // that camera's data for configureCamera.
      for (int index = 0; index < this.cameraCount; index++) {
        Camera.getCameraInfo(index, cameraInfo);
        if (frontFacing) {
          if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            Log.d("TrackerFragment", "Open FRONT camera :" + String.valueOf(width) + ", " + String.valueOf(height));
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            this.camera = Camera.open(index);
            selectPreviewFps();
            if (cameraStateListener != null) {
              cameraStateListener.onStart();
            }
            if (UlsRenderer.faceTracker != null) {
              UlsRenderer.faceTracker.getRenderHandler().requestFrontFacing(true);
            }
            break;
          }
        } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
          Log.d("TrackerFragment", "Open BACK camera :" + String.valueOf(width) + ", " + String.valueOf(height));
          cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
          this.camera = Camera.open(index);
          selectPreviewFps();
          if (cameraStateListener != null) {
            cameraStateListener.onStart();
          }
          if (UlsRenderer.faceTracker != null) {
            UlsRenderer.faceTracker.getRenderHandler().requestFrontFacing(false);
          }
          break;
        }
      }
      configureCamera(cameraInfo, width, height, frontFacing);
      FaceLib.startRendering();
      List<Camera.Size> previewSizes = this.camera.getParameters().getSupportedPreviewSizes();
      for (int index = 0; index < previewSizes.size(); index++) {
        Log.d("SIZE", previewSizes.get(index).width + "X" + previewSizes.get(index).height);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  // picks the range with the lowest maximum rate, then the lowest minimum rate
  void selectPreviewFps()
  {
    Camera.Parameters parameters = this.camera.getParameters();
    List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();
    // get(0) needs at least one supported range; an empty list throws, and openCamera catches it.
    int maxFps = fpsRanges.get(0)[1];
    int minFps = fpsRanges.get(0)[0];
    Log.d(getClass().getName(), "Supported FPS[0]: " + minFps + "/" + maxFps);
    int selected = 0;
    // For ranges 15000-30000, 7500-30000 and 15000-24000, the second beats the first on a lower
    // minimum, then the third wins on a lower maximum, so index 2 is applied.
    for (int index = 1; index < fpsRanges.size(); index++) {
      int rangeMax = fpsRanges.get(index)[1];
      int rangeMin = fpsRanges.get(index)[0];
      Log.d(getClass().getName(), "Supported FPS[" + index + "]:" + rangeMin + "/" + rangeMax);
      if (maxFps > rangeMax) {
        selected = index;
        minFps = rangeMin;
        maxFps = rangeMax;
      } else if ((maxFps == rangeMax) && (minFps > rangeMin)) {
        selected = index;
        minFps = rangeMin;
      }
    }
    Log.d(getClass().getName(), "Selected FPS: " + selected + "]:" + fpsRanges.get(selected)[0] + "/" + maxFps);
    parameters.setPreviewFpsRange(fpsRanges.get(selected)[0], fpsRanges.get(selected)[1]);
    this.camera.setParameters(parameters);
  }

  void configureCamera(Camera.CameraInfo cameraInfo, int width, int height, boolean frontFacing)
  {
    try
    {
      this.displayOrientation = computeDisplayOrientation(cameraInfo);
      this.camera.setDisplayOrientation(this.displayOrientation);
      // camera face coordinates run from -1000 to 1000
      this.faceToViewMatrix = new Matrix();
      // For width 640, x = -1000 scales to -320 and shifts to 0, and x = 1000 ends at 640; height
      // maps the same way.
      this.faceToViewMatrix.postScale(width / 2000.0F, height / 2000.0F);
      this.faceToViewMatrix.postTranslate(width / 2.0F, height / 2.0F);
      Camera.Parameters parameters = this.camera.getParameters();
      // Width and height are applied as given; a size the camera does not support makes
      // setParameters throw, which is caught below.
      parameters.setPreviewSize(width, height);
      parameters.setPictureSize(width, height);
      // With UlsRenderer.useRecordingHint set, the hint starts off; pausePreview turns it on and
      // resumePreview turns it off again.
      if (UlsRenderer.useRecordingHint) {
        parameters.setRecordingHint(false);
      }
      if (!frontFacing) {
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
      }
      this.camera.setParameters(parameters);
      if (this.faceDetectionEnabled) {
        this.camera.setFaceDetectionListener(this);
      }
      // Marks the preview as running before startPreview is called, so the first pause request
      // takes effect.
      this.previewing = true;
      return;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  void quitCameraThread()
  {
    releaseCamera();
    // Looper.myLooper() returns the calling thread's looper, so this must run on the camera
    // thread, as it does through message 2.
    Looper.myLooper().quit();
  }

  private void releaseCamera()
  {
    try {
      if (this.camera != null) {
        // The preview and its callbacks stop and UlsRenderer.cameraRunning is cleared before
        // release; face-detection errors are ignored so that release still happens.
        this.camera.stopPreview();
        this.camera.setPreviewCallback(null);
        UlsRenderer.cameraRunning = false;
        try {
          if (this.faceDetectionEnabled) {
            this.camera.stopFaceDetection();
          }
        }
        catch (Exception e) {
        }
        this.camera.release();
        if (cameraStateListener != null) {
          cameraStateListener.onStop();
        }
        this.camera = null;
        Log.d("TrackerFragment", "Camera released");
      }
      return;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  void startPreview(SurfaceTexture surfaceTexture) {
    this.previewTexture = surfaceTexture;
    try
    {
      // If the texture cannot be attached, the method returns without starting the preview.
      this.camera.setPreviewTexture(surfaceTexture);
    }
    catch (Exception e)
    {
      return;
    }
    try
    {
      // The renderer is given the detection setting, orientation and previewing state before
      // frames start.
      RenderHandler renderHandler = UlsRenderer.faceTracker.getRenderHandler();
      if (renderHandler != null) {
        renderHandler.requestFaceDetection(this.faceDetectionEnabled);
        renderHandler.requestDetectionMode(this.displayOrientation, this.previewing);
      }
      this.camera.startPreview();
      if (this.faceDetectionEnabled)
        this.camera.startFaceDetection();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  void resumePreview()
  {
    try {
      if (!this.previewing) {
        try {
          if (UlsRenderer.useRecordingHint) {
            this.camera.stopPreview();
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.setRecordingHint(false);
            this.camera.setParameters(parameters);
            this.camera.startPreview();
          }
          if (this.faceDetectionEnabled)
            this.camera.startFaceDetection();
        }
        catch (RuntimeException e) {
        }
        this.previewing = true;
        RenderHandler renderHandler = UlsRenderer.faceTracker.getRenderHandler();
        if (renderHandler != null)
          renderHandler.requestDetectionMode(this.displayOrientation, this.previewing);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  void pausePreview()
  {
    try {
      if (this.previewing) {
        if (UlsRenderer.useRecordingHint) {
          this.camera.stopPreview();
          Camera.Parameters parameters = this.camera.getParameters();
          parameters.setRecordingHint(true);
          this.camera.setParameters(parameters);
          this.camera.startPreview();
        }
        if (this.faceDetectionEnabled)
          this.camera.stopFaceDetection();
        this.previewing = false;
        RenderHandler renderHandler = UlsRenderer.faceTracker.getRenderHandler();
        if (renderHandler != null)
          renderHandler.requestDetectionMode(this.displayOrientation, this.previewing);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Combines the screen rotation with the sensor orientation. For a front camera with sensor 270
   * at rotation 0: (0 + 270) % 360 = 270, then (360 - 270) % 360 = 90. For a back camera, 180 is
   * added first, so sensor 90 at rotation 0 gives (90 - 180 + 360) % 360 = 270. Returns 0 if the
   * display query throws.
   */
  private int computeDisplayOrientation(Camera.CameraInfo cameraInfo)
  {
    int result = 0;
    try
    {
      int degrees;
      switch (this.activity.getWindowManager().getDefaultDisplay().getRotation())
      {
      default:
        degrees = 0;
        break;
      case Surface.ROTATION_0:
        degrees = 0;
        break;
      case Surface.ROTATION_90:
        degrees = 90;
        break;
      case Surface.ROTATION_180:
        degrees = 180;
        break;
      case Surface.ROTATION_270:
        degrees = 270;
        break;
      }
      if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        result = (degrees + cameraInfo.orientation) % 360;
        result = (360 - result) % 360;
      } else {
        degrees += 180;
        result = (cameraInfo.orientation - degrees + 360) % 360;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public Camera getCamera()
  {
    return this.camera;
  }
}
