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
 * and the request builder chosen after Glide.b(context).
 */
public class MyGlideEngine implements ImageEngine {

    @Override
    public void a(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        RequestOptions requestOptions = new RequestOptions()
            .a(resize, resize) //显示图片缩放
            .f()
            .a(placeholder); //默认图片

        // Unlike the two-size overloads below, the placeholder is shown until the uri loads, and
        // the square resize is applied to both dimensions.
        Glide.b(context).f().a(uri).a(requestOptions).a(imageView);
    }

    @Override
    public void b(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        RequestOptions requestOptions = new RequestOptions()
            .a(resize, resize) //显示图片缩放
            .f()
            .a(placeholder); //默认图片

        Glide.b(context).f().a(uri).a(requestOptions).a(imageView);
    }

    @Override
    public void a(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        RequestOptions requestOptions = new RequestOptions()
            .a(resizeX, resizeY)
            .a(Priority.HIGH) //加载优先级 HIGH高，IMMEDIATE最高
            .f();

        // Same options as the overload below, but this request goes straight from Glide.b(context)
        // with no extra builder step.
        Glide.b(context).a(uri).a(requestOptions).a(imageView);
    }

    @Override
    public void b(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        RequestOptions requestOptions = new RequestOptions()
            .a(resizeX, resizeY)
            .a(Priority.HIGH) //加载优先级 HIGH高，IMMEDIATE最高
            .f();

        // Identical to the overload above except for the g() step on the request builder.
        Glide.b(context).g().a(uri).a(requestOptions).a(imageView);
    }
}
