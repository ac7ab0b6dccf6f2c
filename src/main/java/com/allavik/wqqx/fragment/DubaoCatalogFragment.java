/*
 * Builds the current issue's catalog screen from DuBaoParser. Up to four page sections are stacked
 * in a LinearLayout, each a ListView with a header naming the page and one row per article. Each
 * ListView gets a fixed height covering all its rows through setListViewHeightBasedOnChildren.
 * Rows with a picture load it through ImageUtils, and tapping a row opens DubaoDetailActivity with
 * the page number and the tapped position. loadData needs the layout inflated in onCreateView and
 * runs from inside it.
 */
package com.allavik.wqqx.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allavik.wqqx.DubaoDetailActivity;
import com.allavik.wqqx.R;
import com.allavik.wqqx.server.DuBaoParser;
import com.allavik.wqqx.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class DubaoCatalogFragment extends BaseIndexFragment {
	/**
	 * Caps how many pages get a section. Pages past this count are ignored, and both per-page
	 * arrays are sized by it.
	 */
	private static final int MAXPAGE = 4;

	public static DubaoCatalogFragment newInstance() {
		return new DubaoCatalogFragment();
	}

	/**
	 * Row data per page section, with index i matching mListView[i]. Each list is handed to its
	 * section's adapter and becomes that adapter's mList.
	 */
	private List mCatelogData[] = new List[MAXPAGE];

	private class CatalogItem {
		public CatalogItem(String verNo, String title, String id, String pic) {
			this.title = title;
			this.id = id;
			this.pic = pic;
			this.verNo = verNo;
		}

		String title;
		String id;
		String pic;
		String verNo;
	}

	/**
	 * Each section gets its own adapter, and adapter position i is the article index within that
	 * page.
	 */
	private class MyAdapter extends BaseAdapter {
		Context mContext;

		public MyAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The first call adopts the list itself; later calls append to it.
		 */
		public void addData(List<CatalogItem> list) {
			if (mList == null) {
				mList = list;
			} else {
				mList.addAll(list);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return (mList == null) ? 0 : mList.size();
		}

		@Override
		public Object getItem(int i) {
			return (mList == null) ? null : mList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		// Two row layouts, so a recycled row always comes from the layout its item uses.
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int i) {
			CatalogItem cat = mList.get(i);
			// Type 1 marks rows with a non-empty pic and type 0 the rest, matching the two
			// branches in getView.
			return (cat.pic != null && cat.pic.length() != 0) ? 1 : 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Items with a non-empty pic use the image layout; all other items use the text-only
			// layout. A recycled row gets this item's title and picture.
			CatalogItem cat = mList.get(i);

			if (cat.pic != null && cat.pic.length() != 0) {
				if (view == null) {
					view = mInflater.inflate(R.layout.list_catalog_item3, null);
					ViewHolder holder = new ViewHolder();
					holder.mItemText = (TextView) view.findViewById(R.id.item_title);
					holder.mItemImage = (ImageView) view.findViewById(R.id.item_image);
					holder.mItemText.setText(cat.title);
					// dbParser belongs to the enclosing fragment; getJpgUrl turns the pic value
					// into the URL that gets loaded.
					ImageUtils.getInstance(mContext).loadImage(dbParser.getJpgUrl(cat.pic), holder.mItemImage);
					view.setTag(holder);
				} else {
					ViewHolder holder = (ViewHolder) view.getTag();
					holder.mItemText.setText(cat.title);
					// Loading again on reuse replaces the image left by the row's previous item.
					ImageUtils.getInstance(mContext).loadImage(dbParser.getJpgUrl(cat.pic), holder.mItemImage);
				}
			} else { // has no picture
				if (view == null) {
					view = mInflater.inflate(R.layout.list_catalog_item1, null);
					ViewHolder holder = new ViewHolder();
					holder.mItemText = (TextView) view.findViewById(R.id.item_title);
					view.setTag(holder);
					holder.mItemText.setText(cat.title);
				} else {
					ViewHolder holder = (ViewHolder) view.getTag();
					holder.mItemText.setText(cat.title);
				}
			}

			return view;
		}

		private LayoutInflater mInflater;
		private List<CatalogItem> mList;
	}

	private ScrollViewWithListView mListView[] = new ScrollViewWithListView[MAXPAGE];
	private View layout;
	private DuBaoParser dbParser;

	public DubaoCatalogFragment() {
		dbParser = DuBaoParser.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_dubao_catalog, null);
		loadData();

		TextView mDateTv = (TextView) layout.findViewById(R.id.textView1);
		mDateTv.setText(dbParser.getDate());

		return layout;
	}

	/**
	 * Sets the ListView's height to a starting 25, plus every row measured unconstrained, plus the
	 * dividers between rows. With a header added before setAdapter, the adapter returned here
	 * wraps it, so the header counts as a row. Example: a 40 header, two 80 rows and a divider
	 * height of 2 give 25 + 40 + 160 + 2*2 = 229.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 25;
		int len = listAdapter.getCount();
		
		for (int i = 0; i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
		
	}

	/**
	 * Rebuilds every section from scratch, removing the old views first so a second call does not
	 * stack duplicates. It needs the layout from onCreateView and an attached activity.
	 */
	public void loadData() {
		LinearLayout linearLayout = (LinearLayout) layout.findViewById(R.id.groups);
		linearLayout.removeAllViews();
		List<DuBaoParser.Page> list = dbParser.getPageContentList();
		for (int i = 0; i < list.size() && i < MAXPAGE; i++) {
			DuBaoParser.Page page = list.get(i);
			// Each ListView carries its page's verNo, so the click listener can tell which page
			// was tapped.
			mListView[i] = new ScrollViewWithListView(getActivity(), page.getVerNo());

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mListView[i].setLayoutParams(lp);
			mListView[i].setDivider(getResources().getDrawable(R.drawable.ic_21xuxian));

			LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = mLayoutInflater.inflate(R.layout.list_catalog_item2, null);

			TextView tv = (TextView) v.findViewById(R.id.textView1);
			tv.setText(page.getVerName() + ":" + page.getVerNo());
			// The header is added before setAdapter and marked not selectable. Item positions
			// still count it, so the first article sends position 1 as id.
			mListView[i].addHeaderView(v, null, false);

			mCatelogData[i] = new ArrayList<CatalogItem>();

			for (int j = 0; j < page.getArticleSize(); j++) {
				DuBaoParser.Article article = page.getArticle(j);
				CatalogItem item = new CatalogItem(page.getVerNo(), article.getTitle(), article.getId(), article.getFirstPic());
				mCatelogData[i].add(item);
			}

			MyAdapter mAdapter = new MyAdapter(getActivity());
			mListView[i].setAdapter(mAdapter);
			mAdapter.addData(mCatelogData[i]);
			// This must run after setAdapter and addData so that the real rows are measured.
			setListViewHeightBasedOnChildren(mListView[i]);

			mListView[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						ScrollViewWithListView listView = (ScrollViewWithListView) parent;
						Intent in = new Intent(getActivity(), DubaoDetailActivity.class);
						// verNo is parsed as an int; a non-numeric page number throws
						// NumberFormatException here.
						int verId = Integer.valueOf(listView.getVerNo());
						in.putExtra("verNo", verId);
						in.putExtra("id", position);
						startActivity(in);
					}
				});			

			linearLayout.addView(mListView[i]);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * A ListView that remembers which page's verNo it shows.
	 */
	public class ScrollViewWithListView extends ListView {
		private String verNo;

		public ScrollViewWithListView(Context context, String VerNo) {
			super(context);
			verNo = VerNo;
		}

		public String getVerNo() {
			return verNo;
		}

		public void setVerNo(String verNo) {
			this.verNo = verNo;
		}
	}

	private static class ViewHolder {
		public ImageView mItemImage;
		public TextView mItemText;
	}
}
