package com.uls.b;

/**
 * Plain stand-in for an internal class of the face-tracking SDK (no public name): the shared
 * array that the render threads zero when they quit.
 */
public class a_2 {
    public static float[] E = new float[16];
}
