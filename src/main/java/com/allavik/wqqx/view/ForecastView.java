/*
 * Shows a city's per-day forecast strip and its first four life indices. bindView rebuilds the
 * strip with one equally weighted CFItemView per non-null ForecastItem. It then reloads the city's
 * cached indices list and refreshes the grid through IndicesAdapter. Each grid cell keeps its
 * index's data on its ViewHolder tag, and onItemClick passes that data to the DialogListener.
 * IndexView reads the same cache key and shows the entries after these four.
 */
package com.allavik.wqqx.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allavik.wqqx.R;
import com.allavik.wqqx.server.bean.ForecastItem;
import com.allavik.wqqx.server.bean.Indices;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class ForecastView extends LinearLayout implements AdapterView.OnItemClickListener{

	private LinearLayout mCFlayout;
	private GridView mGridView;
	private List<Indices> mList;
	private IndicesAdapter mAdapter;
	/**
	 * Must be set before a cell with content is tapped, because onItemClick calls it without a
	 * null check.
	 */
	private DialogListener mDialogListener;

	public void setmDialogListener(DialogListener dialogListener) {
		this.mDialogListener = dialogListener;
	}

	public ForecastView(Context context) {
		this(context, null);
	}

	public ForecastView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mCFlayout = (LinearLayout) findViewById(R.id.forecast_parents);
		mGridView = (GridView) findViewById(R.id.indice_gridview);
		// Starts empty, so the adapter reports zero cells until bindView loads data.
		mList = new ArrayList<Indices>();
		mAdapter = new IndicesAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
	}

	/**
	 * @param list ForecastItem
	 * @param cityId 城市ID
	 */
	public void bindView(ArrayList<ForecastItem> list,String cityId) {
		// Clears the previous days first, so rebinding replaces the strip instead of appending to
		// it. list must be non-null.
		mCFlayout.removeAllViews();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			ForecastItem item = list.get(i);
			if (item != null) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				// Every day gets weight 1 and 5 px side margins, so all days share the layout's
				// space equally.
				params.setMargins(5, 0, 5, 0);
				params.weight = 1.0f;
				// Inflated with no parent, so the params given to addView decide its size. The
				// cast needs cf_item's root to be a CFItemView.
				CFItemView itemView = (CFItemView) LayoutInflater.from(
						AppSetting.context).inflate(R.layout.cf_item, null);
				itemView.onBindView(item);
				mCFlayout.addView(itemView, params);
			}
		}
		@SuppressWarnings("unchecked")
		List<Indices> indicesList = (List<Indices>) DataUtils.readData(AppSetting.context, "indices"+cityId);
		// A missing cache entry becomes an empty list, which leaves the grid empty.
		mList = indicesList==null? new ArrayList<Indices>():indicesList;
		mAdapter.notifyDataSetChanged();
	}
	
	private class IndicesAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// All or nothing: four or more indices give exactly four cells, e.g. 10 indices show
			// entries 0 to 3, while three indices show none.
			return mList.size()<4?0:4;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewgroup) {
			ViewHolder viewHolder = null;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(AppSetting.context).inflate(
						R.layout.index_item, null);
				viewHolder.indexName = (TextView) view
						.findViewById(R.id.index_name);
				viewHolder.indexLevel = (TextView) view
						.findViewById(R.id.index_level);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// Copies the index's fields onto the holder as well as into the text views, because
			// onItemClick reads them back from the tapped view's tag.
			if (mList.size() >= 4 && mList.size() >  position
					&& mList.get(position) != null) {
				Indices indices = mList.get(position);
				viewHolder.name = indices.getName();
				viewHolder.indexName.setText(indices.getName());
				StringBuffer buffer = new StringBuffer();
				 viewHolder.level = indices.getLevel();
				 viewHolder.brief = indices.getBrief();
				// The label is the level, then 级, a space and the brief, e.g. level 2 and brief X
				// give "2级 X".
				viewHolder.indexLevel.setText(buffer.append(viewHolder.level).append("级")
						.append(" ").append(viewHolder.brief).toString());
				viewHolder.indexContent = indices.getContent();
			}
			return view;
		}

		/**
		 * Views and data of one index cell
		 */
		public class ViewHolder {
			TextView indexName;
			TextView indexLevel;
			String name;
			String level;
			String brief;
			String indexContent;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 IndicesAdapter.ViewHolder holder = (IndicesAdapter.ViewHolder) view.getTag();
		 // Taps on cells with no content text are ignored.
		 if(holder != null && !TextUtils.isEmpty(holder.indexContent)){
			 mDialogListener.showIndiceContent(holder.name,holder.indexContent,holder.level,holder.brief);
		 }
	}
}
