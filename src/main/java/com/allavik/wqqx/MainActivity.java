package com.allavik.wqqx;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.allavik.wqqx.fragment.BaseIndexFragment;
import com.allavik.wqqx.fragment.LeftMenuFragment;
import com.allavik.wqqx.fragment.VideoFragment;

/**
 * The main screen: a content area with the screen of the chosen left-menu row, the left menu and
 * the right menu, shown and hidden by the title buttons. A first run opens the city picker instead.
 */
public class MainActivity extends FragmentActivity implements
		BaseIndexFragment.OnTitleBtnClickListener,
		LeftMenuFragment.OnLeftMenuClickListener {

	private View mLeftMenu;
	private View mRightMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getSharedPreferences("first_run", 0).getBoolean("isFirstIn", true)) {
			startActivity(new Intent(this, WeatherSelCityActivity.class));
			finish();
			return;
		}

		setContentView(R.layout.activity_main);
		mLeftMenu = findViewById(R.id.lm_content);
		mRightMenu = findViewById(R.id.rm_content);

		LeftMenuFragment leftMenu = LeftMenuFragment.newInstance();
		leftMenu.setOnMenuClickListener(this);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.lm_content, leftMenu).commit();

		onLeftMenuClick(LeftMenuFragment.ITEM_WEATHER);
	}

	@Override
	public void onLeftMenuClick(int itemIndex) {
		BaseIndexFragment screen;
		switch (itemIndex) {
		case LeftMenuFragment.ITEM_VIDEO:
		default:
			screen = VideoFragment.newInstance();
			break;
		}
		screen.setOnTitleBtnClickListener(this);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, screen).commit();
		mLeftMenu.setVisibility(View.GONE);
		mRightMenu.setVisibility(View.GONE);
	}

	@Override
	public void onLeftBtnClick() {
		toggle(mLeftMenu, mRightMenu);
	}

	@Override
	public void onRightBtnClick() {
		toggle(mRightMenu, mLeftMenu);
	}

	private void toggle(View menu, View other) {
		other.setVisibility(View.GONE);
		menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		if (mLeftMenu.getVisibility() == View.VISIBLE || mRightMenu.getVisibility() == View.VISIBLE) {
			mLeftMenu.setVisibility(View.GONE);
			mRightMenu.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
}
