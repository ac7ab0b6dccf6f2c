/*
 * Shows one paged list of favourite items for a request type and method. Its title bar has a back
 * button that finishes the host activity and an optional add button that opens
 * MyTouGaoAddActivity. A loading dialog appears as soon as inflation finishes. initData then
 * either fills the list from the local cache or calls onLoadData for page 1; the cache path and
 * the request callback both dismiss the dialog. onLoadData fetches a page from AppServer, caches
 * page 1 on a background thread, appends later pages and reports the outcome to the WrapListView.
 * onUpdateView fills one row from a FavoriteItem.
 */
package com.allavik.wqqx.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.allavik.wqqx.MyTouGaoAddActivity;
import com.allavik.wqqx.R;
import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.server.OnAppRequestFinished;
import com.allavik.wqqx.server.bean.DataList;
import com.allavik.wqqx.server.bean.FavoriteItem;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.DataUtils;
import com.allavik.wqqx.utils.ImageUtils;
import com.allavik.wqqx.utils.WrapListView;
import com.allavik.wqqx.widget.LoadingDialog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class MyGeneralListView extends LinearLayout implements
		View.OnClickListener {

	private TextView mTitleTv;
	public WrapListView mWrapList;
	private ImageButton mRightBtn;
	/**
	 * Holds the last page response from AppServer; its totalPages decides in onLoadData whether
	 * another page is requested.
	 */
	private DataList mDataList;
	private Handler mHandler = new Handler();
	/**
	 * mType and mMethod are the request parameters and, together with the category id, form the
	 * cache key.
	 */
	private String mType;
	private String mMethod;
	private Context mContext;

	public void setType(String mType) {
		this.mType = mType;
	}

	public void setMethod(String mMethod) {
		this.mMethod = mMethod;
	}

	private LoadingDialog mLoadingDialog;

	public MyGeneralListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	/**
	 * The type and method given here must be in place before initData or onLoadData build the
	 * cache key and request.
	 */
	public MyGeneralListView(Context context, String type, String method) {
		this(context, null);
		this.mType = type;
		this.mMethod = method;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initsource();
	}

	private void initsource() {
		mTitleTv = (TextView) findViewById(R.id.header_title);
		ImageButton mBackBtn = (ImageButton) findViewById(R.id.left_btn);
		mBackBtn.setImageResource(R.drawable.back);
		mBackBtn.setOnClickListener(this);
		mRightBtn = (ImageButton) findViewById(R.id.right_btn);
		mRightBtn.setImageResource(R.drawable.title_add);
		mRightBtn.setOnClickListener(this);
		// The add button starts hidden; setRightBtnVisible can show it.
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		mWrapList = (WrapListView) findViewById(R.id.wrap_list);
		mLoadingDialog = new LoadingDialog(mContext, R.string.loading);
		mLoadingDialog.show();
	}

	public void setTitleTv(String title) {
		mTitleTv.setText(title);
	}

	public void setRightBtnVisible(int visible) {
		mRightBtn.setVisibility(visible);
	}

	@Override
	public void onClick(View v) {
		// Both cases cast mContext to Activity, so the view must be created with an Activity
		// context.
		switch (v.getId()) {
		case R.id.left_btn:
			((Activity) mContext).finish();
			break;
		case R.id.right_btn:
			// Request code 11 reaches the host activity's onActivityResult.
			Intent in = new Intent(mContext, MyTouGaoAddActivity.class);
			((Activity) mContext).startActivityForResult(in, 11);
			break;
		default:
			break;
		}
	}

	public void initData(int categoryId) {
		// The cache key is type plus method, with the category id appended only when it is
		// non-zero, e.g. category 0 gives type+method and category 3 gives type+method+"3".
		if (DataUtils.hasData(
				AppSetting.context,
				categoryId == 0 ? mType + mMethod : mType + mMethod
						+ categoryId)) {
			@SuppressWarnings("unchecked")
			List<FavoriteItem> list = (List<FavoriteItem>) DataUtils.readData(
					AppSetting.context,
					categoryId == 0 ? mType + mMethod : mType + mMethod
							+ categoryId);
			mWrapList.setData(list);
			mLoadingDialog.dismiss();
			// With cached data only pulling from the start is enabled; a later successful server
			// load enables both directions.
			mWrapList.setPullUpMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			onLoadData(1, categoryId);
		}
	}

	public void onLoadData(int page ,final int categoryId) {
		// Pages past totalPages of the last response are not requested. Instead, the failure
		// status and a no-more-data toast are posted one second later.
		if (mDataList != null && page > mDataList.totalPages) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mWrapList.onLoadFinished(WrapListView.STATUS_FAILED, page);
					Toast.makeText(AppSetting.context, R.string.no_more_data,
							Toast.LENGTH_SHORT).show();
				}
			}, 1000);
		} else {
			AppServer.getInstance().getMyGeneralList(categoryId,mType, mMethod, page,
					new OnAppRequestFinished() {

						@Override
						public void onAppRequestFinished(int status,
								String msg, Object data) {
							if (status == AppServer.REQUEST_SUCCESS) {
								mWrapList.setPullUpMode(PullToRefreshBase.Mode.BOTH);
								mDataList = (DataList) data;
								// Only page 1 is cached and replaces the list; later pages are
								// appended.
								if (page == 1) {
									if (mDataList != null) {
										// Writes the cache off the main thread. Write errors are
										// only printed, and the list is filled either way.
										new Thread(new Runnable() {

											@Override
											public void run() {
												try {
													DataUtils
															.saveData(
																	AppSetting.context,
																	categoryId == 0 ? mType
																			+ mMethod
																			: mType
																					+ mMethod
																					+ categoryId,
																	mDataList.dataList);
												} catch (FileNotFoundException e) {
													e.printStackTrace();
												} catch (IOException e) {
													e.printStackTrace();
												}

											}
										}).start();

										mWrapList.setData(mDataList.dataList);
									}
								} else if (page > 1 && mDataList != null) {
									mWrapList.addData(mDataList.dataList);
								}
								mWrapList.onLoadFinished(WrapListView.STATUS_SUCCESS, page);
							} else {
								Toast.makeText(AppSetting.context, msg,
										Toast.LENGTH_SHORT).show();
								mWrapList.onLoadFinished(WrapListView.STATUS_FAILED, page);
							}
							// Dismissed on both success and failure.
							mLoadingDialog.dismiss();

						}
					});
		}
	}

	/**
	 * 更新视图
	 * 
	 * @param holder
	 * @param position
	 * @param object
	 * @param method
	 */
	public void onUpdateView(WrapListView.ViewHolder holder, int position, Object object,
			String method) {
		FavoriteItem itemInfo = (FavoriteItem) object;
		holder.mItemTitle.setText(itemInfo.getTitle());
		// A null body clears the text instead of leaving what the row showed before.
		if (itemInfo.getBody() != null) {
			holder.mItemText.setText(Html.fromHtml(itemInfo.getBody()));
		} else {
			holder.mItemText.setText("");
		}
		ImageUtils.getInstance(mContext).loadImage(itemInfo.getImage(),
				holder.mItemImg);
		// The collect listing shows the collect count with its icon; every other method shows the
		// favourite count.
		if ("getmycollectlisting".equals(method)) {
			holder.mItemIcon.setImageResource(R.drawable.ic_4shoucang);
			holder.mItemZan.setText(String.valueOf(itemInfo.getCollect()));
		} else {
			holder.mItemIcon.setImageResource(R.drawable.ic_1zanicon);
			holder.mItemZan.setText(String.valueOf(itemInfo.getFavorite()));

		}
	}

}
