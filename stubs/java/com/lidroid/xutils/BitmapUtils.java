// Stand-in for xUtils 2's BitmapUtils: shows an image from a url in an ImageView through the served xUtils 3 x.image().
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import org.xutils.x;

public class BitmapUtils {

    public BitmapUtils(Context context) {
    }

    public void display(ImageView container, String uri) {
        x.image().bind(container, uri);
    }
}
