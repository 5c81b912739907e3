/*
 * Signs a user in against the server's login endpoint with a username and password. It also offers
 * a WeChat authorization request and links to registration and password recovery. On a successful
 * reply, the user's id, names, avatar, level and hashed password are copied into Global fields and
 * the "user_info" preferences, and then Main starts. Failures show a toast and shake the username
 * area.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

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

public class Login extends BaseActivity {
	Animation shake;
	/**
	 * The request code checked in onActivityResult: this screen finishes only for a result with
	 * this code that carries data.
	 */
	private final int RETURN_CODE = 1001;
	private String _username = "";
	private String _password = "";
	private IWXAPI api;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);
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
	}

	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.submit: {
			submit();
			break;
		}
		case R.id.btn_go_register: {
			intent = new Intent(this, Register.class);
			startActivity(intent);
			finish();
			break;
		}
		case R.id.btn_go_findpwd: {
			intent = new Intent(this, FindPwd.class);
			startActivity(intent);
			finish();
			break;
		}
		case R.id.btn_go_weixin: {
			// The API object is created and the app id registered on every tap, before the request
			// is sent.
			api = WXAPIFactory.createWXAPI(this, Global.APPID, true);
			api.registerApp(Global.APPID);

			// The SendAuth request is sent from a new background thread, so this method returns
			// without waiting for any authorization result.
			new Thread(new Runnable() {
				@Override
				public void run() {
					final SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					// The scope and state are fixed strings sent unchanged with every request.
					req.state = "heqiqianfen";
					api.sendReq(req);
				}
			}).start();

			break;
		}
		case R.id.btn_go_qq: {

			ToastUtil.show(this, "暂不支持，请尝试密码登录");

			break;
		}
		case R.id.btn_go_weibo:
			ToastUtil.show(this, "暂不支持，请尝试密码登录");
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RETURN_CODE) {
			if (data != null) {
				finish();
			}
		}
	}

	private void submit() {
		// The progress dialog is shown before validation, so every path below must hide it,
		// including the empty-password one.
		pdialog.show();

		EditText username = findViewById(R.id.userName);
		EditText userpwd = findViewById(R.id.userPwd);
		String url = Global.Host + "/login.php";

		_username = username.getText().toString().trim();
		_password = userpwd.getText().toString().trim();

		// Only the password is checked, so an empty username is still sent to the server.
		if (_password.equals("")) {
			Toast.makeText(Login.this, "密码不能为空", Toast.LENGTH_SHORT).show();
			pdialog.hide();
		} else {
			// The typed password is replaced by the result of Global.md5. That value, not the
			// typed text, is sent and later stored.
			_password = Global.md5(_password);
			RequestParams params = new RequestParams();
			params.put("username", _username);
			params.put("password", _password);
			HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
				// Looked up when the handler is created, so onFailure can shake the username area
				// without another lookup.
				RelativeLayout btn = findViewById(R.id.usernamespace);

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					ToastUtil.show(Login.this, "登陆失败！");
					btn.startAnimation(shake);
					Log.v("test", "fail" + statusCode + headers + responseBody);
					pdialog.hide();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					try {
						JSONObject jsObj = new JSONObject(new String(responseBody));
						// getInt throws JSONException when "result" is missing or not numeric, and
						// that ends in the catch below.
						int result = jsObj.getInt("result");

						if (result == 1) {
							// User details come from the first element of "list". An empty list
							// throws JSONException and ends in the same failure toast.
							JSONArray jsArr = jsObj.getJSONArray("list");
							/* 把用户信息放到全局 */
							Global.USERNAME = _username;
							Global.PASSWORD = _password;
							Global.USERID = jsArr.getJSONObject(0)
									.getString("u_id");
							Global.HEADIMG = jsArr.getJSONObject(0).getString(
									"userhead");
							/* 存入用户信息 */
							SharedPreferences userInfo = getSharedPreferences(
									"user_info", Context.MODE_PRIVATE);
							// Each value gets its own edit and synchronous commit, so all are
							// stored one after another before Main starts.
							userInfo.edit().putInt("is_login", 1).commit();
							userInfo.edit().putString("userid", Global.USERID)
									.commit();

							userInfo.edit()
									.putString(
											"nickname",
											jsArr.getJSONObject(0).getString(
													"nickname")).commit();
							userInfo.edit().putString("username", Global.USERNAME).commit();
							userInfo.edit().putString("password", Global.PASSWORD)
									.commit();
							userInfo.edit().putString("userhead", Global.HEADIMG)
							.commit();
							userInfo.edit().putString("userlevel", jsArr.getJSONObject(0).getString("userlevel")).commit();
							/* 跳转到主界面 */
							Intent intent = new Intent(Login.this, Main.class);
							startActivity(intent);
							// Finishing removes this login screen, so Back from Main does not
							// return here.
							finish();
						} else {
							ToastUtil.show(Login.this,"密码错误！");
							RelativeLayout btn = findViewById(R.id.usernamespace);
							btn.startAnimation(shake);
						}

						// Reached after both the success branch and the wrong-password branch, so
						// the dialog closes in either case.
						pdialog.hide();

					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.show(Login.this, "登陆失败！");
						pdialog.hide();
					}
				}
			});
		}
	}
}
