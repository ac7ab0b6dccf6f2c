/*
 * Lists the items the user has liked, using the shared MyGeneralListView layout set to type "cas"
 * and method "favorite". The activity only wires WrapListView callbacks, forwarding page loads and
 * row rendering to the layout. A tapped row opens MyFavorityDetailActivity with that item's
 * content id.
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

public class MyZanActivity extends Activity implements WrapListView.OnListItemClickListener, WrapListView.OnLoadDataListener, WrapListView.OnUpdateViewListener {

	private MyGeneralListView mRootLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRootLayout = (MyGeneralListView) LayoutInflater.from(this).inflate(R.layout.activity_myfavority, null);
		setContentView(mRootLayout);
		mRootLayout.setTitleTv("我赞过的");
		// Type and method are set before the listeners are wired and before doCreate and the first
		// initData load run. The category id here and in onLoadData is fixed at 0.
		mRootLayout.setType("cas");
		mRootLayout.setMethod("favorite");
		mRootLayout.mWrapList.setOnListItemClickListener(this).setOnLoadDataListener(this).setOnUpdateViewListener(this);
		mRootLayout.mWrapList.doCreate();
		mRootLayout.initData(0);
	}
	@Override
	public void onUpdateView(WrapListView.ViewHolder holder, int position, Object itemData) {
		mRootLayout.onUpdateView(holder, position, itemData,"favorite");
	
	}
	@Override
	public void onLoadData(int currPage) {
		mRootLayout.onLoadData(currPage,0);
	}
	@Override
	public void onListItemClick(View view, int position) {
		// Rows are read as FavoriteItem, and only the content id is passed on. The detail screen
		// is started with request code 6, but this activity does not override onActivityResult.
		FavoriteItem item = (FavoriteItem) mRootLayout.mWrapList.getData(position);
		Intent in = new Intent(this, MyFavorityDetailActivity.class);
		in.putExtra("content_id", item.getContentid());
		startActivityForResult(in, 6);
	}
	
	@Override
	public void onDestroy() {
		// Requests a garbage collection before teardown; System.gc is only a hint to the VM.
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
