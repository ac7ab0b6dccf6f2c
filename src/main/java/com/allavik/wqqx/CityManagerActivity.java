/*
 * Shows the saved cities as a grid that ends with a "+" cell, and lets the user pick a default
 * city, add cities through WeatherSelCityActivity, and delete cities in a delete mode. The list is
 * kept in the default preferences under "my_cities" as "id,name;" entries, and the default city
 * under "weathercityname_pref" as "id,name". initCity parses the list into the parallel
 * mCitiesName and mCitiesId arrays, which CityAdapter renders. A long press turns on delete mode;
 * after that, taps either move a city to the front as the default or remove it. onDestroy
 * broadcasts a weather update when the default has changed.
 */
package com.allavik.wqqx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.DataUtils;
import com.allavik.wqqx.utils.SharedPreferencesHelper;

public class CityManagerActivity extends Activity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
	private CityAdapter mCityAdapter;
	private GridView mGridView;
	private ImageButton mRtBtn;
	/**
	 * Holds the id, not the name, of the default city; it stays null when the stored default has
	 * no comma.
	 */
	private String mDefaltCity;
	/**
	 * True while in delete mode: cells show delete icons, the "+" cell is hidden and taps remove
	 * cities.
	 */
	private boolean isDeleting = false;
	/**
	 * Set by a long press so that onItemClick ignores the click that may follow the same press.
	 */
	private boolean isLongClick = false;
	/**
	 * Set once a city is made default; onDestroy then broadcasts a weather update.
	 */
	private boolean mDefaltCityChanged = false;
	/**
	 * Runs parallel to mCitiesId with the same length, and ends with the "+" add cell, whose id is
	 * null.
	 */
	private String mCitiesName[];
	private String mCitiesId[];
	private final static String ADD_CITY = "+";
	private final static String FEN_HAO = ";";
	/**
	 * Holds the area id returned by the city picker; quit passes it back to the caller.
	 */
	private String mAreaId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_manager_view);

		View view = findViewById(R.id.header_view);
		// Color.TRANSPARENT is 0, and resource id 0 clears the header background.
		view.setBackgroundResource(Color.TRANSPARENT);
		TextView mTitleTv = (TextView) findViewById(R.id.header_title);
		mTitleTv.setTextColor(Color.WHITE);
		mTitleTv.setText("城市管理");
		ImageButton backBtn = (ImageButton) findViewById(R.id.left_btn);
		backBtn.setImageResource(R.drawable.ic_1jiantou1);
		backBtn.setOnClickListener(this);
		mRtBtn = (ImageButton) findViewById(R.id.right_btn);
		mRtBtn.setVisibility(View.GONE);
		// The done icon stays hidden until a long press shows it.
		mRtBtn.setImageResource(R.drawable.title_done_iocn);
		mRtBtn.setOnClickListener(this); 
		mGridView = (GridView) findViewById(R.id.city_gridview);
		String defaltCity = SharedPreferencesHelper.getInstance(
				AppSetting.context).getString(
				"weathercityname_pref", "");
		// The stored default is "id,name" and only its id is kept, so "101,A" gives "101".
		if (defaltCity.split(",").length > 1)
			mDefaltCity = defaltCity.split(",")[0];
		String cities = PreferenceManager.getDefaultSharedPreferences(
				AppSetting.context).getString("my_cities", "");
		// Starts with only the "+" cell, so the grid is not empty when no cities are saved;
		// initCity replaces both arrays when a list exists.
		mCitiesName = new String[] { ADD_CITY };
		mCitiesId = new String[mCitiesName.length];
		initCity(cities);
		mCityAdapter = new CityAdapter();
		mGridView.setAdapter(mCityAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
	}

	// Parses "id,name;" entries and appends the add-city entry at the end
	private void initCity(String cities) {
		// An empty string leaves both arrays as they are.
		if (!TextUtils.isEmpty(cities)) {
			// Appending "+" turns the text after the last ";" into a final "+" entry, so
			// "101,A;102,B;" splits into "101,A", "102,B" and "+".
			mCitiesName = (cities + "+").split(FEN_HAO);
			mCitiesId = new String[mCitiesName.length];
			for (int i = 0; i < mCitiesName.length; i++) {
				String[] name = mCitiesName[i].split(","); 
				// Entries without a comma, such as "+", keep their text as the name and get a null
				// id.
				if (name.length > 1) {
					mCitiesId[i] = name[0];
					mCitiesName[i] = name[1];
				} 
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_btn:
			quit();
			break;
		case R.id.right_btn:
			finishDelete(); 
			break;
		default:
			break;
		} 
	}

	private void finishDelete() {
		isDeleting = false;
		mRtBtn.setVisibility(View.GONE);
		mCityAdapter.notifyDataSetChanged();
	}

	private void quit() {
		// A result is set only when the picker returned an area id; it is sent as RESULT_CANCELED
		// with the id in the extra "areaId".
		if (!TextUtils.isEmpty(mAreaId)) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("areaId", mAreaId);
			intent.putExtras(bundle);
			setResult(Activity.RESULT_CANCELED, intent);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDefaltCityChanged) {
			Intent intent = new Intent(
					"com.allavik.wqqx.UPDATE_WEATHER");
			sendBroadcast(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves delete mode first instead of closing the screen; otherwise it closes the
		// screen as the back button does, with the picked area id.
		if (keyCode == KeyEvent.KEYCODE_BACK && isDeleting) {
			finishDelete();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning false leaves the long press unconsumed, so a click may still follow on
		// release; isLongClick lets onItemClick drop that click.
		isDeleting = true;
		isLongClick = true;
		mRtBtn.setVisibility(View.VISIBLE);
		mCityAdapter.notifyDataSetChanged();
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tag is the ViewHolder set in getView, and it carries the id and name of the tapped
		// cell.
		CityAdapter.ViewHolder holder = (CityAdapter.ViewHolder) view.getTag();
		if (isLongClick) {
			isLongClick = false;
		} else if (holder != null) {
			// The "+" cell opens the city picker with request code 8, which onActivityResult
			// handles.
			if (holder.cityNa.equals(ADD_CITY)) {
				Intent in = new Intent(this, WeatherSelCityActivity.class);
				startActivityForResult(in, 8);
			} else {
				String cityId = holder.cityId;
				String cityName = holder.cityNa;
				// Outside delete mode, a tap makes the city the default by moving its entry to the
				// front: with "101,A;102,B;", tapping B gives "102,B;101,A;".
				if (!isDeleting || isLongClick) {
					mDefaltCity = cityId;
					mDefaltCityChanged = true;
					String cities = PreferenceManager.getDefaultSharedPreferences(
							AppSetting.context).getString("my_cities", "");
					cities = cities.replace(cityId + "," + cityName + ";", "");
					cities = cityId + "," + cityName + ";" + cities;
					initCity(cities);
					// commit writes synchronously, so the new order is stored before the grid
					// refreshes.
					PreferenceManager.getDefaultSharedPreferences(
							AppSetting.context).edit().putString("my_cities",
							cities).commit();
					// The default is also stored as "id,name", the form onCreate reads back.
					SharedPreferencesHelper
							.getInstance(AppSetting.context)
							.setString(
									"weathercityname_pref",
									cityId + "," + cityName);
					mCityAdapter.notifyDataSetChanged();
				} else if (!TextUtils.equals(mDefaltCity, cityId)) {
					String cities = PreferenceManager.getDefaultSharedPreferences(
							AppSetting.context).getString("my_cities", "");
					cities = cities.replace(cityId + "," + cityName + ";", "");
					PreferenceManager.getDefaultSharedPreferences(
							AppSetting.context).edit().putString("my_cities",
							cities).commit();
					initCity(cities);
					mCityAdapter.notifyDataSetChanged();
					DataUtils.removeData(AppSetting.context, "cf"
							+ cityId);
					DataUtils.removeData(AppSetting.context, "fact"
							+ cityId);
					DataUtils.removeData(AppSetting.context, "indices"
							+ cityId);
					DataUtils.removeData(AppSetting.context, "warning"
							+ cityId);
				}
			}
		} 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only request 8 with RESULT_CANCELED and non-null data: it keeps the area id for
		// quit and reloads the list from "my_cities".
		if (8 == requestCode) {
			if (resultCode == Activity.RESULT_CANCELED && null != data) {
				Bundle bundle = data.getExtras();
				mAreaId = bundle.getString("areaId");
				String cities = PreferenceManager.getDefaultSharedPreferences(
						AppSetting.context).getString("my_cities", "");
				initCity(cities);
				mCityAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Renders one cell per mCitiesName entry. getItem returns null, so taps read a cell's data
	 * from its ViewHolder tag instead.
	 */
	private class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCitiesName.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(AppSetting.context).inflate(
						R.layout.city_item, null);
				holder.deleteIcon = (ImageView) convertView
						.findViewById(R.id.city_item_delete); 
				holder.cityName = (TextView) convertView
						.findViewById(R.id.city_name);
				holder.setDefault = (TextView) convertView
						.findViewById(R.id.set_default);
				holder.rootView = (RelativeLayout) convertView
						.findViewById(R.id.city_item_layout);
				holder.cityAdd = (TextView) convertView
						.findViewById(R.id.city_add);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Views are reused, so every visibility is set on each call rather than left from a
			// previous position.
			holder.setDefault.setVisibility(View.VISIBLE);
			if (isDeleting) {
				holder.deleteIcon.setVisibility(View.VISIBLE);
				// In delete mode the whole "+" cell is hidden, and the default label is hidden on
				// all cells.
				if (mCitiesName[position].equals(ADD_CITY)) {
					holder.deleteIcon.setVisibility(View.GONE);
					holder.rootView.setVisibility(View.GONE);
				} else { 
					holder.rootView.setVisibility(View.VISIBLE);
				}
				holder.setDefault.setVisibility(View.GONE);
			} else {
				holder.deleteIcon.setVisibility(View.GONE);
				holder.rootView.setVisibility(View.VISIBLE);
			}
			if (mCitiesName.length > position) {
				// The default city keeps its "默认" label and never shows a delete icon, even in
				// delete mode.
				if (TextUtils.equals(mDefaltCity, mCitiesId[position])) {
					holder.deleteIcon.setVisibility(View.GONE);
					holder.setDefault.setText("默认");
					holder.setDefault.setVisibility(View.VISIBLE);
				} else {
					holder.setDefault.setText("设为默认");
				}
				if (mCitiesName[position].equals(ADD_CITY)) {
					holder.setDefault.setVisibility(View.GONE);
					holder.cityAdd.setVisibility(View.VISIBLE);
					holder.cityName.setVisibility(View.GONE);
				} else {
					holder.cityAdd.setVisibility(View.GONE);
					holder.cityName.setVisibility(View.VISIBLE);
				}
				holder.cityName.setText(mCitiesName[position]);
				// Copies the id and name into the holder so onItemClick can act on the tapped
				// entry.
				holder.cityId = mCitiesId[position];
				holder.cityNa = mCitiesName[position];
			}
			return convertView;
		}

		private class ViewHolder {
			RelativeLayout rootView;
			TextView cityAdd;
			TextView cityName;
			ImageView deleteIcon;
			TextView setDefault;
			String cityNa;
			String cityId;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
