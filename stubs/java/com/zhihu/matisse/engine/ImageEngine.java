// Stand-in for com.zhihu.matisse.engine.ImageEngine (outside code not served here): the image
// loader a media picker calls, with the four loads the app's engine implements.
package com.zhihu.matisse.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {
    /**
     * Loads a thumbnail of size resize x resize, showing placeholder until it is loaded.
     */
    void a(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    /**
     * Loads a thumbnail of size resize x resize, the picker's other thumbnail load.
     */
    void b(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    /**
     * Loads the image at resizeX x resizeY.
     */
    void a(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);

    /**
     * Loads the image at resizeX x resizeY, the picker's other full-size load.
     */
    void b(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);
}
