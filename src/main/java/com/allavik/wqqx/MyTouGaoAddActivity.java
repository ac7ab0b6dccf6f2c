/*
 * Collects a contribution of name, phone, title, text and an optional picture, then posts it with
 * AppServer.contribute while a loading dialog shows. The picture comes back through
 * onActivityResult, either from capture.jpg in the cache dir or from a content URI. It is passed
 * through AppUtils.scaleBitmap with bounds 1024 and 768, saved as diary.jpg under the cache dir
 * and shown on the picture button. The activity finishes with result 1 after a successful submit,
 * or with RESULT_CANCELED from the back button.
 */
package com.allavik.wqqx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.server.OnAppRequestFinished;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.AppUtils;
import com.allavik.wqqx.widget.LoadingDialog;
import com.allavik.wqqx.widget.PhotoDialog;

import java.io.File;
import java.io.IOException;

public class MyTouGaoAddActivity extends Activity implements View.OnClickListener {
    private EditText mNameEt;
    private EditText mPhoneEt;
    private EditText mTitleEt;
    private EditText mContentEt;
    private ImageButton mPic;
    private Button mContributeBtn;

    private LoadingDialog mLoadingDialog;

    /**
     * Path of the picture to upload, where empty means none. The right header button resets it to
     * empty.
     */
    private String mImagePath = "";
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tougao_add);

        mTitle = (TextView) this.findViewById(R.id.header_title);
        mTitle.setText("投稿");

        ImageButton back = (ImageButton) this.findViewById(R.id.left_btn);
        back.setImageResource(R.drawable.back);
        back.setOnClickListener(this);

        ImageButton del = (ImageButton) this.findViewById(R.id.right_btn);
        del.setImageResource(R.drawable.title_del);
        del.setOnClickListener(this);

        mNameEt = (EditText) this.findViewById(R.id.editName);
        mPhoneEt = (EditText) this.findViewById(R.id.editTel);
        mTitleEt = (EditText) this.findViewById(R.id.editSubject);
        mContentEt = (EditText) this.findViewById(R.id.editContent);

        mPic = (ImageButton) this.findViewById(R.id.pic);
        mPic.setOnClickListener(this);

        mContributeBtn = (Button) this.findViewById(R.id.tougao_btn);
        mContributeBtn.setOnClickListener(this);

        // Built once and reused for every submit. It stays up until the server answer arrives.
        mLoadingDialog = new LoadingDialog(MyTouGaoAddActivity.this,
                R.string.publishing);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pic:
                PhotoDialog dg = new PhotoDialog(this);
                dg.setTitle(R.string.choose_photo);
                dg.show();
                break;
            case R.id.tougao_btn:
                contribute();
                break;
            case R.id.left_btn:
                quit(RESULT_CANCELED);
                break;
            case R.id.right_btn:
                // Clears only the pending picture and resets the button image. The text fields
                // keep their input.
                mImagePath = "";
                mPic.setImageResource(R.drawable.add_picture_btn);
                break;
            default:
                break;
        }
    }

    /**
     * When checkInput fails, only its toast shows. Otherwise it reads all four fields and sends
     * them with mImagePath, which may be empty.
     */
    private void contribute() {
        if (this.checkInput()) {
            mLoadingDialog.show();
            String realname = mNameEt.getText().toString();
            String phone = mPhoneEt.getText().toString();
            String title = mTitleEt.getText().toString();
            String description = mContentEt.getText().toString();

            AppServer.getInstance().contribute(realname, phone, title,
                    description, mImagePath, new OnAppRequestFinished() {

                        @Override
                        public void onAppRequestFinished(int code, String msg,
                                Object result) {
                            // The dialog is dismissed first on either outcome. On failure the form
                            // stays open with its input, so it can be sent again.
                            mLoadingDialog.dismiss();
                            if (code == AppServer.REQUEST_SUCCESS) {
                                // Result 1 tells the calling screen that the submit succeeded.
                                quit(1);
                            } else {
                                Toast.makeText(AppSetting.context, msg,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * Only name and title are required, checked in that order so one toast names the first empty
     * field. Phone and text may be empty, and whitespace counts as input because nothing is
     * trimmed.
     */
    private boolean checkInput() {
        boolean result = false;
        String name = mNameEt.getText().toString();
        String title = mTitleEt.getText().toString();

        if (name.length() == 0) {
            Toast.makeText(this, R.string.name_cannot_null, Toast.LENGTH_SHORT).show();
        } else if (title.length() == 0) {
            Toast.makeText(this, R.string.title_cannot_null, Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }

        return result;
    }

    private void quit(int ret) {
        setResult(ret);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            switch (resultCode) {
                case RESULT_OK:
                    // Request code 1 reads the fixed file capture.jpg in the cache dir. If that
                    // file does not exist, nothing changes.
                    File file = new File(AppUtils.getCacheDir(), "capture.jpg");
                    if (file.exists()) {
                        Bitmap bmp = AppUtils.scaleBitmap(
                                file.getAbsolutePath(), 1024, 768);
                        // Both branches write the same file, so a new pick replaces the previous
                        // one on disk.
                        String newImagePath = AppUtils.getCacheDir()
                                + "diary.jpg";
                        AppUtils.saveBitmap(bmp, newImagePath);
                        mImagePath = newImagePath;
                        AppUtils.setImageBitmap(mPic, new ColorDrawable(0));
                        mPic.setImageBitmap(bmp);
                    }
                    break;
                default:
                    break;
            }
        } else if (requestCode == 2) {
            switch (resultCode) {
                case RESULT_OK:
                    // Request code 2 decodes the image behind the returned URI. An IOException is
                    // only printed, and the earlier picture and path stay as they were.
                    Uri uri = data.getData();
                    try {
                        Bitmap bmp = MediaStore.Images.Media.getBitmap(
                                this.getContentResolver(), uri);
                        // This branch uses the float overload on a bitmap that is already decoded,
                        // while the branch above scales straight from a file path.
                        bmp = AppUtils.scaleBitmap(bmp, 1024.0F, 768.0F);

                        String newImagePath = AppUtils.getCacheDir()
                                + "diary.jpg";
                        AppUtils.saveBitmap(bmp, newImagePath);
                        AppUtils.setImageBitmap(mPic, new ColorDrawable(0));
                        mImagePath = newImagePath;
                        mPic.setImageBitmap(bmp);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        System.gc();
        super.onDestroy();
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
