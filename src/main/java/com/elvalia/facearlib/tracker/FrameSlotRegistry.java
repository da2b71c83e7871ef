package com.elvalia.facearlib.tracker;

/**
 * Two static tables of 11 slots each, shared process-wide. An index outside 0 to 10 makes the
 * array access throw.
 */
public class FrameSlotRegistry
{
  private static FrameSlot[] slots1 = new FrameSlot[11];
  private static FrameSlot[] slots2 = new FrameSlot[11];

  public static FrameSlot getPrimarySlot(int index)
  {
    // Slots are created on first read, so a get never returns null, even after a set with null.
    if (slots1[index] == null) {
      setPrimarySlot(index, new FrameSlot());
    }
    return slots1[index];
  }

  public static void setPrimarySlot(int index, FrameSlot slot)
  {
    slots1[index] = slot;
  }

  public static FrameSlot getSecondarySlot(int index)
  {
    if (slots2[index] == null) {
      setSecondarySlot(index, new FrameSlot());
    }
    return slots2[index];
  }

  public static void setSecondarySlot(int index, FrameSlot slot)
  {
    slots2[index] = slot;
  }
}
