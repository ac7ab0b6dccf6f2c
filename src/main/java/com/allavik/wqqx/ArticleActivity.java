/*
 * Shows one news article, or a push item when mId is 5, in a WebView with title, source, date and
 * header image, plus like, collect and share buttons. onCreate wires the views, reads content_id
 * and calls loadData, which takes the article from a local cache or from AppServer and then calls
 * initView. initView builds the HTML and loads it with each article image pointing at a
 * placeholder. Once the page has loaded, DownloadWebImgTask saves the images to external storage
 * and swaps each placeholder through injected scripts. Like, collect and share need a logged-in
 * user, and every button except back waits for the loaded detail.
 */
package com.allavik.wqqx;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.server.OnAppRequestFinished;
import com.allavik.wqqx.server.bean.ArticleDetail;
import com.allavik.wqqx.server.bean.PushDetail;
import com.allavik.wqqx.utils.AppConstants;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.AppUtils;
import com.allavik.wqqx.utils.DataUtils;
import com.allavik.wqqx.utils.ImageUtils;
import com.allavik.wqqx.widget.LoadingDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ArticleActivity extends Activity implements View.OnClickListener {
	/**
	 * Set by loadData from the cache or the server and null until then, which is what onClick
	 * checks.
	 */
	protected ArticleDetail mArticleDetail;
	/**
	 * Used in place of mArticleDetail whenever mId is 5.
	 */
	protected PushDetail mPushDetail;
	/**
	 * Taken from the content_id extra; -1 when the extra is absent, which makes loadData do
	 * nothing.
	 */
	protected long mContentId;
	protected LoadingDialog mLoadingDialog;
	

	private WebView mWebView;
	private TextView mTitleTv, mSourceTv, mDateTv;
	private ImageView mImageIv;
	private Button mZanBtn, mFavoriteBtn, mShareBtn;

	/**
	 * Selects the mode: 5 shows mPushDetail, 12 hides the button bar in onCreate, and any other
	 * value shows an article. It stays 0 unless setId runs.
	 */
	private int mId = 0;

	/**
	 * HTML built by initView that still has the original image addresses; onPageFinished reparses
	 * it to collect the URLs to download.
	 */
	private String mHtml;

	/**
	 * Original src of every img in the article body, refilled on each initView run.
	 */
	private List<String> imgUrls = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zixun_detail);
		ImageButton backBtn = (ImageButton) findViewById(R.id.left_btn);
		backBtn.setImageResource(R.drawable.back);
		backBtn.setOnClickListener(this);
		findViewById(R.id.right_btn).setVisibility(View.GONE);

		mZanBtn = (Button) findViewById(R.id.zan_btn);
		mFavoriteBtn = (Button) findViewById(R.id.favorite_btn);
		mShareBtn = (Button) findViewById(R.id.share_btn);
		mZanBtn.setOnClickListener(this);
		mFavoriteBtn.setOnClickListener(this);
		mShareBtn.setOnClickListener(this);
		mTitleTv = (TextView) findViewById(R.id.title);
		mSourceTv = (TextView) findViewById(R.id.source);
		mDateTv = (TextView) findViewById(R.id.date);

		mWebView = (WebView) findViewById(R.id.content);
		// The downloaded pictures are put in place by the scripts of DownloadWebImgTask.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Image downloading starts only once the page has finished loading, so the scripts
		// injected by DownloadWebImgTask find the img elements already in the document.
		mWebView.setWebViewClient(new WebViewClient() {
		    @Override
		    public void onPageFinished(WebView view, String url) {
		    	DownloadWebImgTask task = new DownloadWebImgTask();
		    	Document doc = Jsoup.parse(mHtml);
		    	List<String> urlStrs = new ArrayList<String>();
		    	Elements es = doc.getElementsByTag("img");
				for (Element e : es) {
					String imgUrl = e.attr("src");
					urlStrs.add(imgUrl);
				}
				// The array gets one slot more than there are URLs, and toArray leaves that last
				// slot null. doInBackground stops at the first null, closes its streams and
				// returns. With two images the array is [u1, u2, null].
				String[] urlStrArray = new String[urlStrs.size() + 1];
				urlStrs.toArray(urlStrArray);
		    	task.execute(urlStrArray);
		    }
		});
		

		mImageIv = (ImageView) findViewById(R.id.image);
		mImageIv.setOnClickListener(this);
		mContentId = getIntent().getLongExtra("content_id", -1);
		if (12 == mId) {
			findViewById(R.id.btnbar).setVisibility(View.GONE);
		}
		// The dialog is shown before loading starts and is dismissed by loadData once the cached
		// or fetched detail has been handled.
		mLoadingDialog = new LoadingDialog(this, R.string.loading);
		mLoadingDialog.show();
		loadData();
	}

	public void setId(int id) {
		this.mId = id;
	}

	protected void loadData() {
		if (mContentId != -1) {
			// Details are cached under "zixun_detail" plus the id, so id 42 uses "zixun_detail42".
			// A cached entry is rendered at once without a request.
			if (DataUtils.hasData(AppSetting.context, "zixun_detail" + String.valueOf(mContentId))) {
				mArticleDetail = (ArticleDetail) DataUtils.readData(AppSetting.context, "zixun_detail" + String.valueOf(mContentId));
				initView();
				mLoadingDialog.dismiss();
			} else {
				AppServer.getInstance().getZixunDetail(
						mContentId, new OnAppRequestFinished() {
							@Override
							public void onAppRequestFinished(int code,
									String msg, Object data) {
								if (code == AppServer.REQUEST_SUCCESS) {
									mArticleDetail = (ArticleDetail) data;
									if (mArticleDetail != null) {
										// The cache write runs on its own thread while initView
										// renders, so a slow save does not hold up the page; a
										// failed write is only printed.
										new Thread(new Runnable(){

											@Override
											public void run() {
												// writing data
												try {
													DataUtils.saveData(
															AppSetting.context,
															"zixun_detail"
																	+ String.valueOf(mArticleDetail
																			.getContentid()),
															mArticleDetail);
												} catch (FileNotFoundException e) {
													e.printStackTrace();
												} catch (IOException e) {
													e.printStackTrace();
												}
											}
											
										}).start();
									
										initView();
									}
								} else {
									Toast.makeText(AppSetting.context, msg,
											Toast.LENGTH_SHORT).show();
								}
								// Dismissed on success and on failure alike; a successful reply
								// with null data leaves the views unfilled.
								mLoadingDialog.dismiss();
							}
						});
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent in = null;
		// Until the page has loaded (or when it failed to) only the back button works.
		if (v.getId() != R.id.left_btn && (5 == mId ? mPushDetail : mArticleDetail) == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.image:
			in = new Intent(this, ImageActivity.class);
			// Opens the header image full screen, using the push file path in push mode.
			in.putExtra("image_url", 5 == mId ? mPushDetail.getFilepath() : mArticleDetail.getImage());
			startActivity(in);
			break;
		case R.id.left_btn:
			quit();
			break;
		case R.id.zan_btn:
			if (AppServer.getInstance().isLogin() == false) {
				Toast.makeText(AppSetting.context, R.string.please_login,
						Toast.LENGTH_SHORT).show();
				 in = new Intent(this, LoginRemoteActivity.class);
				 startActivity(in);
			} else {
				// On success only the icon changes; the is_favorite flag that initView reads is
				// left as it was.
				long articleid = mArticleDetail.getContentid();
				AppServer.getInstance().zan(articleid,
						new OnAppRequestFinished() {
							@Override
							public void onAppRequestFinished(int code,
									String msg, Object data) {
								if (code == AppServer.REQUEST_SUCCESS) {
									mZanBtn.setBackgroundResource(R.drawable.ic_6zan1);
								} else {
									Toast.makeText(AppSetting.context, msg,
											Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
			break;
		case R.id.favorite_btn:
			if (AppServer.getInstance().isLogin() == false) {
				Toast.makeText(AppSetting.context, R.string.please_login,
						Toast.LENGTH_SHORT).show();
			} else {
				long articleid = mArticleDetail.getContentid();
				// An is_collect of 0 means not collected, so the tap adds the article; otherwise
				// the tap removes it. A success flips the flag, so the next tap does the opposite.
				if (mArticleDetail.getIs_collect() == 0) {
					AppServer.getInstance().addcollect(articleid,
							new OnAppRequestFinished() {
								@Override
								public void onAppRequestFinished(int code,
										String msg, Object data) {
									if (code == AppServer.REQUEST_SUCCESS) {
										mArticleDetail.setIs_collect(1);
										Toast.makeText(AppSetting.context,
												R.string.collect_ok,
												Toast.LENGTH_SHORT).show();
										mFavoriteBtn
												.setBackgroundResource(R.drawable.ic_6shoucang1);
									} else {
										Toast.makeText(AppSetting.context, msg,
												Toast.LENGTH_SHORT).show();
									}
								}
							});
				} else {
					AppServer.getInstance().deleteCollect(articleid,
							new OnAppRequestFinished() {
								@Override
								public void onAppRequestFinished(int code,
										String msg, Object data) {
									if (code == AppServer.REQUEST_SUCCESS) {
										mArticleDetail.setIs_collect(0);
										Toast.makeText(AppSetting.context,
												R.string.uncollect_ok,
												Toast.LENGTH_SHORT).show();
										mFavoriteBtn
												.setBackgroundResource(R.drawable.ic_6shoucang);
										// Removal reports RESULT_CANCELED to a caller that started
										// this activity for a result; adding sets no result.
										setResult(Activity.RESULT_CANCELED);
									} else {
										Toast.makeText(AppSetting.context, msg,
												Toast.LENGTH_SHORT).show();
									}
								}
							});
				}
			}
			break;
		case R.id.share_btn:
			if (AppServer.getInstance().isLogin() == false) {
				Toast.makeText(AppSetting.context, R.string.please_login,Toast.LENGTH_SHORT).show();
			}else{
			// The share board lists AppConstants.DISPLAYLIST. Picking a platform goes to
			// shareBoardlistener, and the outcome goes to umShareListener.
			new ShareAction(ArticleActivity.this).setDisplayList(AppConstants.DISPLAYLIST)
			.setListenerList(umShareListener, umShareListener)
			.setShareboardclickCallback(shareBoardlistener).open();
			}
			break;
		}
	}
	
	/**
	 * Shares the article title and link to the chosen platform with a fixed logo image; it reads
	 * mArticleDetail, which onClick has already checked for null.
	 */
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
		
		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			UMImage image = new UMImage(ArticleActivity.this, "http://m.news-portal.example/upload/logo.png");
			new ShareAction(ArticleActivity.this).setPlatform(share_media)
			.setCallback(umShareListener)
			.withText(mArticleDetail.getTitle()).withTargetUrl(mArticleDetail.getLinkurl()).withMedia(image)
			.share();
		}
	};
	
	/**
	 * Toasts the platform name with a success, failure or cancel message.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(ArticleActivity.this, platform + " 分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(ArticleActivity.this, platform + " 分享失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(ArticleActivity.this, platform + " 分享取消", Toast.LENGTH_SHORT).show();
		}
	};
	

	/**
	 * Fills the header views and loads the body HTML for the current mode; the caller must have
	 * set the matching detail object first.
	 */
	protected void initView() {
		if (5 == mId) {
			mTitleTv.setText(mPushDetail.getTitle());
			mDateTv.setText(mPushDetail.getDate());
			// The body is wrapped in a page whose style takes AppSetting.fontSize, so 16 gives
			// "font-size:16px", and stretches images to full width.
			mHtml = "<html>\n<head>\n</head> \n<body >"
					+mPushDetail.getContent()
					+ "</body>\n<style type=\"text/css\"> \nbody {font-size:"+AppSetting.fontSize+"px; color: #6e6e6e;background: #ebebeb;} body p{line-height: 25px;margin: 0; padding: 0;} body img {margin: 0; padding: 0;}"
					+ "\n img {width:100%;}\n</style> \n</html>";
			mSourceTv.setText("来源： " + mPushDetail.getFrom());
			mWebView.loadDataWithBaseURL("about:blank", mHtml, "text/html",
					"UTF-8", "");
			ImageUtils.getInstance(this).loadImage(mPushDetail.getFilepath(),
					mImageIv);
		} else {
			mTitleTv.setText(mArticleDetail.getTitle());
			// A null author leaves the source view as the layout set it.
			if (mArticleDetail.getAuthor() != null) {
				mSourceTv.setText("来源： " + mArticleDetail.getAuthor());
			}
			// ctime is shown as year-month-day only.
			String str = AppUtils.formatToString(mArticleDetail.getCtime(),
					"yyyy-MM-dd");
			mDateTv.setText(str);
			ImageUtils.getInstance(this).loadImage(mArticleDetail.getImage(), mImageIv);

			// Without a body nothing is loaded, so onPageFinished does not fire and no images are
			// downloaded.
			if (mArticleDetail.getBody() != null) {
				mWebView.getSettings().setDefaultTextEncodingName("utf-8");
				mHtml = "<html>\n<head>\n</head> \n<body >"
						+ mArticleDetail.getBody()
						+ "</body>\n<style type=\"text/css\"> \nbody {font-size:"+AppSetting.fontSize+"px; color: #6e6e6e;background: #ebebeb;} body p{line-height: 25px;margin: 0; padding: 0;} body img {margin: 0; padding: 0;}"
						+ "\n img {width:100%;}\n</style> \n</html>";
				
				// The parsed copy is rewritten before loading, while mHtml itself keeps the
				// original srcs that onPageFinished later needs.
				Document doc = Jsoup.parse(mHtml);
		    	
				imgUrls.clear();
		    	Elements es = doc.getElementsByTag("img");
				for (Element e : es) {
					String imgUrl = e.attr("src");
					imgUrls.add(imgUrl);
					
					File file = new File(imgUrl);
					String imgName = file.getName();
					// GIF images are dropped from the page entirely, but their URL stays in
					// imgUrls.
					if (imgName.endsWith(".gif")) {
						e.remove();
						continue;
					}
					String filePath = "file:///mnt/sdcard/test/" + imgName;
					// Each image first shows the bundled placeholder. src_link holds the local
					// copy and ori_link the original URL, which the download scripts match on.
					e.attr("src","file:///android_asset/web_logo.png");
	    			e.attr("src_link", filePath);
	    			e.attr("ori_link", imgUrl);
				}
				
				mWebView.loadDataWithBaseURL("about:blank", doc.html(), "text/html",
						"UTF-8", "");
			}
			// is_favorite drives the like icon and is_collect drives the collect icon; 0 shows the
			// empty one.
			if (mArticleDetail.getIs_favorite() == 0) {
				mZanBtn.setBackgroundResource(R.drawable.ic_6zan);
			} else {
				mZanBtn.setBackgroundResource(R.drawable.ic_6zan1);
			}

			if (mArticleDetail.getIs_collect() == 0) {
				mFavoriteBtn.setBackgroundResource(R.drawable.ic_6shoucang);
			} else {
				mFavoriteBtn.setBackgroundResource(R.drawable.ic_6shoucang1);
			}
		}
	}

	private void quit() {
		finish();
	}

	/**
	 * Makes a URL fit inside a double-quoted JavaScript string. ASCII letters and digits are kept,
	 * and each other character becomes a backslash, a u and its code in four hex digits. For
	 * example, the slash in "a/b" becomes that escape with 002f.
	 */
	private static String jsStringContent(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent is told of each resume and pause for usage statistics.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Downloads the page's images on a background thread and swaps them into the WebView as they
	 * arrive; the params array must end with a null element.
	 */
	public class DownloadWebImgTask extends AsyncTask<String, String, Void> {
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Runs after each saved image: every img whose ori_link equals that URL gets its
			// src_link as src, so the local copy replaces the placeholder.
			mWebView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  {    var imgSrc = objs[i].getAttribute(\"src_link\");     var imgOriSrc = objs[i].getAttribute(\"ori_link\");  if(imgOriSrc == \"" + jsStringContent(values[0]) + "\")" + "{     objs[i].setAttribute(\"src\",imgSrc);}}})()");
		}
		
		@Override
	    protected void onPostExecute(Void result) 
	    {
			// When the loop ends, every img is pointed at its src_link, which covers images that
			// were already on disk and so were never published.
			mWebView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  {    var imgSrc = objs[i].getAttribute(\"src_link\");     objs[i].setAttribute(\"src\",imgSrc);}})()");
	        super.onPostExecute(result);
	    }	
		
		protected Void doInBackground(String... params) {
			// An empty array returns at once.
			if(params.length == 0)
				return null;

			// mkdir creates only the last folder, so the external storage directory above it must
			// already exist.
			File savePath = new File(Environment.getExternalStorageDirectory() + "/test/");
			if (!savePath.exists()) {
				savePath.mkdir();
			}
			InputStream is = null;
			OutputStream os = null;
			File file = null;
			for (String item : params) {
				// The null end marker closes any streams left from the last item and ends the
				// task.
				if (item == null) {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					return null;
				}
				try {
					int pos = item.lastIndexOf("/");
					String fileName = item.substring(pos + 1, item.length());
					file = new File(Environment
							.getExternalStorageDirectory() + "/test/" + fileName);
					// An existing file counts as downloaded and is not published, but
					// onPostExecute still swaps it in.
					if (file.exists()) {
						continue;
					}
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					URL url = new URL(item);
					HttpURLConnection urlCon = (HttpURLConnection) url
							.openConnection();
					urlCon.setRequestMethod("GET");
					urlCon.setDoInput(true);
					urlCon.connect();

					is = urlCon.getInputStream();
					os = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int b = 0;
					// Copies in 1 KB chunks until read returns -1 at the end of the stream.
					while ((b = is.read(buffer)) > 0) {
						os.write(buffer, 0, b);
					}
					os.flush();
					// Publishing only after the full copy means onProgressUpdate never points an
					// image at a partial file.
					publishProgress(item);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// A file the download did not finish is removed, so the next visit fetches it again.
					file.delete();
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return null;
		}
	}
}
