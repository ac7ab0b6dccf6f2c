/*
 * Shows the warnings cached for the "city_id" extra. The list stored under "warning" plus that id
 * is read through DataUtils, and each WarnItem fills an inflated WarnListItem that is added to the
 * root LinearLayout. Nothing is fetched here, so with no cache or an empty list the screen shows
 * only the header. Only the back button is handled.
 */
package com.allavik.wqqx;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allavik.wqqx.server.bean.WarnItem;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.DataUtils;
import com.allavik.wqqx.view.WarnListItem;

import java.util.ArrayList;

public class WarnListActivity extends Activity implements View.OnClickListener {
	private LinearLayout mRootView ;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root is kept so rows can be added to it directly below.
		mRootView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.warn_list, null) ;
		setContentView(mRootView);
		TextView text = (TextView)findViewById(R.id.header_title) ;
		text.setText("预警") ;
		ImageButton backBtn = (ImageButton)findViewById(R.id.left_btn) ;
		backBtn.setImageResource(R.drawable.back) ;
		backBtn.setOnClickListener(this) ;
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		// A missing extra gives null, so the lookup key becomes "warning" followed by the text
		// "null".
		String cityId = getIntent().getStringExtra("city_id") ;
		if(DataUtils.hasData(AppSetting.context,"warning"+cityId)) {
			ArrayList<WarnItem> list = (ArrayList<WarnItem>)DataUtils.readData(AppSetting.context, "warning"+cityId) ;
			if(list!=null && list.size()>0) {
				// With three items, the first gets its line hidden and the second and third show
				// it, so lines appear only between rows.
				for(int i=0;i<list.size();i++) {
					WarnItem item = list.get(i) ;
					WarnListItem warnItem = (WarnListItem)LayoutInflater.from(this).inflate(R.layout.warn_list_item, null) ;
					warnItem.setTitle(item.getTitle()) ;
					warnItem.setPublicTime(item.getPublicTime()) ;
					warnItem.setContent(item.getContent()) ;
					// no separator line above the first item
					if(i == 0){
						warnItem.setLineView(View.GONE) ;
					}else{
						warnItem.setLineView(View.VISIBLE) ;
					}
					mRootView.addView(warnItem) ;
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.left_btn:
				quit();
				break ;
		}
	}
	private void quit(){
		finish() ;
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
}
