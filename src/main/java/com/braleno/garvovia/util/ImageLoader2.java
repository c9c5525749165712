/*
 * Wraps Glide's builder chain in static helpers that load an image from a URL into an ImageView,
 * or into a Bitmap callback target. Every helper starts from Glide.with on the given context and
 * caches the transformed result on disk with DiskCacheStrategy.RESULT. The helpers differ only in
 * crop, placeholder, error image, animation and shape transformation. No state is kept between
 * calls.
 */
package com.braleno.garvovia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.target.SimpleTarget;
import com.braleno.garvovia.view.CircleTransformation;
import com.braleno.garvovia.view.RoundedCornersTransformation;

public class ImageLoader2 {

    /**
     * Plain load with no crop, placeholder or transformation, so the view's own scaleType decides
     * how the image fits.
     */
    public static void load(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageView);
    }

    /**
     * centerCrop fills the view and trims the overflow, and the placeholder resource is shown
     * until the image arrives.
     */
    public static void loadWithPlaceholder(Context context, int placeHolder, String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .centerCrop()
                .placeholder(placeHolder)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imageView);
    }

    /**
     * Same chain as loadWithPlaceholder, plus an error resource that replaces the image when the
     * load fails.
     */
    public static void loadWithPlaceholderAndError(Context mContext, int placeHolder, int error, String url, ImageView imageView) {
        Glide.with(mContext).load(url).centerCrop()
                .placeholder(placeHolder)
                .diskCacheStrategy(DiskCacheStrategy.RESULT).error(error)
                .into(imageView);
    }

    /**
     * CircleTransformation shapes the result, and dontAnimate stops Glide from cross-fading from
     * the placeholder into it.
     */
    public static void loadCircular(Context mContext, int placeHolder, String url, ImageView imageView) {
        // -1 means "no placeholder". That branch skips placeholder(placeHolder) and is otherwise identical
        // to the other one.
        if (placeHolder == -1) {
            Glide.with(mContext).load(url).dontAnimate().transform(new BitmapTransformation[]{new CircleTransformation(mContext)}).diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageView);
        } else {
            Glide.with(mContext).load(url).dontAnimate().placeholder(placeHolder).transform(new BitmapTransformation[]{new CircleTransformation(mContext)}).diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageView);
        }
    }

    public static void loadRounded(Context mContext, int placeHolder, int radius, String url, ImageView imageView) {
        // Same -1 convention as loadCircular. With a placeholder, CenterCrop is listed ahead of the
        // rounded-corner transformation in the array. Without one, only the rounding is passed.
        if (placeHolder == -1) {
            Glide.with(mContext).load(url).dontAnimate().transform(new BitmapTransformation[]{new RoundedCornersTransformation(mContext, radius)}).diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageView);
        } else {
            // Transformations run in array order, so the image is cropped to the view first and
            // its corners are rounded afterwards.
            Glide.with(mContext).load(url).dontAnimate().transform(new BitmapTransformation[]{new CenterCrop(mContext), new RoundedCornersTransformation(mContext, radius)}).placeholder(placeHolder).diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageView);
        }
    }


    /**
     * asBitmap hands a decoded Bitmap to the target's callback instead of binding a view, so the
     * caller decides where it goes.
     */
    public static void loadBitmap(Context context, String url, SimpleTarget<Bitmap> target){
        Glide.with(context).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT).into(target);
    }
}
