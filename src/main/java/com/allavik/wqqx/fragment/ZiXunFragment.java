/*
 * Fragment that shows a paged list of ArticleDetail rows under an ad slider, with a popup for
 * choosing article categories. On start a background task reads cached ads, categories and
 * articles from the local provider. It shows them only when all three lists are non-empty;
 * otherwise it loads page 1 from the network. A page-1 network load requests ads and categories
 * together, and articles follow through refresh only after the categories arrive. The lists,
 * mDataList and the selection string in AppSetting.mCategoryList are shared by every callback, and
 * onCreateView must run before onActivityCreated because the latter configures the views it found.
 */
package com.allavik.wqqx.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.allavik.wqqx.LoginRemoteActivity;
import com.allavik.wqqx.R;
import com.allavik.wqqx.ZiXunDetailActivity;
import com.allavik.wqqx.provider.SQLUtils;
import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.server.OnAppRequestFinished;
import com.allavik.wqqx.server.bean.ArticleDetail;
import com.allavik.wqqx.server.bean.DataList;
import com.allavik.wqqx.server.bean.IndexAdItem;
import com.allavik.wqqx.server.bean.ZixunCategory;
import com.allavik.wqqx.utils.AppConstants;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.ImageUtils;
import com.allavik.wqqx.utils.NetworkMonitor;
import com.allavik.wqqx.utils.SharedPreferencesHelper;
import com.allavik.wqqx.utils.WrapListView;
import com.allavik.wqqx.widget.CategoryPop;
import com.allavik.wqqx.widget.LoadingDialog;
import com.allavik.wqqx.widget.SliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for row clicks, slider clicks and slide data, paging requests and row
 * binding, so all list and slider behaviour in this screen is routed through these methods.
 */
