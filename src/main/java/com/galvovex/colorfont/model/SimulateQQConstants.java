package com.galvovex.colorfont.model;

/**
 * Constants of the chat preview that the color fonts are drawn for; a holds the text size scales
 * from the smallest to the largest, index 2 being the normal size.
 */
public class SimulateQQConstants {
    /**
     * A public array, so a write to an entry changes the scale for every reader.
     */
    public static final float[] a = {0.6f, 0.8f, 1.0f, 1.2f, 1.4f};
}
