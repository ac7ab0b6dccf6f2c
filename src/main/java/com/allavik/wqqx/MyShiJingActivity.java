/*
 * Shows a paged list of scene items from AppServer.getMySceneList in a pull-to-refresh XListView,
 * where each row shows an image and a subject and opens ShiJingDetailActivity with that item's
 * scene id. On start it shows the list saved under FILE_NAME if that list holds items, and
 * otherwise asks the server for page 1. Each successful page 1 answer is written back to that file
 * on a background thread. Pulling down asks for page 1 again and merges new ids at the top, while
 * pulling up advances currentPage and appends. All callbacks share currentPage and mDataList, and
 * a result of 1 from the add screen triggers a refresh.
 */
package com.allavik.wqqx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dodowaterfall.widget.ScaleImageView;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.umeng.analytics.MobclickAgent;
import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.server.OnAppRequestFinished;
import com.allavik.wqqx.server.bean.DataList;
import com.allavik.wqqx.server.bean.SceneItem;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.DataUtils;
import com.allavik.wqqx.utils.SharedPreferencesHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import me.maxwin.view.XListView;

public class MyShiJingActivity extends Activity implements View.OnClickListener,
        XListView.IXListViewListener {
    /**
     * Name of the local data file that holds the last page 1 list. initView reads it, and each
     * successful page 1 answer overwrites it.
     */
    private static final String FILE_NAME = "my_scene";
    private ImageFetcher mImageFetcher;
    /**
     * Last successful server answer. Its totalPages decides which toast a failed request shows,
     * and it stays null until the first success.
     */
    private DataList mDataList;
    private XListView mAdapterView = null;
    private StaggeredAdapter mAdapter = null;

    /**
     * Highest page loaded or being loaded, where 0 means nothing is loaded. onLoadMore raises it
     * before asking, and a failed load more lowers it again.
     */
    private int currentPage = 0;

    /**
     * Backs the list with a LinkedList of SceneItem, so a refresh can prepend and a load more can
     * append. It keeps the XListView so a clicked image can be mapped back to its row.
     */
    public class StaggeredAdapter extends BaseAdapter {
        private Context mContext;
        private LinkedList<SceneItem> mInfos;

        private XListView mListView;

        public StaggeredAdapter(Context context, XListView xListView) {
            mContext = context;

            mInfos = new LinkedList<SceneItem>();
            mListView = xListView;
        }

        /**
         * Holds the row's child views in the view's tag, so a recycled row skips findViewById.
         */
        class ViewHolder {
            public ScaleImageView imageView;
            public TextView contentView;
            public TextView timeView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SceneItem item = mInfos.get(position);
            View view = convertView;
            // Only a new row is inflated and given a holder. A recycled convertView already
            // carries one in its tag.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(parent
                        .getContext());
                view = inflater.inflate(R.layout.infos_list, null);
                final ViewHolder holder = new ViewHolder();
                holder.imageView = (ScaleImageView) view
                        .findViewById(R.id.news_pic);
                holder.contentView = (TextView) view
                        .findViewById(R.id.news_title);
                holder.timeView = (TextView) view.findViewById(R.id.news_time);
                view.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            // The size is set from the item on every bind, because a recycled row may last have
            // shown an item with other dimensions.
            holder.imageView.setImageWidth(item.getWidth());
            holder.imageView.setImageHeight(item.getHeight());
            holder.contentView.setText(item.getSubject());
            holder.timeView.setVisibility(View.GONE);
            // A new listener is set on every bind. It finds the row from the clicked view when the
            // click happens rather than from the bind-time position, so a recycled row opens the
            // item it shows now.
            holder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // List positions are offset by one for the header view
                    int position = mListView.getPositionForView(view);
                    Intent in = new Intent(mContext, ShiJingDetailActivity.class);
                    in.putExtra("scene_id",
                            mInfos.get(position - 1).getScene_id());
                    mContext.startActivity(in);

                }
            });
            // The thumbnail is preferred. The full image is loaded only when the thumbnail URL is
            // null or empty.
            if (!TextUtils.isEmpty(item.getImage_thumb())) {
                mImageFetcher.loadImage(item.getImage_thumb(),
                        holder.imageView);
            } else {
                mImageFetcher.loadImage(item.getImage(), holder.imageView);
            }

            return view;
        }

        @Override
        public int getCount() {
            return mInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Appends the page exactly as given, with no duplicate check.
         */
        public void addItemLast(List<SceneItem> datas) {
            mInfos.addAll(datas);
        }

        /**
         * Prepends each incoming item whose scene id is not already in the list, comparing against
         * the whole list every time. Items go in one at a time with addFirst, which reverses their
         * order: a list [A] plus incoming [B, C] becomes [C, B, A].
         */
        public void addItemTop(List<SceneItem> datas) {
            for (SceneItem info : datas) {
                boolean bExist = false;
                for (SceneItem info2 : mInfos) {
                    if (info2.getScene_id().equals(info.getScene_id())) {
                        bExist = true;
                    }
                }
                if (!bExist) {
                    mInfos.addFirst(info);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myshijing);

        TextView title = (TextView) this.findViewById(R.id.header_title);
        title.setText("我的时景");

        ImageButton back = (ImageButton) this.findViewById(R.id.left_btn);
        back.setImageResource(R.drawable.back);
        back.setOnClickListener(this);

        ImageButton add = (ImageButton) this.findViewById(R.id.right_btn);
        add.setImageResource(R.drawable.title_add);
        add.setOnClickListener(this);

        mAdapterView = (XListView) findViewById(R.id.list);
        mAdapterView.setPullLoadEnable(true);
        mAdapterView.setXListViewListener(this);

        mAdapter = new StaggeredAdapter(this, mAdapterView);
        mAdapterView.setAdapter(mAdapter);

        currentPage = 0;
        // Created before initView because rows bound from the saved list load their images through
        // it.
        mImageFetcher = new ImageFetcher(AppSetting.context, 240);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        mImageFetcher.setExitTasksEarly(false);

        initView();

        // Shows the time of the last successful refresh, which the refresh callback stores under
        // this key.
        String date = SharedPreferencesHelper.getInstance(this).getString(
                "myscenerefreshtime_pref", "");
        mAdapterView.setRefreshTime(date);
    }

    /**
     * When the saved file holds at least one item, fills the list from it and marks page 1 as
     * loaded, so the next load more asks for page 2. Otherwise it asks the server for page 1 as
     * type 2, which appends the answer and ends the load-more spinner.
     */
    private void initView() {
        if (DataUtils.hasData(AppSetting.context, FILE_NAME)) {
            // The unchecked cast depends on the file holding the List written by the page 1
            // callbacks.
            List<SceneItem> list = (List<SceneItem>) DataUtils.readData(
                    AppSetting.context, FILE_NAME);
            if (list != null && list.size() > 0) {
                currentPage = 1;
                mAdapterView.stopLoadMore();
                mAdapter.addItemLast(list);
                mAdapter.notifyDataSetChanged();

                String date = SharedPreferencesHelper.getInstance(
                        AppSetting.context).getString("myscenerefreshtime_pref",
                        "");
                mAdapterView.setRefreshTime(date);
            } else {
                // currentPage goes from 0 to 1 before the call, and a failure sets it back to 0.
                AddItemToContainer(++currentPage, 2);
            }
        } else {
            AddItemToContainer(++currentPage, 2);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                quit();
                break;
            case R.id.right_btn:
                Intent in = new Intent(MyShiJingActivity.this,
                        ShiJingAddActivity.class);
                // Request code 4 is matched in onActivityResult, where result 1 triggers a
                // refresh.
                startActivityForResult(in, 4);
                break;

            default:
                break;
        }
    }

    private void quit() {
        finish();
    }

    /**
     * Fetches the user's scene list. The callback picks merge-at-top or append from its own type
     * (1 refresh, 2 load more), so a later request can't change how this answer is handled.
     */
    private void AddItemToContainer(final int pageindex, final int type) {
        AppServer.getInstance().getMySceneList(pageindex,
                new OnAppRequestFinished() {

                    @Override
                    public void onAppRequestFinished(int code, String msg,
                            Object result) {
                        if (code == AppServer.REQUEST_SUCCESS) {
                            // Held in a field so the error branch's totalPages check can read it.
                            // The save thread takes this answer's own list.
                            mDataList = ((DataList) result);
                            final DataList dataList = mDataList;

                            // Type 1 comes only from onRefresh, which always asks for page 1, so
                            // the save below runs after every successful refresh.
                            if (type == 1) {
                                if (pageindex == 1) {
                                    // The file write runs off the main thread. A write failure is
                                    // only printed.
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            try {
                                                DataUtils.saveData(
                                                        AppSetting.context,
                                                        FILE_NAME,
                                                        dataList.dataList);
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }).start();

                                }

                                // A refresh merges at the top and skips ids already listed. Page 1
                                // is now in place, also after a failed first load.
                                if (currentPage == 0) {
                                    currentPage = 1;
                                }
                                mAdapter.addItemTop(mDataList.dataList);
                                mAdapter.notifyDataSetChanged();
                                mAdapterView.stopRefresh();

                                // The time is stored under the same key that onCreate and initView
                                // read, so the header shows it after a restart.
                                SimpleDateFormat sDateFormat = new SimpleDateFormat(
                                        "yyyy-MM-dd HH:mm:ss");
                                String date = sDateFormat.format(new Date());
                                SharedPreferencesHelper.getInstance(
                                        MyShiJingActivity.this).setString(
                                        "myscenerefreshtime_pref", date);
                                mAdapterView.setRefreshTime(date);
                            } else if (type == 2) {
                                // Page 1 arrives here from initView when no saved list was found,
                                // or from onLoadMore after an earlier page 1 failure left
                                // currentPage at 0.
                                if (pageindex == 1) {
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            try {
                                                DataUtils.saveData(
                                                        AppSetting.context,
                                                        FILE_NAME,
                                                        dataList.dataList);
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }).start();
                                }
                                mAdapterView.stopLoadMore();
                                mAdapter.addItemLast(mDataList.dataList);
                                mAdapter.notifyDataSetChanged();

                            }
                        } else {
                            // Trace: with totalPages 3, a load more moves currentPage from 3 to 4,
                            // a failure then shows no_more_data, and the branch below moves it
                            // back to 3. Before any success mDataList is null, so the server's msg
                            // is shown.
                            if (mDataList != null
                                    && currentPage > mDataList.totalPages) {
                                Toast.makeText(AppSetting.context,
                                        R.string.no_more_data, Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                Toast.makeText(AppSetting.context, msg,
                                        Toast.LENGTH_SHORT).show();
                            }

                            if (type == 1) {
                                mAdapterView.stopRefresh();
                            } else if (type == 2) {
                                mAdapterView.stopLoadMore();
                                // Undoes the ++currentPage from onLoadMore so the same page is
                                // asked for again next time, page 1 too. It never drops below 0.
                                if (currentPage > 0) {
                                    currentPage = currentPage - 1;
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Always asks for page 1. A refresh leaves currentPage alone, except that the callback
        // moves it from 0 to 1.
        AddItemToContainer(1, 1);
    }

    @Override
    public void onLoadMore() {
        // Increments before the request, so both the callback and any further load more see the
        // new page.
        AddItemToContainer(++currentPage, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 4 with result 1 refreshes, and the refresh merges ids not yet listed at the
        // top.
        if (4 == requestCode) {
            if (resultCode == 1) {
                onRefresh();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen to Umeng analytics, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
