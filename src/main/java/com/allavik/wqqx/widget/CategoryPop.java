/*
 * Shows a drop-down popup where the user ticks news categories, with a final 所有 entry standing for
 * all of them. Tapping a row toggles flags in the inner adapter. OK hands the selected ids to the
 * registered listener as a comma-separated string and dismisses, while Cancel only dismisses. An
 * empty string means all in both directions: getSelCategoryStr returns it when the all entry is
 * ticked, and setSelectedList ticks every row when given it. setCategory must run before any
 * selection call, since those calls read the adapter's list and its last entry.
 */
package com.allavik.wqqx.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.allavik.wqqx.R;
import com.allavik.wqqx.server.bean.ZixunCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoryPop extends PopupWindow implements AdapterView.OnItemClickListener,
		PopupWindow.OnDismissListener, View.OnClickListener {

	public interface OnCategoryClickListener {
		void OnCategoryClick(String selectedCategories);
	}

	private Context mContext;
	private ListView mListView;
	private OnCategoryClickListener mCategoryClickListener;
	private CategoryAdapter mAdapter;

	public void setOnCategoryClickListener(OnCategoryClickListener listener) {
		mCategoryClickListener = listener;
	}

	public CategoryPop(Context context) {
		super(context);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mContext = context;

		// A fully transparent background drawable, together with outside touch and focus, lets a
		// tap outside the popup or the back key dismiss it.
		this.setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		setFocusable(true);
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.popup_category, null);
		setContentView(contentView);
		mListView = (ListView) contentView.findViewById(R.id.listView1);
		mListView.setDivider(new ColorDrawable(Color.LTGRAY));
		mListView.setDividerHeight(1);
		mListView.setOnItemClickListener(this);
		mAdapter = new CategoryAdapter(mContext);
		mListView.setAdapter(mAdapter);
		setOnDismissListener(this);

		contentView.findViewById(R.id.button_ok).setOnClickListener(this);
		contentView.findViewById(R.id.button_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_ok:
			// Without a listener the selection is simply dropped and the popup still closes.
			if (mCategoryClickListener != null)
				mCategoryClickListener.OnCategoryClick(mAdapter
						.getSelCategoryStr());
			dismiss();
			break;
		case R.id.button_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDismiss() {
	}

	public void showAs(View archor) {
		showAsDropDown(archor);
	}

	public void setSelectedList(String str) {
		mAdapter.setSelectedList(str);
	}

	public void setCategory(List<ZixunCategory> list) {

		mAdapter.setData(list);
	}

	public void select(int pos) {
		mAdapter.selectItem(pos);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long arg3) {
		mAdapter.selectItem(position);
	}

	private class CategoryItem {
		String category_id;
		String title;
		boolean selected = false;
	}

	class CategoryAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<CategoryItem> mList;

		public CategoryAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mList = new ArrayList<CategoryItem>();
		}

		/**
		 * Rebuilding the list resets every flag to false, and the 所有 entry with id 999999 is
		 * always appended last. Three categories therefore give four rows, with index 3 as the all
		 * entry.
		 */
		public void setData(List<ZixunCategory> list) {
			mList.clear();
			for (ZixunCategory c : list) {
				CategoryItem item = new CategoryItem();
				item.title = c.getTitle();
				item.category_id = c.getCategory_id();
				mList.add(item);
			}
			CategoryItem item = new CategoryItem();
			item.title = "所有";
			item.category_id = "999999";
			mList.add(item);
		}

		public String getSelCategoryStr() {
			String str = "";
			// if all is clicked, be equal with all.
			if (mList.get(mList.size() - 1).selected) {
				return str;
			} else {
				// Selected ids are joined in list order and the trailing comma is trimmed. For
				// example, ticking the first and third of ids 1, 2, 3 gives "1,3".
				for (int i = 0; i < mList.size(); i++) {
					if (mList.get(i).selected) {
						str += mList.get(i).category_id;
						str += ",";
					}
				}
				if (str.endsWith(",")) {
					str = str.substring(0, str.length() - 1);
				}
				return str;
			}
		}

		public void setSelectedList(String str) {
			if (str.equals("")) {
				for (CategoryItem c : mList) {
					c.selected = true;
				}
			} else {
				// Ids are matched exactly after splitting on commas, so "1,3" ticks the rows with
				// ids 1 and 3. Flags are only ever set here, never cleared, so earlier selections
				// remain.
				String[] strings = str.split(",");
				for (CategoryItem c : mList) {
					for (int i = 0; i < strings.length; i++)
						if (c.category_id.equals(strings[i])) {
							c.selected = true;
							break;
						}
				}
			}

			notifyDataSetChanged();
		}

		public void selectItem(int pos) {
			// Tapping the all row sets every row, itself included, to the opposite of the all
			// row's current state. Tapping any other row flips only that row and leaves the all
			// row's flag as it is.
			if (pos == mList.size() - 1) {
				if (mList.get(mList.size() - 1).selected) {
					for (CategoryItem c : mList)
						c.selected = false;
				} else {
					for (CategoryItem c : mList)
						c.selected = true;
				}
			} else
				mList.get(pos).selected = !mList.get(pos).selected;

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int pos) {
			return mList == null ? null : mList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.category_pop_item,
						null);
				holder = new ViewHolder();
				holder.mTitle = (TextView) convertView.findViewById(R.id.title);
				holder.mRadioBtn = (RadioButton) convertView
						.findViewById(R.id.radio);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Title and radio state are set on every call because a recycled row keeps the values
			// of the item it showed before.
			holder.mTitle.setText(mList.get(pos).title);
			holder.mTitle.setTextSize(14);
			if (mList.get(pos).selected) {
				holder.mRadioBtn.setChecked(true);
			} else {
				holder.mRadioBtn.setChecked(false);
			}
			return convertView;
		}
	}

	class ViewHolder {
		public TextView mTitle;
		public RadioButton mRadioBtn;
	}
}
