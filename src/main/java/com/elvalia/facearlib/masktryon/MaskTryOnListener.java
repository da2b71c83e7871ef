/*
 * Callbacks that the tracker view fires for a tap and for horizontal swipes.
 */
package com.elvalia.facearlib.masktryon;

/**
 * Gestures on the tracker view: a tap, and a swipe to the previous or the next mask.
 */
public interface MaskTryOnListener {
    void onClick();

    void onPreviousMask();

    void onNextMask();
}
