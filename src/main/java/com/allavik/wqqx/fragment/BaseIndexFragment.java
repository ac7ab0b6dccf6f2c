/*
 * Base for index fragments. Its click handler maps the left_btn and right_btn title-bar buttons to
 * the two callbacks of the listener set through setOnTitleBtnClickListener, and does nothing while
 * no listener is set.
 */
package com.allavik.wqqx.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.allavik.wqqx.R;

public abstract class BaseIndexFragment extends Fragment implements View.OnClickListener {
	protected OnTitleBtnClickListener mListener;
	
	public void setOnTitleBtnClickListener(OnTitleBtnClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.left_btn) {
			if (mListener != null) {
				mListener.onLeftBtnClick();
			}
		} else if (view.getId() == R.id.right_btn) {
			if (mListener != null) {
				mListener.onRightBtnClick();
			}
		}
	}
	
	/** Index Title Bar Button Click
	 */
	public interface OnTitleBtnClickListener {
		public void onLeftBtnClick();
		public void onRightBtnClick();
	}
	
}
