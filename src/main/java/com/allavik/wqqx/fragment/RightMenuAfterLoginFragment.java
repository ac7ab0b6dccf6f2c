/*
 * Shows the logged-in side menu and keeps the user's nickname and avatar in sync with the server.
 * Five buttons open activities, the avatar opens a PhotoDialog, the change-name button focuses the
 * nickname field with a forced keyboard, and logout clears the login and swaps in
 * RightMenuFragment. Two events send profile changes through updateUser: the nickname field losing
 * focus with a new non-empty value, and an OK result in onActivityResult. updateUser always sends
 * the current field text together with mAvatarPath. On success it copies the server's values into
 * preferences, the shared LoginInfo and the two views.
 */
package com.allavik.wqqx.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.allavik.wqqx.MyCollectActivity;
import com.allavik.wqqx.MyShiJingActivity;
import com.allavik.wqqx.MyTouGaoActivity;
import com.allavik.wqqx.MyTuiJianActivity;
import com.allavik.wqqx.MyZanActivity;
import com.allavik.wqqx.R;
import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.server.OnAppRequestFinished;
import com.allavik.wqqx.server.bean.LoginInfo;
import com.allavik.wqqx.server.bean.UserInfo;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.AppUtils;
import com.allavik.wqqx.utils.DataUtils;
import com.allavik.wqqx.utils.ImageUtils;
import com.allavik.wqqx.utils.SharedPreferencesHelper;
import com.allavik.wqqx.widget.PhotoDialog;

import java.io.File;

