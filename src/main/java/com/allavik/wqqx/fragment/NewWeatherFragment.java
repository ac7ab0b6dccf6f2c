/*
 * Shows weather for the user's saved cities as three swipeable pages: current conditions (SKview),
 * forecast (ForecastView) and life indices (IndexView). A spinner lists the cities parsed from the
 * "my_cities" preference plus a trailing "+" entry that opens city selection or management.
 * Choosing a city calls refresh, which rebinds the pages from data read through DataUtils under
 * "fact"+id and "cf"+id. The refresh button, and a first launch without stored data, call
 * queryWeather for the selected city and then refresh. A preference listener reparses the list
 * when "my_cities" changes, and the pages call back through DialogListener to show index details
 * or the warning list.
 */
package com.allavik.wqqx.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.allavik.wqqx.CityManagerActivity;
import com.allavik.wqqx.R;
import com.allavik.wqqx.WarnListActivity;
import com.allavik.wqqx.WeatherSelCityActivity;
import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.server.OnAppRequestFinished;
import com.allavik.wqqx.server.bean.ForecastItem;
import com.allavik.wqqx.server.bean.WeatherFact;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.DataUtils;
import com.allavik.wqqx.utils.WeatherUtils;
import com.allavik.wqqx.view.DialogListener;
import com.allavik.wqqx.view.ForecastView;
import com.allavik.wqqx.view.IndexView;
import com.allavik.wqqx.view.SKview;
import com.allavik.wqqx.widget.LoadingDialog;

import java.util.ArrayList;

