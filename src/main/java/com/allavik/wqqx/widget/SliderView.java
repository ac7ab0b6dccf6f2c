/*
 * Shows image slides in a ViewPager whose adapter reports Integer.MAX_VALUE pages and maps each
 * page onto the caller's slides by modulo, so paging never runs out. Images, titles and the slide
 * count come from an OnSlideGetData callback. A worker thread posts the page number held in what
 * to a Handler every two seconds. onPageSelected writes the shown page back into what, so swipes
 * and arrow clicks change where auto-advance continues.
 */
package com.allavik.wqqx.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.allavik.wqqx.R;
import com.allavik.wqqx.utils.ImageUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class SliderView extends FrameLayout implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private ViewPager mPager;

	private TextView mTitleTv;

	private ImageView mSliderLeft;

	private ImageView mSliderRight;

	private Context mContext;

	private OnSlideGetData mOnSlideGetData;

	private AdapterView.OnItemClickListener mItemClickListener;

	private SliderAdapter mAdaper;

	public SliderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView(context);
	}

	public SliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}

	public SliderView(Context context) {
		super(context);
		this.initView(context);
	}

	private void initView(Context context) {
		mContext = context;

		LayoutInflater.from(context).inflate(R.layout.slider_header, this);
		mPager = (ViewPager) findViewById(R.id.pager);
		mTitleTv = (TextView) findViewById(R.id.slider_title);
		mSliderLeft = (ImageView) findViewById(R.id.slider_left);
		mSliderRight = (ImageView) findViewById(R.id.slider_right);

		mSliderLeft.setOnClickListener(this);
		mSliderRight.setOnClickListener(this);
		mPager.setOnPageChangeListener(this);

		mAdaper = new SliderAdapter();

		// Each pass sends the current what as the page to show, then increments it and sleeps two
		// seconds; the loop ends only once stopSlider clears isContinue.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (isContinue) {
					viewHandler.sendEmptyMessage(what.get());
					whatOption();
				}
			}
		}).start();

	}

	/**
	 * Atomic because the worker thread increments it while onPageSelected resets it on the UI
	 * side.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	private boolean isContinue = true;

	// 在Handler里处理ViewPager
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the Looper of the thread that built the view, so the worker posts here
			// instead of touching the pager itself; the page change then calls onPageSelected,
			// which keeps what in step.
			mPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	private void whatOption() {
		what.incrementAndGet();
		try {
			Thread.sleep(2*1000);
		} catch (InterruptedException e) {
		}
	}

	public void stopSlider(){
		isContinue = false;
	}

	public interface OnSlideGetData {

		public String onGetImageUrl(int position);

		public String onGetSlideTitle(int position);

		public int onGetSlideSize();

	}

	public void setOnSlideGetData(OnSlideGetData onSlideGetData) {
		mOnSlideGetData = onSlideGetData;

	}

	/**
	 * Attaches the adapter and shows the title of slide 0; setOnSlideGetData must come first,
	 * since the callback is used here without a null check.
	 */
	public void beginLoad() {
		mPager.setAdapter(mAdaper);
		String title = mOnSlideGetData.onGetSlideTitle(0);
		mTitleTv.setText(title);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mItemClickListener = listener;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.slider_left) {
			int curItem = 0;
			// From page 0 or 1 this goes to page 0. From page 7 it goes to 6.
			if (mPager.getCurrentItem() - 1 > 0) {
				curItem = mPager.getCurrentItem() - 1;
			} else {
				curItem = 0;
			}
			// The modulo leaves curItem unchanged here, since it is always below getCount.
			curItem = curItem % mAdaper.getCount();
			mPager.setCurrentItem(curItem);
		} else if (view.getId() == R.id.slider_right) {
			int curItem = 0;
			curItem = (mPager.getCurrentItem() + 1);
			// For example, from page 4 it goes to 5; past the adapter's last page it wraps to 0.
			curItem = curItem % mAdaper.getCount();
			mPager.setCurrentItem(curItem);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// After a swipe to page 9 during the sleep, the thread next sends 9, which changes
		// nothing, and moves on to 10 only two seconds later.
		what.getAndSet(position);
		if (mOnSlideGetData != null && mOnSlideGetData.onGetSlideSize() != 0) {
			// With 3 slides, page 7 shows the title of slide 7 % 3 = 1; the title stays as it is
			// when there is no callback or there are zero slides.
			String title = mOnSlideGetData.onGetSlideTitle(position
					% mOnSlideGetData.onGetSlideSize());
			mTitleTv.setText(title);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Builds a fresh ImageView for each page it is asked for and returns that view as the page
	 * key, which is why isViewFromObject compares by identity and destroyItem removes the object
	 * as a view.
	 */
	class SliderAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView view = new ImageView(mContext);
			view.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			if (mOnSlideGetData != null
					&& mOnSlideGetData.onGetSlideSize() != 0) {
				String url = mOnSlideGetData.onGetImageUrl(position
						% mOnSlideGetData.onGetSlideSize());
				ImageUtils.getInstance(mContext).loadImage(url, view);
			}
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (mItemClickListener != null
							&& mOnSlideGetData.onGetSlideSize() != 0) {
						// Reports the slide index rather than the pager position, with a null
						// parent and id 0.
						mItemClickListener
								.onItemClick(
										null,
										view,
										position
												% mOnSlideGetData
														.onGetSlideSize(), 0);
					}
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

		}

	}
}
