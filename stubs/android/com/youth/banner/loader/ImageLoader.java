// Stand-in for the youth banner 1.4 library (com.youth.banner), which no registry serves.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Fills the banner's pages: the banner asks for one view per item and hands each item to
 * displayImage.
 */
public abstract class ImageLoader {

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
