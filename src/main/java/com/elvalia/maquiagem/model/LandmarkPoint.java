/*
 * Couples a PointF position with an index. The constructor stores the given PointF without copying
 * it, and setPosition writes into it, so every holder of that PointF sees the move.
 */
package com.elvalia.maquiagem.model;

import android.graphics.PointF;

public final class LandmarkPoint {
    private PointF position;
    private int index;

    public LandmarkPoint(PointF position, int index) {
        this.position = position;
        this.index = index;
    }

    public PointF getPosition() {
        return position;
    }

    public void setPosition(float x, float y) {
        position.x = x;
        position.y = y;
    }

    public int getIndex() {
        return index;
    }
}
