/*
 * Sets a new password for the user id passed in the launching intent and, on success, shows a
 * completion note and returns to the remote login screen. onCreate reads the id, hides the result
 * text until the server confirms, and binds the back and submit buttons to onClick. The submit
 * path compares the two password fields, sends the first to AppServer.resetpsw and reacts in the
 * callback with either the note and navigation or a toast of the server message.
 */
package com.allavik.wqqx;

import android.app.Activity;
import android.content.Intent;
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

public class LoginResetPswActivity extends Activity implements OnClickListener {

	private TextView mResultTv;

	private EditText mPsw1;

	private EditText mPsw2;

	private int mUid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_resetpsw);

		// Defaults to 0 when the intent has no userid extra, and that 0 is sent to the server as
		// is.
		mUid = getIntent().getIntExtra("userid", 0);

		// 标题栏
		TextView titleTv = (TextView) this.findViewById(R.id.header_title);
		titleTv.setText("忘记密码");

		ImageButton headerBtn = (ImageButton) this.findViewById(R.id.left_btn);
		headerBtn.setImageResource(R.drawable.back);
		headerBtn.setOnClickListener(this);

		this.findViewById(R.id.right_btn).setVisibility(View.GONE);

		View btn = this.findViewById(R.id.btn_reset_psw2);
		btn.setOnClickListener(this);

		mResultTv = (TextView) this.findViewById(R.id.textView1);
		mResultTv.setVisibility(View.GONE);

		mPsw1 = (EditText) this.findViewById(R.id.text_newpsw1);
		mPsw2 = (EditText) this.findViewById(R.id.text_newpsw2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_reset_psw2:
			// Only equality is checked, so two empty fields match and an empty password goes to
			// the server.
			if (!mPsw1.getText().toString()
					.equals(mPsw2.getText().toString())) {
				Toast.makeText(AppSetting.context, R.string.pwd_not_same,
						Toast.LENGTH_SHORT).show();
				return;
			}

			final String password = mPsw1.getText().toString();

			// 重置密码
			AppServer.getInstance().resetpsw(mUid, password,
					new OnAppRequestFinished() {

						@Override
						public void onAppRequestFinished(int ret, String msg, Object data) {

							if (ret == AppServer.REQUEST_SUCCESS) {
								// 显示完成提示
								mResultTv.setVisibility(View.VISIBLE);

								// 返回登录界面
								Intent in = new Intent(
										LoginResetPswActivity.this,
										LoginRemoteActivity.class);
								// If a LoginRemoteActivity is already in the task, every activity
								// above it, this one included, is closed, so back does not return
								// to this screen.
								in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(in);

							} else {
								Toast.makeText(AppSetting.context, msg,
										Toast.LENGTH_SHORT).show();
							}

						}

					});
			break;

		case R.id.left_btn:
			// Leaves without a result and without contacting the server.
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
