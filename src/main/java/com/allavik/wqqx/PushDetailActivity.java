/*
 * Reuses ArticleActivity's screen for a push message: it selects the push branch before the
 * parent's onCreate, hides the article buttons and replaces how the data is loaded.
 */
package com.allavik.wqqx;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.server.OnAppRequestFinished;
import com.allavik.wqqx.server.bean.PushDetail;
import com.allavik.wqqx.utils.AppSetting;

/**
 * One push message, shown by the push branch (id 5) of ArticleActivity.
 */
public class PushDetailActivity extends ArticleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setId(5);
		super.onCreate(savedInstanceState);
		// A push message has no article to like, collect or share.
		findViewById(R.id.btnbar).setVisibility(View.GONE);
	}

	@Override
	protected void loadData() {
		// A content id of -1 skips the request entirely.
		if (mContentId != -1) {
			AppServer.getInstance().getPushDetail(mContentId,
					new OnAppRequestFinished() {
						@Override
						public void onAppRequestFinished(int result,
								String msg, Object obj) {
							// On success the detail goes into the inherited mPushDetail and the
							// view is built only when it is non-null; on failure the server's
							// message is shown through the application context.
							if (result == AppServer.REQUEST_SUCCESS) {
								mPushDetail = (PushDetail) obj;
								if (mPushDetail != null) {
									initView();
								}
							} else {
								Toast.makeText(AppSetting.context, msg,
										Toast.LENGTH_SHORT).show();
							}
							// Dismissed on every outcome of the request, success or failure.
							mLoadingDialog.dismiss();
						}
					});
		}
	}
}
