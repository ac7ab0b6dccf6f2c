/*
 * Sends free-text feedback to the server and closes once the server accepts it. onClick checks
 * that the text is not empty, shows a progress dialog and calls AppServer.addFeedback. The
 * callback dismisses the dialog first, then either toasts the error and stays so the user can
 * resend, or calls quit().
 */
package com.allavik.wqqx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.server.OnAppRequestFinished;
import com.allavik.wqqx.utils.AppSetting;

public class MoreFeedbackActivity extends Activity implements OnClickListener {

	private EditText mContentEt;

	/**
	 * A new dialog is assigned on every send and the callback reads this field when it runs, so
	 * with two sends in flight both callbacks dismiss the newest dialog.
	 */
	private ProgressDialog mProgDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		TextView titleTv = (TextView) this.findViewById(R.id.header_title);
		titleTv.setText("意见反馈");

		ImageButton headerBtn = (ImageButton) this.findViewById(R.id.left_btn);
		headerBtn.setImageResource(R.drawable.back);
		headerBtn.setOnClickListener(this);

		this.findViewById(R.id.right_btn).setVisibility(View.GONE);

		View btn = this.findViewById(R.id.feedback_send_btn);
		btn.setOnClickListener(this);

		mContentEt = (EditText) this.findViewById(R.id.feedback);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.feedback_send_btn:
			String feedback = mContentEt.getText().toString();
			// Only a zero-length string is rejected; text made only of spaces is sent.
			if (feedback.length() == 0) {
				Toast.makeText(AppSetting.context, "请输入反馈内容",
						Toast.LENGTH_SHORT).show();
				// break leaves the switch; nothing follows it, so this has the same effect as
				// return.
				break;
			}

			// 显示提交Loading界面
			mProgDlg = new ProgressDialog(this);
			mProgDlg.setMessage(this.getResources().getString(R.string.sending));
			mProgDlg.show();

			// 发送反馈
			AppServer.getInstance().addFeedback(feedback,
					new OnAppRequestFinished() {

						@Override
						public void onAppRequestFinished(int ret, String msg, Object data) {

							// Dismissed before the result check so the dialog closes on both
							// outcomes.
							mProgDlg.dismiss();

							if (ret != AppServer.REQUEST_SUCCESS) {
								Toast
										.makeText(AppSetting.context, msg,
												Toast.LENGTH_SHORT).show();
								// 留在本页，用户可以再次发送
								return;
							}

							// 退出
							quit();

						}

					});

			break;

		case R.id.left_btn:
			quit();
			break;

		default:
			break;
		}

	}

	private void quit() {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
