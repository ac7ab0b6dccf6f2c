/*
 * Signs a user in by name and password for remote submission and, on success, stores the returned
 * account details in shared preferences before closing with result code 1. onCreate wires the
 * header back button and the login button to onClick, which routes to login() or finish(). login()
 * checks that both fields are filled, shows the loading dialog and hands the credentials to
 * AppServer. The callback writes the preferences on success or clears the auto-login and remember
 * flags on failure, and dismisses the dialog in both cases.
 */
package com.allavik.wqqx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.server.OnAppRequestFinished;
import com.allavik.wqqx.server.bean.LoginInfo;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.SharedPreferencesHelper;
import com.allavik.wqqx.widget.LoadingDialog;

public class LoginRemoteActivity extends Activity implements OnClickListener {

	private EditText mUnameEt;

	private EditText mPwdEt;

	private CheckBox mAutoLoginCb;

	private LoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_remote);

		TextView titleTv = (TextView) this.findViewById(R.id.header_title);
		titleTv.setText("远程投稿登录");

		ImageButton headerBtn = (ImageButton) this.findViewById(R.id.left_btn);
		headerBtn.setImageResource(R.drawable.back);
		headerBtn.setOnClickListener(this);

		// Only the left header button is used; the right one is hidden so the header offers a
		// single back action.
		this.findViewById(R.id.right_btn).setVisibility(View.GONE);

		mUnameEt = (EditText) this.findViewById(R.id.userName);
		mPwdEt = (EditText) this.findViewById(R.id.userPsw);
		mAutoLoginCb = (CheckBox) this.findViewById(R.id.check_login_auto);

		View btn = this.findViewById(R.id.btn_remote_login);
		btn.setOnClickListener(this);

		// Created once and reused for every attempt: login() shows it and the server callback
		// dismisses it.
		mLoadingDialog = new LoadingDialog(this, R.string.logining);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_remote_login:
			login();
			break;

		case R.id.left_btn:
			finish();
			break;

		default:
			break;
		}

	}

	private void login() {
		final String uname = mUnameEt.getText().toString();
		final String pwd = mPwdEt.getText().toString();
		// Only zero-length strings stop here, with a toast and no request; input is not trimmed,
		// so a name of a single space passes.
		if (uname.length() == 0 || pwd.length() == 0) {
			Toast.makeText(AppSetting.context, R.string.uname_pwd_not_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 显示Loading对话框
		mLoadingDialog.show();

		// 登录
		AppServer.getInstance().remoteLogin(uname, pwd, new OnAppRequestFinished() {

					@Override
					public void onAppRequestFinished(int ret, String msg, Object data) {

						if (ret == AppServer.REQUEST_SUCCESS) {
							// The cast has no type check, so a success reply must carry a
							// LoginInfo for the reads below to work.
							LoginInfo info = (LoginInfo) data;
							// The checkbox is read when the reply arrives, so its state at that
							// moment is what gets stored.
							SharedPreferencesHelper.getInstance(
									LoginRemoteActivity.this).setBoolean(
									"autologin_pref",
									mAutoLoginCb.isChecked());
							// remember_pref is set true on every success and false on every
							// failure, so it tracks whether the last attempt succeeded.
							SharedPreferencesHelper
									.getInstance(LoginRemoteActivity.this)
									.setBoolean(
											"remember_pref", true);
							SharedPreferencesHelper
									.getInstance(LoginRemoteActivity.this)
									.setString(
											"username_pref",
											uname);
							SharedPreferencesHelper
									.getInstance(LoginRemoteActivity.this)
									.setInt("userid_pref",
											info.getUserid());
							SharedPreferencesHelper
									.getInstance(LoginRemoteActivity.this)
									.setInt("usertype_pref",
											info.getType());
							SharedPreferencesHelper
									.getInstance(LoginRemoteActivity.this)
									.setString("avatar_pref",
											info.getAvatar());
							SharedPreferencesHelper
									.getInstance(LoginRemoteActivity.this)
									.setString("nickname_pref",
											info.getNickname());

							// finish() does not destroy the activity at once, so the dismiss below
							// still runs on the live dialog.
							quit();

						} else {

							Toast.makeText(AppSetting.context, msg, Toast.LENGTH_SHORT)
									.show();
							SharedPreferencesHelper.getInstance(
									LoginRemoteActivity.this).setBoolean(
									"autologin_pref", false);
							SharedPreferencesHelper
									.getInstance(LoginRemoteActivity.this)
									.setBoolean(
											"remember_pref", false);
						}

						// 隐藏Loading对话框
						mLoadingDialog.dismiss();

					}

				});
	}

	/**
	 * Result code 1 marks a successful login to a caller waiting for a result; the back button
	 * calls plain finish() and so leaves the default RESULT_CANCELED.
	 */
	private void quit() {
		// 设置返回值
		setResult(1);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each onResume is paired with the onPause report below so the agent can measure time on
		// this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
