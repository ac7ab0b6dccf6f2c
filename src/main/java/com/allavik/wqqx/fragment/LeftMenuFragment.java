/*
 * Shows the side menu as a fixed list of eight icon-and-label rows and passes the tapped row's
 * position to an OnLeftMenuClickListener. The ITEM_ constants name those positions, so they must
 * stay in step with the order of the two resource arrays in LmAdapter: ITEM_WEATHER is 0 and
 * matches the first icon and label.
 */
package com.allavik.wqqx.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allavik.wqqx.R;

public class LeftMenuFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	/** static var for menu item index in ListView, */
	public static final int ITEM_NEWS = 1;

	/**
	 * The constants are declared out of numeric order; their values, not the order of declaration,
	 * are the row positions.
	 */
	public static final int ITEM_WEATHER = 0;

	public static final int ITEM_VIDEO = 2;

	public static final int ITEM_SHIJING = 3;

	public static final int ITEM_SERVICE = 4;

	public static final int ITEM_DUBAO = 5;

	public static final int ITEM_MORE = 6;

	public static final int ITEM_MESSAGE = 7;

	private ListView mLmList;
	private LmAdapter mAdapter;

	/**
	 * May be null; clicks are then ignored.
	 */
	private OnLeftMenuClickListener mMenuClickListener;

	public static LeftMenuFragment newInstance() {
		return new LeftMenuFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_left_menu, null);

		mLmList = (ListView) layout.findViewById(R.id.lm_list);

		mLmList.setOnItemClickListener(this);

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is created here because its inflater needs the activity as context.
		mAdapter = new LmAdapter(getActivity());
		mLmList.setAdapter(mAdapter);
	}

	public void setOnMenuClickListener(OnLeftMenuClickListener l) {
		this.mMenuClickListener = l;
	}

	class LmAdapter extends BaseAdapter {
		/**
		 * Parallel arrays: index i gives the icon and label of row i; getCount uses only
		 * mIconRes.length, so mTextRes needs at least as many entries.
		 */
		int[] mIconRes = new int[] { R.drawable.ic_tianqi, R.drawable.ic_zixun,
				R.drawable.ic_video, R.drawable.ic_shijing,
				R.drawable.ic_fuwu, R.drawable.ic_dubao, R.drawable.ic_gengduo,
				R.drawable.ic_xiaoxi };

		int[] mTextRes = new int[] { R.string.lm_tianqi, R.string.lm_zixun,
				R.string.lm_video, R.string.lm_shijing, R.string.lm_fuwu,
				R.string.lm_dubao, R.string.lm_gengduo, R.string.lm_xiaoxi };

		private LayoutInflater mInflater;

		public LmAdapter(Context context) {
			mInflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return mIconRes.length;
		}

		@Override
		public Object getItem(int position) {
			// Rows carry no data objects; listeners get the position only.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses its holder from the tag, and only new rows are inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.left_menu_item, null);

				holder = new ViewHolder();
				holder.mItemImage = (ImageView) convertView
						.findViewById(R.id.item_image);
				holder.mItemText = (TextView) convertView
						.findViewById(R.id.item_text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.mItemImage.setImageResource(mIconRes[position]);
			holder.mItemText.setText(mTextRes[position]);

			return convertView;
		}

		class ViewHolder {
			public ImageView mItemImage;
			public TextView mItemText;
		}

	}

	/**
	 * On ListView Item click
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The raw row position is passed on, to be compared with the ITEM_ constants.
		if (mMenuClickListener != null) {
			mMenuClickListener.onLeftMenuClick(position);
		}
	}

	public interface OnLeftMenuClickListener {
		public void onLeftMenuClick(int itemIndex);
	}
}
