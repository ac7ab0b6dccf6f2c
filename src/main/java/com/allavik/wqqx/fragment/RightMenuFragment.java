/*
 * Shows the logged-out right menu, whose only button opens the login screen, and on every resume
 * checks AppServer's login state to replace itself with the logged-in menu in the same container.
 * The swap happens when coming back from the login screen resumes this fragment.
 */
package com.allavik.wqqx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allavik.wqqx.LoginRemoteActivity;
import com.allavik.wqqx.R;
import com.allavik.wqqx.server.AppServer;

/**
 * The right menu while logged out: a login entry. Once a login has succeeded (from here or from
 * any other screen that opens the login screen) the menu becomes the user centre when the main
 * screen shows again.
 */
public class RightMenuFragment extends Fragment implements View.OnClickListener {

	public static RightMenuFragment newInstance() {
		return new RightMenuFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout params of the XML root are not applied.
		View layout = inflater.inflate(R.layout.fragment_right_menu, null);
		layout.findViewById(R.id.btn_rm_login).setOnClickListener(this);
		return layout;
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(getActivity(), LoginRemoteActivity.class));
	}

	@Override
	public void onResume() {
		super.onResume();
		if (AppServer.getInstance().isLogin()) {
			// Uses the container id rm_content, which must match MainActivity's right-menu
			// container for this fragment to be the one replaced.
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.rm_content,
							RightMenuAfterLoginFragment.newInstance()).commit();
		}
	}
}
