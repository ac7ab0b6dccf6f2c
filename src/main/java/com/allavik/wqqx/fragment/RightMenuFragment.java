package com.allavik.wqqx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allavik.wqqx.LoginRemoteActivity;
import com.allavik.wqqx.R;

/**
 * The right menu while logged out: a login entry. After a successful login (result 1 of the login
 * screen) the menu becomes the user centre. The result may come before the activity is started
 * again, so the change is committed allowing state loss.
 */
public class RightMenuFragment extends Fragment implements View.OnClickListener {

	private static final int REQUEST_LOGIN = 1;

	public static RightMenuFragment newInstance() {
		return new RightMenuFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_right_menu, null);
		layout.findViewById(R.id.btn_rm_login).setOnClickListener(this);
		return layout;
	}

	@Override
	public void onClick(View v) {
		startActivityForResult(new Intent(getActivity(), LoginRemoteActivity.class),
				REQUEST_LOGIN);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_LOGIN && resultCode == 1) {
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.rm_content,
							RightMenuAfterLoginFragment.newInstance())
					.commitAllowingStateLoss();
		}
	}
}
