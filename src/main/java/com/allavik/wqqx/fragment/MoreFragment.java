/*
 * Builds the settings screen: font, cache clearing, notification and Wi-Fi-only image toggles,
 * about, update check, feedback and logout. onCreateView inflates the layout, seeds both toggle
 * buttons from AppSetting statics and routes every clickable row to this fragment's onClick, which
 * dispatches on view id. Every action in onClick runs only while the inherited mListener is
 * non-null. Each toggle writes its new state back to AppSetting; the notify toggle also stores it
 * under "notify_pref".
 */
package com.allavik.wqqx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.allavik.wqqx.MoreAboutDetailActivity;
import com.allavik.wqqx.MoreFeedbackActivity;
import com.allavik.wqqx.MoreFontActivity;
import com.allavik.wqqx.R;
import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.AppUtils;
import com.allavik.wqqx.utils.DataUtils;
import com.allavik.wqqx.utils.SharedPreferencesHelper;
import com.allavik.wqqx.widget.LoadingDialog;

public class MoreFragment extends BaseIndexFragment {

	private TextView mTitleTv;
	private ImageButton leftBtn;
	private ImageButton rightBtn;

	private View mFontSettingItem;
	private View mClearCacheItem;
	private Button notifyBtn;
	private Button wifiBtn;
	private View mAboutUsItem;
	private View mUpdateItem;
	private TextView mVerTv;
	private View mFeedbackItem;
	private Button logoutBtn;

	/**
	 * Boxed flags mirroring the toggle buttons' on/off state; each flip keeps the button
	 * background in step, ic_27kai for on and ic_27guan for off.
	 */
	private Boolean notifyFlg;
	private Boolean wifiFlg;

	protected LoadingDialog mLoadingDialog;

	public static MoreFragment newInstance() {
		return new MoreFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_more, null);

		mTitleTv = (TextView) layout.findViewById(R.id.header_title);
		mTitleTv.setText("更多");

		leftBtn = (ImageButton) layout.findViewById(R.id.left_btn);
		leftBtn.setImageResource(R.drawable.title_drawer);
		leftBtn.setOnClickListener(this);
		rightBtn = (ImageButton) layout.findViewById(R.id.right_btn);
		rightBtn.setVisibility(View.GONE); // GONE

		/**
		 * 字体设置
		 **/
		mFontSettingItem = layout.findViewById(R.id.font_setting);
		mFontSettingItem.setOnClickListener(this);

		/**
		 * 清除缓存
		 **/
		mClearCacheItem = layout.findViewById(R.id.clear_cache);
		mClearCacheItem.setOnClickListener(this);
		/**
		 * 消息推送
		 **/
		notifyBtn = (Button) layout.findViewById(R.id.more_notify_btn);
		notifyBtn.setOnClickListener(this);
		// The AppSetting value is read only here, so changes made to it elsewhere show on this
		// button only when onCreateView runs again.
		notifyFlg = AppSetting.isMessageNotify;
		if (notifyFlg) {
			notifyBtn.setBackgroundResource(R.drawable.ic_27kai);
		} else {
			notifyBtn.setBackgroundResource(R.drawable.ic_27guan);
		}
		/**
		 * 仅WiFi区下载图
		 **/

		wifiBtn = (Button) layout.findViewById(R.id.more_wifipic_btn);
		// Like the notify toggle, it starts from the AppSetting value.
		wifiFlg = AppSetting.isOnlyWifiToDownload;
		wifiBtn.setBackgroundResource(wifiFlg ? R.drawable.ic_27kai : R.drawable.ic_27guan);
		wifiBtn.setOnClickListener(this);

		/** 关于我们 **/
		mAboutUsItem = layout.findViewById(R.id.about_us);
		mAboutUsItem.setOnClickListener(this);

		/**
		 * 更新
		 **/
		mUpdateItem = layout.findViewById(R.id.update);
		mUpdateItem.setOnClickListener(this);
		mVerTv = (TextView) layout.findViewById(R.id.textView_version);
		mVerTv.setText(AppUtils.getVersionName(getActivity()));

		/**
		 * 反馈
		 **/
		mFeedbackItem = layout.findViewById(R.id.feedback);
		mFeedbackItem.setOnClickListener(this);

