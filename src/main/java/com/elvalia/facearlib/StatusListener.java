/*
 * Implementers get two callbacks with no arguments, so any face data has to be read from
 * elsewhere.
 */
package com.elvalia.facearlib;

/**
 * Told when the tracker first finds a face (onReady) and when it loses the last one (onReleased).
 */
public interface StatusListener {
    void onReleased();

    void onReady();
}
