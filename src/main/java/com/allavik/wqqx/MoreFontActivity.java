/*
 * Lets the user pick one of three reading font sizes, keeps the choice in AppSetting.fontSize and
 * saves it under font_size in shared preferences. onCreate marks the button matching the current
 * size, and each button click calls the matching setter. Each setter highlights its own button
 * with ic_31but1, resets the other two to ic_31but and writes the value. Small maps to 15, medium
 * to 18 and large to 22.
 */
package com.allavik.wqqx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.SharedPreferencesHelper;

public class MoreFontActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_font);

		TextView titleTv = (TextView) this.findViewById(R.id.header_title);
		titleTv.setText("更多");

		ImageButton headerBtn = (ImageButton) this.findViewById(R.id.left_btn);
		headerBtn.setImageResource(R.drawable.back);
		headerBtn.setOnClickListener(this);

		this.findViewById(R.id.right_btn).setVisibility(View.GONE);

		View btn = this.findViewById(R.id.font_large_btn);
		btn.setOnClickListener(this);
		btn = this.findViewById(R.id.font_medium_btn);
		btn.setOnClickListener(this);
		btn = this.findViewById(R.id.font_small_btn);
		btn.setOnClickListener(this);

		// A value other than 15, 18 or 22 matches no case, so no button is highlighted and nothing
		// is saved until the user picks one; a matching value is written back to preferences
		// unchanged.
		switch (AppSetting.fontSize) {
		case 15:
			setSmallFont();
			break;
		case 18:
			setMediumFont();
			break;
		case 22:
			setLargeFont();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.font_large_btn:
			setLargeFont();
			break;

		case R.id.font_medium_btn:
			setMediumFont();
			break;

		case R.id.font_small_btn:
			setSmallFont();
			break;

		case R.id.left_btn:
			quit();
			break;

		default:
			break;
		}

	}

	/**
	 * Each setter sets all three backgrounds, so exactly one button ends up highlighted whatever
	 * was shown before.
	 */
	private void setSmallFont() {
		findViewById(R.id.font_large_btn).setBackgroundResource(
				R.drawable.ic_31but);
		findViewById(R.id.font_medium_btn).setBackgroundResource(
				R.drawable.ic_31but);
		findViewById(R.id.font_small_btn).setBackgroundResource(
				R.drawable.ic_31but1);
		// The static field is set before saving, so the in-memory size and the stored one always
		// carry the same number, here 15.
		AppSetting.fontSize = 15;
		SharedPreferencesHelper.getInstance(MoreFontActivity.this).setInt(
				"font_size", AppSetting.fontSize);
	}

	private void setMediumFont() {
		findViewById(R.id.font_large_btn).setBackgroundResource(
				R.drawable.ic_31but);
		findViewById(R.id.font_medium_btn).setBackgroundResource(
				R.drawable.ic_31but1);
		findViewById(R.id.font_small_btn).setBackgroundResource(
				R.drawable.ic_31but);
		AppSetting.fontSize = 18;
		SharedPreferencesHelper.getInstance(MoreFontActivity.this).setInt(
				"font_size", AppSetting.fontSize);
	}

	private void setLargeFont() {
		findViewById(R.id.font_large_btn).setBackgroundResource(
				R.drawable.ic_31but1);
		findViewById(R.id.font_medium_btn).setBackgroundResource(
				R.drawable.ic_31but);
		findViewById(R.id.font_small_btn).setBackgroundResource(
				R.drawable.ic_31but);
		AppSetting.fontSize = 22;
		SharedPreferencesHelper.getInstance(MoreFontActivity.this).setInt(
				"font_size", AppSetting.fontSize);
	}

	private void quit() {
		finish();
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
