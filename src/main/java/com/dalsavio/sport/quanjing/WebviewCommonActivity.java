/*
 * Loads Global.WebViewUrl, with JavaScript on, into the ProgressWebView of the layout from
 * layoutId, and copies each finished page's title into the header text. Subclasses change the
 * layout by overriding layoutId, and that layout still needs tv_category_title and webkit.
 */
package com.dalsavio.sport.quanjing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalsavio.car.utils.Global;

/**
 * 显示 Global.WebViewUrl 的网页，页面内的链接在本页打开
 */
public class WebviewCommonActivity extends Activity {
	private ProgressWebView browser;
	private TextView mtitle;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(layoutId());
		mtitle = findViewById(R.id.tv_category_title);
		browser = findViewById(R.id.webkit);
		browser.getSettings().setJavaScriptEnabled(true);
		// Setting a WebViewClient keeps link navigation inside this view instead of handing it to
		// another app.
		browser.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mtitle.setText(view.getTitle());
			}
		});
		browser.loadUrl(Global.WebViewUrl);
	}

	/** 页面布局 */
	protected int layoutId() {
		return R.layout.webview;
	}

	/**
	 * Subclasses call this for ids they don't handle, so back still closes them.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.ll_back) {
			finish();
		}
	}
}
