/*
 * Shows the city's cached life indices that ForecastView leaves out, that is, every entry after
 * the first four. bindView reloads the list stored under "indices" plus the city id and refreshes
 * the grid. IndexAdapter maps each grid position to the list entry four places later. It keeps
 * that entry's fields on the cell's ViewHolder tag, and onItemClick hands them to the
 * DialogListener.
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
import com.allavik.wqqx.server.bean.Indices;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class IndexView extends LinearLayout implements AdapterView.OnItemClickListener{

	private GridView mGridView;
	private List<Indices> mList;
	private IndexAdapter mAdapter;
	private DialogListener mDialogListener;

	public void setmDialogListener(DialogListener dialogListener) {
		this.mDialogListener = dialogListener;
	}

	public IndexView(Context context) {
		this(context, null);
	}

	public IndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mGridView = (GridView) findViewById(R.id.index_gridview);
		mList = new ArrayList<Indices>();
		mAdapter = new IndexAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
	}
	/**
	 * 绑定
	 */
	public void bindView(String cityId) {
		// An empty city id leaves the current list and grid as they are.
		if(!TextUtils.isEmpty(cityId)){
			@SuppressWarnings("unchecked")
			List<Indices> indicesList = (List<Indices>) DataUtils.readData(AppSetting.context, "indices"+cityId);
			// No cached list means an empty grid.
			mList = indicesList==null? new ArrayList<Indices>():indicesList;
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private class IndexAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The count is the list size minus four, e.g. 10 indices give 6 cells, and 4 or fewer
			// give none.
			return mList.size()>4?mList.size()-4:0;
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
			// Position is shifted by four to skip the entries ForecastView shows, e.g. cell 0
			// shows entry 4 and cell 5 shows entry 9.
			if (mList.size() > 4 && mList.size() >  (position+4)
					&& mList.get(position+4) != null) {
				Indices indices = mList.get(position+4);
				viewHolder.name = indices.getName();
				viewHolder.indexName.setText(indices.getName());
				StringBuffer buffer = new StringBuffer();
				 viewHolder.level = indices.getLevel();
				 viewHolder.brief = indices.getBrief();
				viewHolder.indexLevel.setText(buffer.append(viewHolder.level).append("级")
						.append(" ").append(viewHolder.brief).toString());
				// Stored for onItemClick, which opens nothing when this is empty.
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
		 IndexAdapter.ViewHolder holder = (IndexAdapter.ViewHolder) view.getTag();
		 if(holder != null && !TextUtils.isEmpty(holder.indexContent)){
			 // mDialogListener must have been set through setmDialogListener before any cell with
			 // content is tapped.
			 mDialogListener.showIndiceContent(holder.name,holder.indexContent,holder.level,holder.brief);
		 }
	}
}
