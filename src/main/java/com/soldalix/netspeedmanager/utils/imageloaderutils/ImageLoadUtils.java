/*
 * Loads a URL into an ImageView through Glide, cropped to a circle, using one resource as both the
 * loading placeholder and the error image.
 */
package com.soldalix.netspeedmanager.utils.imageloaderutils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 图片加载(Glide)
 */
public class ImageLoadUtils {

    // 圆形图片; placeholder在加载中和加载失败时显示, 0表示不显示
    public static void loadCircleImageWithUrl(Context context, String url, int placeholder, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.circleCropTransform().placeholder(placeholder).error(placeholder))
                .into(imageView);
    }
}
