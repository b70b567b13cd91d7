/*
 * Stand-in for the image editor, which no registry serves: shows the image of the "imageUrl"
 * extra (a URL or a content URI) with the "vecizeText" text over it, aligned right when
 * "isSharedTextRTL". It edits nothing.
 */
package com.burhanrashid52.imageeditor;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

public class EditImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("vecizeText"));
        text.setTextColor(Color.WHITE);
        text.setShadowLayer(4, 0, 0, Color.BLACK);
        text.setTextSize(22);
        text.setPadding(32, 32, 32, 32);
        boolean rtl = getIntent().getBooleanExtra("isSharedTextRTL", false);
        text.setGravity((rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        root.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        Glide.with(this).load(getIntent().getStringExtra("imageUrl")).into(image);
    }
}
