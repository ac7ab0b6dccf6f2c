/*
 * Wraps the global Universal Image Loader singleton with preset display options for loading images
 * into views. The first instance configures the loader once, with a 300 ms fade-in, memory and
 * disc caching and a 50 MB disc cache, and every method then goes through
 * ImageLoader.getInstance(). The loadImage overloads differ in fade, placeholder image and
 * listener, the round-corner variants add a rounded displayer, and getScrollListener supplies a
 * list listener that pauses loading during scrolls.
 */
package com.allavik.wqqx.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageUtils {
	/**
	 * Lazily created by getInstance; the loader configuration it sets up is global and outlives
	 * this object.
	 */
	private static ImageUtils mInstance;

	public static ImageUtils getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new ImageUtils(context);
		}
		return mInstance;
	}

	/**
	 * The isInited guard makes a second construction a no-op, so the first Context passed in fixes
	 * the configuration; its application context is used, so no Activity is held by the loader.
	 */
	public ImageUtils(Context context) {
		if (ImageLoader.getInstance().isInited()) {
			return;
		}

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.displayer(new FadeInBitmapDisplayer(300)).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// 50 * 1024 * 1024 = 52,428,800 bytes of disc cache; the options above become the default
		// for calls that pass none.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context.getApplicationContext()).discCacheSize(50 * 1024 * 1024)
				.defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Wipes both the disc and the memory cache of the shared loader, which affects every screen
	 * using it, not only this wrapper.
	 */
	public void clearCache() {
		ImageLoader.getInstance().clearDiscCache();
		ImageLoader.getInstance().clearMemoryCache();
	}
	
	/**
	 * An empty or null URL hides the view instead of loading; otherwise the view is made visible
	 * and the configured default options apply.
	 */
	public void loadImage(String imageUrl, ImageView imageView) {
		if (TextUtils.isEmpty(imageUrl)) {
			imageView.setVisibility(View.GONE);
		} else {
			ImageLoader.getInstance().displayImage(imageUrl, imageView);
			imageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Passes no options, so the default options set in the constructor are used; the listener
	 * receives the loading callbacks.
	 */
	public void loadImage(String imageUrl, ImageView imageView,
			ImageLoadingListener imageLoadingListener) {
		ImageLoader.getInstance().displayImage(imageUrl, imageView,
				imageLoadingListener);
	}

	/**
	 * Builds new options on each call; without fade no displayer is set, so the library's default
	 * displayer shows the bitmap.
	 */
	public void loadImage(String imageUrl, ImageView imageView,
			boolean needFade) {
		DisplayImageOptions options;
		if (needFade) {
			options = new DisplayImageOptions.Builder()
					.displayer(new FadeInBitmapDisplayer(300)).cacheInMemory(
							true).cacheOnDisc(true).build();
		} else {
			options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisc(true).build();
		}
		ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
	}

	public void loadImage(String imageUrl, int defautImageId,
			ImageView imageView) {
		loadImage(imageUrl, defautImageId, imageView, true);
	}

	/**
	 * The same resource id serves as the image while loading, for an empty URI and after a
	 * failure, so the view is never left blank.
	 */
	public void loadImage(String imageUrl, int defautImageId,
			ImageView imageView, boolean needFade) {
		DisplayImageOptions options;
		if (needFade) {
			options = new DisplayImageOptions.Builder().showStubImage(defautImageId)
					.showImageForEmptyUri(defautImageId).showImageOnFail(defautImageId).displayer(
							new FadeInBitmapDisplayer(300)).cacheInMemory(true)
					.cacheOnDisc(true).build();
		} else {
			options = new DisplayImageOptions.Builder().showStubImage(defautImageId)
					.showImageForEmptyUri(defautImageId).showImageOnFail(defautImageId).cacheInMemory(
							true).cacheOnDisc(true).build();
		}

		ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
	}

	/**
	 * RoundedBitmapDisplayer(80) gives a corner radius of 80 pixels; this replaces the fade, so
	 * these images appear without fading in.
	 */
	public void loadRoundCornerImage(String imageUrl, int defautImageId,
			ImageView imageView) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(80)).showStubImage(defautImageId)
				.showImageForEmptyUri(defautImageId).showImageOnFail(defautImageId).cacheInMemory(true)
				.cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
	}

	/**
	 * Sets no cacheInMemory, which the builder defaults to off, so only the disc cache is used and
	 * no placeholder is shown.
	 */
	public void loadRoundCornerImage(String imageUrl, ImageView imageView) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(80)).cacheOnDisc(true)
				.build();
		ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
	}

	/**
	 * Loads the bitmap without binding it to a view; the result is delivered only through the
	 * listener.
	 */
	public void loadImage(String imageUrl, int defautImageId,
			ImageLoadingListener imageLoadingListener) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(defautImageId).showImageForEmptyUri(defautImageId).showImageOnFail(defautImageId)
				.cacheInMemory(true).cacheOnDisc(true).build();
		ImageLoader.getInstance().loadImage(imageUrl, options, imageLoadingListener);
	}

	/**
	 * Created on first request and reused, so every list sharing this instance gets the same
	 * listener.
	 */
	private AbsListView.OnScrollListener mScrollListener;

	public AbsListView.OnScrollListener getScrollListener() {
		if (mScrollListener == null) {
			// The two true flags pause loading both while the user scrolls and while the list
			// flings, and loading resumes once scrolling stops.
			mScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true,
					true);
		}
		return mScrollListener;
	}
}
