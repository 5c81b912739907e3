/*
 * Base for pages that need a loading dialog; pdialog is created in onCreate, so subclasses call
 * super.onCreate before they show it.
 */
package com.dalsavio.sport.quanjing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * 页面基类：带一个加载对话框
 */
public class BaseActivity extends Activity {
	protected ProgressDialog pdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pdialog = new ProgressDialog(this);
		pdialog.setMessage("加载中...");
	}
}
