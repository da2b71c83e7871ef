/*
 * A plain mutable record of one frame's type, size, texture, timing and orientation; flipped
 * starts false and every other field takes its Java default.
 */
package com.elvalia.facearlib.tracker;

import com.elvalia.facearlib.gl.FaceRenderParams;

public class FrameSlot
{
  public int dataType;
  public int width;
  public int height;
  public FaceRenderParams texture;
  public boolean enabled;
  public boolean ready;
  public long timestamp;
  public float scale;
  public int orientation;
  public String label;
  public int rotation;
  public boolean flipped = false;
}
