/*
 * Shows the pages of a downloaded paper one at a time in an ImageSwitcher. Horizontal swipes flip
 * between pages, and a tap that lands on a hot spot opens that article's detail screen. On the
 * first onActivityCreated it hands the stored last update date to the shared DuBaoParser, shows a
 * progress dialog and downloads the latest paper on a background thread; mHandler then binds the
 * switcher on the handler's thread. Later onActivityCreated calls bind the switcher at once.
 * pictureIndex is shared by makeView, onTouch and checkHotSpot to pick the page URL.
 */
package com.allavik.wqqx.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.allavik.wqqx.DubaoDetailActivity;
import com.allavik.wqqx.R;
import com.allavik.wqqx.server.DuBaoParser;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.ImageUtils;
import com.allavik.wqqx.utils.SharedPreferencesHelper;

public class DubaoPageFragment extends BaseIndexFragment implements
		ViewSwitcher.ViewFactory, View.OnTouchListener {

	/* Message */
	private final static String DOWNLOAD_MSG = "download_msg";

	/* Handler message id */
	final static private int HANDLER_DOWNLOAD_FINISH = 1001;

	private ImageSwitcher mImageSwicher;
	/**
	 * X positions of the last ACTION_DOWN and ACTION_UP; only the horizontal distance between them
	 * tells a tap from a swipe.
	 */
	private float touchDownX, touchUpX;
	/**
	 * Created only on the first onActivityCreated and dismissed by mHandler when the download
	 * ends.
	 */
	private ProgressDialog mProgDlg;

	/**
	 * Singleton, so the date and issue chosen in DubaoPeriodFragment are what this fragment
	 * displays.
	 */
	private DuBaoParser dbParser = DuBaoParser.getInstance();

	/* Picture current displayed */
	private int pictureIndex;

	/* First time into Activity */
	private boolean mFirst = true;

	/* Date of current duBao paper */
	private String mDate;

	/* Fragment active? */
	private boolean mActiveFlag = false;

	static public DubaoPageFragment newInstance() {
		return new DubaoPageFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_dubao_page, null);

		// Setup Image Swicher
		mImageSwicher = (ImageSwitcher) layout
				.findViewById(R.id.imageSwitcher1);

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Make current Fragment active
		mActiveFlag = true;

		// mFirst limits the download to the first view creation of this instance; a recreated view
		// only rebinds the switcher.
		if (mFirst) {
			/* Create Progress Bar */
			mProgDlg = new ProgressDialog(getActivity());
			mProgDlg.setMessage(getResources().getString(
					R.string.loading_next_label));
			mProgDlg.show();

			mProgDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});

			// read last update date of duBao from configuration
			mDate = SharedPreferencesHelper.getInstance(AppSetting.context)
					.getString("last_dubao_update", "");

			// The stored date may be empty when nothing was saved before; it is passed on
			// unchanged.
			dbParser.setDate(mDate);

			download();

			mFirst = false;
		} else {
			String date = SharedPreferencesHelper
					.getInstance(AppSetting.context).getString(
							"last_dubao_update", "");

			// An empty mDate leaves the page index as it is; only a change from one known date to
			// another resets to page 0.
			if (!TextUtils.isEmpty(mDate) && !TextUtils.equals(mDate, date)) {
				mDate = date;

				/* If duBao is update, start reading from the first pic */
				pictureIndex = 0;
			}

			// setFactory makes the switcher build its children through makeView, so they show the
			// page at pictureIndex.
			mImageSwicher.setFactory(this);
			mImageSwicher.setOnTouchListener(this);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Make Fragment non-active
		mActiveFlag = false;
	}

	/**
	 * Handle Touch Event when you see the duBao paper
	 * 
	 * Flip page or Switch to detail duBao info
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consume = false;
		// DOWN is consumed so that the matching UP is delivered to this listener.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = event.getX();
			consume = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			touchUpX = event.getX();

			// With dx = up - down, a tap is dx below 10 and above -100 (down 200, up 150 gives
			// -50, a tap); dx over 100 is a right swipe, dx under -100 a left swipe, and dx from
			// 10 to 100 does nothing but is still consumed.
			if (touchUpX - touchDownX < 10 && touchDownX - touchUpX < 100) {
				// tap or short leftward move
				checkHotSpot(event.getX(), event.getY());
			} else if (touchUpX - touchDownX > 100) {
				// Swipe right: previous page
				pictureIndex = (pictureIndex == 0) ? dbParser
						.getPageCount() - 1 : (pictureIndex - 1);

				// pictureIndex has just moved back one page, wrapping from 0 to getPageCount() - 1
				// (with 5 pages, 0 becomes 4); the new page slides in from the left.
				mImageSwicher.setInAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.slide_in_left));
				mImageSwicher.setOutAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.slide_out_right));
				setImageURL(dbParser.getJpgUrl(pictureIndex));
			} else if (touchDownX - touchUpX > 100) {
				// Swipe left: next page
				pictureIndex = (pictureIndex == dbParser.getPageCount() - 1) ? 0
						: (pictureIndex + 1);

				// Forward move wraps from the last page back to 0; these animations come from the
				// app's own resources.
				mImageSwicher.setInAnimation(AnimationUtils.loadAnimation(
						getActivity(), R.anim.slide_in_right));
				mImageSwicher.setOutAnimation(AnimationUtils.loadAnimation(
						getActivity(), R.anim.slide_out_left));
				setImageURL(dbParser.getJpgUrl(pictureIndex));
			}

			consume = true;
		}

		return consume;
	}

	@Override
	public View makeView() {
		// ViewSwitcher calls this once for each of its two children, and both load the page at the
		// current pictureIndex.
		ImageView imageView = new ImageView(getActivity());
		String url = dbParser.getJpgUrl(pictureIndex);

		ImageUtils.getInstance(getActivity()).loadImage(url, imageView);

		return imageView;
	}

	@Override
	public void onClick(View view) {
	}

	public void setImageURL(String url) {
		// The hidden next child is loaded before showNext, so the new page enters with the
		// animations the caller just set.
		ImageView image = (ImageView) mImageSwicher.getNextView();
		ImageUtils.getInstance(getActivity()).loadImage(url, image);
		mImageSwicher.showNext();
	}

	public void dumpImageSwicher() {
		Rect r = new Rect();
		int[] location = new int[2];
		View view = mImageSwicher.getCurrentView();
		view.getLocalVisibleRect(r);
		view.getGlobalVisibleRect(r);
		view.getLocationOnScreen(location);
		view.getLocationInWindow(location);
	}

	private void checkHotSpot(float x, float y) {
		Rect r = new Rect();

		String url = dbParser.getJpgUrl(pictureIndex);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// inJustDecodeBounds reads only the pixel size of the file at the URL's path, without
		// allocating a bitmap.
		BitmapFactory.decodeFile(Uri.parse(url).getPath(), options);

		int mImageWidth = options.outWidth;
		int mImageHeight = options.outHeight;

		mImageSwicher.getLocalVisibleRect(r);
		int newWidth = r.width();
		int newHeight = r.height();

		// Scale from image pixels to the switcher's visible size; a 1000-px-wide image in a 500-px
		// view gives 0.5, so a touch at x = 100 maps to image x = 200.
		float mResizeFactorX = (float) newWidth / (float) mImageWidth;
		float mResizeFactorY = (float) newHeight / (float) mImageHeight;

		// Map touch point to image coordinates
		x = x / mResizeFactorX;
		y = y / mResizeFactorY;

		String aId = dbParser.getHotSpotArticleId(x, y, pictureIndex);
		if (aId != null) {
			Intent in = new Intent(getActivity(), DubaoDetailActivity.class);
			// verNo is 1-based (page index 0 is sent as 1), and the article id string is parsed to
			// an int.
			in.putExtra("verNo", pictureIndex + 1);
			in.putExtra("id", Integer.valueOf(aId).intValue());
			startActivity(in);
		}
	}

	/**
	 * The Handler is bound to the looper of the thread that constructs the fragment, and the
	 * download thread posts its result here.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case HANDLER_DOWNLOAD_FINISH:
				String message = msg.getData().getString(DOWNLOAD_MSG);
				/* Close ProgressBar */
				mProgDlg.dismiss();

				// The dialog is always dismissed. The switcher is bound only while the view
				// exists, because onDestroyView clears mActiveFlag. A view recreated during the
				// download already has its two children: they are built anew from the download.
				if (mActiveFlag) {
					// Show First Page in the paper
					mImageSwicher.removeAllViews();
					// removeAllViews first, because setFactory adds two new children and
					// ViewSwitcher refuses more than two.
					mImageSwicher.setFactory(DubaoPageFragment.this);
					mImageSwicher.setOnTouchListener(DubaoPageFragment.this);

					if (!TextUtils.isEmpty(message)) {
						Toast.makeText(AppSetting.context, message,
								Toast.LENGTH_SHORT).show();
					}
				}

				break;
			}
		}
	};

	/* Download Thread */
	private void download() {
		(new Thread(new Runnable() {
			@Override
			public void run() {
				// A null msg means success, so no toast is shown.
				String msg = null;
				String date = dbParser.getLatestPaper();
				if (date == null) {
					msg = "下载失败";
				}

				boolean result = dbParser.downloadData(date);
				if (!result) {
					msg = "下载失败";
				}

				// A message from the handler's pool carries the text in its data Bundle under
				// DOWNLOAD_MSG.
				Message message = mHandler.obtainMessage();
				message.what = HANDLER_DOWNLOAD_FINISH;
				message.getData().putString(DOWNLOAD_MSG, msg);
				mHandler.sendMessage(message);

			}
		})).start();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
