/*
 * Runs once per process before any screen, copying saved settings into AppSetting's static fields
 * and, when auto-login is on, rebuilding a LoginInfo and handing it to AppServer so screens start
 * out logged in.
 */
package com.allavik.wqqx;

import android.app.Application;

import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.server.bean.LoginInfo;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.SharedPreferencesHelper;

/**
 * Sets the app context and reads back what the screens saved: font size, notification,
 * news categories and, with auto-login, the saved login.
 */
public class WqqxApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first because other code reads AppSetting.context, e.g. the failure toast in
		// PushDetailActivity.
		AppSetting.context = getApplicationContext();

		SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(this);
		// Defaults apply when nothing was saved: size 18, notification on, no categories.
		AppSetting.fontSize = prefs.getInt("font_size", 18);
		AppSetting.isMessageNotify = prefs.getBoolean("notify_pref", true);
		AppSetting.mCategoryList = prefs.getString("category_pref", "");

		if (prefs.getBoolean("autologin_pref", false)) {
			LoginInfo info = new LoginInfo();
			// Missing keys fall back to 0 or "" rather than failing.
			info.setUserid(prefs.getInt("userid_pref", 0));
			info.setType(prefs.getInt("usertype_pref", 0));
			info.setAvatar(prefs.getString("avatar_pref", ""));
			info.setNickname(prefs.getString("nickname_pref", ""));
			info.setUsername(prefs.getString("username_pref", ""));
			AppServer.getInstance().setLoginInfo(info);
		}
	}
}
