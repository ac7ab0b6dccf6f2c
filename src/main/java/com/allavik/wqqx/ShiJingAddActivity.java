/*
 * Lets the user post a live-scene entry: pick a city, attach one photo from the album or camera,
 * fill in subject, content, name and phone, then publish. The city starts from values saved in
 * shared preferences and can be changed through ShiJingSelCityActivity. A chosen image is scaled
 * and saved as diary.jpg in the app cache dir, and that path is kept in mImagePath. Publishing
 * calls AppServer.fabuShijing and closes the screen with result 1 on success or 0 otherwise, the
 * same code the back button returns.
 */
package com.allavik.wqqx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.server.OnAppRequestFinished;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.AppUtils;
import com.allavik.wqqx.utils.SharedPreferencesHelper;
import com.allavik.wqqx.widget.LoadingDialog;
import com.allavik.wqqx.widget.PhotoDialog;

import java.io.File;
import java.io.IOException;

public class ShiJingAddActivity extends Activity implements View.OnClickListener {

	private TextView mTitleTv;
	/**
	 * Stays empty until a photo has been processed; checkInput treats the empty string as no
	 * photo.
	 */
	private String mImagePath = "";
	private ImageView mImageView;
	private String mCityName;
	private String mCityId;
	private TextView mCityTv;
	private EditText mSubjectTv;
	private EditText mContentTv;
	private EditText mAuthorTv;
	private EditText mPhoneTv;
	private LoadingDialog mLoadingDialog;
	/**
	 * Result code handed to quit: 0 until a publish succeeds, then 1.
	 */
	private int result = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shijing_add);
		mTitleTv = (TextView) findViewById(R.id.header_title);
		mTitleTv.setText("添加时景");

		ImageButton backBtn = (ImageButton) findViewById(R.id.left_btn);
		backBtn.setImageResource(R.drawable.back);
		backBtn.setOnClickListener(this);
		findViewById(R.id.right_btn).setVisibility(View.GONE);

		mImageView = (ImageView) findViewById(R.id.img_scene);
		mImageView.setOnClickListener(this);

		mCityTv = (TextView) findViewById(R.id.city);
		mCityTv.setOnClickListener(this);
		// Both values fall back to empty strings when nothing is saved. That leaves the city text
		// blank, so checkInput fails until a city is chosen.
		mCityName = SharedPreferencesHelper.getInstance(this).getString(
				"scenecityname_pref", "");
		mCityId = SharedPreferencesHelper.getInstance(this).getString(
				"scenecitycode_pref", "");
		
		mCityTv.setText(mCityName);
		mSubjectTv = (EditText) findViewById(R.id.editSubject);
		mContentTv = (EditText) findViewById(R.id.editContent);
		mAuthorTv = (EditText) findViewById(R.id.editName);
		mPhoneTv = (EditText) findViewById(R.id.editTel);
		mLoadingDialog = new LoadingDialog(this, R.string.publishing);

		findViewById(R.id.btn_shijing_fabu).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city:
			Intent in = new Intent(this,ShiJingSelCityActivity.class);
			startActivityForResult(in, 3);
			break;
		case R.id.img_scene:
			PhotoDialog dg = new PhotoDialog(this);
			dg.setTitle(R.string.choose_photo);
			dg.show();
			break;
		case R.id.left_btn:
			quit(result);
			break;
		case R.id.btn_shijing_fabu:
			addIssue();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A picked city is applied only when the picker returns RESULT_CANCELED with non-null data
		// and extras; any other return keeps the current city.
		if (3 == requestCode) {
			if (resultCode == RESULT_CANCELED && data != null && data.getExtras() != null) {
				Bundle bundle = data.getExtras();
				mCityId = bundle.getString("areaId");
				mCityName = bundle.getString("nameZh");
				mCityTv.setText(mCityName);
				
			}
		} else if (requestCode == 2) {
			// picked from the photo album
			switch (resultCode) {
			case RESULT_OK:
				Uri uri = data.getData();
				try {
					// The album image is passed to AppUtils.scaleBitmap with 1024 and 768 and then
					// written to diary.jpg, so each new pick overwrites the previous file.
					Bitmap bmp = AppUtils.scaleBitmap(MediaStore.Images.Media
							.getBitmap(getContentResolver(), uri), 1024f, 768f);
					String newImagePath = AppUtils.getCacheDir() + "diary.jpg";
					AppUtils.saveBitmap(bmp, newImagePath);
					AppUtils.setImageBitmap(mImageView,new ColorDrawable(0));
					// The path is updated only after scaling and saving. An IOException from
					// getBitmap skips these lines and keeps the earlier image and path.
					mImagePath = newImagePath;
					mImageView.setImageBitmap(bmp);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
		} else if (requestCode == 1) {
			// taken with the camera
			switch (resultCode) {
			case RESULT_OK:
				// Expects the camera output at capture.jpg in the cache dir. If that file is
				// missing the method returns early, skipping super.onActivityResult.
				File f = new File(AppUtils.getCacheDir(), "capture.jpg");
				if (f.exists()) {
					Bitmap bmp = AppUtils.scaleBitmap(f.getAbsolutePath(),1024,768);
					String newImagePath = AppUtils.getCacheDir() + "diary.jpg";
					AppUtils.saveBitmap(bmp, newImagePath);
					mImagePath = newImagePath;
					AppUtils.setImageBitmap(mImageView,new ColorDrawable(0));
					mImageView.setImageBitmap(bmp);
				} else {
					return;
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void quit(int result) {
		setResult(result);
		finish();
	}

	/**
	 * Only the city text and the image path are required; subject, content, name and phone may be
	 * empty.
	 */
	private boolean checkInput() {
		String city = mCityTv.getText().toString();
		boolean isValid = false;


		if (city.length() == 0 || mImagePath.equals("")) {
			Toast.makeText(ShiJingAddActivity.this, R.string.content_cannot_null, Toast.LENGTH_SHORT)
					.show();
		} else {
			isValid = true;
		}
		return isValid;
	}

	private void addIssue() {
		if (checkInput()) {
			mLoadingDialog.show();
			final String subject = mSubjectTv.getText().toString();
			String content = mContentTv.getText().toString();
			String author = mAuthorTv.getText().toString();
			String phone = mPhoneTv.getText().toString();
			AppServer
					.getInstance()
					.fabuShijing(subject,content, mImagePath,author, phone,mCityId,
							new OnAppRequestFinished() {
								@Override
								public void onAppRequestFinished(int status,
										String msg, Object obj) {
									// The dialog is dismissed before the status is checked. On
									// failure the server message is toasted, but the screen still
									// closes, returning result unchanged (0 unless an earlier
									// publish succeeded).
									mLoadingDialog.dismiss();
									if (status == AppServer.REQUEST_SUCCESS) {
										result = 1;
										
									} else {
										Toast.makeText(AppSetting.context, msg,
												Toast.LENGTH_SHORT).show();
									}
									
									quit(result);
								}
							});
		}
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
