/*
 * Adapts the banner's loader hook. Each page object must be a LunBoInfo, since it is cast without
 * a check and anything else throws ClassCastException.
 */
package com.braleno.garvovia.util;

import android.content.Context;
import android.widget.ImageView;

import com.braleno.garvovia.entity.LunBoInfo;
import com.youth.banner.loader.ImageLoader;

/**
 * Loads the image of each banner page (a LunBoInfo, as the banners are given) with ImageLoader2.
 */
public class BannerImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        ImageLoader2.load(context, ((LunBoInfo) path).getImage(), imageView);
    }
}
