package com.braleno.garvovia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.g.b.j;
import com.bumptech.glide.l;
import com.bumptech.glide.load.b.c_2;
import com.bumptech.glide.load.resource.bitmap.f;
import com.braleno.garvovia.view.CircleTransformation;
import com.braleno.garvovia.view.RoundedCornersTransformation;

/**
 * Static helpers that each build one request from the given context and url and deliver the result
 * to a view or target. No state is kept between calls.
 */
public class ImageLoader2 {

    public static void load(Context context, String url, ImageView imageView) {
        l.c(context)
                .a(url)
                .a(c_2.RESULT).a(imageView);
    }

    public static void loadWithPlaceholder(Context context, int placeHolder, String url, ImageView imageView) {
        l.c(context)
                .a(url)
                .g()
                .d(placeHolder)
                .a(c_2.RESULT)
                .a(imageView);
    }

    public static void loadWithPlaceholderAndRadius(Context mContext, int placeHolder, int radius, String url, ImageView imageView) {
        l.c(mContext).a(url).g()
                .d(placeHolder)
                .a(c_2.RESULT).j(radius)
                .a(imageView);
    }

    public static void loadCircular(Context mContext, int placeHolder, String url, ImageView imageView) {
        // -1 means "no placeholder". That branch skips d(placeHolder) and is otherwise identical
        // to the other one.
        if (placeHolder == -1) {
            l.c(mContext).a(url).f().a(new com.bumptech.glide.load.resource.bitmap.e[]{new CircleTransformation(mContext)}).a(c_2.RESULT).a(imageView);
        } else {
            l.c(mContext).a(url).f().d(placeHolder).a(new com.bumptech.glide.load.resource.bitmap.e[]{new CircleTransformation(mContext)}).a(c_2.RESULT).a(imageView);
        }
    }

    public static void loadRounded(Context mContext, int placeHolder, int radius, String url, ImageView imageView) {
        // Same -1 convention as loadCircular. With a placeholder, f is listed ahead of the
        // rounded-corner transformation in the array. Without one, only the rounding is passed.
        if (placeHolder == -1) {
            l.c(mContext).a(url).f().a(new com.bumptech.glide.load.resource.bitmap.e[]{new RoundedCornersTransformation(mContext, radius)}).a(c_2.RESULT).a(imageView);
        } else {
            l.c(mContext).a(url).f().a(new com.bumptech.glide.load.resource.bitmap.e[]{new f(mContext), new RoundedCornersTransformation(mContext, radius)}).d(placeHolder).a(c_2.RESULT).a(imageView);
        }
    }


    /**
     * The result goes to the supplied target rather than an ImageView, so the caller decides what
     * to do with the Bitmap.
     */
    public static void loadBitmap(Context context, String url, j<Bitmap> target){
        l.c(context).a(url).j().a(c_2.RESULT).b(target);
    }
}
