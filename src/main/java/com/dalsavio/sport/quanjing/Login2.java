/*
 * Signs a user in through WeChat or as a guest, posting to the same login endpoint as Login. The
 * WeChat button only sends an authorization request. The login itself runs in onResume once
 * Global.wxLoginResult holds a JSON profile, whose openid and unionid are posted as username and
 * password. On success, the account fields returned by the server are saved into Global and the
 * "user_info" preferences, and then Main starts.
 */
package com.dalsavio.sport.quanjing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.dalsavio.car.utils.Global;
import com.dalsavio.car.utils.HttpUtil;
import com.dalsavio.car.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login2 extends BaseActivity {
	Animation shake;
	private final int RETURN_CODE = 1001;
	private String _username = "";
	private String _password = "";
	private IWXAPI api;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.login2);
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		JSONObject jsb;
		// A WeChat login result is pending: log in with it
		if(Global.wxLoginResult.length()>5){
			try {
				jsb = new JSONObject(Global.wxLoginResult);

				// All five keys must be present. A missing key throws JSONException, which is only
				// printed, and no request is sent.
				submit(jsb.getString("openid"), jsb.getString("unionid"),
						jsb.getString("headimgurl"), jsb.getString("nickname"),
						jsb.getString("sex"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:{
			finish();
			break;
		} 
		case R.id.submit_weixin: {
			api = WXAPIFactory.createWXAPI(this, Global.APPID, true);
			api.registerApp(Global.APPID);

			// The progress dialog is shown before the request goes out. In this class it is hidden
			// only by the submit callbacks.
			pdialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					final SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "heqiqianfen";
					api.sendReq(req);
				}
			}).start();
			break;
		}
		case R.id.submit_youke: {
			// Guest credentials come from the current time in whole seconds. At 12,345,678 ms the
			// name is the fixed prefix followed by 12345, and the password is "12345".
			_username = "游客" + getTime();
			_password = getTime();
			// The guest password is sent unhashed. The name also serves as the nickname, and the
			// avatar and sex are empty.
			submit(_username, _password, "", _username, "");
			break;
		}
		default:
			break;
		}
	}

	public String getTime() {
		long dttm = System.currentTimeMillis();
		// Integer division drops the milliseconds, so two taps within the same second produce the
		// same guest name.
		dttm = dttm / 1000;
		return String.valueOf(dttm);
	}

	private void submit(String user, String pwd, String head, String nickname,
			String sex) {
		pdialog.show();
		String url = Global.Host + "/login.php";
		_username = "游客" + getTime();
		_password = getTime();
		_password = Global.md5(_password);
		RequestParams params = new RequestParams();
		// For WeChat logins these are the openid and unionid; for guests, the generated name and
		// time string.
		params.put("username", user);
		params.put("password", pwd);
		params.put("userhead", head);
		params.put("nickname", nickname);
		params.put("sex", sex);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			RelativeLayout btn = findViewById(R.id.usernamespace);

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ToastUtil.show(Login2.this, "登陆失败！");
				btn.startAnimation(shake);
				Log.v("test", "fail" + statusCode + headers + responseBody);
				pdialog.hide();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject jsObj = new JSONObject(new String(responseBody));
					int result = jsObj.getInt("result");

					if (result == 1) {
						JSONArray jsArr = jsObj.getJSONArray("list");
						/* 把用户信息放到全局 */
						Global.USERNAME = jsArr.getJSONObject(0).getString(
								"username");
						Global.PASSWORD = jsArr.getJSONObject(0).getString(
								"password");
						Global.USERID = jsArr.getJSONObject(0).getString(
								"u_id");
						Global.HEADIMG = jsArr.getJSONObject(0).getString(
								"userhead");
						String userlevel = jsArr.getJSONObject(0).getString(
								"userlevel");
						/* 存入用户信息 */
						SharedPreferences userInfo = getSharedPreferences(
								"user_info", Context.MODE_PRIVATE);
						userInfo.edit().putInt("is_login", 1).commit();
						userInfo.edit().putString("userid", Global.USERID)
								.commit();

						userInfo.edit()
								.putString(
										"nickname",
										jsArr.getJSONObject(0).getString(
												"nickname")).commit();
						userInfo.edit()
								.putString("username", Global.USERNAME)
								.commit();
						userInfo.edit()
								.putString("password", Global.PASSWORD)
								.commit();
						userInfo.edit()
								.putString("userhead", Global.HEADIMG)
								.commit();
						userInfo.edit()
								.putString("userlevel",userlevel)
								.commit();
						
						/* 跳转到主界面 */
						Intent intent = new Intent(Login2.this, Main.class);
						startActivity(intent);
						finish();
					} else {
						// Any result other than 1, for guest and WeChat logins alike, shows the
						// wrong-password toast and shakes the username area.
						ToastUtil.show(Login2.this, "密码错误！");
						RelativeLayout btn = findViewById(R.id.usernamespace);
						btn.startAnimation(shake);
					}

					pdialog.hide();

				} catch (JSONException e) {
					// A malformed reply is only printed and the dialog closed; unlike Login, no
					// toast is shown.
					e.printStackTrace();
					pdialog.hide();
				}
			}
		});

	}
}
