/*
 * Shows the service listing for one category, reusing MyGeneralListView with type "service" and
 * method "getlisting". The category id comes from the launching intent and is passed to the first
 * load and to every later page load. Row rendering is forwarded as in the other list screens, and
 * a tapped row opens ServYuJingDetailActivity by content id.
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

public class ServYuJingActivity extends Activity implements
		WrapListView.OnListItemClickListener, WrapListView.OnLoadDataListener, WrapListView.OnUpdateViewListener {

	private MyGeneralListView mRootLayout;
	private int mCategoryId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRootLayout = (MyGeneralListView) LayoutInflater.from(this).inflate(R.layout.activity_myfavority, null);
		setContentView(mRootLayout);
		mRootLayout.setTitleTv("服务列表");
		// Defaults to 0 when the intent has no "category_id" extra. The same value is reused for
		// each page requested in onLoadData.
		mCategoryId = getIntent().getIntExtra("category_id",0);
		mRootLayout.setType("service");
		mRootLayout.setMethod("getlisting");
		mRootLayout.mWrapList.setOnListItemClickListener(this).setOnLoadDataListener(this).setOnUpdateViewListener(this);
		mRootLayout.mWrapList.doCreate();
		mRootLayout.initData(mCategoryId);
	}
	
	@Override
	public void onUpdateView(WrapListView.ViewHolder holder, int position, Object itemData) {
		mRootLayout.onUpdateView(holder, position, itemData,"getlisting");
	}

	@Override
	public void onLoadData(int currPage) {
		mRootLayout.onLoadData(currPage,mCategoryId);
	}

	@Override
	public void onListItemClick(View view, int position) {
		// Rows are read as FavoriteItem, as in the liked list, and only the content id goes into
		// the detail intent.
		FavoriteItem item = (FavoriteItem) mRootLayout.mWrapList.getData(position);
		Intent in = new Intent(this, ServYuJingDetailActivity.class);
		in.putExtra("content_id", item.getContentid());
		startActivityForResult(in, 6);
	}
	
	@Override
	public void onDestroy() {
		// Only a GC hint to the VM before the base teardown runs.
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
