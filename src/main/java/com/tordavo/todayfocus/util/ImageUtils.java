/*
 * Wraps xUtils image loading with fixed option sets: a fade-in, center-cropped style with a
 * placeholder image, and a circular avatar style. displayImage and displayRoundImage bind a URL to
 * an ImageView using these shared sets, while getRoundedImageOptions builds a new corner-rounded
 * set on each call.
 */
package com.tordavo.todayfocus.util;

import android.widget.ImageView;

import com.tordavo.todayfocus.R;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ImageUtils {

    /**
     * Built once when the class loads and reused by every displayImage call.
     */
    private static ImageOptions imageOptions = getImageOptions();
    private static ImageOptions roundImageOptions = new ImageOptions.Builder().setFadeIn(true).setCircular(true)
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP).setLoadingDrawableId(R.drawable.avatar_default)
            .setFailureDrawableId(R.drawable.avatar_default).build();

    private ImageUtils() {
    }

    /**
     * The image size is fixed at twice the radius on each side, so corner 30 gives a 60x60 image
     * whose corners are rounded by half the side, which makes it fully round.
     */
    public static ImageOptions getRoundedImageOptions(int corner) {
        return new ImageOptions.Builder().setFadeIn(true).setRadius(corner)
                .setSize(corner * 2, corner * 2).setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.avatar_default).setFailureDrawableId(R.drawable.avatar_default)
                .build();
    }

    public static ImageOptions getImageOptions() {
        return new ImageOptions.Builder().setFadeIn(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.item_default_image)
                .setFailureDrawableId(R.drawable.item_default_image).build();
    }

    public static void displayImage(ImageView image, String url) {
        x.image().bind(image, url, imageOptions);
    }

    public static void displayRoundImage(ImageView image, String url) {
        x.image().bind(image, url, roundImageOptions);
    }
}
