/*
 * Shows the about-us title and body fetched from the server under a header with only a back
 * button. onCreate sets up the views and at once requests the content from AppServer. The callback
 * fills the two text views on success, or shows the server message as a toast and leaves them as
 * laid out. onClick handles only the back button, and onResume and onPause report to
 * MobclickAgent.
 */
package com.allavik.wqqx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.server.OnAppRequestFinished;
import com.allavik.wqqx.server.bean.MoreAboutUs;
import com.allavik.wqqx.utils.AppSetting;

public class MoreAboutDetailActivity extends Activity implements
		OnClickListener {

	private TextView mTitleTv;

	private TextView mSubTitleTv;

	private TextView mBodyTv;

	/**
	 * Stays null until a successful reply arrives and is read only inside that callback.
	 */
	private MoreAboutUs aboutDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_detail);

		mTitleTv = (TextView) this.findViewById(R.id.header_title);
		mTitleTv.setText("关于我们");

		ImageButton headerBtn = (ImageButton) this.findViewById(R.id.left_btn);
		headerBtn.setImageResource(R.drawable.back);
		headerBtn.setOnClickListener(this);

		this.findViewById(R.id.right_btn).setVisibility(View.GONE);

		mSubTitleTv = (TextView) this.findViewById(R.id.title);
		mBodyTv = (TextView) this.findViewById(R.id.body);

		// The request runs on every onCreate, so a recreated activity fetches the content again.
		AppServer.getInstance().getAboutUs(new OnAppRequestFinished() {

					@Override
					public void onAppRequestFinished(int ret, String msg, Object data) {
						if (ret == AppServer.REQUEST_SUCCESS) {
							aboutDetail = (MoreAboutUs) data;
							mSubTitleTv.setText(aboutDetail.getTitle());
							mBodyTv.setText(aboutDetail.getBody());
						} else {
							Toast.makeText(AppSetting.context, msg,
									Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.left_btn:
			quit();
			break;

		default:
			break;
		}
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
