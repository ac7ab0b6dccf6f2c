/*
 * Shows a frameless loading dialog with one line of text that a tap outside cannot close. The text
 * can be given at construction or changed later with setText.
 */
package com.allavik.wqqx.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.allavik.wqqx.R;

public class LoadingDialog extends Dialog {
	private TextView mTextTv;

	public LoadingDialog(Context context) {
		super(context, R.style.no_frame_dialog);
		setContentView(R.layout.loading_layout);
		mTextTv = (TextView) findViewById(R.id.loading_text);
		setCanceledOnTouchOutside(false);
	}

	public LoadingDialog(Context context, int stringId) {
		// Chaining to the one-argument constructor first makes mTextTv exist before the text is
		// set.
		this(context);
		mTextTv.setText(stringId);
	}

	public LoadingDialog(Context context, String content) {
		this(context);
		mTextTv.setText(content);
	}

	public void setText(String s) {
		mTextTv.setText(s);
	}

}
