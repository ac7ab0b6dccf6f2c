/*
 * Shows one scene's subject, author, time with text, photo and avatar for the "scene_id" extra,
 * and lets the user share it. onCreate shows a progress dialog, then either reads a SceneDetail
 * cached under "shijing_detail" plus the id, or asks AppServer for it. A successful non-null reply
 * is written to that cache on a background thread and rendered by initView. The share button opens
 * a share board: shareBoardlistener builds the share for the picked platform, and umShareListener
 * toasts the outcome. mSceneDetail is the one piece of state read by the load path, initView and
 * the share listener.
 */
package com.allavik.wqqx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.allavik.wqqx.server.OnAppRequestFinished;
import com.allavik.wqqx.server.bean.SceneDetail;
import com.allavik.wqqx.utils.AppConstants;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.DataUtils;
import com.allavik.wqqx.utils.ImageUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ShiJingDetailActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Null until the cache read or a successful server reply sets it; the share listener returns
	 * early while it is null.
	 */
	private SceneDetail mSceneDetail ;
	private TextView mSubjectTv ;
	private TextView mAuthorTv ;
	private TextView mContentTv ;
	private ImageView mImage ;
	private ImageView mIcon ;
	private ProgressDialog mProgDlg ;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shijing_detail);
		
		// With no such extra this is null, and the cache key becomes "shijing_detail" followed by
		// the text "null".
		final String sceneId = getIntent().getStringExtra("scene_id") ;
		String title = getIntent().getStringExtra("city_name");
		TextView mTitleTv = (TextView)findViewById(R.id.header_title) ;
		mTitleTv.setText(title) ;
		
		ImageButton backBtn = (ImageButton)findViewById(R.id.left_btn) ;
		backBtn.setImageResource(R.drawable.back) ;
		backBtn.setOnClickListener(this) ;
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		
		Button shareBtn = (Button)findViewById(R.id.btn_share) ;
		shareBtn.setOnClickListener(this) ;
		mSubjectTv = (TextView)findViewById(R.id.text_sj_subject) ;
		mAuthorTv = (TextView)findViewById(R.id.text_sj_name) ;
		mContentTv = (TextView)findViewById(R.id.text_sj_content) ;
		mImage = (ImageView)findViewById(R.id.imageView1) ;
		mIcon = (ImageView)findViewById(R.id.img_sj_icon) ;
		
		// The dialog is shown before branching, so each branch must dismiss it: the cache branch
		// after rendering, the server branch at the start of the callback whatever the status.
		mProgDlg = new ProgressDialog(this) ;
		mProgDlg.setMessage(getResources().getString(R.string.loading_next_label)) ;
		mProgDlg.show() ;
		if(DataUtils.hasData(AppSetting.context, "shijing_detail"+sceneId)) {
			mSceneDetail = (SceneDetail)DataUtils.readData(AppSetting.context,"shijing_detail"+sceneId) ;
			initView() ;
			mProgDlg.dismiss() ;
		}else {
			AppServer.getInstance().getSceneDetail(sceneId, new OnAppRequestFinished() {

				@Override
				public void onAppRequestFinished(int statusCode, String errorMsg, Object data) {
					mProgDlg.dismiss() ;
					// On failure only the error text is toasted; mSceneDetail stays null and the
					// views keep their layout defaults.
					if(statusCode == AppServer.REQUEST_SUCCESS) {
						mSceneDetail = (SceneDetail)data ;
						if(mSceneDetail!=null) {
							// cache the detail in the background
							new Thread(new Runnable() {
	
								@Override
								public void run() {
									try {
										// The save key uses the id inside the reply, so a later
										// cache hit needs it to equal the requested sceneId.
										DataUtils.saveData(AppSetting.context, "shijing_detail"+mSceneDetail.getScene_id(), mSceneDetail);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}).start() ;
							
							// Rendering does not wait for the background save to finish.
							initView() ;
						}
					}else {
						Toast.makeText(AppSetting.context, errorMsg, Toast.LENGTH_SHORT).show() ;
					}
				}
			}) ;
		}
	}
	
	/**
	 * Needs mSceneDetail to be non-null. The content line joins time and text with two spaces,
	 * e.g. "10:30" and "Sunny" give "10:30  Sunny"; both images show empty_photo until loaded.
	 */
	private void initView(){
		mSubjectTv.setText(mSceneDetail.getSubject()) ;
		mAuthorTv.setText(mSceneDetail.getAuthor()) ;
		mContentTv.setText(mSceneDetail.getCtime()+"  "+mSceneDetail.getContent()) ;
		ImageUtils.getInstance(this).loadImage(mSceneDetail.getImage(), R.drawable.empty_photo, mImage) ;
		ImageUtils.getInstance(this).loadImage(mSceneDetail.getAvatar(), R.drawable.empty_photo, mIcon) ;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.left_btn:
				quit();
				break ;
			case R.id.btn_share:
				// The share board lists the platforms in AppConstants.DISPLAYLIST, and the choice
				// goes to shareBoardlistener.
				new ShareAction(this).setDisplayList( AppConstants.DISPLAYLIST )
						.setListenerList(umShareListener, umShareListener)
						.setShareboardclickCallback(shareBoardlistener)
						.open();
				break ;
		}
	}
	private void quit(){
		finish() ;
	}
	@Override
	public void onDestroy() {
		// Asks the VM to collect before the activity is torn down; the VM may ignore the request.
		System.gc() ;
		super.onDestroy() ;
	}
	@Override 
	public void onResume() {
	    super.onResume(); 
	    // Reports the page resume to Umeng analytics; it is paired with the onPause call below.
	    MobclickAgent.onResume(this);
	}  
	@Override
	public void onPause() {
	    super.onPause(); 
	    MobclickAgent.onPause(this);
	}

	/**
	 * 图标点击切换分享方式
	 */
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			// The text is the subject and the target is the scene link, but the picture is a fixed
			// remote image, not the scene image. Without a loaded scene there is nothing to share.
			if (mSceneDetail == null) {
				return ;
			}
			UMImage image = new UMImage(ShiJingDetailActivity.this, "http://images.example/upload/wanqian.png");
			new ShareAction(ShiJingDetailActivity.this).setPlatform(share_media)
					.setCallback(umShareListener)
					.withText(mSceneDetail.getSubject())
					.withTargetUrl(mSceneDetail.getLinkurl())
					.withMedia(image)
					.share();
		}
	};
	/**
	 * 分享方式监听
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		// Each toast starts with the platform name, followed by a success, failure or cancel
		// message.
		@Override
		public void onResult(SHARE_MEDIA platform) {

			Toast.makeText(ShiJingDetailActivity.this, platform + " 分享成功", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(ShiJingDetailActivity.this, platform + " 分享失败", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(ShiJingDetailActivity.this, platform + " 分享取消", Toast.LENGTH_SHORT).show();
		}
	};
}
