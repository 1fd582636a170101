// Stand-in for com.lzy.imagepicker (ImagePicker library), written from this app's calls.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/** Shows the image at a path (a local file path or a URL) in a view; the app gives one to ImagePicker. */
public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
