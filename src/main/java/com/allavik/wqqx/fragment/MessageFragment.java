/*
 * Shows a paged list of push messages fetched from AppServer and opens PushDetailActivity for a
 * tapped item. WrapListView drives paging through onLoadData, renders rows through onUpdateView
 * and reports taps to onListItemClick. onActivityCreated wires these callbacks, calls doCreate and
 * requests page 1 itself. The latest server response is kept in mDataList, and its totalPages
 * decides when later page requests are refused locally instead of sent.
 */
package com.allavik.wqqx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.allavik.wqqx.PushDetailActivity;
import com.allavik.wqqx.R;
import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.server.OnAppRequestFinished;
import com.allavik.wqqx.server.bean.DataList;
import com.allavik.wqqx.server.bean.PushItem;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.ImageUtils;
import com.allavik.wqqx.utils.WrapListView;
import com.allavik.wqqx.widget.LoadingDialog;

public class MessageFragment extends BaseIndexFragment implements
		WrapListView.OnListItemClickListener, WrapListView.OnLoadDataListener,
		WrapListView.OnUpdateViewListener {

	/**
	 * Handler() binds to the looper of the thread that constructs the fragment; it is used only to
	 * delay the no-more-data callback.
	 */
	private Handler mHandler = new Handler();

	private TextView mTitleTv;
	private ImageButton leftBtn;
	private ImageButton rightBtn;
	private WrapListView mWrapList;

	/**
	 * Holds the most recent page returned by the server, so totalPages reflects the last
	 * successful response; it stays null until the first success.
	 */
	private DataList mDataList;

	private LoadingDialog mLoadingDialog;

	public static MessageFragment newInstance() {
		return new MessageFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_xiaoxi, null);

		mTitleTv = (TextView) layout.findViewById(R.id.header_title);
		mTitleTv.setText(getResources().getString(R.string.lm_xiaoxi));

		leftBtn = (ImageButton) layout.findViewById(R.id.left_btn);
		leftBtn.setImageResource(R.drawable.title_drawer);
		leftBtn.setOnClickListener(this);
		rightBtn = (ImageButton) layout.findViewById(R.id.right_btn);
		rightBtn.setVisibility(View.GONE); // GONE

		mWrapList = (WrapListView) layout.findViewById(R.id.wrap_list);

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState); // 初始化数据
		mWrapList.setOnListItemClickListener(this)
				.setOnLoadDataListener(this).setOnUpdateViewListener(this);

		mWrapList.doCreate();

		// Page 1 replaces any list content; the loading dialog shown below is dismissed by the
		// request callback whether the request succeeds or fails.
		onLoadData(1);
		mLoadingDialog = new LoadingDialog(getActivity(), R.string.loading);
		mLoadingDialog.show();
	}

	@Override
	public void onListItemClick(View v, int position) {
		// The row's data object is cast to PushItem, so the list must hold only the PushItem
		// entries that onLoadData hands to it.
		PushItem item = (PushItem) mWrapList.getData(position);
		Intent in = new Intent(getActivity(), PushDetailActivity.class);
		in.putExtra("content_id", item.getPush_content_id());
		getActivity().startActivity(in);
	}

	@Override
	public void onLoadData(final int page) {
		// While mDataList is null, every page is requested. Example: with totalPages 3, a request
		// for page 4 sends nothing and after 1000 ms reports STATUS_FAILED to the list and shows
		// the no-more-data toast.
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
			AppServer.getInstance().getPushMessageList(page,
					new OnAppRequestFinished() {

						@Override
						public void onAppRequestFinished(int status,
								String msg, Object data) {
							if (status == AppServer.REQUEST_SUCCESS) {
								mDataList = (DataList) data;
								// Page 1 replaces the list contents and later pages append; a page
								// of 0 or below changes nothing but still reports success.
								if (page == 1) {
									mWrapList.setData(mDataList.dataList);
								} else if (page > 1) {
									mWrapList.addData(mDataList.dataList);
								}
								mWrapList.onLoadFinished(WrapListView.STATUS_SUCCESS, page);

							} else {
								Toast.makeText(AppSetting.context, msg,
										Toast.LENGTH_SHORT).show();
								mWrapList.onLoadFinished(WrapListView.STATUS_FAILED, page);

							}

							// Runs after both branches, so the dialog is dismissed again on every
							// later page load as well.
							mLoadingDialog.dismiss();

						}
					});
		}
	}

	@Override
	public void onUpdateView(WrapListView.ViewHolder holder, int position, Object item) {
		PushItem pushItem = (PushItem) item;
		holder.mItemTitle.setText(pushItem.getTitle());
		// Push rows reuse the shared row layout but show only the title and image, so the like and
		// text parts are hidden.
		holder.mItemZan.setVisibility(View.GONE);
		holder.mItemText.setVisibility(View.GONE);
		holder.mZanLayout.setVisibility(View.GONE);
		ImageUtils.getInstance(getActivity()).loadImage(pushItem.getFilepath(),
				holder.mItemImg);

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.left_btn && mListener != null) {
			mListener.onLeftBtnClick();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
