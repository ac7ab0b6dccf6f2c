/*
 * Lists up to five recent issues of the paper, each row with a download button and a progress bar.
 * Once logged in, either at once or after LoginRemoteActivity returns, initView runs checkTask,
 * which loads the issue dates off the main thread and rebuilds mListData. A row's button starts a
 * downLoadTask for that row; progress reported by the shared DuBaoParser is stored in the row's
 * PeriodData and redrawn through the adapter. Tapping a row selects that issue in DuBaoParser only
 * if its data already exists, then notifies OnIssueSelectedListener.
 */
package com.allavik.wqqx.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.allavik.wqqx.LoginRemoteActivity;
import com.allavik.wqqx.R;
import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.server.DuBaoParser;
import com.allavik.wqqx.utils.AppSetting;

import java.util.ArrayList;
import java.util.List;

public class DubaoPeriodFragment extends BaseIndexFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * One list row: progress 0 means idle, 1 to 99 shows the bar, 100 means the download ended.
     */
    private static class PeriodData {
        String title;
        int progress;
    }
    private MyAdapter mAdapter;
    /**
     * Backing list for the adapter; the tasks change it only in their main-thread callbacks.
     */
    private List<PeriodData> mListData = new ArrayList<PeriodData>();
    private ListView mListView;
    private DuBaoParser dbParser;
    private ProgressDialog mProgDlg;

    /* 点击的第几期 */
    private int mSelDate;

    /**
     * Package-private and may stay null; onItemClick then selects the issue without notifying
     * anyone.
     */
    OnIssueSelectedListener listener;
    // Notified when an already downloaded issue is selected
    interface OnIssueSelectedListener {
        public void onIssueSelected();
    }

    public void setOnIssueSelectedListener(OnIssueSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Create a new instance of the fragment.
     */
    static public DubaoPeriodFragment newInstance() {
        return new DubaoPeriodFragment();
    }

    /**
     * Caches a row's child views in its tag, so a recycled row skips the findViewById calls.
     */
    private static class ViewHolder {
        public TextView     mItemTitle;
        public ImageView    mItemNew;
        public ImageView    mItemXiazai;
        public ProgressBar  mProgress;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_dubao_previous, null);
        dbParser = DuBaoParser.getInstance();
        mListView = (ListView) layout.findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        // A transparent divider of height 0 leaves no gap between rows.
        mListView.setDivider(new ColorDrawable(0x00000000));
        mListView.setDividerHeight(0);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A new adapter is bound to the same mListData, so rows loaded earlier show again on a
        // recreated view.
        mAdapter = new MyAdapter(getActivity());
        mAdapter.setData(mListData);
        mListView.setAdapter(mAdapter);

        // Without a login, the list stays empty until LoginRemoteActivity returns with request code 10
        // and result 1 (see onActivityResult).
        if (!AppServer.getInstance().isLogin()) {
            Toast.makeText(getActivity(), R.string.please_login, Toast.LENGTH_SHORT).show();
            Intent in = new Intent(getActivity(), LoginRemoteActivity.class);
            // Request code 10 is the one onActivityResult waits for before loading the list.
            startActivityForResult(in, 10);
        }
        else{
            initView();
        }
    }
    /* 初始化List View */
    protected void initView() {
        /* Create Progress Bar */
        mProgDlg = new ProgressDialog(getActivity());
        mProgDlg.setMessage(getResources().getString(R.string.loading_next_label));
        mProgDlg.show();

        // loadDutyDays runs off the main thread. The list is filled and the dialog dismissed in
        // onPostExecute.
        checkTask task = new checkTask();
        task.execute();
    }
    /**
     * The row position is used directly as the issue index in DuBaoParser, matching checkTask,
     * where row i comes from getDateStr(i).
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        mSelDate = position;
        view.setPressed(true);
        if(dbParser.isXmlExist(mSelDate)) {
            dbParser.setDate(mSelDate);
            if (listener != null) listener.onIssueSelected();
        }
        else{
            // Selection is refused until the issue's data exists, and the toast asks the user to
            // download it first.
            Toast.makeText(AppSetting.context, "请先下载", Toast.LENGTH_SHORT).show();
        }
    }

    private class MyAdapter extends BaseAdapter {
        private List<PeriodData> mList;
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void setData(List<PeriodData> list) {
            mList = list;
            notifyDataSetChanged();
        }

        public int getCount() {
            // A null list counts as empty, so the ListView can be bound before any data is set.
            return (mList == null) ? 0 : mList.size();
        }

        public Object getItem(int position) {
            return (mList == null) ? null : mList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;

            if (view == null) {
                view = mInflater.inflate(R.layout.list_period_item, null);

                holder = new ViewHolder();
                holder.mItemTitle = (TextView) view.findViewById(R.id.item_title);
                holder.mItemNew = (ImageView) view.findViewById(R.id.item_new);
                holder.mItemXiazai = (ImageView) view.findViewById(R.id.xiazai_btn);
                holder.mProgress = (ProgressBar) view.findViewById(R.id.progressBar1);

                // Set Click Event
                holder.mItemXiazai.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch(v.getId()) {
                        case R.id.xiazai_btn:
                            // The listener is attached only when the row is inflated and then
                            // reused, so the row index is looked up at click time instead of being
                            // captured from getView.
                            int position = mListView.getPositionForView(v);
                            downLoadTask task = new downLoadTask();
                            // From Honeycomb on, plain execute runs tasks one after another; the
                            // thread pool lets downloads of several issues overlap.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
                            }
                            else{
                                task.execute(position);
                            }
                            break;
                        }
                    }
                });
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Recycled rows may still show a bar, so it is hidden first and onUpdateView shows it
            // again for rows mid-download.
            holder.mProgress.setVisibility(View.GONE);
            // Only the first row, the newest issue, gets the new marker.
            if (position == 0) {
                holder.mItemNew.setVisibility(View.VISIBLE);
            } else {
                holder.mItemNew.setVisibility(View.GONE);
            }
            onUpdateView(holder, position, mList.get(position));
            return view;
        }
    }

    /**
     * Reads the row from mListData by position; progress 1 to 99 swaps the button image and shows
     * the bar, while 0 or 100 restores the other image and hides the bar.
     */
    public void onUpdateView(ViewHolder holder, int position, Object data) {
        holder.mItemTitle.setText(mListData.get(position).title);
        int progress = mListData.get(position).progress;
        if (progress > 0 && progress < 100) {
            holder.mItemXiazai.setImageResource(R.drawable.ic_26xiazai);
            holder.mProgress.setVisibility(View.VISIBLE);
            holder.mProgress.setProgress(progress);
        }
        else{
            holder.mItemXiazai.setImageResource(R.drawable.ic_26xiazai_02);
            holder.mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
    }

    class checkTask extends AsyncTask<Integer, Integer, String> {
        protected String doInBackground(Integer... params) {
            // The parser loads the issue dates here; onPostExecute reads them back with
            // getDateStr.
            dbParser.loadDutyDays();
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onProgressUpdate (Integer... progress) {
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            // Rows are rebuilt from scratch, so any stored progress is reset to 0.
            mListData.clear();
            // At most five rows; an empty date string ends the list early, so three known dates
            // give three rows.
            for (int i = 0; i < 5; i++){
                String dateStr = dbParser.getDateStr(i);
                if(dateStr.equals("")) break;
                PeriodData data = new PeriodData();
                data.title = dateStr;
                mListData.add(data);
            }
            mAdapter.notifyDataSetChanged();
            // The dialog is dismissed only here, after the list is filled.
            mProgDlg.dismiss();
        }
    }

    class downLoadTask extends AsyncTask<Integer, Integer, String> implements DuBaoParser.onDownloadProgressUpdateListener {
        private int position;

        @Override
        public void onDownloadProgressUpdate(int progress) {
            // publishProgress forwards the parser's value to onProgressUpdate on the main thread.
            publishProgress(progress);
        }

        protected String doInBackground(Integer... params) {
            position = params[0];
            DuBaoParser.getInstance().setDownloadProgressUpdateListener(this);

            // Publishing 1 shows the bar before the parser reports anything, and 100 afterwards
            // hides it whatever the outcome.
            publishProgress(1);

            boolean result = DuBaoParser.getInstance().downloadData(params[0].intValue());

            publishProgress(100);

            // The message texts differ for failure and success; onPostExecute shows it as a toast.
            return (result == false) ? "下载失败" : "下载成功";
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                Toast.makeText(AppSetting.context, result, Toast.LENGTH_SHORT).show();
            }
        }

        protected void onProgressUpdate (Integer... progress) {
            // position is set in doInBackground before the first publishProgress, so it already
            // names this task's row.
            PeriodData data = mListData.get(position);
            data.progress = progress[0];
            mAdapter.notifyDataSetChanged();
        }

        protected void onCancelled() {
            super.onCancelled();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login finished successfully
        if (requestCode == 10 && resultCode == 1) {
            initView();
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
    }
}
