package com.dalsavio.sport.quanjing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalsavio.car.utils.Global;

/**
 * 赛事页面：显示 Global.WebViewUrl，可以捐步或参加赛事
 */
public class ActivityJuanBu extends Activity {
	private ProgressWebView browser;
	private TextView mtitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juanbu);
		mtitle = (TextView) findViewById(R.id.tv_category_title);
		browser = (ProgressWebView) findViewById(R.id.webkit);
		browser.getSettings().setJavaScriptEnabled(true);
		browser.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mtitle.setText(view.getTitle());
			}
		});
		browser.loadUrl(Global.WebViewUrl);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_pinglun:
			// 捐步
			startActivity(new Intent(this, ActivityJuanBu2.class));
			break;
		case R.id.btn_join:
			// 参加：赛事跑步页面从 juan_saishiid 读赛事
			getSharedPreferences(Global.XMLDATA_USER, MODE_PRIVATE).edit()
					.putString("juan_saishiid", Global.SaiShiId).commit();
			startActivity(new Intent(this, CustomSaishiMapActivity.class));
			break;
		}
	}
}
