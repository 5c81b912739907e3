/*
 * Shows a news detail page in a WebView loaded from Global.WebViewUrl and sends every link tapped
 * in it to another screen instead of navigating in place. The header takes the page title when
 * loading finishes, and the inherited pdialog is shown while a page loads. The lifecycle hooks
 * pause and resume the WebView, then blank it and destroy it. Clicks handle going back, open the
 * comment screen or registration depending on a stored login flag, and post typed comment text
 * with the stored user id and Global.FID to addcomment.php.
 */
package com.dalsavio.sport.quanjing;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsavio.car.list.XListView;
import com.dalsavio.car.utils.Global;
import com.dalsavio.car.utils.HttpUtil;
import com.dalsavio.car.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**新闻详情页面*/
public class NewsInfo extends BaseActivity {
	private RelativeLayout commentLayout;
	private Handler mHandler;
	private XListView mListView;
	private WebView mWebView;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private RelativeLayout zanLayout;
	private EditText info;
	private WebView browser;
	private Button btnPinglun;
	private TextView mtitle;
	private int webTag;
	private SQLiteDatabase db;
	private ArrayList<HashMap<String, Object>> dlist;
	/**
	 * Records that onPause really paused the WebView, so onResume resumes it only after a matching
	 * pause.
	 */
	private boolean isOnPause = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.newsinfo);
		this.webTag = 0;
		this.info = this.findViewById(R.id.et_send_comment);
		this.zanLayout = this.findViewById(R.id.layout_zan);
		this.commentLayout = this
				.findViewById(R.id.layout_edit_comment);
		this.mtitle = this.findViewById(R.id.tv_category_title);
		this.btnPinglun = this.findViewById(R.id.btn_pinglun);
		this.browser = findViewById(R.id.webview_faxian_info);
		// Plugins and JavaScript are turned on before loadUrl so the first page loads with them.
		browser.getSettings().setPluginState(WebSettings.PluginState.ON);
		browser.getSettings().setJavaScriptEnabled(true);
		// The client is set before loading so the progress dialog and title handling also apply to
		// the first page.
		browser.setWebViewClient(new HelloWebViewClient());
		browser.loadUrl(Global.WebViewUrl);

	}

	/** 通过反射调用WebView的onPause() */
	protected void onPause() {
		super.onPause();
		try {
			if (browser != null) {
				// getMethod finds the public onPause. Any exception is caught and printed, and
				// isOnPause then stays false, so onResume does nothing.
				Method method = browser.getClass().getMethod("onPause");
				method.invoke(browser, (Object[]) null);
				isOnPause = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 通过反射调用WebView的onResume() */
	protected void onResume() {
		super.onResume();
		try {
			if (isOnPause) {
				if (browser != null) {
					Method method = browser.getClass().getMethod("onResume");
					method.invoke(browser, (Object[]) null);
				}
				// The flag is cleared even when browser is null, so a later resume won't try
				// again.
				isOnPause = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取手机API
	public int getPhoneSDKInt() {
		int version = 0;
		try {
			// Build.VERSION.SDK is a String, and a value that is not a number leaves the result at
			// 0.
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	protected void onDestroy() {
		// The page is blanked before destroy so its content stops. super.onDestroy runs last,
		// while browser is still usable.
		browser.loadUrl("about:blank");
		browser.destroy();
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			// When Global.APPRUN is not 1, going back starts Main before finishing. Otherwise it
			// only finishes. onKeyDown does the same for the hardware back key.
			if (Global.APPRUN != 1) {
				Intent i = new Intent(NewsInfo.this, Main.class);
				startActivity(i);
				finish();
			} else {
				finish();
			}
			break;
		case R.id.btn_pinglun:
			SharedPreferences userInfo = getSharedPreferences(Global.XMLDATA_USER,
					MODE_PRIVATE);
			// Only is_login == 1 opens NewsComment. Any other value, including a missing key
			// (default 0), opens Register.
			int tag = userInfo.getInt("is_login", 0);
			if (tag == 1) {
				Intent i=new Intent(NewsInfo.this,NewsComment.class);
				startActivity(i);
			}
			else{
				Intent i=new Intent(NewsInfo.this,Register.class);
				startActivity(i);
			}
			break;
		case R.id.btn_send_comment:
			sendComment();
			break;
		default:
			break;
		}

	}

	private void sendComment() {
		String url = Global.Host + "/addcomment.php";
		String strinfo = info.getText().toString().trim();
		RequestParams params = new RequestParams();
		SharedPreferences userInfo = getSharedPreferences(Global.XMLDATA_USER,
				MODE_PRIVATE);
		// Falls back to "0" when no user id has been stored.
		String uid = userInfo.getString("userid", "0");
		params.put("user_id", uid);
		params.put("comment_info", strinfo);
		// The target is sent empty, so the comment is tied only to the news item Global.FID.
		params.put("comment_target", "");
		params.put("comment_news_id", Global.FID);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				ToastUtil.show(NewsInfo.this, "失败！");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Success means a body of exactly "1", compared without case. Only then is the
				// input cleared. Any other body keeps the typed text and shows a failure toast.
				if (new String(responseBody).equalsIgnoreCase("1")) {
					ToastUtil.show(NewsInfo.this, "评论成功！");
					info.setText("");
				} else {
					ToastUtil.show(NewsInfo.this, "失败0");
				}
			}
		});

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && Global.APPRUN != 1) {
			Intent i = new Intent(NewsInfo.this, Main.class);
			startActivity(i);
			finish();
			// Returning true consumes the back key, so the default finish does not also run.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private class HelloWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			SharedPreferences userInfo = getSharedPreferences("user_info",
					MODE_PRIVATE);
			// The .apk test comes first, so an .apk URL that also contains tag_detaillist goes to
			// the system viewer. Every branch returns true, so the WebView itself never navigates.
			if (url.endsWith(".apk")) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} else if (url.contains("tag_detaillist")) {
				// The decoded URL is kept in the static Global.Faxian_tag before ForumListActivity
				// starts.
				Global.Faxian_tag = Uri.decode(url);
				Intent i = new Intent(NewsInfo.this, ForumListActivity.class);
				startActivity(i);
			} else {
				Intent i = new Intent(NewsInfo.this, WebviewActivity.class);
				// commit() writes web_url synchronously, so the value is stored before
				// WebviewActivity is started.
				userInfo.edit().putString("web_url", url).commit();
				startActivity(i);
			}
			return true;

		}

		@Override
		// webview加载完毕时候，获取标题
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// getTitle gives the title of the finished page, which replaces the header text.
			mtitle.setText(view.getTitle());
			pdialog.hide();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The dialog opened here is hidden in onPageFinished.
			pdialog.show();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
