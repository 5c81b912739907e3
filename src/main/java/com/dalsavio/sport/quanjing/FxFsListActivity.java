/*
 * Shows a forum list page in a ProgressWebView, loading the address stored under "web_url" in the
 * "user_info" preferences. Every tapped link opens a new screen. Detail links set
 * Global.Fs_Forum_Id and the stored address, then open Fs_Forum_Comment, which reads both. Other
 * links store their address and open another instance of this activity, so each step deeper stacks
 * a new screen. The submit button opens SendArticle when a username is stored, and Login
 * otherwise.
 */
package com.dalsavio.sport.quanjing;

import android.app.Activity;
import android.content.Context;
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

import com.dalsavio.car.forum.SendArticle;
import com.dalsavio.car.utils.Global;

import java.lang.reflect.Method;

public class FxFsListActivity extends Activity {
	private ProgressWebView browser;
	private TextView mtitle;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        getWindow().requestFeature(Window.FEATURE_PROGRESS); 
        
		setContentView(R.layout.fx_fs_list_view);
		mtitle = findViewById(R.id.tv_category_title);
		browser = findViewById(R.id.webkit);
		browser.getSettings().setPluginState(WebSettings.PluginState.ON);
		browser.getSettings().setJavaScriptEnabled(true);
		browser.setWebViewClient(new HelloWebViewClient());
	
		SharedPreferences pref = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		String url = pref.getString("web_url", "0");
		browser.loadUrl(url);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			// Blanking the page before finishing stops its content at once. onDestroy blanks and
			// destroys the WebView later.
			browser.loadUrl("about:blank");
			finish();
			break;
		case R.id.btn_submit:
			
			  SharedPreferences userInfo =
			  getSharedPreferences("user_info",Context.MODE_PRIVATE); String username
			  = userInfo.getString("username","0");
			  // "0" is the default when no username is stored, so here it stands for a logged-out
			  // user.
			  if(username.equals("0")){
				  Intent intent = new Intent(this, Login.class);
				  startActivity(intent); }else{ 
					  Intent intent = new Intent(this,SendArticle.class); 
					  startActivity(intent); 
				  }
			 
			break;
		}

	}
	/**
	 * Set only after the reflective WebView.onPause call succeeds, so onResume resumes the WebView
	 * once per pause and skips the first start.
	 */
	private boolean isOnPause=false;

	private void hardwareAccelerate() {
		if (getPhoneSDKInt() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		}
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		
		try {
			
			if(browser != null) {
				
				Method m = browser.getClass().getMethod("onPause");
				
				m.invoke(browser,(Object[]) null);
				
				isOnPause=true;
				
			}
			
		} catch(Exception e) {
			
			e.printStackTrace();
			
		}
		
	}
	
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		try {
			
			if(isOnPause) {
				
				if(browser != null) {
						
						Method m2 = browser.getClass().getMethod("onResume");
						
						m2.invoke(browser,(Object[])null);
						
				}
				
				isOnPause = false;
				
			}
			
		} catch(Exception e) {
			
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
		browser.loadUrl("about:blank");
		browser.destroy();
		super.onDestroy();
	}
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			SharedPreferences pref = getSharedPreferences("user_info",
					Context.MODE_PRIVATE);

			if (url.endsWith(".apk")) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} else if (url.contains("tag_detaillist")) {
				Intent intent = new Intent(FxFsListActivity.this,
						ForumListActivity.class);
				startActivity(intent);
			}  else if (url.contains("tag_fs_detailitem")) {
				 Uri u = Uri.parse(url); 
				 // For a URL ending in ?id=42 the stored id is "42". Without an id parameter the
				 // stored value is null.
				 String id = u.getQueryParameter("id"); 
				 Global.Fs_Forum_Id=id;
				 Intent intent = new Intent(FxFsListActivity.this,
				 Fs_Forum_Comment.class);
				 // commit writes synchronously, so Fs_Forum_Comment finds this URL under "web_url"
				 // when its onCreate reads it.
				 pref.edit().putString("web_url",url).commit();
				 startActivity(intent);
			 
			}else {
				Intent intent = new Intent(FxFsListActivity.this,
						FxFsListActivity.class);
				// The new instance reads this URL from the preferences in its own onCreate, and
				// the current instance stays on the back stack.
				pref.edit().putString("web_url", url).commit();
				startActivity(intent);
			}
			// Returning true for every URL keeps this WebView on its first page, so navigation
			// always goes through new activities.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The header title is set to the loaded page's own title.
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