public class RightMenuAfterLoginFragment extends Fragment implements
		View.OnClickListener {

	private View layout;
	private ImageView mImageView;
	/**
	 * Starts empty, so a nickname-only change sends "" as the path; once a picture is chosen the
	 * path is kept, and later nickname changes send it again.
	 */
	private String mAvatarPath = "";
	private String mNickname;
	private EditText nicknameEdit;

	public static RightMenuAfterLoginFragment newInstance() {
		return new RightMenuAfterLoginFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_dengluhou, null);

		// Used without a null check at the setText and image-loading calls below, so this view
		// must only be built while AppServer holds a LoginInfo.
		LoginInfo login = AppServer.getInstance().getLoginInfo();

		layout.findViewById(R.id.btn_rm_shoucang).setOnClickListener(this);
		layout.findViewById(R.id.btn_rm_shijing).setOnClickListener(this);
		layout.findViewById(R.id.btn_rm_zan).setOnClickListener(this);
		layout.findViewById(R.id.btn_rm_tougao).setOnClickListener(this);
		layout.findViewById(R.id.btn_rm_tuijian).setOnClickListener(this);
		layout.findViewById(R.id.img_rm_avatar).setOnClickListener(this);
		layout.findViewById(R.id.btn_rm_changename).setOnClickListener(this);
		layout.findViewById(R.id.btn_rm_logout).setOnClickListener(this);
		nicknameEdit = (EditText) layout.findViewById(R.id.txt_nickname);
		nicknameEdit.setText(login.getNickname());
		// Sends nothing while the field gains focus; the change is sent when focus leaves.
		nicknameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Example: stored nickname "Ann"; leaving the field with "Ann" returns early, with
				// "" does nothing, and with "Bob" calls updateUser.
				if (hasFocus == false) {
					if(AppServer.getInstance().getLoginInfo()!=null){
						if (nicknameEdit.getText().toString().length() != 0) {
							if (nicknameEdit
									.getText()
									.toString()
									.equals(AppServer.getInstance()
											.getLoginInfo().getNickname()))
								return;
							updateUser();
						}
					}
				}
			}
		});
		nicknameEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Only warns; empty text is not blocked here but is filtered out by the focus listener
			// before any update is sent.
			public void afterTextChanged(Editable s) {
				if (s.toString().length() == 0)
					Toast.makeText(AppSetting.context,
							R.string.reg_uname_not_empty, Toast.LENGTH_SHORT)
							.show();
			}
		});
		mImageView = (ImageView) layout.findViewById(R.id.img_rm_avatar);
		mImageView.setOnClickListener(this);
		// Shows the ic_tx drawable as a placeholder until the stored avatar URL loads, drawn with
		// rounded corners.
		ImageUtils.getInstance(getActivity()).loadRoundCornerImage(
				login.getAvatar(), R.drawable.ic_tx, mImageView);

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Dispatches on the clicked view's id; each branch handles one of the menu buttons or the
	 * avatar.
	 */
	public void onClick(View view) {
		if (view.getId() == R.id.btn_rm_shoucang) {
			Intent in = new Intent(getActivity(), MyCollectActivity.class);
			startActivity(in);
		} else if (view.getId() == R.id.img_rm_avatar) {
			PhotoDialog dg = new PhotoDialog(this);
			dg.setTitle(R.string.change_avatar);
			dg.show();
		} else if (view.getId() == R.id.btn_rm_shijing) {
			Intent in = new Intent(getActivity(), MyShiJingActivity.class);
			startActivity(in);
		} else if (view.getId() == R.id.btn_rm_zan) {
			Intent in = new Intent(getActivity(), MyZanActivity.class);
			startActivity(in);
		} else if (view.getId() == R.id.btn_rm_tougao) {
			Intent in = new Intent(getActivity(), MyTouGaoActivity.class);
			startActivity(in);
		} else if (view.getId() == R.id.btn_rm_tuijian) {
			Intent in = new Intent(getActivity(), MyTuiJianActivity.class);
			startActivity(in);
		} else if (view.getId() == R.id.btn_rm_changename) {
			InputMethodManager imm = (InputMethodManager) nicknameEdit
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			// Focus is requested first so the forced keyboard attaches to this field; leaving it
			// afterwards triggers the focus listener's save.
			nicknameEdit.requestFocus();
			imm.showSoftInput(nicknameEdit, InputMethodManager.SHOW_FORCED);
		} else if (view.getId() == R.id.btn_rm_logout) {
			if (!AppServer.getInstance().isLogin()) {
				Toast.makeText(getActivity(), R.string.please_login,
						Toast.LENGTH_SHORT).show();
			} else {
				// Clears the in-memory login, turns off both saved login flags and removes
				// personal data before the menu is swapped, so the callback check in updateUser
				// drops any late reply.
				AppServer.getInstance().setLoginInfo(null);
				SharedPreferencesHelper.getInstance(getActivity()).setBoolean(
						"remember_pref", false);
				SharedPreferencesHelper.getInstance(getActivity()).setBoolean(
						"autologin_pref", false);
				DataUtils.removePersonalData(getActivity());
				Toast.makeText(getActivity(), R.string.logout_success,
						Toast.LENGTH_SHORT).show();
				// Replaces this fragment inside rm_content with the logged-out menu; the
				// transaction runs after commit returns, not immediately.
				getActivity().getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.rm_content,
								RightMenuFragment.newInstance()).commit();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results change nothing.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 2) {
				// For request code 2 the returned content Uri is turned into a file path through
				// the ContentResolver; this relies on data being non-null.
				Uri uri = data.getData();
				ContentResolver cr = getActivity().getContentResolver();
				mAvatarPath = AppUtils.getFilePathFromContentUri(uri, cr);
			} else if (requestCode == 1) {
				// For request code 1 the picture is read from capture.jpg in the app cache dir; if
				// that file is missing the method returns without sending anything.
				File f = new File(AppUtils.getCacheDir(), "capture.jpg");
				if (!f.exists())
					return;
				mAvatarPath = f.getAbsolutePath();
			}
			// Runs for every OK result whose code is not 1 with a missing file, including unknown
			// codes, which resend the previous path.
			updateUser();
		}
	}

	private void updateUser() {
		// The nickname is read when the request is made, not when the reply arrives.
		mNickname = nicknameEdit.getText().toString();
		AppServer.getInstance().updateUser(mNickname, mAvatarPath,
				new OnAppRequestFinished() {

					@Override
					public void onAppRequestFinished(int status, String msg,
							Object data) {
						// After a logout this menu and its login are gone, so the answer is dropped.
						if (!isAdded() || !AppServer.getInstance().isLogin()) {
							return;
						}
						if (status == AppServer.REQUEST_SUCCESS) {
							// On success data is cast to UserInfo.
							UserInfo userinfo = (UserInfo) data;
							LoginInfo info = AppServer.getInstance()
									.getLoginInfo();
							// The avatar is stored, copied into LoginInfo and redrawn only when
							// the server returns a non-empty URL, so a reply without one keeps the
							// old picture.
							if (userinfo.getAvatar() != null
									&& !userinfo.getAvatar().equals("")) {
								SharedPreferencesHelper.getInstance(
										getActivity()).setString(
										"avatar_pref",
										userinfo.getAvatar());
								info.setAvatar(userinfo.getAvatar());
								ImageUtils.getInstance(AppSetting.context)
										.loadRoundCornerImage(
												userinfo.getAvatar(), mImageView);
							}
							// The nickname is always overwritten from the reply, in preferences,
							// in LoginInfo and in the field.
							SharedPreferencesHelper
									.getInstance(getActivity())
									.setString("nickname_pref",
											userinfo.getNickname());
							info.setNickname(userinfo.getNickname());
							nicknameEdit.setText(userinfo.getNickname());
						} else {
							// On failure the server message is shown and the field keeps the
							// user's edited text.
							Toast.makeText(getActivity(), msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
