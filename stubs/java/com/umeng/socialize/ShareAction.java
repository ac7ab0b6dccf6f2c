// Plain stand-in for the share SDK the app imports (no registry serves it). open() lists the
// display list's platforms in a plain dialog and tells the board listener which one was picked;
// share() hands title, text and link to Android's own share sheet (ACTION_SEND) and reports to
// the callback: onResult once the sheet took the share, onError when no app can take it. A text
// share carries no remote image, so the image is not sent.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Activity mActivity;
    private SHARE_MEDIA[] mDisplayList = new SHARE_MEDIA[0];
    private UMShareListener[] mListenerList = new UMShareListener[0];
    private ShareBoardlistener mBoardListener;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mCallback;
    private String mText, mTitle, mTargetUrl;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        mDisplayList = list;
        return this;
    }

    /** Told of the outcome when a platform is picked on the board and no board listener is set. */
    public ShareAction setListenerList(UMShareListener... listeners) {
        mListenerList = listeners;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        mBoardListener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        mCallback = callback;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        mTitle = title;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        mTargetUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public void open() {
        final SHARE_MEDIA[] list = mDisplayList;
        String[] words = new String[list.length];
        for (int i = 0; i < list.length; i++) {
            words[i] = list[i].getShowWord();
        }
        new AlertDialog.Builder(mActivity).setTitle("分享到")
                .setItems(words, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SHARE_MEDIA picked = list[which];
                        if (mBoardListener != null) {
                            mBoardListener.onclick(new SnsPlatform(picked), picked);
                        } else {
                            setPlatform(picked);
                            share(mListenerList);
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    public void share() {
        share(mCallback == null ? new UMShareListener[0] : new UMShareListener[] {mCallback});
    }

    private void share(UMShareListener[] callbacks) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        StringBuilder body = new StringBuilder();
        if (!TextUtils.isEmpty(mText)) {
            body.append(mText);
        }
        if (!TextUtils.isEmpty(mTargetUrl)) {
            body.append(body.length() > 0 ? "\n" : "").append(mTargetUrl);
        }
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        if (!TextUtils.isEmpty(mTitle)) {
            send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        }
        Intent chooser = Intent.createChooser(send, mTitle != null ? mTitle : "分享");
        try {
            mActivity.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            for (UMShareListener l : callbacks) {
                l.onError(mPlatform, e);
            }
            return;
        }
        // The SDK calls onResult only after the chosen platform has finished the share, and
        // onCancel when the user backs out; here onResult comes as soon as the chooser opens, even
        // if nothing is then shared, and onCancel is never called.
        for (UMShareListener l : callbacks) {
            l.onResult(mPlatform);
        }
    }
}
