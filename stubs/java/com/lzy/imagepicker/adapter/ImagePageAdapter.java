// Stand-in for com.lzy.imagepicker (ImagePicker library), written from this app's calls.
package com.lzy.imagepicker.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/** One full-screen page per image, shown through ImagePicker's loader (a local file without one). */
public class ImagePageAdapter extends PagerAdapter {
    private final Activity activity;
    private ArrayList<ImageItem> images;

    public ImagePageAdapter(Activity activity, ArrayList<ImageItem> images) {
        this.activity = activity;
        this.images = images;
    }

    public void setData(ArrayList<ImageItem> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Each page here is a plain ImageView, unlike the library, whose pages are zoomable
        // PhotoViews that report taps.
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String path = images.get(position).path;
        ImageLoader loader = ImagePicker.getInstance().getImageLoader();
        if (loader != null) {
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            int height = activity.getResources().getDisplayMetrics().heightPixels;
            loader.displayImage(activity, path, imageView, width, height);
        } else if (path != null && new File(path).exists()) {
            imageView.setImageURI(Uri.fromFile(new File(path)));
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /** Pages are rebuilt after a change, so a removed image does not linger. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
