/*
 * Shows the user's contribution list through a MyGeneralListView set to type "cas" and method
 * "contribute". This activity is the WrapListView's click, load and bind listener. Loading and
 * binding are handed back to the root view, and tapping a row opens MyFavorityDetailActivity with
 * the item's content id.
 */
package com.allavik.wqqx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.allavik.wqqx.server.bean.FavoriteItem;
import com.allavik.wqqx.utils.WrapListView;
import com.allavik.wqqx.view.MyGeneralListView;

public class MyTouGaoActivity extends Activity implements
        WrapListView.OnListItemClickListener, WrapListView.OnLoadDataListener,
        WrapListView.OnUpdateViewListener {
    private MyGeneralListView mRootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootLayout = (MyGeneralListView) LayoutInflater.from(this).inflate(
                R.layout.activity_myfavority, null);
        setContentView(mRootLayout);
        mRootLayout.setTitleTv("投稿列表");
        mRootLayout.setRightBtnVisible(View.VISIBLE);
        mRootLayout.setType("cas");
        mRootLayout.setMethod("contribute");
        // The listeners are set before doCreate and initData, so any load or bind those calls
        // start reaches this activity.
        mRootLayout.mWrapList.setOnListItemClickListener(this)
                .setOnLoadDataListener(this).setOnUpdateViewListener(this);
        mRootLayout.mWrapList.doCreate();
        mRootLayout.initData(0);
    }

    @Override
    public void onUpdateView(WrapListView.ViewHolder holder, int position, Object data) {
        // Binds with the same "contribute" method name that onCreate set on the root view.
        mRootLayout.onUpdateView(holder, position, data, "contribute");
    }

    @Override
    public void onLoadData(int page) {
        // Passes the requested page on with 0 as the second argument, the same value initData
        // received.
        mRootLayout.onLoadData(page, 0);
    }

    @Override
    public void onListItemClick(View v, int position) {
        // position is used as the data index of the clicked row.
        FavoriteItem info = (FavoriteItem) mRootLayout.mWrapList
                .getData(position);

        Intent in = new Intent(MyTouGaoActivity.this,
                MyFavorityDetailActivity.class);
        in.putExtra("content_id", info.getContentid());
        startActivityForResult(in, 6);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 11 with any result other than RESULT_CANCELED reloads page 1.
        if (11 == requestCode) {
            if (resultCode != RESULT_CANCELED) {
                mRootLayout.onLoadData(1, 0);
            }
        }
    }

    @Override
    public void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
