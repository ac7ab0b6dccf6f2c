/*
 * Shows a paged list of favorite items fetched from AppServer in a WrapListView, with this
 * activity acting as that list's click, page-load and row-binding listener. A loading dialog is
 * shown at creation and dismissed when a server reply arrives, whether it succeeds or fails.
 * mDataList keeps the latest page response, and its totalPages decides whether a further page is
 * requested. Tapping a row opens the detail screen, and a RESULT_CANCELED return from it reloads
 * the list from page 1.
 */
package com.allavik.wqqx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.server.OnAppRequestFinished;
import com.allavik.wqqx.server.bean.DataList;
import com.allavik.wqqx.server.bean.FavoriteItem;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.ImageUtils;
import com.allavik.wqqx.utils.NetworkMonitor;
import com.allavik.wqqx.utils.WrapListView;
import com.allavik.wqqx.utils.WrapListView.OnListItemClickListener;
import com.allavik.wqqx.utils.WrapListView.OnLoadDataListener;
import com.allavik.wqqx.utils.WrapListView.OnUpdateViewListener;
import com.allavik.wqqx.utils.WrapListView.ViewHolder;
import com.allavik.wqqx.widget.LoadingDialog;

public class MyFavorityActivity extends Activity implements
		OnClickListener, OnListItemClickListener, OnLoadDataListener, OnUpdateViewListener {

	private static final String TAG = "MyFavorityActivity";
	private WrapListView mWrapList;
	/**
	 * Null until the first successful reply. While it is null, any page may be requested; after
	 * that, only pages up to its totalPages.
	 */
	private DataList mDataList;
	/**
	 * Created with the activity, so the delayed no-more-data callback runs on that same thread.
	 */
	private Handler mHandler = new Handler();
	private LoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfavority_plain);
		
		((TextView) findViewById(R.id.header_title)).setText("我收藏的");
		ImageButton backBtn = (ImageButton) findViewById(R.id.left_btn);
		backBtn.setImageResource(R.drawable.back);
		backBtn.setOnClickListener(this);
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		
		mWrapList = (WrapListView) findViewById(R.id.wrap_list);
		mWrapList.setOnListItemClickListener(this)
			.setOnLoadDataListener(this)
			.setOnUpdateViewListener(this);
		mWrapList.doCreate();
		
		// Shown after doCreate and dismissed only inside the server callback in onLoadData.
		mLoadingDialog = new LoadingDialog(this, R.string.loading);
		mLoadingDialog.show();
	}

	@Override
	public void onListItemClick(View v, int position) {
		FavoriteItem item =  (FavoriteItem) mWrapList.getData(position);
		Intent in = new Intent(this, MyFavorityDetailActivity.class);
		// The detail screen receives only the content id, under the key content_id.
		in.putExtra("content_id", item.getContentid());
		// request code 6: the detail screen may remove the favorite
		startActivityForResult(in, 6);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_btn:
			quit();
			break;
		}
	}
	
	private void quit() {
		finish();
	}

	@Override
	public void onLoadData(final int page) {
		Log.v(TAG, "onLoadData");
		// With totalPages 3, pages 1 to 3 go to the server and page 4 takes the else branch.
		if (null == mDataList || page <= mDataList.totalPages) {
			AppServer.getInstance().getMyFavoriteList(page, new OnAppRequestFinished() {
				@Override
				public void onAppRequestFinished(int status, String msg, Object data) {
					if (status == AppServer.REQUEST_SUCCESS) {
						mDataList = (DataList) data;
						// Page 1 replaces all rows, so a reload drops old entries. Higher pages
						// append. A page of 0 or less changes no rows but still reports success.
						if (page == 1) {
							mWrapList.setData(mDataList.dataList);
						} else if(page > 1) {
							mWrapList.addData(mDataList.dataList);
						}
						// 1: load succeeded
						mWrapList.onLoadFinished(WrapListView.STATUS_SUCCESS, page);
					} else {
						Toast.makeText(AppSetting.context, msg, Toast.LENGTH_SHORT).show();
						// 0: load failed
						mWrapList.onLoadFinished(WrapListView.STATUS_FAILED, page);
					}
					mLoadingDialog.dismiss();
				}
			});
		} else {
			// Past the last page no request is made. Failure is reported after 1000 ms, together
			// with a no-more-data toast.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mWrapList.onLoadFinished(WrapListView.STATUS_FAILED, page);
					Toast.makeText(AppSetting.context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
				}
			}, 1000);
		}
	}
	
	@Override
	public void onUpdateView(ViewHolder holder, int position, Object item) {
		FavoriteItem itemInfo = (FavoriteItem) item;
		holder.mItemTitle.setText(itemInfo.getTitle());
		// A null body is never passed to Html.fromHtml; the text is set to an empty string
		// instead.
		if(null != itemInfo.getBody()) {
			holder.mItemText.setText(Html.fromHtml(itemInfo.getBody()));
		} else {
			holder.mItemText.setText("");
		}
		// Images load unless the wifi-only setting is on and the device is not on wifi. In that
		// case the image view is left untouched.
		if (!AppSetting.isOnlyWifiToDownload || NetworkMonitor.getInstance(this).isWifi()) {
			ImageUtils.getInstance(this).loadImage(itemInfo.getImage(), holder.mItemImg);
		}
		holder.mItemZan.setText(String.valueOf(itemInfo.getCollect()));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("onActivityResult", "requestCode: " + requestCode + " resultCode: " + resultCode);
		// Only a cancelled return from the detail request reloads page 1; any other result code
		// leaves the list as it is.
		if (6 == requestCode
				&& RESULT_CANCELED == resultCode) {
			onLoadData(1);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
