/*
 * Measures how far a two-finger gesture has turned. The first finger's id is kept on down, the
 * second's on pointer down, along with both start positions. On each move the angle between the
 * start line and the current line through the two fingers is stored and the listener is told. An
 * id of -1 means that finger is not tracked, which stops moves from being measured.
 */
package com.elvalia.instasquare.lib;

import android.view.MotionEvent;

public class RotationDetector {

  private OnRotationListener listener;

  private float firstStartX;
  private float firstStartY;
  private float secondStartX;
  private float secondStartY;
  /**
   * Last measured turn in degrees, kept within -180 to 180; it is not reset when fingers lift.
   */
  private float rotation;

  public float getRotation() {
    return rotation;
  }

  private int firstPointerId;
  private int secondPointerId;

  public RotationDetector(OnRotationListener listener) {
    this.listener = listener;
    this.firstPointerId = -1;
    this.secondPointerId = -1;
  }

  public boolean onTouchEvent(MotionEvent event) {

    float x1, x2, y1, y2;
    int index1, index2, pointerCount;

    switch (event.getActionMasked()) {

      case MotionEvent.ACTION_DOWN:
        this.firstPointerId = event.getPointerId(event.getActionIndex());
        break;

      case MotionEvent.ACTION_POINTER_DOWN:

        // A third finger going down replaces the second id and restarts the measurement from the
        // current positions.
        this.secondPointerId = event.getPointerId(event.getActionIndex());

        index1 = event.findPointerIndex(this.firstPointerId);
        index2 = event.findPointerIndex(this.secondPointerId);

        pointerCount = event.getPointerCount();
        // Leaves the old start positions in place if either id is no longer present in this event.
        if (index1 < 0 || index1 >= pointerCount) break;
        if (index2 < 0 || index2 >= pointerCount) break;

        this.firstStartX = event.getX(index1);
        this.firstStartY = event.getY(index1);
        this.secondStartX = event.getX(index2);
        this.secondStartY = event.getY(index2);

        break;

      case MotionEvent.ACTION_MOVE:

        if (this.firstPointerId == -1 || this.secondPointerId == -1) {
          break;
        }

        index1 = event.findPointerIndex(this.firstPointerId);
        index2 = event.findPointerIndex(this.secondPointerId);

        pointerCount = event.getPointerCount();

        if (index1 < 0 || index1 >= pointerCount) break;
        if (index2 < 0 || index2 >= pointerCount) break;

        x1 = event.getX(event.findPointerIndex(this.firstPointerId));
        y1 = event.getY(event.findPointerIndex(this.firstPointerId));
        x2 = event.getX(event.findPointerIndex(this.secondPointerId));
        y2 = event.getY(event.findPointerIndex(this.secondPointerId));

        // Passes start points first, then current points, so the result is start angle minus
        // current angle. Example: second finger starts right of the first (0°), then moves
        // straight below it; screen y grows downward, so the current angle is 90° and rotation is
        // -90.
        this.rotation =
            computeAngle(this.secondStartX, this.secondStartY, this.firstStartX, this.firstStartY, x2, y2, x1, y1);

        if (this.listener != null) {
          this.listener.onRotation(this);
        }

        break;

      case MotionEvent.ACTION_CANCEL:
        this.firstPointerId = -1;
        this.secondPointerId = -1;
        break;

      case MotionEvent.ACTION_POINTER_UP:
        // Any non-final finger lifting clears the second id, so moves are ignored until another
        // finger goes down.
        this.secondPointerId = -1;
        break;

      case MotionEvent.ACTION_UP:
        this.firstPointerId = -1;
        break;
    }

    // Always reports the event as consumed, whatever the action.
    return true;
  }

  private float computeAngle(float x1, float y1, float x2, float y2,
                             float x3, float y3, float x4, float y4) {

    float arg1 = (float)Math.atan2(y1 - y2, x1 - x2);
    float arg2 = (float)Math.atan2(y3 - y4, x3 - x4);
    // Java's % keeps the sign, so the value lies between -360 and 360 before wrapping; e.g. 350°
    // becomes -10°.
    float rotation = (float)Math.toDegrees(arg1 - arg2) % 360;

    if (rotation < -180.0f) rotation += 360.0f;
    if (rotation > 180.0f) rotation -= 360.0f;

    return rotation;
  }

  public interface OnRotationListener {

    public void onRotation(RotationDetector detector);
  }
}
