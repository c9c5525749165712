// Stand-in for youth Banner 1.4.x's loader.ImageLoader (library not served): the base of an app's
// banner image loader; pages are plain ImageViews and the subclass loads each image into one.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {

    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
