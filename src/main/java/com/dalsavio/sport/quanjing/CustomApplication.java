/*
 * Registers the app with the WeChat SDK once per process: on create it builds an IWXAPI for
 * Global.APPID, registers that id and logs a verbose line.
 */
package com.dalsavio.sport.quanjing;

import android.app.Application;

import com.dalsavio.car.utils.Global;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.Log;

/**
 * 启动的时候将微信注册到微信平台
 */
public class CustomApplication extends Application {
	private IWXAPI api;

	@Override
	public void onCreate() {
		super.onCreate();
		api = WXAPIFactory.createWXAPI(this, Global.APPID, true);
		api.registerApp(Global.APPID);
		Log.v("test", "CustomApplication created");
	}
}
