/*
 * Holds one warning row. After inflation it caches the title, publish time, content and divider
 * views, and each setter writes straight into one of them, so the setters work only after
 * onFinishInflate has run.
 */
package com.allavik.wqqx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allavik.wqqx.R;

public class WarnListItem extends LinearLayout {

    private TextView title;
    private TextView publicTime;
    private TextView content;
    private ImageView lineView;

    public WarnListItem(Context context) {
        this(context, null);
    }

    public WarnListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }
    
    private void initView() {
        title = (TextView) findViewById(R.id.warn_title);
        publicTime = (TextView) findViewById(R.id.warn_public_time);
        content = (TextView) findViewById(R.id.warn_content);
        lineView = (ImageView) findViewById(R.id.item_line);
    }

    public void setTitle(String t) {
        title.setText(t);
    }

    public void setPublicTime(String pt) {
        publicTime.setText(pt);
    }

    public void setContent(String c) {
        content.setText(c);
    }
    
    /**
     * The value goes straight to setVisibility, so it must be one of View.VISIBLE, INVISIBLE or
     * GONE.
     */
    public void setLineView(int visible) {
        lineView.setVisibility(visible);
    }

}
