/*
 * Shows a web page in a WebView and opens each link the user follows in a new screen instead of
 * navigating in place. The URL to load is passed between screens through the "web_url" key in the
 * "user_info" preferences: the link handler writes it, then starts an activity that reads it in
 * onCreate. The page title is copied into the header when loading finishes, and the WebView is
 * paused and resumed with the activity.
 */
package com.dalsavio.sport.quanjing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalsavio.car.utils.Global;

public class WebviewActivity extends Activity {

	private ProgressWebView browser;
	private TextView mtitle;
	/**
	 * Set in onPause and cleared in onResume, so the WebView is resumed only after it was actually
	 * paused.
	 */
	private boolean isOnPause = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.webview);

		mtitle = findViewById(R.id.tv_category_title);

		browser = findViewById(R.id.webkit);

		browser.getSettings().setPluginState(WebSettings.PluginState.ON);
		browser.getSettings().setJavaScriptEnabled(true);

		browser.setWebViewClient(new HelloWebViewClient());

		SharedPreferences pref = getSharedPreferences("user_info",
				Activity.MODE_PRIVATE);
		
		// With no stored URL, the default "0" is passed to loadUrl.
		String url = pref.getString("web_url", "0");

		browser.loadUrl(url);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			// 处理 退出页面的处理
			browser.loadUrl("about:blank");
			finish();

			break;

		}
	}

	// 硬件加速器的兼容性设置
	private void hardwareAccelerate() {
		// Build.VERSION_CODES.ICE_CREAM_SANDWICH is API 14.
		if (getPhoneSDKInt() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) // API 14以下的android系统不支持硬件加速器
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (browser != null) // 先确定browser 存在，否则可能执行 onPause()时，
			// browser 为null，从而出现Exception
			{
				// The WebView's onPause is called by reflection, and any exception is only
				// printed, so a failure does not stop the activity from pausing.
				browser.getClass().getMethod("onPause").invoke(browser,
						(Object[]) null);
				isOnPause = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (isOnPause) {
				if (browser != null) // 先确定browser 存在，否则可能执行 onResume()时，browser
										// 为null，从而出现Exception
				{
					browser.getClass().getMethod("onResume")
							.invoke(browser, (Object[]) null);
				}
				isOnPause = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取运行系统的sdk版本号
	 * 
	 * @return version number
	 */
	public int getPhoneSDKInt() {
		int version = 0;
		try {
			// Build.VERSION.SDK is a string, so a value that does not parse leaves the result at
			// 0.
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	protected void onDestroy() {
		// The blank page is loaded before destroy, so the page is unloaded first.
		browser.loadUrl("about:blank");
		browser.destroy();
		super.onDestroy();
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			//处理跳转地址的逻辑
			
			SharedPreferences pref = getSharedPreferences("user_info",
					Activity.MODE_PRIVATE);

			// APK links are handed to the system through ACTION_VIEW.
			if (url.endsWith(".apk")) {
				Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
			} else if(url.contains("tag_detaillist")){
				Intent i = new Intent(WebviewActivity.this, ForumListActivity.class);
				startActivity(i);
			}else if(url.contains("tag_fs_detailitem")){
				Uri uri = Uri.parse(url);
	            String id = uri.getQueryParameter("id");
				Global.Fs_Forum_Id = id;
				
				Intent i = new Intent(WebviewActivity.this, Fs_Forum_Comment.class);
				// The URL is committed before the next activity starts, so it is stored by the
				// time the next screen reads it.
				pref.edit().putString("web_url", url).commit();
				startActivity(i);
			}
			else {
				// Other links open a new instance of this activity, which loads the URL just
				// stored, so each followed link adds one screen to the back stack.
				Intent i = new Intent(WebviewActivity.this, WebviewActivity.class);
				pref.edit().putString("web_url", url).commit();
				startActivity(i);
			}

			// Returning true stops the current WebView from loading the link itself, in every
			// branch.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The header shows the title of the page that has finished loading.
			mtitle.setText(view.getTitle());
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		
	}

}
