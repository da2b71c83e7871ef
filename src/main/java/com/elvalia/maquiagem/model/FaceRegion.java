/*
 * Holds an index plus optional counters, a link to an owning LandmarkPoint, and flags. Several
 * constructors each fill a different subset, and fields a constructor does not set keep Java
 * defaults (0, null, false), except enabled, which starts true. orderComparator sorts regions by
 * index.
 */
package com.elvalia.maquiagem.model;

import java.util.Comparator;

public class FaceRegion {

    /**
     * Sorts in ascending index order by subtraction: indices 3 and 7 give −4, so index 3 comes
     * first. Equal indices compare as 0, so a stable sort such as Collections.sort keeps their
     * order.
     */
    public static final Comparator<FaceRegion> orderComparator = new Comparator<FaceRegion>() {
        @Override
        public int compare(FaceRegion faceRegion, FaceRegion faceRegion2) {
            return compareByIndex(faceRegion, faceRegion2);
        }

        public int compareByIndex(FaceRegion faceRegion1, FaceRegion faceRegion2) {
            return faceRegion1.getIndex() - faceRegion2.getIndex();
        }
    };

    private int index;
    private int size;
    private int count;
    private int start;
    private int end;

    private int slot;
    private LandmarkPoint owner;
    private boolean visible;
    private int[] mapping;
    public boolean enabled = true;

    public FaceRegion() {
    }

    public FaceRegion(int index) {
        this.index = index;
    }

    public FaceRegion(int index, int count, int size) {
        this.index = index;
        this.count = count;
        this.size = size;
    }

    public FaceRegion(int index, int count) {
        this.index = index;
        this.count = count;
    }

    public FaceRegion(int index, LandmarkPoint owner, int slot) {
        this.index = index;
        this.owner = owner;
        this.slot = slot;
    }

    public FaceRegion(int index, boolean visible) {
        this.index = index;
        this.visible = visible;
    }

    public int getIndex() {
        return index;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public LandmarkPoint getOwner() {
        return owner;
    }

    public void setOwner(LandmarkPoint owner) {
        this.owner = owner;
    }

    public int getSlot() {
        return slot;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The stored array is returned, not a copy, and setMapping stores the caller's array, so
     * changes made on either side reach this region.
     */
    public int[] getMapping() {
        return mapping;
    }

    public void setMapping(int[] mapping) {
        this.mapping = mapping;
    }
}
