/*
 * Plays the video at the "video_url" extra in a VideoView with a MediaController. loadVideo sets
 * the URI, shows the spinner and hides the failure panel. onPrepared hides the spinner and starts
 * playback. onError sets isError and shows the failure panel, and tapping that panel calls
 * loadVideo again to retry.
 */
package com.allavik.wqqx;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.umeng.analytics.MobclickAgent;

/**
 * 视频播放
 */
public class VideoPlayActivity extends Activity implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, View.OnTouchListener,
		MediaPlayer.OnErrorListener, View.OnClickListener {

	private MediaController mMediaController;
	private VideoView mVideoView;
	private ProgressBar mProgressBar;
	private Uri mUri;
	/**
	 * Cleared by each loadVideo and set by onError; onCompletion finishes the activity only while
	 * it is true.
	 */
	private boolean isError = false;
	private LinearLayout mFailedLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_play_acitivity);
		mProgressBar = (ProgressBar) findViewById(R.id.video_loading);
		
		mFailedLayout = (LinearLayout) findViewById(R.id.video_failed_layout);
		mFailedLayout.setOnClickListener(this);

		String url = getIntent().getStringExtra("video_url");
		mUri = Uri.parse(url);

		mVideoView = (VideoView) findViewById(R.id.video_play_view);

		// Creating a MediaController, It will help the user navigate through the
		// video content
		mMediaController = new MediaController(this);
		mMediaController.setOnTouchListener(this);
		
		mMediaController.setVisibility(View.VISIBLE);
		mVideoView.setMediaController(mMediaController);

		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnCompletionListener(this);

		loadVideo();
	}
	
	private void loadVideo() {
		isError = false;
		mVideoView.setVideoURI(mUri);

		mProgressBar.setVisibility(View.VISIBLE);
		mFailedLayout.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVideoView.stopPlayback();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume does not restart the video, so it stays paused until the user plays it from the
		// controller.
		mVideoView.pause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mProgressBar.setVisibility(View.GONE);
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if(isError){
			finish();
		}
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the controller still handles it.
		return false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		isError = true;
		mFailedLayout.setVisibility(View.VISIBLE);
		// Returning true marks the error as handled, so VideoView shows no error dialog of its
		// own.
		return true;
	}

	@Override
	public void onClick(View v) {
		loadVideo();
	}

}
