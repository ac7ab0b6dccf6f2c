/*
 * Holds one forecast row whose text and image children are found by id once inflation finishes.
 * The setters then write a day label, wind text, high and low temperatures, and day and night
 * drawables straight into those children. Each setter needs onFinishInflate to have run, since the
 * fields stay null until then.
 */
package com.allavik.wqqx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allavik.wqqx.R;

public class ForecastItemView extends LinearLayout {

	private TextView dayTv;
	private TextView windTv;
	private TextView tHTv;
	private TextView tLTv;
	private ImageView dayImg;
	private ImageView nightImg;

	public ForecastItemView(Context context) {
		this(context, null);
	}

	public ForecastItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	private void initView() {
		dayTv = (TextView) findViewById(R.id.textDay);
		windTv = (TextView) findViewById(R.id.textWind);
		tHTv = (TextView) findViewById(R.id.textTH);
		tLTv = (TextView) findViewById(R.id.textTL);
		dayImg = (ImageView) findViewById(R.id.imgDay);
		nightImg = (ImageView) findViewById(R.id.imgNight);
	}

	public void setDayTv(String text) {
		dayTv.setText(text);
	}

	public void setWindTv(String text) {
		windTv.setText(text);
	}

	public void settHTv(String text) {
		tHTv.setText(text);
	}

	public void settLTv(String text) {
		tLTv.setText(text);
	}

	/**
	 * source is a drawable resource id passed to setImageResource, not an image name.
	 */
	public void setDayImg(int source) {
		dayImg.setImageResource(source);
	}

	public void setNightImg(int source) {
		nightImg.setImageResource(source);
	}
}
