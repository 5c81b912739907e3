/*
 * Shows a forum post page in a WebView and lets the user post a comment on it. The page address
 * comes from the "web_url" entry of the "user_info" preferences, which the screen that opened this
 * one writes. The comment is sent with Global.Fs_Forum_Id, so both must be set before this
 * activity starts. Tapped links never load in place: HelloWebViewClient hands each one to an
 * installer, a forum list or a new web screen. The lifecycle methods pause, resume and tear down
 * the WebView along with the activity.
 */
package com.dalsavio.sport.quanjing;

import android.content.Context;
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

public class Fs_Forum_Comment extends BaseActivity {
	private WebView browser;
	private SQLiteDatabase db;
	private EditText info;
	private RelativeLayout zanLayout;
	private RelativeLayout commentLayout;
	private Button  btnPinglun;
	private TextView mtitle;
	private int webTag;
	private ArrayList<HashMap<String, Object>> dlist;
	private DisplayImageOptions options;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private XListView mListView;
	private Handler mHandler;
	/**
	 * Set only after the WebView was paused here, so onResume resumes it once per pause and does
	 * nothing on the first start.
	 */
	private boolean isOnPause = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsinfo);
		webTag = 0;
		info = findViewById(R.id.et_send_comment);
		zanLayout = findViewById(R.id.layout_zan);
		commentLayout = findViewById(R.id.layout_edit_comment);
		mtitle = findViewById(R.id.tv_category_title);

		btnPinglun = findViewById(R.id.btn_pinglun);
		// The comment button stays hidden on this screen, so its click branch below runs only if
		// something makes it visible.
		btnPinglun.setVisibility(View.INVISIBLE);

		browser = findViewById(R.id.webview_faxian_info);
		browser.getSettings().setPluginState(WebSettings.PluginState.ON);

		browser.getSettings().setJavaScriptEnabled(true);
		browser.setWebViewClient(new HelloWebViewClient());
		SharedPreferences pref = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		// Falls back to the string "0" when no address is stored, and that string is passed to
		// loadUrl unchanged.
		String url = pref.getString("web_url", "0");
		
		browser.loadUrl(url);
	}

	@Override
	protected void onPause() {

		super.onPause();

		try {

			if (browser != null) {

				// WebView.onPause is looked up by reflection. Any failure is only printed and
				// leaves isOnPause false, so onResume then skips the resume call.
				Method m = browser.getClass().getMethod("onPause");

				m.invoke(browser, (Object[]) null);

				isOnPause = true;

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	@Override
	protected void onResume() {

		super.onResume();

		try {

			if (isOnPause) {

				if (browser != null) {

					Method m2 = browser.getClass().getMethod("onResume");

					m2.invoke(browser, (Object[]) null);

				}

				isOnPause = false;

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * Returns the SDK version as an int, or 0 if it cannot be parsed.
	 */
	public int getPhoneSDKInt() {
		int version = 0;
		try {
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	protected void onDestroy() {
		// Loading a blank page first stops the current content before the WebView is destroyed.
		// Unlike onPause, this line does not check browser for null.
		browser.loadUrl("about:blank");
		browser.destroy();
		super.onDestroy();
	}

	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.ll_back: {
			// When Global.APPRUN is 1 the screen just closes. Otherwise Main is started before
			// finishing, so leaving this screen lands on Main.
			if (Global.APPRUN == 1) {
				finish();
			} else {
				Intent homeIntent = new Intent(this, Main.class);
				startActivity(homeIntent);
				finish();
			}
			break;
		}
		case R.id.btn_pinglun: {
			SharedPreferences userInfo = getSharedPreferences(
					Global.XMLDATA_USER, Context.MODE_PRIVATE);
			// Any value other than 1 sends the user to Register instead of NewsComment, including
			// the default 0 when the key is missing.
			int tag = userInfo.getInt("is_login", 0);
			if (tag == 1) {
				Intent intent = new Intent(this, NewsComment.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, Register.class);
				startActivity(intent);
			}

			break;
		}
		case R.id.btn_send_comment: {

			sendComment();
			break;
		}

		default:
			break;
		}

	}

	private void sendComment() {
		String url = Global.Host + "/addForumcomment.php";

		String strinfo = info.getText().toString().trim();

		// The count is taken after trimming, so "  abc  " counts 3 and is rejected. Anything under
		// 10 characters shows a toast and sends nothing.
		if (strinfo.length() < 10) {
			ToastUtil.show(Fs_Forum_Comment.this, "内容不能少于10个字！");
			return;
		} else {
			RequestParams params = new RequestParams();
			String uid = getSharedPreferences(Global.XMLDATA_USER,
					Context.MODE_PRIVATE).getString("userid", "0");
			params.put("user_id", uid);
			params.put("comment_info", strinfo);
			params.put("forum_id_target", Global.Fs_Forum_Id);
			HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					ToastUtil.show(Fs_Forum_Comment.this, "失败！");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// Success means the body is exactly "1", ignoring case. Any other body shows
					// the failure toast and keeps the typed text, even with status 200.
					if (new String(responseBody).equalsIgnoreCase("1")) {
						ToastUtil.show(Fs_Forum_Comment.this, "评论成功！");
						info.setText("");
						// The page is reloaded so it shows the new comment. Because the input was
						// cleared, another tap fails the 10-character check and sends nothing.
						browser.reload();
					} else {
						ToastUtil.show(Fs_Forum_Comment.this, "失败0");
					}
				}

			});
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When Global.APPRUN is not 1, Back is consumed: Main is started, this screen finishes and
		// true is returned. Other keys, and Back when APPRUN is 1, get the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (Global.APPRUN == 1) {
				return super.onKeyDown(keyCode, event);
			} else {
				Intent homeIntent = new Intent(this, Main.class);
				startActivity(homeIntent);
				finish();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private class HelloWebViewClient extends WebViewClient {

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			SharedPreferences pref = getSharedPreferences("user_info",
					Context.MODE_PRIVATE);

			// Every branch returns true, so this WebView never follows a link itself; each branch
			// opens another screen instead.
			if (url.endsWith(".apk")) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} else if (url.contains("tag_detaillist")) {
				// The whole URL, percent-decoded, is stored in Global.Faxian_tag before
				// ForumListActivity starts.
				Global.Faxian_tag = Uri.decode(url);
				Intent intent = new Intent(Fs_Forum_Comment.this,
						ForumListActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(Fs_Forum_Comment.this,
						WebviewActivity.class);
				// commit writes synchronously, so the address is stored before WebviewActivity
				// starts. It also overwrites the address this screen itself was loaded from.
				pref.edit().putString("web_url", url).commit();
				startActivity(intent);
			}
			return true;
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mtitle.setText(view.getTitle());
			// pdialog comes from BaseActivity. It is shown in onPageStarted and hidden here, so
			// every load toggles it, including the reload after a comment.
			pdialog.hide();
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			pdialog.show();
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

}
