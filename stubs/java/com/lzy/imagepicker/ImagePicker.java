// Stand-in for com.lzy.imagepicker (ImagePicker library), written from this app's calls.
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;

/** The shared picker settings: the loader that shows images in the picker's screens, and whether picks are cropped. */
public class ImagePicker {
    private static ImagePicker instance;
    private ImageLoader imageLoader;
    private boolean crop = true;

    private ImagePicker() {
    }

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }
}