		/**
		 * 退出当前账户
		 **/
		logoutBtn = (Button) layout.findViewById(R.id.more_logout_btn);
		logoutBtn.setOnClickListener(this);

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.left_btn) {
			if (mListener != null) {
				mListener.onLeftBtnClick();
			}
		} else if (view.getId() == R.id.font_setting) { // 设置字体
			if (mListener != null) {
				Intent in = new Intent(getActivity(), MoreFontActivity.class);
				startActivity(in);
			}
		} else if (view.getId() == R.id.clear_cache) {// 清除缓存
			if (mListener != null) {
				// Clearing the cache also removes the stored personal data through DataUtils, the
				// same call that logout uses.
				AppUtils.clearCache(getActivity());
				DataUtils.removePersonalData(getActivity());
				Toast.makeText(getActivity(), "缓存已清除", Toast.LENGTH_SHORT).show();
			}

		} else if (view.getId() == R.id.more_notify_btn) { // 消息通知
			if (mListener != null) {
				// Example: when the flag is true, a click sets it to false and shows ic_27guan;
				// AppSetting and the notify_pref entry then receive that same value.
				if (notifyFlg) {
					notifyFlg = false;
					notifyBtn.setBackgroundResource(R.drawable.ic_27guan);

				} else {
					notifyFlg = true;
					notifyBtn.setBackgroundResource(R.drawable.ic_27kai);
				}
				/** 将其状态传给AppSetting **/
				AppSetting.isMessageNotify = notifyFlg;
				SharedPreferencesHelper.getInstance(getActivity()).setBoolean(
						"notify_pref", notifyFlg);

			}
		} else if (view.getId() == R.id.more_wifipic_btn) { // 仅WiFi下载图片
			if (mListener != null) {
				// Boolean.TRUE.equals treats a null flag as off, so a click on a null flag turns
				// it on. Unlike the notify toggle, the new value goes only to
				// AppSetting.isOnlyWifiToDownload and is not written to preferences here.
				if (Boolean.TRUE.equals(wifiFlg)) {
					wifiFlg = false;
					wifiBtn.setBackgroundResource(R.drawable.ic_27guan);

				} else {
					wifiFlg = true;
					wifiBtn.setBackgroundResource(R.drawable.ic_27kai);
				}
				AppSetting.isOnlyWifiToDownload = wifiFlg;

			}
		} else if (view.getId() == R.id.about_us) { // 关于我们
			if (mListener != null) {
				Intent in = new Intent(getActivity(), MoreAboutDetailActivity.class);
				startActivity(in);
			}
		} else if (view.getId() == R.id.update) { // 检查更新
			if (mListener != null) {
				// Hands the update check to the Umeng update SDK with the current activity.
				UmengUpdateAgent.update(getActivity());
			}
		} else if (view.getId() == R.id.feedback) { // 意见反馈
			if (mListener != null) {
				Intent in = new Intent(getActivity(),
						MoreFeedbackActivity.class);
				startActivity(in);
			}
		} else if (view.getId() == R.id.more_logout_btn) { // 退出当前用户
			if (mListener != null) {
				// Logging out when no one is logged in only shows the please-login toast and
				// changes nothing.
				if (!AppServer.getInstance().isLogin()) {
					Toast.makeText(getActivity(), R.string.please_login,
							Toast.LENGTH_SHORT).show();
				} else {
					// Clears the login info, sets remember_pref and autologin_pref to false and
					// removes personal data before reporting success.
					AppServer.getInstance().setLoginInfo(null);
					SharedPreferencesHelper.getInstance(getActivity())
							.setBoolean("remember_pref", false);
					SharedPreferencesHelper.getInstance(getActivity())
							.setBoolean("autologin_pref", false);
					DataUtils.removePersonalData(getActivity());
					Toast.makeText(getActivity(), R.string.logout_success,
							Toast.LENGTH_SHORT).show();
					// A new RightMenuFragment replaces whatever is in rm_content, so that panel is
					// rebuilt after logout.
					getActivity()
							.getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.rm_content,
									RightMenuFragment.newInstance()).commit();
				}

			}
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