public class ZiXunFragment extends BaseIndexFragment implements
        WrapListView.OnListItemClickListener, AdapterView.OnItemClickListener,
        SliderView.OnSlideGetData, WrapListView.OnLoadDataListener,
        WrapListView.OnUpdateViewListener {
    /**
     * Created in onActivityCreated and shown at start and on each category change; the load paths
     * in onLoadData and refresh dismiss it.
     */
    private LoadingDialog mLoadingDialog;
    private SliderView mSlider;
    private WrapListView mWrapList;
    /**
     * Last page response from the server; its totalPages bounds paging. While it is null, no upper
     * page limit is known and any page number is requested.
     */
    private DataList mDataList;
    private CategoryPop mCategoryPop;
    private TextView mTitleTv;
    private View mHeaderLayout;
    /**
     * Categories from the cache or the server, used to find the title for a single selected id and
     * to decide whether the popup may open.
     */
    private List<ZixunCategory> mCategoryList;
    /**
     * Posts the delayed "no more data" reports, one second after the request for a page past the
     * end.
     */
    private Handler mHandler = new Handler();
    /**
     * Ads backing the slider; slider positions index straight into this list.
     */
    private List<IndexAdItem> mAdList;
    /**
     * Raw list filled with ArticleDetail objects read from the cache and handed to the list as
     * page 1.
     */
    private List mArticleList;

    public ZiXunFragment() {
        super();
    }

    /**
     * Factory taking no arguments; the fragment needs no bundle because all its data comes from
     * the cache or the server.
     */
    public static ZiXunFragment newInstance() {
        return new ZiXunFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means layout parameters on the root element of fragment_main
        // are not applied.
        View layout = inflater
                .inflate(R.layout.fragment_main, null);
        mHeaderLayout = layout.findViewById(R.id.header_layout);
        mTitleTv = (TextView) layout.findViewById(R.id.header_title);
        mTitleTv.setText(getResources().getString(R.string.lm_zixun));
        ImageButton leftBtn = (ImageButton) layout.findViewById(R.id.left_btn);
        ImageButton rightBtn = (ImageButton) layout
                .findViewById(R.id.right_btn);
        leftBtn.setImageResource(R.drawable.title_drawer);
        rightBtn.setImageResource(R.drawable.title_login);
        // Both header buttons, the title and the arrow report to onClick; that method handles only
        // the title and arrow itself and passes every click to super.onClick first.
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        mTitleTv.setOnClickListener(this);
        layout.findViewById(R.id.arrow_img).setOnClickListener(this);
        mWrapList = (WrapListView) layout.findViewById(R.id.wrap_list);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The slider needs the activity, so it is built here, and it is added as a list header so
        // it scrolls with the rows.
        mSlider = new SliderView(getActivity());
        mSlider.setOnItemClickListener(this);
        mSlider.setOnSlideGetData(this);
        mWrapList.setOnListItemClickListener(this)
                .setOnLoadDataListener(this).setOnUpdateViewListener(this);
        mWrapList.addHeaderView(mSlider);
        mWrapList.doCreate();
        mCategoryPop = new CategoryPop(getActivity());
        mCategoryPop
                .setOnCategoryClickListener(new CategoryPop.OnCategoryClickListener() {
                    @Override
                    public void OnCategoryClick(String categoryList) {
                        // The selection is kept in AppSetting and saved under "category_pref".
                        // Several ids are joined by commas. The title shows a category's name only
                        // for one non-empty id that matches, e.g. "3" shows the title of id 3,
                        // while "3,5" or "" keeps the default literal.
                        AppSetting.mCategoryList = categoryList;
                        SharedPreferencesHelper
                                .getInstance(AppSetting.context)
                                .setString(
                                        "category_pref",
                                        AppSetting.mCategoryList);
                        mTitleTv.setText("资讯");
                        if (!AppSetting.mCategoryList.contains(",")
                                && !AppSetting.mCategoryList.equals("")) {
                            for (ZixunCategory c : mCategoryList) {
                                if (c.getCategory_id().equals(
                                        AppSetting.mCategoryList)) {
                                    mTitleTv.setText(c.getTitle());
                                }
                            }
                        }
                        mLoadingDialog.show();
                        // Loads page 1 of the newly selected categories and replaces the current
                        // list. The page count of the previous choice does not hold for it.
                        mDataList = null;
                        refresh(1);
                    }
                });
        // The dialog must exist before initData runs, because the paths that end the first load
        // dismiss it.
        mLoadingDialog = new LoadingDialog(getActivity(), R.string.loading);
        mLoadingDialog.show();
        initData();
    }

    /**
     * Loads cached ads, categories and articles from the local database and
     * falls back to the network when any of them is missing.
     */
    public void initData() {
        // Cursor reads run in doInBackground and the views are touched only in onPostExecute on
        // the main thread.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                List<IndexAdItem> adList = new ArrayList<IndexAdItem>();
                Cursor cursor = SQLUtils.query(AppSetting.context,
                        AppConstants.ADVERT_CONTENT.ADVERT_CONTENT_URI, null,
                        null, null, null);
                // Each field is set only when its query returns a cursor; an empty table still
                // yields an empty list, which onPostExecute treats as missing.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        IndexAdItem detail = new IndexAdItem();
                        // Columns are read by position in the provider's column order: title,
                        // image path and link at 1 to 3.
                        detail.setAdvert_title(cursor.getString(1));
                        detail.setFilepath(cursor.getString(2));
                        detail.setLink_url(cursor.getString(3));
                        adList.add(detail);
                    }
                    cursor.close();
                    mAdList = adList;
                }
                List<ZixunCategory> categoryList = new ArrayList<ZixunCategory>();
                cursor = SQLUtils.query(AppSetting.context,
                        AppConstants.ARTICLE_CATEGORY.ARTICLE_CATEGORY_URI,
                        null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ZixunCategory category = new ZixunCategory();
                        category.setCategory_id(cursor.getString(0));
                        category.setTitle(cursor.getString(1));
                        categoryList.add(category);
                    }
                    cursor.close();
                    mCategoryList = categoryList;
                }
                List articleList = new ArrayList();
                cursor = SQLUtils.query(AppSetting.context,
                        AppConstants.ARTICLE_LIST.ARTICLE_LIST_URI, null, null,
                        null, "contentid desc ");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ArticleDetail detail = new ArticleDetail();
                        detail.setContentid(cursor.getLong(0));
                        detail.setTitle(cursor.getString(1));
                        detail.setAuthor(cursor.getString(2));
                        detail.setImage(cursor.getString(3));
                        detail.setImage_thumb(cursor.getString(4));
                        detail.setCtime(cursor.getString(5));
                        detail.setSubtitle(cursor.getString(7));
                        detail.setCollect(cursor.getInt(8));
                        detail.setFavorite(cursor.getInt(9));
                        detail.setCategory(cursor.getInt(12));
                        articleList.add(detail);
                    }
                    cursor.close();
                    mArticleList = articleList;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Object result) {
                // All three cached lists must be non-empty to skip the network. For example,
                // cached categories and articles with zero ads still lead to onLoadData(1), which
                // refetches everything.
                if (mAdList != null && mCategoryList != null
                        && mArticleList != null && mAdList.size() > 0
                        && mCategoryList.size() > 0 && mArticleList.size() > 0) {
                    mSlider.beginLoad();
                    mCategoryPop.setCategory(mCategoryList);
                    // The popup receives the saved selection string so it can mark the chosen
                    // categories.
                    mCategoryPop.setSelectedList(AppSetting.mCategoryList);
                    mTitleTv.setText("资讯");
                    for (ZixunCategory c : mCategoryList) {
                        if (c.getCategory_id().equals(
                                AppSetting.mCategoryList)) {
                            mTitleTv.setText(c.getTitle());
                            break;
                        }
                    }
                    mWrapList.setData(mArticleList);
                    // Reports page 1 as loaded. mDataList stays null here, so the next page
                    // request is sent without a known page limit.
                    mWrapList.onLoadFinished(WrapListView.STATUS_SUCCESS, 1);
                    mLoadingDialog.dismiss();
                } else {
                    // Dismissing the dialog is left to onLoadData on this path.
                    onLoadData(1);
                }

            }
        }.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The slider is stopped with the view so it does not keep sliding after the view is gone.
        mSlider.stopSlider();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Title and arrow toggle the popup; when no categories are loaded a toast appears instead
        // of an empty popup.
        if (view.getId() == R.id.header_title || view.getId() == R.id.arrow_img) {
            if (mCategoryPop.isShowing()) {
                mCategoryPop.dismiss();
            } else if (mCategoryList == null || mCategoryList.size() == 0) {
                Toast.makeText(getActivity(), R.string.no_category_data, Toast.LENGTH_SHORT).show();
            } else {
                mCategoryPop.showAsDropDown(mHeaderLayout);
            }

        }
    }

    @Override
    public void onListItemClick(View v, int position) {
        // The row object comes from WrapListView by position, and its content id goes to the
        // detail screen as a long extra "content_id".
        ArticleDetail item = (ArticleDetail) mWrapList.getData(position);
        Intent in = new Intent(getActivity(), ZiXunDetailActivity.class);
        in.putExtra("content_id", item.getContentid());
        getActivity().startActivity(in);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {
        // The slider position indexes mAdList, and the ad's link string is parsed as an integer
        // content id, e.g. "42" opens article 42. Ads with a null link do nothing.
        if (mAdList != null && mAdList.size() > 0) {
            IndexAdItem item = mAdList.get(position);
            String link_url = item.getLink_url();
            if (link_url != null) {
                long contentId = Integer.valueOf(link_url);
                Intent in = new Intent(getActivity(), ZiXunDetailActivity.class);
                in.putExtra("content_id", contentId);
                getActivity().startActivity(in);
            }
        }
    }

    @Override
    public int onGetSlideSize() {
        // Zero until ads are loaded, so the slider has nothing to show before beginLoad.
        return mAdList != null ? mAdList.size() : 0;
    }

    @Override
    public String onGetSlideTitle(int position) {
        // Empty string when no ads are loaded.
        String advert_title = "";
        if (mAdList != null && mAdList.size() > 0) {
            IndexAdItem item = mAdList.get(position);
            advert_title = item.getAdvert_title();
        }
        return advert_title;
    }

    @Override
    public String onGetImageUrl(int position) {
        String filepath = "";
        if (mAdList != null && mAdList.size() > 0) {
            IndexAdItem item = mAdList.get(position);
            filepath = item.getFilepath();
        }
        return filepath;
    }

    @Override
    public void onLoadData(final int page) {
        // With no connection nothing is requested. The dialog is closed so that the first load
        // does not leave it showing, and the list is told the load ended.
        if (!NetworkMonitor.getInstance(getActivity()).isNetworkConnected()) {
            Toast.makeText(AppSetting.context, R.string.no_network,
                    Toast.LENGTH_SHORT).show();
            mLoadingDialog.dismiss();
            mWrapList.onLoadFinished(WrapListView.STATUS_FAILED, page);
            return;
        }
        // A page past the known total is not requested. For example, with totalPages 3 a request
        // for page 4 reports failure and shows "no more data" after one second.
        if (mDataList != null && page > mDataList.totalPages) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWrapList.onLoadFinished(WrapListView.STATUS_FAILED, page);
                    Toast.makeText(AppSetting.context, R.string.no_more_data,
                            Toast.LENGTH_SHORT).show();
                }
            }, 1000);

            return;
        }
        // Page 1 fires the ad and category requests side by side; its articles are requested only
        // once categories succeed. Other pages go straight to refresh.
        if (page == 1) {
            AppServer.getInstance().getIndexAd(new OnAppRequestFinished() {
                @Override
                public void onAppRequestFinished(int status, String msg,
                        Object data) {
                    if (status == AppServer.REQUEST_SUCCESS) {
                        // The insert thread stores each ad with its index in the list as
                        // contentid, 0 for the first.
                        mAdList = (List<IndexAdItem>) data;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ContentValues values = new ContentValues();
                                int i = 0;
                                for (IndexAdItem item : mAdList) {
                                    values.put("contentid", i++);
                                    values.put("imagpath",
                                            item.getFilepath());
                                    values.put("advert_title",
                                            item.getAdvert_title());
                                    values.put("linkurl",
                                            item.getLink_url());
                                    SQLUtils.insert(AppSetting.context,
                                            AppConstants.ADVERT_CONTENT.ADVERT_CONTENT_URI, values);
                                    values.clear();
                                }
                            }
                        }).start();
                        // beginLoad runs after mAdList is replaced so the slider reads the new
                        // size through onGetSlideSize.
                        mSlider.beginLoad();
                    } else {
                        if (msg != null) {
                            Log.v("onLoadData", "msg:" + msg);
                        }
                        Toast.makeText(AppSetting.context, msg, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });
            AppServer.getInstance().getZixunCategory(new OnAppRequestFinished() {
                @Override
                public void onAppRequestFinished(int status, String msg,
                        Object data) {
                    if (status == AppServer.REQUEST_SUCCESS) {
                        // Repeats the cached-path title rule with the fresh category list.
                        mCategoryList = (List<ZixunCategory>) data;
                        mCategoryPop.setCategory(mCategoryList);
                        mCategoryPop.setSelectedList(AppSetting.mCategoryList);
                        mTitleTv.setText("资讯");
                        for (ZixunCategory c : mCategoryList) {
                            if (c.getCategory_id().equals(
                                    AppSetting.mCategoryList)) {
                                mTitleTv.setText(c.getTitle());
                                break;
                            }
                        }
                        // Categories are written to the provider off the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ContentValues values = new ContentValues();
                                for (ZixunCategory item : mCategoryList) {
                                    values.put("category_id",
                                            item.getCategory_id());
                                    values.put("title", item.getTitle());
                                    SQLUtils.insert(AppSetting.context,
                                            AppConstants.ARTICLE_CATEGORY.ARTICLE_CATEGORY_URI,
                                            values);
                                    values.clear();
                                }
                            }
                        }).start();
                        // Articles for page 1 are requested only here; when categories fail, the
                        // list is told page 1 failed and no article request is made.
                        refresh(1);
                    } else {
                        Toast.makeText(AppSetting.context, msg, Toast.LENGTH_SHORT)
                                .show();
                        mWrapList.onLoadFinished(WrapListView.STATUS_FAILED, page);
                    }
                }
            });
        } else {
            refresh(page);
        }
        // Runs as soon as the requests are issued, so the dialog does not wait for their
        // responses; refresh's callback dismisses it again on completion.
        mLoadingDialog.dismiss();
    }

    /**
     * Requests one page of articles for the categories in AppSetting.mCategoryList and updates the
     * list and cache from the response.
     */
    private void refresh(final int page) {
        if (mDataList != null) {
            Log.v("refresh", "totalPages:" + mDataList.totalPages);
        }

        // This repeats the check in onLoadData because a category change and the category callback
        // call refresh directly. A category change clears mDataList first, so its page 1 is always
        // requested.
        if (mDataList != null && page > mDataList.totalPages) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWrapList.onLoadFinished(WrapListView.STATUS_FAILED, page);
                    Toast.makeText(AppSetting.context, R.string.no_more_data,
                            Toast.LENGTH_SHORT).show();
                }
            }, 1000);

            return;
        }
        AppServer.getInstance().getZixunList(AppSetting.mCategoryList, page,
                AppSetting.context, new OnAppRequestFinished() {
                    @Override
                    public void onAppRequestFinished(int status, String msg,
                            Object data) {
                        if (status == AppServer.REQUEST_SUCCESS) {
                            // Replaced on every successful page, so the totalPages of the latest
                            // response bounds the next request.
                            mDataList = (DataList) data;
                            // Page 1 replaces the list and rewrites the article cache on a
                            // background thread: all rows are deleted, then each item is inserted.
                            // Later pages are only appended, so the cache holds page 1 alone.
                            if (page == 1) {
                                mWrapList.setData(mDataList.dataList);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SQLUtils.delete(AppSetting.context, AppConstants.ARTICLE_LIST.ARTICLE_LIST_URI, null, null);
                                        List dataList = mDataList.dataList;
                                        ContentValues values = new ContentValues();
                                        for (Object obj : dataList) {
                                            ArticleDetail item = (ArticleDetail) obj;
                                            values.put("contentid",
                                                    item.getContentid());
                                            values.put("author",
                                                    item.getAuthor());
                                            values.put("category",
                                                    item.getCategory());
                                            values.put("collect",
                                                    item.getCollect());
                                            values.put("category",
                                                    item.getCategory());
                                            values.put("favorite",
                                                    item.getFavorite());
                                            values.put("image",
                                                    item.getImage());
                                            values.put("ctime",
                                                    item.getCtime());
                                            values.put("image_thumb",
                                                    item.getImage_thumb());
                                            values.put("title",
                                                    item.getTitle());
                                            values.put("subtitle",
                                                    item.getSubtitle());
                                            SQLUtils.insert(AppSetting.context, AppConstants.ARTICLE_LIST.ARTICLE_LIST_URI, values);
                                            values.clear();
                                        }
                                    }
                                }).start();
                            } else if (page > 1) {
                                mWrapList.addData(mDataList.dataList);
                            }
                            mWrapList.onLoadFinished(WrapListView.STATUS_SUCCESS, page);
                            // A broadcast with this action goes out after every successful page,
                            // page 1 or later.
                            Intent intent = new Intent("com.allavik.wqqx.UPDATE_NEWS");
                            AppSetting.context.sendBroadcast(intent);
                        } else {
                            Toast.makeText(AppSetting.context, msg, Toast.LENGTH_SHORT)
                                    .show();
                            mWrapList.onLoadFinished(WrapListView.STATUS_FAILED, page);

                        }
                        // Dismissed on both success and failure.
                        mLoadingDialog.dismiss();
                    }
                });
    }

    @Override
    public void onUpdateView(WrapListView.ViewHolder holder, int position,
            Object item) {
        // Binds one row: the subtitle is rendered as HTML, or blank when null, and the count shown
        // is getFavorite.
        final ArticleDetail zixunItem = (ArticleDetail) item;
        holder.mItemTitle.setText(zixunItem.getTitle());
        if (zixunItem.getSubtitle() != null) {
            holder.mItemText.setText(Html.fromHtml(zixunItem.getSubtitle()));
        } else {
            holder.mItemText.setText("");
        }
        holder.mItemZan.setText(String.valueOf(zixunItem.getFavorite()));
        ImageUtils.getInstance(getActivity()).loadImage(
                zixunItem.getImage_thumb(), holder.mItemImg);
        // Id, view and count are captured when the row is bound, and the click handler uses these
        // captured values.
        final long articleId = zixunItem.getContentid();
        final TextView zanTv = holder.mItemZan;
        final int zan = zixunItem.getFavorite();
        holder.mZanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A vote needs a logged-in user. Otherwise the user is sent to LoginRemoteActivity and
                // no request is made.
                if (!AppServer.getInstance().isLogin()) {
                    Toast.makeText(AppSetting.context, R.string.please_login,
                            Toast.LENGTH_SHORT).show();
                    Intent in = new Intent(getActivity(), LoginRemoteActivity.class);
                    startActivity(in);
                } else {
                    AppServer.getInstance().zan(articleId, new OnAppRequestFinished() {
                        @Override
                        public void onAppRequestFinished(int status, String msg,
                                Object data) {
                            if (status == AppServer.REQUEST_SUCCESS) {
                                Toast.makeText(AppSetting.context, R.string.zan_success, Toast.LENGTH_SHORT).show();
                                // The new text is built from the count captured at binding, e.g. 7
                                // becomes 8; only the TextView changes.
                                zanTv.setText(String.valueOf(zan + 1));
                            } else {
                                Toast.makeText(AppSetting.context, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Only delegates to the superclass; no state is saved or restored here.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only delegates to the superclass; the slider was already stopped in onDestroyView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
