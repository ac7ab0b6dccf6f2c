/*
 * Hosts three fragment containers: content, left menu and right menu. onCreate either sends a
 * first run to the city picker and finishes, or installs both menus and shows the weather screen
 * through the same path a menu click takes. Menu clicks swap the content fragment and close both
 * menus; title buttons, reported back by each content fragment, toggle one menu while closing the
 * other, and Back closes an open menu before leaving.
 */
package com.allavik.wqqx;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.allavik.wqqx.fragment.BaseIndexFragment;
import com.allavik.wqqx.fragment.DubaoMainFragment;
import com.allavik.wqqx.fragment.LeftMenuFragment;
import com.allavik.wqqx.fragment.MessageFragment;
import com.allavik.wqqx.fragment.MoreFragment;
import com.allavik.wqqx.fragment.NewWeatherFragment;
import com.allavik.wqqx.fragment.RightMenuAfterLoginFragment;
import com.allavik.wqqx.fragment.RightMenuFragment;
import com.allavik.wqqx.fragment.ServiceFragment;
import com.allavik.wqqx.fragment.ShiJingFragment;
import com.allavik.wqqx.fragment.VideoFragment;
import com.allavik.wqqx.fragment.ZiXunFragment;
import com.allavik.wqqx.server.AppServer;

/**
 * The main screen: a content area with the screen of the chosen left-menu row, the left menu and
 * the right menu, shown and hidden by the title buttons. A first run opens the city picker instead.
 */
public class MainActivity extends FragmentActivity implements
		BaseIndexFragment.OnTitleBtnClickListener,
		LeftMenuFragment.OnLeftMenuClickListener {

	/**
	 * These are the container views, not the fragments; every menu show or hide goes through them.
	 */
	private View mLeftMenu;
	private View mRightMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The flag defaults to true, so a missing preference also counts as a first run; nothing
		// in this screen clears it.
		if (getSharedPreferences("first_run", MODE_PRIVATE).getBoolean("isFirstIn", true)) {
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
		// The right menu is chosen once from the login state at creation; RightMenuFragment
		// replaces itself later after a login.
		getSupportFragmentManager().beginTransaction().replace(R.id.rm_content,
				AppServer.getInstance().isLogin() ? RightMenuAfterLoginFragment.newInstance()
						: RightMenuFragment.newInstance()).commit();

		// Going through the click handler gives the first screen its title listener and starts
		// with both menus hidden.
		onLeftMenuClick(LeftMenuFragment.ITEM_WEATHER);
	}

	@Override
	public void onLeftMenuClick(int itemIndex) {
		BaseIndexFragment screen = null;
		switch (itemIndex) {
		case LeftMenuFragment.ITEM_WEATHER:
			screen = NewWeatherFragment.newInstance();
			break;
		case LeftMenuFragment.ITEM_NEWS:
			screen = ZiXunFragment.newInstance();
			break;
		case LeftMenuFragment.ITEM_VIDEO:
			screen = VideoFragment.newInstance();
			break;
		case LeftMenuFragment.ITEM_SHIJING:
			screen = ShiJingFragment.newInstance();
			break;
		case LeftMenuFragment.ITEM_SERVICE:
			screen = ServiceFragment.newInstance();
			break;
		case LeftMenuFragment.ITEM_DUBAO:
			screen = DubaoMainFragment.newInstance();
			break;
		case LeftMenuFragment.ITEM_MORE:
			screen = MoreFragment.newInstance();
			break;
		case LeftMenuFragment.ITEM_MESSAGE:
			screen = MessageFragment.newInstance();
			break;
		}
		// Each content screen reports its title buttons here, which is how onLeftBtnClick and
		// onRightBtnClick are reached.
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

	/**
	 * Hiding the other menu first keeps at most one menu visible; e.g. with the left open, the
	 * right button hides the left and shows the right.
	 */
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
