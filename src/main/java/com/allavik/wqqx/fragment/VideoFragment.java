/*
 * Shows a fixed video index page in a WebView and hands video links to a player screen.
 * onCreateView sets up the header, the WebView (JavaScript on, no cache) and its client, then
 * loads the page. The client checks the network on each page start and each link. With no
 * connection it shows a toast and the failure panel, and tapping the panel retries the page once
 * connected. Links to .mp4 or .3gp files open VideoPlayActivity with the full link, and any other
 * link loads in the WebView.
 */
package com.allavik.wqqx.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.allavik.wqqx.R;
import com.allavik.wqqx.VideoPlayActivity;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.NetworkMonitor;

public class VideoFragment extends BaseIndexFragment {
	
	/**
	 * Both suffixes are compared, ignoring case, against the link's suffix in
	 * shouldOverrideUrlLoading.
	 */
	private static final String VIDEO_3GP = ".3gp";
	private static final String VIDEO_MP4 = ".mp4";
	private static final String VIDEO_WEBVIEW_URL = "http://m.video.example/app_video/video.html";

	private TextView mTitleTv;
	private ImageButton leftBtn;
	private ImageButton rightBtn;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private LinearLayout mFaildLayout;
	
	public static VideoFragment newInstance() {
		return new VideoFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v =  inflater.inflate(R.layout.fragment_video, null);
		
		mTitleTv = (TextView)v.findViewById(R.id.header_title);
		mTitleTv.setText(getResources().getString(R.string.lm_video));
		
		leftBtn = (ImageButton)v.findViewById(R.id.left_btn);
		leftBtn.setImageResource(R.drawable.title_drawer);
		leftBtn.setOnClickListener(this);
		rightBtn = (ImageButton)v.findViewById(R.id.right_btn);
		rightBtn.setVisibility(View.GONE);
		
		mProgressBar = (ProgressBar)v.findViewById(R.id.video_progress);
		mFaildLayout = (LinearLayout)v.findViewById(R.id.video_webview_failed_layout);
		mFaildLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries the index page only when connected. onPageStarted then hides this panel
				// and shows the progress bar.
				if (!NetworkMonitor.getInstance(getActivity()).isNetworkConnected()) {
					Toast.makeText(AppSetting.context, "无网络", Toast.LENGTH_SHORT).show();
					return;
				}
				mWebView.loadUrl(VIDEO_WEBVIEW_URL);
			}
		});
		mWebView = (WebView)v.findViewById(R.id.video_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// With no network this hides the progress bar, shows the failure panel and returns
				// before super is called.
				if (!NetworkMonitor.getInstance(getActivity()).isNetworkConnected()) {
					Toast.makeText(AppSetting.context, "无网络", Toast.LENGTH_SHORT).show();
					mProgressBar.setVisibility(View.GONE);
					mFaildLayout.setVisibility(View.VISIBLE);
					return;
				}
				super.onPageStarted(view, url, favicon);
				mProgressBar.setVisibility(View.VISIBLE);
				mFaildLayout.setVisibility(View.GONE);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides only the progress bar. The failure panel keeps the state that
				// onPageStarted left it in.
				mProgressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				mWebView.loadUrl("");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null) {
					// The suffix runs from the last '.' of the link without its query or fragment to
					// the end, dot included, and is compared ignoring case. ".../a.MP4?x=1" gives
					// ".MP4", which matches. A link with no dot gives the whole link, which does not.
					String path = url.split("[?#]")[0];
					String type = path.substring(Math.max(0, path.lastIndexOf('.')), path.length());
					if (type.equalsIgnoreCase(VIDEO_MP4) || type.equalsIgnoreCase(VIDEO_3GP)) {
						if (!NetworkMonitor.getInstance(getActivity()).isNetworkConnected()) {
							Toast.makeText(AppSetting.context, "无网络", Toast.LENGTH_SHORT).show();
							return true;
						}
						Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
						// The player gets the full link, query and fragment included, not the
						// trimmed path used for the suffix test.
						intent.putExtra("video_url", url);
						startActivity(intent);
						return true;
					}
				}
				// Any other link loads in the WebView. With no network the failure panel and
				// no-network toast are shown instead.
				if (!NetworkMonitor.getInstance(getActivity()).isNetworkConnected()) {
					Toast.makeText(AppSetting.context, "无网络", Toast.LENGTH_SHORT).show();
					mProgressBar.setVisibility(View.GONE);
					mFaildLayout.setVisibility(View.VISIBLE);
					return true;
				}
				return false;
			}
		});
		mWebView.loadUrl(VIDEO_WEBVIEW_URL);
		return v;
	}
	
}
