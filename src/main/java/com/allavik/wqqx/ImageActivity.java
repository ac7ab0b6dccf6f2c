/*
 * Builds a full-screen viewer in code, without a layout file, and hands the URL from the intent to
 * ImageUtils to fill it.
 */
package com.allavik.wqqx;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.allavik.wqqx.utils.ImageUtils;

/**
 * Shows the picture named by the "image_url" extra full screen.
 */
public class ImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; requesting a window feature after content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ImageView image = new ImageView(this);
		image.setBackgroundColor(Color.BLACK);
		// FIT_CENTER keeps the picture's aspect ratio, and the black background fills the rest.
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setContentView(image);
		ImageUtils.getInstance(this).loadImage(getIntent().getStringExtra("image_url"), image);
	}
}
