// Small working replacement of the pull-to-refresh list library the app imports (no registry
// serves it): a vertical LinearLayout with a header label, the refreshable view and a footer
// label. A pull down at the top or up at the end (past a threshold, then released) calls the
// matching OnRefreshListener2 method as the Mode allows; onRefreshComplete ends it.
// Written from this app's callers.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Unlike the library's Mode, this one has no MANUAL_REFRESH_ONLY value.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Labels of one end: pull, release, refreshing. */
    private static class Labels implements ILoadingLayout {
        final TextView view;
        CharSequence pull = "下拉刷新", release = "松开刷新", refreshing = "正在加载...";

        Labels(TextView view) {
            this.view = view;
        }

        public void setPullLabel(CharSequence label) {
            pull = label;
        }

        public void setReleaseLabel(CharSequence label) {
            release = label;
        }

        public void setRefreshingLabel(CharSequence label) {
            refreshing = label;
        }

        /**
         * Each end is a plain text row that is shown or hidden, with none of the arrow or progress
         * image of the library's loading layouts.
         */
        void show(CharSequence text) {
            view.setText(text);
            view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }

    private final Labels mStart, mEnd;
    private final T mRefreshableView;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private final int mSlop, mThreshold;
    private float mDownY;
    private Labels mPulling; // the end being pulled, or null
    private boolean mRefreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A release refreshes once the finger has moved this fixed 60 dp. The library instead
        // drags the content with friction and compares the pull with the size of its loading
        // header.
        mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        mStart = new Labels(newLabel(context));
        mRefreshableView = createRefreshableView(context, attrs);
        mEnd = new Labels(newLabel(context));
        addView(mStart.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mEnd.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView newLabel(Context context) {
        TextView v = new TextView(context);
        v.setGravity(Gravity.CENTER);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        v.setPadding(pad, pad, pad, pad);
        v.setVisibility(View.GONE);
        return v;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    /**
     * Only OnRefreshListener2 is taken here, while the library also accepts the single-method
     * OnRefreshListener.
     */
    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        final ILoadingLayout start = includeStart ? mStart : null, end = includeEnd ? mEnd : null;
        return new ILoadingLayout() {
            public void setPullLabel(CharSequence label) {
                if (start != null) start.setPullLabel(label);
                if (end != null) end.setPullLabel(label);
            }

            public void setReleaseLabel(CharSequence label) {
                if (start != null) start.setReleaseLabel(label);
                if (end != null) end.setReleaseLabel(label);
            }

            public void setRefreshingLabel(CharSequence label) {
                if (start != null) start.setRefreshingLabel(label);
                if (end != null) end.setRefreshingLabel(label);
            }
        };
    }

    /**
     * This only hides the labels, whereas the library scrolls its header back into place.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        mStart.show(null);
        mEnd.show(null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = null;
                // Claim the gesture even when no child takes it, so the moves arrive here.
                return super.dispatchTouchEvent(ev) || (mMode != Mode.DISABLED && !mRefreshing);
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (mPulling == null && !mRefreshing) {
                    if (dy > mSlop && mMode.allowsStart() && isReadyForPullStart()) {
                        mPulling = mStart;
                    } else if (dy < -mSlop && mMode.allowsEnd() && isReadyForPullEnd()) {
                        mPulling = mEnd;
                    }
                    if (mPulling != null) {
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (mPulling != null) {
                    mPulling.show(pastThreshold(mPulling, dy) ? mPulling.release : mPulling.pull);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling != null) {
                    Labels pulled = mPulling;
                    mPulling = null;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && pastThreshold(pulled, ev.getY() - mDownY)) {
                        mRefreshing = true;
                        pulled.show(pulled.refreshing);
                        if (mListener != null) {
                            if (pulled == mStart) {
                                mListener.onPullDownToRefresh(this);
                            } else {
                                mListener.onPullUpToRefresh(this);
                            }
                        }
                    } else {
                        pulled.show(null);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean pastThreshold(Labels end, float dy) {
        return end == mStart ? dy >= mThreshold : -dy >= mThreshold;
    }
}
