/*
 * Shows a pageable, pull-to-refresh list of scenes for one chosen city. The list is filled first
 * from a local cache and then from the server. onCreateView reads the city from preferences and
 * starts initView, which loads the cache on a background task; an empty cache falls through to a
 * server fetch of page 1. AddItemToContainer is the one server path. Type 1 merges new scenes at
 * the top, type 2 appends, and any page-1 answer rewrites the cache on a worker thread.
 * currentPage is shared by all these paths, and StaggeredAdapter holds the rows.
 */
package com.allavik.wqqx.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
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
import com.allavik.wqqx.LoginRemoteActivity;
import com.allavik.wqqx.R;
import com.allavik.wqqx.ShiJingAddActivity;
import com.allavik.wqqx.ShiJingDetailActivity;
import com.allavik.wqqx.ShiJingSelCityActivity;
import com.allavik.wqqx.provider.SQLUtils;
import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.server.OnAppRequestFinished;
import com.allavik.wqqx.server.bean.DataList;
import com.allavik.wqqx.server.bean.SceneItem;
import com.allavik.wqqx.utils.AppConstants;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.SharedPreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import me.maxwin.view.XListView;

public class ShiJingFragment extends BaseIndexFragment implements XListView.IXListViewListener {
	
	private TextView mTitleTv;
	private String mCityName;
	private String mCityId;
	/**
	 * The last successful server answer. The failure branch reads its totalPages, and it stays
	 * null until a request succeeds.
	 */
	private DataList mDataList;
	private ImageFetcher mImageFetcher;
	
	private XListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;
	/**
	 * Number of the last page placed in the list, 0 while none is. Load more raises it before
	 * asking, and a failed load more lowers it again.
	 */
	private int currentPage = 0;
	
	public static ShiJingFragment newInstance() {
		return new ShiJingFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_shijing, null);
		
		mTitleTv = (TextView)layout.findViewById(R.id.header_title);
		
		// Name and id are read separately but written together. Only an empty name triggers the
		// default, so a stored id with no name is overwritten as well.
		mCityName = SharedPreferencesHelper.getInstance(getActivity()).getString("scenecityname_pref", "");
		mCityId = SharedPreferencesHelper.getInstance(getActivity()).getString("scenecitycode_pref", "");
		if (mCityName.equals("")) {
			//默认城市
			mCityName = "北京";
			mCityId = "1";
			SharedPreferencesHelper.getInstance(getActivity()).setString("scenecitycode_pref", mCityId);
			SharedPreferencesHelper.getInstance(getActivity()).setString("scenecityname_pref", mCityName);
		}
		mTitleTv.setText(mCityName);
		mTitleTv.setOnClickListener(this);
		
		layout.findViewById(R.id.arrow_img).setOnClickListener(this);
		
		ImageButton leftBtn = (ImageButton)layout.findViewById(R.id.left_btn);
		leftBtn.setImageResource(R.drawable.title_drawer);
		leftBtn.setOnClickListener(this);
		ImageButton rightBtn = (ImageButton)layout.findViewById(R.id.right_btn);
		rightBtn.setImageResource(R.drawable.title_add);
		rightBtn.setOnClickListener(this);
		
		mAdapterView = (XListView)layout.findViewById(R.id.list);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		mAdapter = new StaggeredAdapter(getActivity(), mAdapterView);
		mAdapterView.setAdapter(mAdapter);
		currentPage = 0;
		
		// getView loads every tile through mImageFetcher. It is created here, before initView
		// starts filling the list.
		mImageFetcher = new ImageFetcher(getActivity(), 240);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.setExitTasksEarly(false);
		
		initView();
		
		// Shows the time of the last successful refresh that AddItemToContainer saved, which is
		// empty before any.
		String date = SharedPreferencesHelper.getInstance(getActivity()).getString("scenerefreshtime_pref", "");
		mAdapterView.setRefreshTime(date);
		
