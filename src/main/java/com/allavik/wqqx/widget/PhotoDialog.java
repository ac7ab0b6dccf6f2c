/*
 * Offers a bottom dialog with three choices: take a photo, pick one from the gallery, or cancel.
 * The picture request goes through the Fragment when the dialog was built from one, and otherwise
 * through the Activity. The result therefore arrives in that component's onActivityResult, with
 * request code 1 for the camera and 2 for the gallery. The camera writes its picture to
 * capture.jpg in AppUtils.getCacheDir(), where the receiver must read it.
 */
package com.allavik.wqqx.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.allavik.wqqx.R;
import com.allavik.wqqx.utils.AppUtils;

import java.io.File;

public class PhotoDialog extends Dialog implements View.OnClickListener {

	private Activity mActivity;
	private Fragment mFragment;
	private TextView mTitle;
	private Button mCameraBtn;
	private Button mLocalPicBtn;
	private Button mCancelBtn;

	public PhotoDialog(Activity act) {
		super(act, R.style.no_frame_dialog);
		mActivity = act;
		init();
	}

	public PhotoDialog(Fragment f) {
		super(f.getActivity(), R.style.no_frame_dialog);
		mFragment = f;
		init();
	}

	private void init() {
		setCancelable(true);
		// The back key cancels but a tap outside does not. The window is pinned to the bottom with
		// its own animation.
		setCanceledOnTouchOutside(false);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.photo_dialog_animation);
		setContentView(R.layout.popup_photo);
		mTitle = (TextView) findViewById(R.id.textView1);
		mCameraBtn = (Button) findViewById(R.id.btn_camera);
		mLocalPicBtn = (Button) findViewById(R.id.btn_photo);
		mCancelBtn = (Button) findViewById(R.id.btn_cancel);
		mCameraBtn.setOnClickListener(this);
		mLocalPicBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
	}

	/**
	 * Both setTitle variants fill the TextView in the layout, not the dialog's window title.
	 */
	public void setTitle(String title) {
		mTitle.setText(title);
	}

	@Override
	public void setTitle(int titleResId) {
		mTitle.setText(titleResId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_camera:
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri = Uri.fromFile(new File(AppUtils.getCacheDir(),
					"capture.jpg"));
			// With EXTRA_OUTPUT set, the camera app writes the full image to that file instead of
			// returning it in the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			if (mFragment != null)
				mFragment.startActivityForResult(intent, 1);
			else
				mActivity.startActivityForResult(intent, 1);
			dismiss();
			break;
		case R.id.btn_photo:
			Intent intent2 = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			if (mFragment != null)
				mFragment.startActivityForResult(intent2, 2);
			else
				mActivity.startActivityForResult(intent2, 2);
			dismiss();
			break;
		case R.id.btn_cancel:
			dismiss();
			break;
		}
	}

	@Override
	public void show() {
		super.show();
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Runs after super.show so the window exists, then stretches the width to the full display
		// width in pixels.
		p.width = d.getWidth();
		getWindow().setAttributes(p);
	}

}
