/*
 * Lists the scene areas fetched from AppServer and returns the one the user picks to the caller.
 * The current choice is read from the preferences "scenecityname_pref" and "scenecitycode_pref"
 * and shown in the title. Tapping a row or the back button writes the chosen or unchanged id and
 * name back to those preferences, then finishes with result code 0 and the extras "areaId" and
 * "nameZh". MyAdapter keeps the list in mList, which is null, giving zero rows, until the request
 * succeeds.
 */
package com.allavik.wqqx;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.server.OnAppRequestFinished;
import com.allavik.wqqx.server.bean.DataList;
import com.allavik.wqqx.server.bean.SceneArea;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.SharedPreferencesHelper;
import com.allavik.wqqx.widget.LoadingDialog;

import java.util.List;

public class ShiJingSelCityActivity extends ListActivity implements View.OnClickListener {
	/**
	 * Both default to "" when nothing is saved, and the back button returns them unchanged.
	 */
	private String mCityName ;
	private String mAreaId ;
	private TextView mCurCityTv ;
	private MyAdapter mAdapter;
	private LoadingDialog mLoadingDialog ;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_city);
		mCityName = SharedPreferencesHelper.getInstance(this).getString(
				"scenecityname_pref", "") ;
		mAreaId = SharedPreferencesHelper.getInstance(this).getString(
				"scenecitycode_pref", "") ;
		TextView mTitleTv = (TextView)findViewById(R.id.header_title) ;
		// With no saved city the title is just the prefix and dash.
		mTitleTv.setText("当前城市-"+mCityName) ;
		findViewById(R.id.searchcity).setVisibility(View.GONE);
		ImageButton backBtn = (ImageButton)findViewById(R.id.left_btn) ;
		backBtn.setImageResource(R.drawable.back) ;
		backBtn.setOnClickListener(this) ;
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		mLoadingDialog = new LoadingDialog(this, R.string.loading) ;
		// The callback dismisses it on success and on failure alike.
		mLoadingDialog.show();
		mAdapter = new MyAdapter(this);
		setListAdapter(mAdapter);
		AppServer.getInstance().getSceneAreaList(new OnAppRequestFinished() {
			
			@Override
			public void onAppRequestFinished(int statusCode, String errorMsg, Object data) {
				if(statusCode == AppServer.REQUEST_SUCCESS) {
					DataList dataList = (DataList)data ;
					// The adapter keeps the server's list object and refreshes the rows.
					mAdapter.setData(dataList.dataList);
					mAdapter.notifyDataSetChanged() ;
				}else {
					Toast.makeText(AppSetting.context, errorMsg, Toast.LENGTH_SHORT).show() ;
				}
				mLoadingDialog.dismiss(); 
			}
		}) ;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Rows exist only after setData, so mList is set here and position indexes it directly.
		SceneArea city = mAdapter.mList.get(position) ;
		mAreaId = city.getId() ;
		mCityName = city.getName() ;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("areaId", mAreaId) ;
		bundle.putString("nameZh", mCityName) ;
		intent.putExtras(bundle) ;
		SharedPreferencesHelper.getInstance(this).setString(
				"scenecitycode_pref", mAreaId);
		SharedPreferencesHelper.getInstance(this).setString(
				"scenecityname_pref", mCityName);
		// The back-button path sends the same result code and extras.
		setResult(0, intent) ;
		quit() ;
	}


	/**
	 * Caches the row's title view so a recycled row needs no new lookup.
	 */
	private static class ViewHolder {
		public TextView mItemText ;
	}
	
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<SceneArea> mList ;
		public MyAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}
		
		public void setData(List<SceneArea> list){
			mList = list ;
			notifyDataSetChanged() ;
		}
		@Override
		public int getCount() {
			// A null list counts as zero rows, so the ListView shows nothing before data arrives.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList == null ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the row position.
			return position;
		}

		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary
			// calls findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no
			// need to reinflate it. We only inflate a new View when the view supplied
			// by ListView is null.
			if (view == null) {
				// Inflated without a parent, so the item layout's root layout params are not
				// applied.
				view = mInflater.inflate(R.layout.list_city_item, null);

				// Creates a ViewHolder and stores a reference to the child
				// view we want to bind data to.
				holder = new ViewHolder();
				holder.mItemText = (TextView) view.findViewById(R.id.item_title);
				view.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView.
				holder = (ViewHolder) view.getTag();
			}

			// Bind the data efficiently with the holder.
			SceneArea city = mList.get(position);
			holder.mItemText.setText(city.getName());
			return view;
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.left_btn:
				// Sends back whatever is selected, which is the saved choice, because a row click
				// finishes the activity itself; the preferences are rewritten even when nothing
				// changed.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("areaId", mAreaId) ;
				bundle.putString("nameZh", mCityName) ;
				intent.putExtras(bundle) ;
				SharedPreferencesHelper.getInstance(this).setString(
						"scenecitycode_pref", mAreaId);
				SharedPreferencesHelper.getInstance(this).setString(
						"scenecityname_pref", mCityName);
				setResult(0, intent) ;
				quit();
				break ;
		}
	}
	private void quit(){
		finish() ;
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
