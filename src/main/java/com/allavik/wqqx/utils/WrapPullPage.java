/*
 * Tracks paging for a pull-to-refresh view: pulling from the start always asks for page 1, and
 * pulling from the end asks for one past the last page that loaded successfully. mPage changes
 * only in onLoadPageFinished on success, so a failed load leaves it as it was and the next pull up
 * retries the same page.
 */
package com.allavik.wqqx.utils;

import android.content.Context;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.allavik.wqqx.R;

public class WrapPullPage implements PullToRefreshBase.OnRefreshListener2 {
    public static final int STATUS_FAILED = 0;
    public static final int STATUS_SUCCESS = 1;

    /**
     * At 3, a pull up asks for 4; if that load fails, the next pull up asks for 4 again, and a
     * successful page-1 refresh resets the counter to 1.
     */
    private int mPage = 1;

    private PullToRefreshBase mPr;
    private OnPullPageListener mPullPageListener;

    public WrapPullPage(Context context, PullToRefreshBase pr) {
        mPr = pr;
        pr.setOnRefreshListener(this);

        // The (false, true) proxy is the end-of-list loading layout and the (true, false) proxy is
        // the start one.
        ILoadingLayout endLabels = pr.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(context.getString(R.string.pull_next_label));
        endLabels.setReleaseLabel(context.getString(R.string.release_next_label));
        endLabels.setRefreshingLabel(context.getString(R.string.loading_next_label));

        ILoadingLayout startLabels = pr.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(context.getString(R.string.pull_refresh));
        startLabels.setReleaseLabel(context.getString(R.string.release_refresh));
        startLabels.setRefreshingLabel(context.getString(R.string.loading_refresh));
    }

    public void setOnPullPageListener(OnPullPageListener l) {
        mPullPageListener = l;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        if (null != mPullPageListener) {
            mPullPageListener.onLoadPage(1);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (null != mPullPageListener) {
            mPullPageListener.onLoadPage(mPage + 1);
        }
    }

    public void onLoadPageFinished(int status, int page) {
        if (status == STATUS_SUCCESS) {
            mPage = page;
        }
        mPr.onRefreshComplete();
    }

    public interface OnPullPageListener {

        public void onLoadPage(int page);
    }

}
