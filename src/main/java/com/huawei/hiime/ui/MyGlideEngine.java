package com.huawei.hiime.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * Adapts the image engine interface to Glide; the four overrides differ only in sizing, priority
 * and the request builder chosen after Glide.with(context).
 */
public class MyGlideEngine implements ImageEngine {

    @Override
    public void a(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        RequestOptions requestOptions = new RequestOptions()
            .override(resize, resize) //显示图片缩放
            .centerCrop()
            .placeholder(placeholder); //默认图片

        // Unlike the two-size overloads below, the placeholder is shown until the uri loads, and
        // the square resize is applied to both dimensions.
        Glide.with(context).asBitmap().load(uri).apply(requestOptions).into(imageView);
    }

    @Override
    public void b(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        RequestOptions requestOptions = new RequestOptions()
            .override(resize, resize) //显示图片缩放
            .centerCrop()
            .placeholder(placeholder); //默认图片

        Glide.with(context).asBitmap().load(uri).apply(requestOptions).into(imageView);
    }

    @Override
    public void a(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        RequestOptions requestOptions = new RequestOptions()
            .override(resizeX, resizeY)
            .priority(Priority.HIGH) //加载优先级 HIGH高，IMMEDIATE最高
            .centerCrop();

        // Same options as the overload below, but this request goes straight from Glide.with(context)
        // with no extra builder step.
        Glide.with(context).load(uri).apply(requestOptions).into(imageView);
    }

    @Override
    public void b(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        RequestOptions requestOptions = new RequestOptions()
            .override(resizeX, resizeY)
            .priority(Priority.HIGH) //加载优先级 HIGH高，IMMEDIATE最高
            .centerCrop();

        // Identical to the overload above except for the asGif() step on the request builder.
        Glide.with(context).asGif().load(uri).apply(requestOptions).into(imageView);
    }
}
