/*
 * Shows the user's collected items in a MyGeneralListView set up with type cas and method
 * getmycollectlisting, and opens a detail screen when an item is tapped. The activity registers
 * itself as the list's click, load and row-update listener and forwards load and update calls to
 * the root view. When the detail screen started with request code 6 comes back with
 * RESULT_CANCELED, page 1 is loaded again.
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
import com.allavik.wqqx.utils.WrapListView.OnListItemClickListener;
import com.allavik.wqqx.utils.WrapListView.OnLoadDataListener;
import com.allavik.wqqx.utils.WrapListView.OnUpdateViewListener;
import com.allavik.wqqx.view.MyGeneralListView;

public class MyCollectActivity extends Activity implements OnListItemClickListener,OnLoadDataListener,OnUpdateViewListener {

	private MyGeneralListView mRootLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRootLayout = (MyGeneralListView) LayoutInflater.from(this).inflate(
				R.layout.activity_myfavority, null);
		setContentView(mRootLayout);

		mRootLayout.setTitleTv("我收藏的");
		mRootLayout.setType("cas");
		mRootLayout.setMethod("getmycollectlisting");
		// Each setter's return value takes the next call, and all three run before doCreate and
		// initData start the first load.
		mRootLayout.mWrapList.setOnListItemClickListener(this).setOnLoadDataListener(this).setOnUpdateViewListener(this);
		mRootLayout.mWrapList.doCreate();
		mRootLayout.initData(0);
	}

	@Override
	public void onUpdateView(WrapListView.ViewHolder holder, int position, Object item) {
		mRootLayout.onUpdateView(holder, position, item,
				"getmycollectlisting");
	}

	@Override
	public void onLoadData(int nextPage) {
		// The second argument 0 is the same value initData receives in onCreate.
		mRootLayout.onLoadData(nextPage,0);
	}

	@Override
	public void onListItemClick(View v, int position) {
		// The row object is cast to FavoriteItem, so the data loaded for this list must hold
		// FavoriteItem entries.
		FavoriteItem item = (FavoriteItem) mRootLayout.mWrapList.getData(position);
		Intent in = new Intent(this, MyFavorityDetailActivity.class);
		in.putExtra("content_id", item.getContentid());
		startActivityForResult(in, 6);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CANCELED is what an activity returns when it finishes without calling setResult,
		// so a plain back press from the detail screen reloads page 1.
		if (6 == requestCode && resultCode == RESULT_CANCELED) {
			// 重新刷新数据
			mRootLayout.onLoadData(1, 0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroy() {
		// Requests a garbage collection before the base class tears the activity down.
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