public class NewWeatherFragment extends BaseIndexFragment implements
		DialogListener,View.OnClickListener,SharedPreferences.OnSharedPreferenceChangeListener{

	private ImageButton leftBtn;
	private ImageButton rightBtn;
	
	/**
	 * Application context captured in onAttach; onCreateView uses it for the inflater, adapters
	 * and preference registration, so it must be set before the view is created.
	 */
	private Context mContext;
	private LinearLayout mRootView;

	private SKview mSKview;
	private ForecastView mForecastView;
	private IndexView mIndexView;

	private LoadingDialog mLoadingDialog;

	/** 实例化对象 **/
	private LayoutInflater mInflater;
	private ArrayList<View> mArrayList;
	private ViewPager mViewPager;
	private GuideAdaprer mGuideAdaprer;

	/**
	 * Parallel arrays: mCitiesName[i] is the spinner label and mCitiesId[i] the matching city id,
	 * with "+" as the last label.
	 */
	private String[] mCitiesName;
	private String[] mCitiesId;
	/**
	 * Id of the city last passed to refresh, which showWarnList sends to WarnListActivity; null
	 * until the first refresh.
	 */
	private String mCityId;
	private Spinner mSpinner;
	private ArrayAdapter<String> mArrayAdapter;
	/**
	 * Spinner index of the city being shown; queryWeather uses it to pick the id, and selecting
	 * "+" restores it after launching its activity.
	 */
	private int position = 0;

	public static NewWeatherFragment newInstance() {
		return new NewWeatherFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mInflater = LayoutInflater.from(mContext);
		mArrayList = new ArrayList<View>();
		// Single-element placeholders keep index 0 valid for both arrays when no cities are saved.
		mCitiesId=new String[]{"+"};
		
		View view = inflater.inflate(R.layout.fragment_weather, container,
				false);
		mRootView = (LinearLayout) view.findViewById(R.id.root_view);
		
		mViewPager = (ViewPager) view.findViewById(R.id.my_viewpager);

		/**
		  * 加载天气实况，预报和生活指数
		  */
		mSKview = (SKview) mInflater.inflate(R.layout.weather_sk, null);
		mSKview.setmDialogListener(this);
		mForecastView = (ForecastView) mInflater.inflate(
				R.layout.weather_forecast, null);
		mIndexView = (IndexView) mInflater.inflate(R.layout.weather_index, null);
        
		mForecastView.setmDialogListener(this);
		mIndexView.setmDialogListener(this);
		
		mLoadingDialog = new LoadingDialog(getActivity(), R.string.loading);
		
		/**
		 * 加载其他页
		 */
		mArrayList.add(mSKview);
		mArrayList.add(mForecastView);
		mArrayList.add(mIndexView);
		mGuideAdaprer = new GuideAdaprer();

		mViewPager.setAdapter(mGuideAdaprer);
		// A limit of 2 keeps all three pages attached, so none of them is removed while swiping.
		mViewPager.setOffscreenPageLimit(2);

		leftBtn = (ImageButton) view.findViewById(R.id.left_btn);
		leftBtn.setImageResource(R.drawable.title_drawer2);
		leftBtn.setOnClickListener(this);
		rightBtn = (ImageButton) view.findViewById(R.id.right_btn);
		rightBtn.setImageResource(R.drawable.refresh);
		rightBtn.setOnClickListener(this);
		

		/** 得到偏好中存储的城市信息 **/
		String cities = PreferenceManager.getDefaultSharedPreferences(
				AppSetting.context).getString("my_cities", "");
        
		mSpinner = (Spinner) view.findViewById(R.id.city_spinner);
		/** 首先加一个"+" **/
		mCitiesName=new String[]{"+"};
		
		initCity(cities);
        
		/** 注册一个品好改变的监听事件 **/
		PreferenceManager.getDefaultSharedPreferences(mContext)
				.registerOnSharedPreferenceChangeListener(this);
		mContext.getSharedPreferences("my_cities", Context.MODE_PRIVATE)
		      .registerOnSharedPreferenceChangeListener(this);

		mArrayAdapter = new ArrayAdapter<String>(mContext,
				R.layout.city_spinner_text_item,
				R.id.city_spinner_text_item, mCitiesName);
		mSpinner.setAdapter(mArrayAdapter);
         
		mSpinner.setSelection(position);
		
        
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Selecting the last entry, "+", opens WeatherSelCityActivity when it is the only
				// entry or CityManagerActivity otherwise, both with request code 3, and snaps the
				// spinner back to the previous city.
				if (arg2 == mCitiesName.length - 1) {
					if (mListener != null) {
						if(mCitiesName.length==1){
							Intent in = new Intent(getActivity(),
									WeatherSelCityActivity.class);
							startActivityForResult(in, 3);
							mSpinner.setSelection(position);
						}else{
							Intent in = new Intent(getActivity(),
							CityManagerActivity.class);
							startActivityForResult(in, 3);
							mSpinner.setSelection(position);
						}
					}
				} else {
					position = arg2;
					refresh(mCitiesId[arg2]); // 重新以list中的值显示此城市
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});

		return view;
	}
     
	/** 对Spinner进行初始化的操作 **/
	private void initCity(String cities) {

		if (!TextUtils.isEmpty(cities)) {
			// Expects "id,name;" entries each ending in ";", so the appended "+" becomes its own
			// last item. Example: "101,A;102,B;" gives names [A, B, +] and ids [101, 102, null].
			// An entry without a comma keeps its raw text as its name and a null id; an empty
			// value leaves both arrays as they were.
			mCitiesName = (cities + "+").split(";");
			mCitiesId = new String[mCitiesName.length];

			for (int i = 0; i < mCitiesName.length; i++) {
				String[] name = mCitiesName[i].split(",");
				if (name.length > 1) {
					mCitiesId[i] = name[0];
					mCitiesName[i] = name[1];
				}
			}

		}
		
	}

	private void refresh(String cityId) {
		
		mCityId = cityId;

		// When no fact is stored, the current-conditions page and background stay as they were;
		// warnings and indices are bound regardless.
		WeatherFact fact = (WeatherFact) DataUtils
				.readData(AppSetting.context,"fact" + cityId);
		if (fact != null) {
			mSKview.bindView(fact);
			int rs=WeatherUtils.getStaticWeatherImageId(fact.getIcon());
			mRootView.setBackgroundResource(rs);
		}

		// 预警绑定
		mSKview.bindWarn(cityId);

		// 生活指数绑定
		mIndexView.bindView(cityId);
		
		@SuppressWarnings("unchecked")
		ArrayList<ForecastItem> list = (ArrayList<ForecastItem>) DataUtils
				.readData(AppSetting.context, "cf" + cityId);
		// The forecast page and today's summary on the first page are bound only when a non-empty
		// forecast list is stored; element 0 is taken as today.
		if (list != null && list.size() != 0) {
			mForecastView.bindView(list, cityId);
			
			mSKview.bindTodayCF(list.get(0));
		}

	}

	@Override
	public void onClick(View view) {
     if(view.getId()==R.id.left_btn){
    	 if (mListener != null) {
 			mListener.onLeftBtnClick();
 		}
     }else if (view.getId()==R.id.right_btn){
    	 queryWeather();
     }
		
	}
	
	private void queryWeather() {
		mLoadingDialog.show();
		AppServer.getInstance().queryWeather(mCitiesId[position],
				AppSetting.context, new OnAppRequestFinished() {

					@Override
					public void onAppRequestFinished(int status, String msg,
							Object data) {

						mLoadingDialog.dismiss();

						// Status 1 is taken as success and the views are rebound through refresh;
						// any other status shows the weather_failed toast. The dialog closes in
						// both cases.
						if (status == 1) {
							refresh(mCitiesId[position]);
						} else {
							Toast.makeText(AppSetting.context,
									R.string.weather_failed, Toast.LENGTH_SHORT)
									.show();
						}

					}
				});
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The block below runs only when at least one real city precedes "+". Stored data for the
		// first city is shown directly; otherwise queryWeather fetches it, since position is still
		// 0 and points to that same city.
		super.onActivityCreated(savedInstanceState);
		
		// 显示之前保存的数据
		if (mCitiesName.length >= 2) {
			/**
			 *  判断是否有本地缓存的天气数据
			 */
			if (DataUtils.hasData(AppSetting.context,"fact"
					+ mCitiesId[0])) {
				loadNativeData();
			} else {
				queryWeather();
			}
		}

	}
	
	/*
	 * 加载本地存储的数据
	 */
	private void loadNativeData() {
		refresh(mCitiesId[0]);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results are accepted only for request code 3 with RESULT_CANCELED and an intent carrying
		// a non-empty "areaId"; the spinner then moves to the matching city and refresh rebinds
		// it.
		if (3 == requestCode && resultCode == Activity.RESULT_CANCELED && data != null) {

			String areaId = data.getExtras().getString("areaId");

			if (TextUtils.isEmpty(areaId)) {
				return;
			}

			for (int i = 0; i < mCitiesId.length; i++) {
				if (TextUtils.equals(mCitiesId[i], areaId)) {
					mSpinner.setSelection(i);
					refresh(areaId);
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);

	}
	
	/*
	 * 解除注册监听
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters from the same two preference files registered in onCreateView: the default
		// preferences and the "my_cities" file.
		PreferenceManager.getDefaultSharedPreferences(mContext)
		               .unregisterOnSharedPreferenceChangeListener(this);
		mContext.getSharedPreferences("my_cities", Context.MODE_PRIVATE)
		               .unregisterOnSharedPreferenceChangeListener(this);
	}

	/* 
	 * 重新获得Context
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Both registered files report here; only the "my_cities" key is handled, by reparsing it
		// and installing a new adapter.
		if(TextUtils.equals(key, "my_cities")){//如果是城市信息发生改变		
			String cities = sharedPreferences.getString("my_cities", "");
			  
			initCity(cities);
			mArrayAdapter = new ArrayAdapter<String>(mContext,
					R.layout.city_spinner_text_item,
					R.id.city_spinner_text_item, mCitiesName);
			mSpinner.setAdapter(mArrayAdapter);
			
		}
	}
	
	/**
	 * 本类性要实现接口DialogListener
	 */

	/*
	 * 把每个生活指数的详细描述显示在对话框中
	 */
	@Override
	public void showIndiceContent(String indiceName, String indiceContent,
			String level,String brief) {

		final Dialog dialog = new Dialog(getActivity(),R.style.my_dialog_style) {

			@Override
			public void show() {
				try {
					super.show();
					WindowManager.LayoutParams params = getWindow().getAttributes();
					// Widens the dialog to 70% of the display width after it is shown; for
					// example, a 1080-pixel-wide display gives 756. Exceptions thrown while
					// showing are caught here, so they do not propagate to the caller.
					params.width = (int) (getWindow().getWindowManager().getDefaultDisplay()
							.getWidth() * 0.7);
					getWindow().setAttributes(params);
				} catch (WindowManager.BadTokenException e) {
					// getWindow is Null
				} catch (Exception e) {
					// other exceptions
				}
			}

		};

		View my_dialog_view = LayoutInflater.from(mContext).inflate(R.layout.my_dialog, null);
		// 包含三个部分，对话框即标题，指数内容，指数级别
		((TextView) my_dialog_view.findViewById(R.id.dialog_indices_title)).setText(indiceName);
		((TextView) my_dialog_view.findViewById(R.id.indice_content)).setText(indiceContent);
		StringBuffer sf = new StringBuffer();
		// Builds the level line as level, "级", five spaces, then the brief; for example, level "3"
		// and brief "good" give "3级     good".
		sf.append(level).append("级").append("     ").append(brief);
		((TextView) my_dialog_view.findViewById(R.id.dialog_indices_level)).setText(sf.toString());

		dialog.setContentView(my_dialog_view);
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}

	@Override
	public void showWarnList() {
		Intent in = new Intent(getActivity(), WarnListActivity.class);
		in.putExtra("city_id", mCityId);
		startActivity(in);
	}

	private class GuideAdaprer extends PagerAdapter {

		@Override
		public int getCount() {

			return mArrayList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Adds the stored view instance rather than creating a new one, so each page keeps its
			// bound content across adds and removes.
			View view = mArrayList.get(position);
			((ViewPager) container).addView(view);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			((ViewPager) container).removeView(mArrayList.get(position));
		}

	}

}
