/*
 * Shows one article detail. onCreate reads "verNo" and "id" from the intent, using 0 when they are
 * absent, and initView asks the shared DuBaoParser for the matching DubaoDetail. Each text field
 * is shown when present and hidden when null. Each picture is added below as an inflated item,
 * with an optional caption and an image that ImageUtils loads from the URL getJpgUrl builds from
 * the picture's file name. The back button finishes the activity.
 */
package com.allavik.wqqx;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allavik.wqqx.server.DuBaoParser;
import com.allavik.wqqx.utils.ImageUtils;

public class DubaoDetailActivity extends Activity implements View.OnClickListener {

	private TextView mMainTitleTv;
	private TextView mSubTitleTv;
	private TextView mHeadTv;
	private TextView mAuthorTv;
	private TextView mDateTv;
	private TextView mParagraph;
	private int pageId;
	private int articleId;
	/**
	 * Singleton parser; initView reads the detail and the image URLs from it.
	 */
	private DuBaoParser dbParser = DuBaoParser.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dubao_detail);

		TextView mTitleTv = (TextView) findViewById(R.id.header_title);
		mTitleTv.setText("详情");
		ImageButton backBtn = (ImageButton) findViewById(R.id.left_btn);
		backBtn.setImageResource(R.drawable.back);
		backBtn.setOnClickListener(this);

		findViewById(R.id.right_btn).setVisibility(View.GONE);
		mMainTitleTv = (TextView) findViewById(R.id.maintitle);
		mSubTitleTv = (TextView) findViewById(R.id.subtitle);
		mHeadTv = (TextView) findViewById(R.id.head);
	 	mAuthorTv = (TextView) findViewById(R.id.author);
		mDateTv = (TextView) findViewById(R.id.date);
		mParagraph = (TextView) findViewById(R.id.paragraph);
	 
		// Both values default to 0 when missing, and together they select the detail in
		// getCurDetail.
		pageId = getIntent().getIntExtra("verNo", 0); 
		articleId = getIntent().getIntExtra("id", 0);
		initView(); 
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_btn:
			quit();
			break; 
		default:
			break;
		} 
	}

	private void initView() {
	 	DuBaoParser.DubaoDetail db = dbParser.getCurDetail(pageId, articleId);
		// A null field hides its view, so no empty row is left.
		if (db.title != null) {
			mMainTitleTv.setText(db.title);
		} else {
			mMainTitleTv.setVisibility(View.GONE);
		}
		if (db.subtitle != null) {
			mSubTitleTv.setText(db.subtitle);
		} else {
			mSubTitleTv.setVisibility(View.GONE);
		}
		if (db.head != null) {
			mHeadTv.setText(db.head);
		} else {
			mHeadTv.setVisibility(View.GONE);
		}
		if (db.author != null) {
			mAuthorTv.setText(db.author);
		} else {
			mAuthorTv.setVisibility(View.GONE);
		}
		if (db.date != null) {
			mDateTv.setText(db.date);
		} else {
			mDateTv.setVisibility(View.GONE);
		}
		if (db.paragraph != null) {
			mParagraph.setText(db.paragraph);
		} else {
			mParagraph.setVisibility(View.GONE);
		}
		LayoutInflater inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll1);
		// Adds one inflated item per picture, appended to ll1 in list order.
		for (int i = 0; i < db.pics.size(); i++) {
			View v = inflate.inflate(R.layout.dubao_detail_item, null);
			TextView caption = (TextView) v.findViewById(R.id.paragraph);
			// An empty caption hides its TextView; the image is still loaded.
			if (db.pics.get(i).getParagraph().length() > 0) {
				caption.setText(db.pics.get(i).getParagraph());
			} else {
				caption.setVisibility(View.GONE);
			}
			ImageView imageV = (ImageView) v.findViewById(R.id.imageView1); 
			// The URL comes from the picture's file name, and ImageUtils loads it into this item's
			// ImageView.
			ImageUtils.getInstance(this).loadImage(dbParser.getJpgUrl(db.pics.get(i).getFile()), imageV);
	 		ll.addView(v); 
		}
	}

	private void quit() {
		finish();
	}
	
	@Override
	public void onDestroy() {
		// Requests a garbage collection as the screen closes; the VM may ignore the request.
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
