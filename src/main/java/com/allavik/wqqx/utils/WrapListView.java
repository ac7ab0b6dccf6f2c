/*
 * Wraps a pull-to-refresh list in a RelativeLayout that pages its data through WrapPullPage and
 * draws rows with an inner adapter. Callers chain the setters and then call doCreate, which fixes
 * the pull mode from the two flags and creates the adapter; data methods called before doCreate
 * hit a null adapter. A pull reaches onLoadPage, which forwards the page number to the load
 * listener. The caller fetches the data, hands it to setData or addData, and reports back through
 * onLoadFinished so the indicator closes and the page counter advances.
 */
package com.allavik.wqqx.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.allavik.wqqx.R;

import java.util.List;

public class WrapListView extends RelativeLayout implements WrapPullPage.OnPullPageListener, AdapterView.OnItemClickListener {
    /**
     * These are passed unchanged to WrapPullPage.onLoadPageFinished, so they must keep the same
     * values as WrapPullPage's own status constants.
     */
    public static final int STATUS_FAILED = 0;
    public static final int STATUS_SUCCESS = 1;

    private Context mContext;

    private PullToRefreshListView mPRList;
    private WrapPullPage mWrapPull;
    private IndexAdapter mAdapter;

    private OnLoadDataListener mLoadListener;
    private OnUpdateViewListener mUpdateViewListener;
    private OnListItemClickListener mListItemListener;

    /**
     * Read only in doCreate, so changing them after that call does not change the list's mode.
     */
    private boolean mPullFromeStartEnable = true;
    private boolean mPullFromeEndEnable = true;

    public WrapListView(Context context) {
        super(context);
        initView(context);
    }

    public WrapListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WrapListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;

        // Inflating with this view as root attaches the layout's children here, which is why
        // findViewById finds pull_list right afterwards.
        LayoutInflater.from(context).inflate(R.layout.wrap_list_view, this);
        mPRList = (PullToRefreshListView) findViewById(R.id.pull_list);
        // A color of 0 and a height of 0 remove the separator between rows; the rows draw their
        // own item_line instead.
        mPRList.getRefreshableView().setDivider(new ColorDrawable(0));
        mPRList.getRefreshableView().setDividerHeight(0);
        mPRList.getRefreshableView().setOnItemClickListener(this);
        // WrapPullPage registers itself as the list's refresh listener and sets the pull labels,
        // and this view listens to it for page requests.
        mWrapPull = new WrapPullPage(mContext, mPRList);
        mWrapPull.setOnPullPageListener(this);
    }

    /**
     * Each header takes one adapter position ahead of the data rows, and onItemClick subtracts the
     * header count to undo this.
     */
    public WrapListView addHeaderView(View v) {
        mPRList.getRefreshableView().addHeaderView(v);
        return this;
    }

    public WrapListView enablePullUp(boolean b) {
        this.mPullFromeEndEnable = b;
        return this;
    }

    public WrapListView enablePullDown(boolean b) {
        this.mPullFromeStartEnable = b;
        return this;
    }

    public WrapListView setOnLoadDataListener(OnLoadDataListener listener) {
        this.mLoadListener = listener;
        return this;
    }

    public WrapListView setOnListItemClickListener(OnListItemClickListener lis){
        this.mListItemListener = lis;
        return this;
    }

    public WrapListView setOnUpdateViewListener(OnUpdateViewListener listener) {
        this.mUpdateViewListener = listener;
        return this;
    }

    /**
     * Both flags true gives BOTH, one true gives that side, and none gives DISABLED. This must run
     * before any data call because it creates mAdapter, and calling it again swaps in a new, empty
     * adapter.
     */
    public void doCreate() {
        if (mPullFromeStartEnable && mPullFromeEndEnable) {
            mPRList.setMode(PullToRefreshBase.Mode.BOTH);
        } else if (mPullFromeEndEnable) {
            mPRList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        } else if (mPullFromeStartEnable) {
            mPRList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mPRList.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        mAdapter = new IndexAdapter(mContext);
        mPRList.setAdapter(mAdapter);
    }

    /**
     * Can change the mode at any time after doCreate has applied the flags.
     */
    public void setPullUpMode(PullToRefreshBase.Mode mode) {
        mPRList.setMode(mode);
    }

    public void setData(List data) {
        mAdapter.setData(data);
    }

    /**
     * Appends through the adapter, so IndexAdapter.addData decides which list object receives the
     * rows.
     */
    public void addData(List data) {
        mAdapter.addData(data);
    }

    public Object getData(int i) {
        return mAdapter.getItem(i);
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Callers report each load here with the page they asked for; only STATUS_SUCCESS moves the
     * page counter, and the pull indicator closes either way.
     */
    public void onLoadFinished(int status, int page) {
        mWrapPull.onLoadPageFinished(status, page);
    }


    @Override
    public void onLoadPage(int page) {
        if (null != mLoadListener) {
            mLoadListener.onLoadData(page);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(null != mListItemListener){
            // ListView positions count header views, so with one header the first data row arrives
            // as 1 and is passed on as 0, while a tap on the header itself becomes -1.
            position = position - mPRList.getRefreshableView().getHeaderViewsCount();
            mListItemListener.onListItemClick(view,position);
        }
    }

    public interface OnLoadDataListener {
        public void onLoadData(int page);
    }

    public interface OnUpdateViewListener {
        public void onUpdateView(ViewHolder holder, int position, Object obj);
    }

    public interface OnListItemClickListener{
        void onListItemClick(View view, int position);
    }

    /**
     * Holds a row's child views so that a recycled row skips the findViewById calls.
     */
    public static class ViewHolder {
        public ImageView mItemIcon;
        public TextView mItemTitle;
        public TextView mItemText;
        public ImageView mItemImg;
        public TextView mItemZan;
        public ImageView mItemLine;
        public View mZanLayout;
    }


    class IndexAdapter extends BaseAdapter {
        /**
         * Held by reference, not copied, so later changes to the caller's list show up after
         * notifyDataSetChanged.
         */
        private List mList;
        private LayoutInflater mInflater;

        public IndexAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void setData(List data) {
            mList = data;
            notifyDataSetChanged();
        }

        public void addData(List data) {
            // The first list passed becomes the backing list, and later pages are added into that
            // same object, so it must be mutable and the caller's list grows along with it.
            if (null == mList) {
                mList = data;
            } else {
                mList.addAll(data);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int i) {
            // An index outside the list throws from List.get instead of returning null.
            return mList == null ? null : mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.list_item, null);
                holder = new ViewHolder();
                holder.mItemLine = (ImageView) view.findViewById(R.id.item_line);
                holder.mItemTitle = (TextView) view.findViewById(R.id.item_title);
                holder.mItemText = (TextView) view.findViewById(R.id.item_text);
                holder.mItemImg = (ImageView) view.findViewById(R.id.item_img);
                holder.mItemZan = (TextView) view.findViewById(R.id.item_zan);
                holder.mItemIcon = (ImageView) view.findViewById(R.id.item_icon);
                holder.mZanLayout = view.findViewById(R.id.layout_zan);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The first row hides its separator line; visibility is set in both branches because a
            // recycled row may carry either state.
            if (i == 0) {
                holder.mItemLine.setVisibility(View.GONE);
            } else {
                holder.mItemLine.setVisibility(View.VISIBLE);
            }

            // Without an update listener, a row keeps whatever text and images the layout or a
            // recycled row last held.
            if (null != mUpdateViewListener) {
                mUpdateViewListener.onUpdateView(holder, i, mList.get(i));
            }
            return view;
        }
    }

}