		return layout;
	}
	
	private void initView() {
		
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				// A null cursor gives an empty list, which onPostExecute treats like an empty
				// cache.
				final List<SceneItem> infos = new ArrayList<SceneItem>();
				Cursor cursor = SQLUtils.query(
						AppSetting.context, 
						AppConstants.SCENE_LIST.SCENE_LIST_URI, null, null, 
						null, "scene_id desc ");
				SceneItem info;
				if (cursor != null) {
					while (cursor.moveToNext()) {
						info = new SceneItem();
						// Columns are read by position 0 to 4, so the table must hold them in the
						// order the inserts write them: scene_id, subject, image, width, height.
						// The one cached image column fills image_thumb.
						info.setScene_id(cursor.getString(0));
						info.setSubject(cursor.getString(1));
						info.setImage_thumb(cursor.getString(2));
						info.setWidth(cursor.getInt(3));
						info.setHeight(cursor.getInt(4));
						infos.add(info);
					}
					cursor.close();
					return infos;
				}
				return infos;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				@SuppressWarnings("unchecked")
				List<SceneItem> infos = (List<SceneItem>) result;
				// A non-empty cache counts as page 1, so the next load more asks for page 2. An
				// empty cache fetches page 1 as an append, because currentPage goes from 0 to 1
				// before the call.
				if (infos != null && infos.size() > 0) {
					currentPage = 1;
					mAdapterView.stopLoadMore();
					mAdapter.addItemLast(infos);
					mAdapter.notifyDataSetChanged();
					String date = SharedPreferencesHelper.getInstance(AppSetting.context).getString("scenerefreshtime_pref", "");
					mAdapterView.setRefreshTime(date);
				}else {
		    		AddItemToContainer(++currentPage, 2);
				}
			}
			
		}.execute();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * pageindex is sent to the server; type selects prepend (1) or append (2) handling in the
	 * callback. The callback reads this request's own page and type.
	 */
	private void AddItemToContainer(final int pageindex, final  int type) {
        AppServer.getInstance().getSceneByArea(pageindex, mCityId, new OnAppRequestFinished() {
        	
			@Override
			public void onAppRequestFinished(int responseCode, String message, final Object data) {
				
				if (responseCode == AppServer.REQUEST_SUCCESS) {
					
					// The answer is stored before branching so that a later failed request can
					// compare currentPage with its totalPages. The final local lets the worker
					// thread keep this answer's list.
					mDataList = (DataList) data;
					final DataList dataList = mDataList;
					if (type == 1) {
						// The cache is replaced only by a page-1 answer, so it always holds exactly
						// the first page that a cold start shows.
						if (pageindex == 1) {
							Thread thread = new Thread(new Runnable() {
								@Override
								public void run() {
									// Runs on a worker thread and writes this answer's rows, even
									// if another answer has replaced mDataList since.
									List<SceneItem> infos = (List<SceneItem>)dataList.dataList;
									//delete all
									SQLUtils.delete(AppSetting.context, AppConstants.SCENE_LIST.SCENE_LIST_URI, null, null);
				            		//insert all
									ContentValues cv = new ContentValues();
				            		for (SceneItem newsItem : infos) {
				            			cv.put("scene_id", newsItem.getScene_id());
				            			cv.put("subject", newsItem.getSubject());
				            			// Caches the thumbnail when one is present, otherwise the
				            			// full image, in a single column.
				            			String image = !TextUtils.isEmpty(newsItem.getImage_thumb())?newsItem.getImage_thumb():newsItem.getImage();
				            			cv.put("image", image);
				            			cv.put("width", newsItem.getWidth());
				            			cv.put("height", newsItem.getHeight());
				            			SQLUtils.insert(AppSetting.context, AppConstants.SCENE_LIST.SCENE_LIST_URI, cv);
				            			cv.clear();
				            		}
								}
							});
							thread.start();
			        	}
						// addItemTop skips scene_ids already listed, so a refresh only adds scenes
						// not yet shown. Page 1 is now in place, also after a failed first load.
						if (currentPage == 0) currentPage = 1;
						mAdapter.addItemTop((List<SceneItem>) mDataList.dataList);
						mAdapter.notifyDataSetChanged();
		        		mAdapterView.stopRefresh();
		        		// The time is stamped only on a successful refresh. It is saved for the
		        		// next onCreateView and shown at once.
		        		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        		String date = sDateFormat.format(new Date());
		        		SharedPreferencesHelper.getInstance(getActivity()).setString("scenerefreshtime_pref", date);
		        		mAdapterView.setRefreshTime(date);
					}else if (type == 2) {
		        		// A page-1 append, as on first load or after a city change, rewrites the
		        		// cache the same way a page-1 refresh does.
		        		if (pageindex == 1) {
		        			Thread thread = new Thread(new Runnable() {
		        				@Override
		        				public void run() {
		        					List<SceneItem> infos = (List<SceneItem>)dataList.dataList;
		        					//delete all
		        					SQLUtils.delete(AppSetting.context, AppConstants.SCENE_LIST.SCENE_LIST_URI, null, null);
		        					//insert all
		        					ContentValues cv = new ContentValues();
		        					for (SceneItem newsItem : infos) {
		        						cv.put("scene_id", newsItem.getScene_id());
		        						cv.put("subject", newsItem.getSubject());
		        						String image = !TextUtils.isEmpty(newsItem.getImage_thumb())?newsItem.getImage_thumb():newsItem.getImage();
		        						cv.put("image", image);
		        						cv.put("width", newsItem.getWidth());
		        						cv.put("height", newsItem.getHeight());
		        						SQLUtils.insert(AppSetting.context, AppConstants.SCENE_LIST.SCENE_LIST_URI, cv);
		        						cv.clear();
		        					}
		        				}
		        			});
		        			thread.start();
		        		}
		        		mAdapterView.stopLoadMore();
		        		// Appends the page as given, with none of the scene_id checks that
		        		// addItemTop makes.
		        		mAdapter.addItemLast((List<SceneItem>)mDataList.dataList);
		        		mAdapter.notifyDataSetChanged();
	            	}
				}else {
					// Example: totalPages is 3 and a load more that raised currentPage to 4 fails.
					// The no-more-data text is shown, and currentPage drops back to 3 below.
					// Before any success, or while the page is in range, the server's own message
					// is shown.
					if (mDataList != null && currentPage > mDataList.totalPages ) {
						Toast.makeText(AppSetting.context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(AppSetting.context, message, Toast.LENGTH_SHORT).show();
					}
					if (type == 1) {
		        		mAdapterView.stopRefresh();
	            	}else if (type == 2) {
	            		mAdapterView.stopLoadMore();
	            		// Undoes the increment made before the failed load more, so the same page
	            		// is asked for next time, page 1 too. It never goes below 0.
	            		if (currentPage > 0) --currentPage;
	            	}
				}
			}
		});
	}
	
	@Override
	public void onRefresh() {
		// Refresh always asks for page 1 and leaves currentPage alone, unless no page was in place.
		AddItemToContainer(1, 1);
	}

	@Override
	public void onLoadMore() {
		// Pre-increment. After page 2 is shown, this asks for page 3.
		AddItemToContainer(++currentPage, 2);
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.left_btn) {
			if (mListener != null) mListener.onLeftBtnClick();
		}else if (view.getId() == R.id.right_btn) {
			// Adding a scene needs a login. Without one, the login screen opens with no result
			// expected, so nothing refreshes when it closes.
			if(!AppServer.getInstance().isLogin()){ 
				Toast.makeText(AppSetting.context, R.string.please_login, Toast.LENGTH_SHORT).show();
				Intent in = new Intent(getActivity(), LoginRemoteActivity.class);
				startActivity(in);
			
			}else{
				Intent in = new Intent(getActivity(), ShiJingAddActivity.class);
				startActivityForResult(in, 4);
			}
		}else if (view.getId() == R.id.header_title || view.getId() == R.id.arrow_img) {
			// The city picker opens only when mListener is set, which is the same listener the
			// left button uses.
			if (mListener != null) {
				Intent in = new Intent(getActivity(), ShiJingSelCityActivity.class);
				startActivityForResult(in, 3);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 3 is the city picker started in onClick. Only result code 0 with extras counts
		// as a choice.
		if (3 == requestCode) {
			if (resultCode == 0 && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					mCityId = bundle.getString("areaId");
					mCityName = bundle.getString("nameZh");
					// Clears the old city's cache on the calling thread and swaps in a fresh
					// adapter, so no rows of the old city stay. It then reloads from page 1 as an
					// append, which caches the new city's first page.
					SQLUtils.delete(AppSetting.context, AppConstants.SCENE_LIST.SCENE_LIST_URI, null, null);
					mTitleTv.setText(mCityName);
					mAdapterView.stopRefresh();
					mAdapterView.stopLoadMore();
					mAdapter = new StaggeredAdapter(getActivity(), mAdapterView);
		    		mAdapterView.setAdapter(mAdapter);
		    		currentPage = 0;
		    		AddItemToContainer(++currentPage, 2);
				}
			}
		}else if (4 == requestCode) {
			// Request 4 is the add-scene screen. Result 1 triggers a refresh, so a new scene can
			// be merged in at the top.
			if (resultCode == 1) {
				onRefresh();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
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
	
	public class StaggeredAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * Scenes in display order. A LinkedList lets addItemTop put items in front with addFirst.
		 */
		private LinkedList<SceneItem> mInfos;
		private XListView mListView;
		
		public StaggeredAdapter(Context context, XListView xListView) {
			mContext = context;
			mInfos = new LinkedList<SceneItem>();
			mListView = xListView;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			SceneItem item = mInfos.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.infos_list, null);
				holder = new ViewHolder();
				
				holder.imageView = (ScaleImageView) convertView.findViewById(R.id.news_pic);
				holder.contentView = (TextView) convertView.findViewById(R.id.news_title);
				holder.timeView = (TextView) convertView.findViewById(R.id.news_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.contentView.setText(item.getSubject());
			holder.timeView.setVisibility(View.GONE);
			holder.imageView.setImageWidth(item.getWidth());
			holder.imageView.setImageHeight(item.getHeight());
			// A new listener is set on every bind. It finds its row from the clicked view instead
			// of capturing position, so a recycled row opens the scene it now shows. The list
			// position is reduced by one to index mInfos.
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int position = mListView.getPositionForView(view);
					Intent in = new Intent(mContext, ShiJingDetailActivity.class);
					in.putExtra("scene_id", mInfos.get(position-1).getScene_id());
					in.putExtra("city_name", mCityName);
					mContext.startActivity(in);
				}
			});
			// Rows built from the cache carry their image in image_thumb. Server rows without a
			// thumbnail fall back to the full image.
			if (!TextUtils.isEmpty(item.getImage_thumb())) {
				mImageFetcher.loadImage(item.getImage_thumb(), holder.imageView);
			}else {
				mImageFetcher.loadImage(item.getImage(), holder.imageView);
			}
			return convertView;
		}
		
		class ViewHolder {
			ScaleImageView imageView;
			TextView timeView, contentView;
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
		
		public void addItemLast(List<SceneItem> datas) {
			mInfos.addAll(datas);
		}
		
		/**
		 * Each incoming scene is checked against all rows, including ones added earlier in this
		 * call, and goes to the front if it is new. Example: rows [A, B] and incoming [C, D, A]
		 * give [D, C, A, B], so the new items end up in reverse order.
		 */
		public void addItemTop(List<SceneItem> datas) {
			
			boolean bExist = false;
			for (SceneItem info : datas) {
				bExist = false;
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
	
}
