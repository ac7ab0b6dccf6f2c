/*
 * Shows one service detail through ArticleActivity, replacing its loading step with a cache-first
 * lookup keyed by "service_detail" plus the content id. A cached ArticleDetail is shown at once.
 * Otherwise the detail is fetched from AppServer, written to the cache on a background thread, and
 * shown. Either way the inherited loading dialog is dismissed when loading finishes.
 */
package com.allavik.wqqx;

import android.os.Bundle;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.server.OnAppRequestFinished;
import com.allavik.wqqx.server.bean.ArticleDetail;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.DataUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ServYuJingDetailActivity extends ArticleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the id is already set while the base class's onCreate
		// runs.
		setId(4);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void loadData() {
		// With a content id of -1 nothing is loaded, and this method never dismisses the loading
		// dialog. For content id 12 the cache key would be "service_detail12".
		if (mContentId != -1) {
			if (DataUtils.hasData(AppSetting.context, "service_detail"
					+ String.valueOf(mContentId))) {
				mArticleDetail = (ArticleDetail) DataUtils.readData(
						AppSetting.context, "service_detail"
								+ String.valueOf(mContentId));
				initView();
				mLoadingDialog.dismiss();
			} else {
				AppServer.getInstance().getServiceDetail(mContentId,
						new OnAppRequestFinished() {
							@Override
							public void onAppRequestFinished(int result,
									String msg, Object obj) {
								if (result == AppServer.REQUEST_SUCCESS) {
									mArticleDetail = (ArticleDetail) obj;
									if (mArticleDetail != null) {
										// The cache write runs off the main thread and initView
										// below does not wait for it. Save errors are only
										// printed, so a failed write just means the next visit
										// fetches again.
										new Thread(new Runnable() {
											public void run() {
												try {
													DataUtils
															.saveData(
																	AppSetting.context,
																	"service_detail"
																			+ String.valueOf(mArticleDetail
																					.getContentid()),
																	mArticleDetail);
												} catch (FileNotFoundException e) {
													e.printStackTrace();
												} catch (IOException e) {
													e.printStackTrace();
												}
											}

										}).start();
									}
									initView();

								} else {
									Toast.makeText(AppSetting.context, msg,
											Toast.LENGTH_SHORT).show();
								}
								// Reached on both success and failure, after initView or the error
								// toast.
								mLoadingDialog.dismiss();
							}
						});
			}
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
