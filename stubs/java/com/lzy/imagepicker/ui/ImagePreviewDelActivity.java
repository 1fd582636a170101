// Stand-in for com.lzy.imagepicker (ImagePicker library), written from this app's calls.
package com.lzy.imagepicker.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.lzy.imagepicker.adapter.ImagePageAdapter;
import com.lzy.imagepicker.bean.ImageItem;
import com.velmebex.express.my.R;

import java.util.ArrayList;

/**
 * Pages through the images given as "extra_image_items" (a list of ImageItem), starting at
 * "selected_image_position", under a top bar with back and delete buttons and an "n/total" title.
 * The buttons call onClick, which a subclass overrides to act on them.
 */
public class ImagePreviewDelActivity extends AppCompatActivity implements View.OnClickListener {
    /** The images shown. */
    protected ArrayList<ImageItem> B;
    /** The position of the page shown. */
    protected int C;
    /** The "n/total" title. */
    protected TextView D;
    /** The top bar holding R.id.btn_back, the title and R.id.btn_del. */
    protected View G;
    /** The pages. */
    protected ImagePageAdapter I;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ip_activity_image_preview);
        ArrayList<ImageItem> items = (ArrayList<ImageItem>) getIntent().getSerializableExtra("extra_image_items");
        B = items != null ? items : new ArrayList<>();
        C = Math.max(0, Math.min(getIntent().getIntExtra("selected_image_position", 0), B.size() - 1));
        G = findViewById(R.id.ip_top_bar);
        D = findViewById(R.id.ip_tv_des);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_del).setOnClickListener(this);
        I = new ImagePageAdapter(this, B);
        ViewPager pager = findViewById(R.id.ip_viewpager);
        pager.setAdapter(I);
        pager.setCurrentItem(C, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                C = position;
                D.setText(getString(R.string.ip_preview_image_count, C + 1, B.size()));
            }
        });
        D.setText(getString(R.string.ip_preview_image_count, C + 1, B.size()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }
}
