/*
 * Shows service categories as a grid and opens ServYuJingActivity for a tapped one.
 * onActivityCreated shows a loading dialog and then uses one of two sources. When offline with a
 * saved "service_category" list, it shows that list. Otherwise it asks AppServer for the list,
 * saves a non-empty result on a background thread and passes the result to GridAdapter.
 * Left-button clicks go to the click handler inherited from BaseIndexFragment.
 */
package com.allavik.wqqx.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.allavik.wqqx.R;
import com.allavik.wqqx.ServYuJingActivity;
import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.server.OnAppRequestFinished;
import com.allavik.wqqx.server.bean.ServiceCategoryItem;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.DataUtils;
import com.allavik.wqqx.utils.ImageUtils;
import com.allavik.wqqx.utils.NetworkMonitor;
import com.allavik.wqqx.widget.LoadingDialog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class ServiceFragment extends BaseIndexFragment implements
		AdapterView.OnItemClickListener {

	private TextView mTitleTv;
	private ImageButton leftBtn;
	private ImageButton rightBtn;
	private GridView mGridView;
	private List<ServiceCategoryItem> mList;
	private LoadingDialog mLoadingDialog;
	private GridAdapter mAdapter;

	public static ServiceFragment newInstance() {
		return new ServiceFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_fuwu, null);
		mTitleTv = (TextView) layout.findViewById(R.id.header_title);

		mTitleTv.setText("服务");
		leftBtn = (ImageButton) layout.findViewById(R.id.left_btn);
		leftBtn.setImageResource(R.drawable.title_drawer);
		leftBtn.setOnClickListener(this);
		rightBtn = (ImageButton) layout.findViewById(R.id.right_btn);
		// This screen has no right-hand action, so the button is removed from the layout.
		rightBtn.setVisibility(View.GONE);
		mGridView = (GridView) layout.findViewById(R.id.grid);
		mGridView.setOnItemClickListener(this);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The dialog is dismissed on both paths: at the offline early return and at the end of the
		// server callback, whether the request succeeded or failed.
		mLoadingDialog = new LoadingDialog(getActivity(), R.string.loading);
		mLoadingDialog.show();

		mAdapter = new GridAdapter(getActivity());
		mGridView.setAdapter(mAdapter);

		// Offline, a saved category list is shown with the no_network toast. The loading dialog
		// is dismissed before the early return.
		if (!NetworkMonitor.getInstance(getActivity()).isNetworkConnected()
				&& DataUtils.hasData(AppSetting.context, "service_category")) {
			// The cast is unchecked; the stored object is the list written by saveData in the
			// server callback below.
			mList =  (List<ServiceCategoryItem>) DataUtils
					.readData(AppSetting.context, "service_category");
			mAdapter.setData(mList);
			mLoadingDialog.dismiss();
			Toast.makeText(AppSetting.context, R.string.no_network,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// If the device is offline but nothing is saved, the request is still sent and its failure
		// message is shown.
		AppServer.getInstance().getServiceCategory(new OnAppRequestFinished() {

			@Override
			public void onAppRequestFinished(int status, String msg,
					Object data) {
				if (status == AppServer.REQUEST_SUCCESS) {
					mList = (List<ServiceCategoryItem>) data;
					// A null or empty list is not saved, so an older saved copy survives, but it
					// is still given to the adapter, which then shows zero cells.
					if (mList != null && mList.size() != 0 && !mList.isEmpty()) {
						// The write runs on a new thread, and saveData reads the mList field when
						// that thread runs.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									DataUtils.saveData(AppSetting.context,
											"service_category", mList);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
					mAdapter.setData(mList);
				} else {
					Toast.makeText(AppSetting.context, msg, Toast.LENGTH_SHORT)
							.show();
				}
				mLoadingDialog.dismiss();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position maps straight into the adapter's list, the same list the grid is showing.
		ServiceCategoryItem item = (ServiceCategoryItem) mAdapter
				.getItem(position);
		Intent in = new Intent(getActivity(), ServYuJingActivity.class);
		// The tapped category's id is the only data passed to the next activity, under
		// "category_id".
		in.putExtra("category_id", item.getCategory_id());
		startActivity(in);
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

	/**
	 * Holds its own list reference, separate from the fragment's mList; setData replaces it and
	 * asks the grid to redraw.
	 */
	class GridAdapter extends BaseAdapter {
		private List<ServiceCategoryItem> mList;
		private Context mContext;
		private LayoutInflater mInflater;

		GridAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		public void setData(List<ServiceCategoryItem> list) {
			mList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list reports zero items, so the grid asks for no views before setData is
			// called.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList == null ? null : mList.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a cell only when no recycled view is offered; the looked-up child views are
			// cached in a ViewHolder tag, so reused cells skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.layout_grid_item, null);
				holder = new ViewHolder();
				holder.mItemImage = (ImageView) convertView
						.findViewById(R.id.item_image);
				holder.mItemTitle = (TextView) convertView
						.findViewById(R.id.item_title);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ServiceCategoryItem item = mList.get(position);
			// ic_22yujing is the placeholder until the icon URL loads.
			ImageUtils.getInstance(mContext).loadImage(item.getIcon_url(),
					R.drawable.ic_22yujing, holder.mItemImage);
			holder.mItemTitle.setText(item.getTitle());
			return convertView;
		}

		class ViewHolder {
			public ImageView mItemImage;
			public TextView mItemTitle;
		}
	}
}
