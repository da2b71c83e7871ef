/*
 * Two fixed static tables of 11 FrameSlots each, filled on first access: a getter creates an empty
 * slot where none is stored. Indexes outside 0 to 10 throw ArrayIndexOutOfBoundsException, and
 * setting null makes the next get create a fresh slot.
 */
package com.elvalia.facearlib.tracker;

public class FrameSlotRegistry
{
  private static FrameSlot[] primarySlots = new FrameSlot[11];
  private static FrameSlot[] secondarySlots = new FrameSlot[11];

  public static FrameSlot getPrimarySlot(int index)
  {
    if (primarySlots[index] == null) {
      setPrimarySlot(index, new FrameSlot());
    }
    return primarySlots[index];
  }

  public static void setPrimarySlot(int index, FrameSlot slot)
  {
    primarySlots[index] = slot;
  }

  public static FrameSlot getSecondarySlot(int index)
  {
    if (secondarySlots[index] == null) {
      setSecondarySlot(index, new FrameSlot());
    }
    return secondarySlots[index];
  }

  public static void setSecondarySlot(int index, FrameSlot slot)
  {
    secondarySlots[index] = slot;
  }
}
