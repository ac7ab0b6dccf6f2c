// Small working replacement of the refresh/load-more list view the app imports (no registry
// serves it): a ListView with one header that refreshes (pull down at the top and release) and
// shows the last refresh time, and a footer that loads more (a tap on it, or a pull up at the
// end). Written from this app's callers.
package me.maxwin.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final String PULL = "下拉刷新", RELEASE = "松开刷新", REFRESHING = "正在刷新...";
    private static final String MORE = "查看更多", LOADING = "正在加载...";

    private IXListViewListener mListener;
    private TextView mHeaderLabel, mFooterLabel;
    private String mRefreshTime = "";
    private boolean mRefreshing, mLoading, mPullLoadEnable;
    private float mDownY;
    private int mThreshold;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        LinearLayout header = new LinearLayout(context);
        mHeaderLabel = newLabel(context);
        header.addView(mHeaderLabel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        mFooterLabel = newLabel(context);
        mFooterLabel.setText(MORE);
        mFooterLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(mFooterLabel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
    }

    private static TextView newLabel(Context context) {
        TextView v = new TextView(context);
        v.setGravity(Gravity.CENTER);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        v.setPadding(pad, pad, pad, pad);
        v.setVisibility(View.GONE);
        return v;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mFooterLabel.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setRefreshTime(String time) {
        mRefreshTime = time == null ? "" : time;
        if (mHeaderLabel.getVisibility() == View.VISIBLE) {
            showHeader(mRefreshing ? REFRESHING : PULL);
        }
    }

    public void stopRefresh() {
        mRefreshing = false;
        mHeaderLabel.setVisibility(View.GONE);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooterLabel.setText(MORE);
    }

    private void showHeader(String label) {
        mHeaderLabel.setText(TextUtils.isEmpty(mRefreshTime) ? label : label + "\n" + mRefreshTime);
        mHeaderLabel.setVisibility(View.VISIBLE);
    }

    private void startLoadMore() {
        if (!mPullLoadEnable || mLoading) {
            return;
        }
        mLoading = true;
        mFooterLabel.setText(LOADING);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private boolean atTop() {
        View first = getChildAt(0);
        return first == null || (getFirstVisiblePosition() == 0 && first.getTop() >= getPaddingTop());
    }

    private boolean atEnd() {
        int n = getChildCount();
        return n == 0 || (getLastVisiblePosition() >= getCount() - 1
                && getChildAt(n - 1).getBottom() <= getHeight() - getPaddingBottom());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Taken here, so a drag that starts on a row's clickable picture counts from its start too.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!mRefreshing && dy > 0 && atTop()) {
                    // The header here is a text label that appears at full size at once and that
                    // stopRefresh hides at once, whereas the library's header stretches with the
                    // finger and scrolls back after release.
                    showHeader(dy >= mThreshold ? RELEASE : PULL);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mRefreshing && dy >= mThreshold && atTop()) {
                    mRefreshing = true;
                    showHeader(REFRESHING);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else if (!mRefreshing) {
                    mHeaderLabel.setVisibility(View.GONE);
                }
                if (-dy >= mThreshold && atEnd()) {
                    startLoadMore();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!mRefreshing) {
                    mHeaderLabel.setVisibility(View.GONE);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
