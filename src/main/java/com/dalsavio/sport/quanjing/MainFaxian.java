/*
 * Shows the discovery page in a WebView requested with the saved username, and turns every link
 * tap into a native screen instead of in-page navigation. Taps hand data to the next activity
 * through Global fields and a preference. The search and QR-scan buttons bring a URL back through
 * onActivityResult, and the back key asks for confirmation before ending the whole process.
 * Lifecycle methods forward pause and resume to the WebView and blank it on destroy.
 */
package com.dalsavio.sport.quanjing;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalsavio.car.utils.Global;
import com.zxing.activity.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;

public class MainFaxian extends BaseActivity {

	private WebView browser;
	/**
	 * Set only after WebView.onPause was actually invoked, so onResume resumes the WebView only in
	 * that case.
	 */
	private boolean isOnPause 	= false;

	@SuppressLint({ "SetJavaScriptEnabled" })
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		// requestFeature has to be called before setContentView, which is why it comes first.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.main_tab_faxian_true);

		browser = findViewById(R.id.webview_faxian);
		// 支持插件
		browser.getSettings().setPluginState(PluginState.ON);
		browser.getSettings().setJavaScriptEnabled(true);
		browser.setWebViewClient(new HelloWebViewClient());

		SharedPreferences sp	= MainFaxian.this.getSharedPreferences("user_info", MODE_PRIVATE);
		// With no saved user, the page is requested with username=0.
		String username 		= sp.getString("username", "0");
		browser.loadUrl(Global.Host+"/web/html/sport_faxian.php?username=" + username);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_search: {
				// Both buttons use request code 0, so onActivityResult cannot tell which one
				// returned.
				Intent i 	= new Intent(this, SearchActivity.class);
				startActivityForResult(i, 0);
				break;
			}
			case R.id.btn_erweima: {
				Intent openCameraIntent = new Intent(this, CaptureActivity.class);
				startActivityForResult(openCameraIntent, 0);
				break;
			}

			default:
				break;
			}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
		// 处理扫描结果
		if (resultCode == RESULT_OK) {
			Global.WebViewUrl = i.getExtras().getString("result");
			startActivity(new Intent(this, WebviewCommonActivity.class));
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) { // 监控/拦截/屏蔽返回键
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("确认").setMessage("你确定退出吗？").setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							MainFaxian.this.finish();
							// System.exit ends the whole process, closing the tab shell and its
							// other tabs along with this one.
							System.exit(0);
						}
					}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.cancel();
						}
					});
			final AlertDialog alert = builder.create();
			alert.show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event); // 其他非监控键,调用父类方法执行默认操作
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void hardwareAccelerate() {
		int sdkInt = getPhoneSDKInt();
		// A parse failure in getPhoneSDKInt returns 0, so acceleration is then not requested.
		if(sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)// 大于android4.0,硬件加速才支持
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try{
			
			if (browser != null)
			 {
			 // The method is looked up by reflection; if the lookup or the call throws, the
			 // exception is printed and isOnPause stays false.
			 Method m = browser.getClass().getMethod("onPause",
			 (Class[]) null);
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
		try
		{
			if(isOnPause)
			{
				if (browser != null)
				{
					// Runs only when the matching pause call succeeded; the flag is cleared either
					// way, so a later resume does nothing until the next pause.
					Method m = browser.getClass().getMethod("onResume",
							(Class[]) null);
					m.invoke(browser, (Object[]) null);
				}
				 isOnPause = false;
			}
	    } catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("deprecation")
	public int getPhoneSDKInt(){
		int version = 0;
		try{
			
			version = Integer.valueOf(Build.VERSION.SDK);
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	protected void onDestroy() {
		browser.loadUrl("about:blank");
		browser.destroy();
		super.onDestroy();
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			SharedPreferences userSharedPreferences 	= getSharedPreferences("user_info", Context.MODE_PRIVATE);
			String username 							= userSharedPreferences.getString("username", "0");
			//出现下载
			if(url.endsWith(".apk")){
				Uri uri = Uri.parse(url);  
	            Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
	            MainFaxian.this.startActivity(intent);  
			} else if (url.contains("tag_detaillist")) {
				try {
					// The whole decoded URL, not just a tag, is stored, so the tag names below are
					// matched as substrings anywhere in it.
					Global.Faxian_tag 	= URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The first three tags open the same ForumListActivity, which can read
				// Global.Faxian_tag to tell them apart; a tag URL matching none of the four opens
				// nothing but is still consumed.
				if (Global.Faxian_tag.contains("善心企业家")) {
					Intent intent 	= new Intent(MainFaxian.this, ForumListActivity.class);
					MainFaxian.this.startActivity(intent);
				} else if (Global.Faxian_tag.contains("善跑明星团")) {
					Intent intent 	= new Intent(MainFaxian.this, ForumListActivity.class);
					MainFaxian.this.startActivity(intent);
				} else if (Global.Faxian_tag.contains("援助对象")) {
					Intent intent 	= new Intent(MainFaxian.this, ForumListActivity.class);
					MainFaxian.this.startActivity(intent);
				} else if (Global.Faxian_tag.contains("粉丝专区")) {
					Intent intent 	= new Intent(MainFaxian.this, FxFsListActivity.class);
					// commit writes synchronously, so web_url is saved before FxFsListActivity
					// starts and reads it.
					userSharedPreferences.edit().putString("web_url", Global.Host+"/web/html/sport_fx_fs_main.php?username="+username).commit();
					MainFaxian.this.startActivity(intent);
				}
			} else {
				Intent intent 	= new Intent(MainFaxian.this, NewsInfo.class);
				// The URL and the item id of its query are handed over through Global.WebViewUrl and
				// Global.FID, set before NewsInfo starts.
				Global.WebViewUrl = url;
				// getQueryParameter yields null when the URL has no id parameter.
				Global.FID = Uri.parse(url).getQueryParameter("id");
				MainFaxian.this.startActivity(intent);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// pdialog is inherited from BaseActivity; it is shown on every page start and hidden
			// when the page finishes.
			MainFaxian.this.pdialog.hide();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			MainFaxian.this.pdialog.show();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

}
