/*
 * Lets the user pick a city for weather. The list starts with 34 built-in cities, paired by index
 * with their area ids. Typing text swaps the list for search results from CitySearchAsyncTask2,
 * and clearing the text brings the built-in cities back. A row tap stores the city in
 * mAreaId/mCityName, and queryWeather then asks AppServer for its weather. On success,
 * saveCityList adds the city to the my_cities preference, and the screen either opens MainActivity
 * on a first run or returns the city in the result extras before finishing.
 */
package com.allavik.wqqx;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dallanor.api.CitySearchAsyncTask2;

import com.umeng.analytics.MobclickAgent;
import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.server.OnAppRequestFinished;
import com.allavik.wqqx.utils.SharedPreferencesHelper;
import com.allavik.wqqx.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherSelCityActivity extends ListActivity implements
		View.OnClickListener  {
	/**
	 * Parallel to cityIdArray: entry i here names the city whose area id is cityIdArray[i]. Both
	 * fill loops index cityIdArray by this array's length, so the two arrays must keep the same
	 * length and order.
	 */
	private static final String[] cityNameArray = { "北京", "上海", "天津", "重庆",
			"哈尔滨", "长春", "沈阳", "呼和浩特", "石家庄", "太原", "西安", "济南", "乌鲁木齐",
			"拉萨", "西宁", "兰州", "银川", "郑州", "南京", "武汉", "杭州", "合肥", "福州",
			"南昌", "长沙", "贵阳", "成都", "广州", "昆明", "南宁", "海口", "香港", "澳门",
			"台北" };
	private static final String[] cityIdArray = { "101010100", "101020100",
			"101030100", "101040100", "101050101", "101060101", "101070101",
			"101080101", "101090101", "101100101", "101110101", "101120101",
			"101130101", "101140101", "101150101", "101160101", "101170101",
			"101180101", "101190101", "101200101", "101210101", "101220101",
			"101230101", "101240101", "101250101", "101260101", "101270101",
			"101280101", "101290101", "101300101", "101310101", "101320101",
			"101330101", "101340101" };

	private LoadingDialog mLoadingDialog;
	private RelativeLayout mCurCityLayout;
	private EditText mEditText;
	private TextView mCurCityTv;
	private MyAdapter mAdapter;
	private Context context;
	private String mLocalCityName;
	private String mLocalCityCode;
	/**
	 * The city being chosen. A list tap or onLocalCityClick sets it before queryWeather, and the
	 * query callback reads it again to save and return the city.
	 */
	private String mAreaId;
	private String mCityName;

	/**
	 * Read from the first_run preferences in onCreate, and true when never written. It decides
	 * whether a successful choice opens MainActivity or returns a result.
	 */
	private boolean isFirstIn = false;

	private class City {
		public City(String area, String name) {
			areaId = area;
			nameZh = name;
		}

		String areaId;
		String nameZh;
	}

	/**
	 * The activity reads and edits mList directly for search results and row taps, so adapter
	 * positions are the positions onListItemClick receives.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<City> mList;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The first call adopts the given list itself as mList, and later calls append into it;
		 * either way the list view redraws.
		 */
		public void addData(List<City> list) {
			if (mList == null) {
				mList = list;
			} else {
				mList.addAll(list);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return (mList == null) ? 0 : mList.size();
		}

		@Override
		public Object getItem(int i) {
			return (mList == null) ? null : mList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// A recycled row keeps its TextView in the tag, so findViewById runs only when a row
			// is first inflated.
			if (view == null) {
				view = mInflater.inflate(R.layout.list_city_item, null);
				holder = new ViewHolder();
				holder.mItemText = (TextView) view
						.findViewById(R.id.item_title);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			City city = mList.get(i);
			holder.mItemText.setText(city.nameZh);

			return view;
		}

	}

	private static class ViewHolder {
		public TextView mItemText;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_city);
		context = this;

		SharedPreferences sp = getSharedPreferences("first_run", Context.MODE_PRIVATE);
		isFirstIn = sp.getBoolean("isFirstIn", true);

		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText("添加城市");

		ImageButton left = (ImageButton) findViewById(R.id.left_btn);
		left.setImageResource(R.drawable.back);
		left.setOnClickListener(this);

		ImageButton right = (ImageButton) findViewById(R.id.right_btn);
		right.setVisibility(View.GONE);

		mLoadingDialog = new LoadingDialog(this, R.string.loading);

		mAdapter = new MyAdapter(this);
		setListAdapter(mAdapter);
		// As the adapter's first addData, this list itself becomes mAdapter.mList.
		List<City> list = new ArrayList<City>();
		for (int i = 0; i < cityNameArray.length; i++) {
			City city = new City(cityIdArray[i], cityNameArray[i]);
			list.add(city);
		}
		mAdapter.addData(list);

		mEditText = (EditText) findViewById(R.id.editText1);
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) { //返回全国34个城市
					// Clearing and then calling addData appends into the same list instance, so
					// the built-in cities replace whatever search results were shown.
					mAdapter.mList.clear();
					List<City> list = new ArrayList<City>();
					for (int i = 0; i < cityNameArray.length; i++) {
						City city = new City(cityIdArray[i], cityNameArray[i]);
						list.add(city);
					}
					mAdapter.addData(list);
					mAdapter.notifyDataSetChanged();
				} else {
					String enterText = s.toString();
					// Every non-empty text change starts its own search task; only the answer for
					// the text still entered is shown.
					new CitySearchAsyncTask2(WeatherSelCityActivity.this) {
						protected void onPostExecute(String jsonStr) {
							// Example: typing 北 and then 北京 starts two tasks; if the 北 reply
							// arrives after the box reads 北京, it is dropped here.
							if (!TextUtils.equals(enterText, mEditText.getText().toString())) {
								return;
							}
							String msg = "无法定位城市，请手动搜索";
							try {
								JSONObject jsonObject = new JSONObject(jsonStr);
								JSONArray jsonObjs = jsonObject.getJSONObject(
										"data").getJSONArray("records");
								// Only a non-empty records array replaces the rows; an empty one
								// keeps the current list and shows the message.
								if (jsonObjs.length() != 0) {
									mAdapter.mList.clear();
									for (int i = 0; i < jsonObjs.length(); i++) {
										JSONObject jsonObj = (JSONObject) jsonObjs
												.opt(i);
										String area = jsonObj
												.getString("areaId");
										String name = jsonObj
												.getString("nameZh");
										City city = new City(area, name);
										mAdapter.mList.add(city);
									}
									mAdapter.notifyDataSetChanged();
								} else {
									Toast.makeText(WeatherSelCityActivity.this,
											msg, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// A reply that is not JSON, or that lacks data, records, areaId or
								// nameZh, ends here and shows the same message.
								e.printStackTrace();
								Toast.makeText(WeatherSelCityActivity.this,
										msg, Toast.LENGTH_SHORT).show();
							}
						}
					}.execute("", "", "", "", "", enterText, 0, 20);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mCurCityTv = (TextView) findViewById(R.id.textCurCity);
		mCurCityLayout = (RelativeLayout) findViewById(R.id.cur_city_layout);
		mCurCityLayout.setOnClickListener(this);
		// The current-city row starts hidden; its click still routes to onLocalCityClick.
		mCurCityLayout.setVisibility(View.GONE);
	}

	private void queryWeather(String areaId, String cityName) {
		// The dialog stays up until the AppServer callback fires, whatever code that callback
		// returns.
		mLoadingDialog.show();
		AppServer.getInstance().queryWeather(mAreaId, this,
				new OnAppRequestFinished() {
					@Override
					public void onAppRequestFinished(int code, String msg,
							Object data) {
						mLoadingDialog.dismiss();
						// Code 1 counts as success; any other code leaves the screen open with a
						// failure toast so another city can be tried.
						if (code == 1) {
							// Saving runs first. setGuided inside it changes only the stored
							// preference and not isFirstIn, so a first run still opens
							// MainActivity below.
							saveCityList(mAreaId, mCityName);
							if (isFirstIn) {
								Intent in = new Intent(WeatherSelCityActivity.this,
										MainActivity.class);
								startActivity(in);
							} else {
								// On later runs, the chosen areaId and nameZh go back to the
								// calling screen in the result extras.
								Intent in = new Intent();
								Bundle extras = new Bundle();
								extras.putString("areaId", mAreaId);
								extras.putString("nameZh", mCityName);
								in.putExtras(extras);
								setResult(RESULT_CANCELED, in);
							}
							quit();
						} else {
							Toast.makeText(WeatherSelCityActivity.this,
									R.string.weather_failed, Toast.LENGTH_SHORT)
									.show();
						}
					}

				});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		City city = mAdapter.mList.get(position);
		mAreaId = city.areaId;
		mCityName = city.nameZh;
		queryWeather(mAreaId, mCityName);
	}

	/**
	 * my_cities holds "code,name;" entries joined end to end. Example: saving 北京 to an empty value
	 * gives "101010100,北京;", and then 上海 gives "101010100,北京;101020100,上海;". A code already found
	 * in the string returns before anything is written.
	 */
	private void saveCityList(String nowCityCode, String nowCityName) {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		String cities = sharedPrefs.getString("my_cities", "");
		if (TextUtils.isEmpty(cities)) {
			cities = nowCityCode + "," + nowCityName + ";";
			// Only the first saved city becomes weathercityname_pref and sends the weather update
			// broadcast; later additions skip both.
			SharedPreferencesHelper.getInstance(context).setString(
					"weathercityname_pref",
					nowCityCode + "," + nowCityName);
			// 发送天气更新广播
			Intent WeatherIn = new Intent("com.allavik.wqqx.UPDATE_WEATHER");
			context.sendBroadcast(WeatherIn);
			if (isFirstIn) { // 首次运行
				setGuided();
			}
		} else {
			if (cities.contains(nowCityCode)) {
				return;
			} else {
				cities = cities + nowCityCode + "," + nowCityName + ";";
			}
		}
		// commit writes synchronously, so the value is stored before the activity finishes.
		sharedPrefs.edit().putString("my_cities", cities).commit();
	}

	/**
	 * Marks the first run done, so the next onCreate reads isFirstIn as false.
	 */
	private void setGuided() {
		SharedPreferences sp = getSharedPreferences("first_run", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("isFirstIn", false);
		ed.commit();
	};

	/**
	 * Uses the local city fields as the selection and runs the same weather query as a list tap.
	 */
	private void onLocalCityClick() {
		mAreaId = mLocalCityCode;
		mCityName = mLocalCityName;
		queryWeather(mAreaId, mCityName);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_btn:
			quit();
			break;
		case R.id.cur_city_layout:
			onLocalCityClick();
			break;
		}
	}

	private void quit() {
		WeatherSelCityActivity.this.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports this screen's resume to the MobclickAgent analytics library; onPause sends the
		// matching pause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
