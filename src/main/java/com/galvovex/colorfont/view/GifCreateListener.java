package com.galvovex.colorfont.view;

/**
 * Told when a color font picture has been written.
 */
public interface GifCreateListener {
    /**
     * @param gifPath path of the written GIF file, or null when none could be made
     */
    void onGifCreated(String gifPath);
}
