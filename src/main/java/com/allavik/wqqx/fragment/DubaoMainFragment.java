/*
 * Hosts the newspaper-reading screen. Three tab buttons switch the R.id.dubao_content area between
 * DubaoPageFragment, DubaoCatalogFragment and DubaoPeriodFragment. The child fragments are created
 * in onActivityCreated, after onCreateView has found the buttons that changeContent restyles.
 * DubaoPeriodFragment reports a chosen issue through onIssueSelected, which switches back to the
 * page view. Tab clicks act only once a title-bar listener has been set.
 */
package com.allavik.wqqx.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.allavik.wqqx.R;

public class DubaoMainFragment extends BaseIndexFragment implements DubaoPeriodFragment.OnIssueSelectedListener{
	public static DubaoMainFragment newInstance() {
		return new DubaoMainFragment();
	}

	private TextView mTitleTv;
	private ImageButton leftBtn, rightBtn;
	private Button bzbmBtn,bqmlBtn,wqmlBtn;

	private int mSelectPanel = 0; // 0-page,1-catalog,2-period
	private int mOldPanel = -1;
	private DubaoPageFragment mDubaoFrag1;
	private DubaoCatalogFragment mDubaoFrag2;
	private DubaoPeriodFragment mDubaoFrag3;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
			View layout = inflater.inflate(R.layout.fragment_dubao, null);

			mTitleTv = (TextView) layout.findViewById(R.id.header_title);
			mTitleTv.setText("手机读报");
			
			leftBtn = (ImageButton) layout.findViewById(R.id.left_btn);
			leftBtn.setImageResource(R.drawable.title_drawer);
			leftBtn.setOnClickListener(this);
			rightBtn = (ImageButton) layout.findViewById(R.id.right_btn);
			rightBtn.setVisibility(View.GONE);

			mSelectPanel = 0;
			bzbmBtn = (Button) layout.findViewById(R.id.btn_dubao_banmian);
			bzbmBtn.setOnClickListener(this);
			bqmlBtn = (Button) layout.findViewById(R.id.btn_dubao_benqi);
			bqmlBtn.setOnClickListener(this);
			wqmlBtn = (Button) layout.findViewById(R.id.btn_dubao_wangqi);
			wqmlBtn.setOnClickListener(this);
		return layout;
	}

	/**
	 * Creates fresh child fragments each time the activity is created and shows the selected one.
	 * The issue listener is wired here, before anything is shown.
	 */
	private void initView() {
		
		mDubaoFrag1 = DubaoPageFragment.newInstance();
		mDubaoFrag2 = DubaoCatalogFragment.newInstance();
		mDubaoFrag3 = DubaoPeriodFragment.newInstance();
		
		//初始化接口
		mDubaoFrag3.setOnIssueSelectedListener(this);
		
		changeContent();
	}
	
	/**
	 * Replaces the content area with the fragment for mSelectPanel, gives its button the ic_24but1
	 * background and the others ic_24but. A value outside 0 to 2 changes nothing but mOldPanel.
	 */
	private void changeContent() {
		
		if (mSelectPanel == 0) {
			getFragmentManager().beginTransaction().replace(R.id.dubao_content, mDubaoFrag1).commit();
			bzbmBtn.setBackgroundResource(R.drawable.ic_24but1);
			bqmlBtn.setBackgroundResource(R.drawable.ic_24but);
			wqmlBtn.setBackgroundResource(R.drawable.ic_24but);
		} else if (mSelectPanel == 1) {
			getFragmentManager().beginTransaction().replace(R.id.dubao_content, mDubaoFrag2).commit();
			bzbmBtn.setBackgroundResource(R.drawable.ic_24but);
			bqmlBtn.setBackgroundResource(R.drawable.ic_24but1);
			wqmlBtn.setBackgroundResource(R.drawable.ic_24but);
		}else if (mSelectPanel == 2) {
			getFragmentManager().beginTransaction().replace(R.id.dubao_content, mDubaoFrag3).commit();
			bzbmBtn.setBackgroundResource(R.drawable.ic_24but);
			bqmlBtn.setBackgroundResource(R.drawable.ic_24but);
			wqmlBtn.setBackgroundResource(R.drawable.ic_24but1);
		}
		mOldPanel = mSelectPanel;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the tab buttons that changeContent restyles already exist.
		initView();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.left_btn) {
			if (mListener != null) {
				mListener.onLeftBtnClick();
			}
		} else if (view.getId() == R.id.btn_dubao_banmian) {
			// Tab switches are skipped while mListener is null, so the host must call
			// setOnTitleBtnClickListener before the tabs respond.
			if (mListener != null) {
				mSelectPanel = 0;
				changeContent();
			}
		} else if (view.getId() == R.id.btn_dubao_benqi){
			if (mListener != null) {
				mSelectPanel = 1;
				changeContent();
			}
		}else if (view.getId() == R.id.btn_dubao_wangqi){
			if (mListener != null) {
				mSelectPanel = 2;
				changeContent();
			}
		}
	}
	
	@Override
	public void onIssueSelected() {
		mSelectPanel = 0;
		changeContent();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
