// Small working replacement of the image fetcher the app imports (no registry serves it): hands
// every load on to Universal Image Loader (a project dependency), showing the loading image
// while it fetches and when it fails. Written from this app's callers.
package com.example.android.bitmapfun.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageFetcher {
    private int mLoadingImage;
    private boolean mExitTasksEarly;

    /**
     * imageSize is the largest side wanted; the loader already decodes to the size of the target
     * view, so it is not needed further.
     */
    public ImageFetcher(Context context, int imageSize) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public void setLoadingImage(int resId) {
        mLoadingImage = resId;
    }

    /** While true, no new load starts and the views keep the loading image. */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
    }

    public void loadImage(String url, ImageView imageView) {
        if (mExitTasksEarly) {
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            if (mLoadingImage != 0) {
                imageView.setImageResource(mLoadingImage);
            }
            return;
        }
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true);
        if (mLoadingImage != 0) {
            options.showStubImage(mLoadingImage).showImageForEmptyUri(mLoadingImage).showImageOnFail(mLoadingImage);
        }
        ImageLoader.getInstance().displayImage(url, imageView, options.build());
    }
}
