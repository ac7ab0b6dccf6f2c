/*
 * Shows a "recommend to friends" screen with the logged-in user's avatar and two ways to pass on
 * the app's download address: a share board that hands the chosen platform to the Umeng share SDK,
 * or a prefilled SMS draft. The back button, the share row and the SMS button all route through
 * onClick. The share board's click callback builds the actual ShareAction, and umShareListener
 * reports each share's outcome with a toast. onResume and onPause feed Umeng analytics.
 */
package com.allavik.wqqx;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.server.bean.LoginInfo;
import com.allavik.wqqx.utils.AppConstants;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.ImageUtils;
import com.allavik.wqqx.utils.NetworkMonitor;

public class MyTuiJianActivity extends Activity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuijian);
		((TextView) findViewById(R.id.header_title)).setText("推荐好友使用");
		ImageButton backBtn = (ImageButton) findViewById(R.id.left_btn);
		backBtn.setImageResource(R.drawable.back);
		backBtn.setOnClickListener(this);
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		findViewById(R.id.tuijian_layout).setOnClickListener(this);
		findViewById(R.id.btn_tuijian_sms).setOnClickListener(this);
		// Expects a logged-in user, since login is dereferenced here without a null check.
		LoginInfo login = AppServer.getInstance().getLoginInfo();
		ImageUtils.getInstance(this).loadRoundCornerImage(login.getAvatar(), R.drawable.ic_tx,(ImageView)findViewById(R.id.imageView1));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			quit();
			break;
		case R.id.tuijian_layout:
			shareDialog();
			break;
		case R.id.btn_tuijian_sms:
			
			// An "smsto:" URI with no number opens a compose screen with no recipient. The
			// "sms_body" extra prefills the text with the app-name line and the download link.
			Uri smsToUri = Uri.parse("smsto:");  
	        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);  
	        
	        String smsBody = "";  
	        smsBody += "万千气象客户端的下载地址";
	        smsBody += "\n";
	        smsBody += "http://m.app.example/appdown.html";
	        
	        intent.putExtra("sms_body", smsBody);  
	        startActivity(intent); 
	        
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs when the user taps a platform on the board opened by shareDialog. It shares a fixed
	 * text, title, target link and logo image to that platform, and the outcome goes to
	 * umShareListener.
	 */
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
		
		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
				UMImage image = new UMImage(MyTuiJianActivity.this, "http://media.app.example/upload/logo.png");
				new ShareAction(MyTuiJianActivity.this).setPlatform(share_media).setCallback(umShareListener)
				.withText("万千气象客户端的下载地址")
				.withTitle("万千气象")
				.withTargetUrl("http://m.app.example/appdown.html").withMedia(image)
				.share();

		}
	};

	/**
	 * Returns with a no-network toast before opening the board, so no share is attempted offline.
	 * The board itself shares nothing: the platform tap is handled by shareBoardlistener.
	 */
	private void shareDialog() {
		if (!NetworkMonitor.getInstance(this).isNetworkConnected()) {
			Toast.makeText(AppSetting.context, R.string.no_network,
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		new ShareAction(this)
		.setDisplayList(AppConstants.DISPLAYLIST)
		.setListenerList(umShareListener, umShareListener)
		.setShareboardclickCallback(shareBoardlistener).open();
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
	
	/**
	 * Each outcome shows a short toast made of the platform enum's string form followed by the
	 * success, failure or cancel text.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(MyTuiJianActivity.this, platform + " 分享成功",
					Toast.LENGTH_SHORT).show();
			
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(MyTuiJianActivity.this, platform + " 分享失败",
					Toast.LENGTH_SHORT).show();
			
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(MyTuiJianActivity.this, platform + " 分享取消",
					Toast.LENGTH_SHORT).show();
		}
	};

}
