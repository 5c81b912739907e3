/*
 * Registers a user by phone number with an SMS code. The code button posts the number to
 * getsms.php. On success it sets tag to 1 and time to 60, and a background thread started in
 * onCreate then counts down once a second, posting each value to uiHandler, which shows it on the
 * button and re-enables the button at zero. Submit posts the username, the password hashed by
 * Global.md5 and the code to register_android.php. A JSON result of 1 stores the user in Global
 * and "user_info" preferences and opens Main. The thread is interrupted in onDestroy.
 */
package com.dalsavio.sport.quanjing;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalsavio.car.utils.Global;
import com.dalsavio.car.utils.HttpUtil;
import com.dalsavio.car.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends BaseActivity {
	// 倒计时显示在获取验证码按钮上
	Handler uiHandler = new Handler() {

		// The branch is chosen by the shared time field, while the text shows msg.arg1.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (time > 0) {
				btnSNS.setText(msg.arg1 + "s");
				btnSNS.setEnabled(false);
			} else {
				// Setting tag back to 0 stops the thread's decrements. Example: after 60 ticks
				// time reaches 0, this branch runs and the button reads "重新获取" again.
				tag = 0;
				btnSNS.setText("重新获取");
				btnSNS.setEnabled(true);
			}
		}

	};
	/**
	 * tag and time are volatile because the UI thread and oneSecondThread both read and write
	 * them.
	 */
	private volatile int tag = 0;
	private volatile int time = 60;
	Animation shake;
	public String phString;
	private Button btnSNS;
	private final int RETURN_CODE = 1001;

	/**
	 * Set in submit and read later in the async callback. After submit, _password holds the hashed
	 * value, not the typed one.
	 */
	private String _username = "";
	private String _password = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.register);

		shake = AnimationUtils.loadAnimation(Register.this, R.anim.shake);

		btnSNS = findViewById(R.id.get_shotmessages);
		// The thread starts at once but only counts while tag is 1.
		oneSecondThread.start();

	}

	// 每秒递减一次倒计时
	Thread oneSecondThread = new Thread(new Runnable() {
		public void run() {
			// An interrupt during sleep throws, and the catch breaks the loop. An interrupt at any
			// other time ends it at the loop test.
			while (!Thread.currentThread().isInterrupted()) {
				try {
					if (tag == 1) {
						if (time >= 0) {
							time--;
							// time is lowered before the one-second sleep, so each value reaches
							// the handler one second after it changes.
							Thread.sleep(1000);
							Message msg = new Message();
							msg.arg1 = time;
							uiHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					break;
				}
			}
		}
	});

	@Override
	protected void onDestroy() {
		oneSecondThread.interrupt();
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
		switch (v.getId()) {
		case R.id.submit:
			snsVerif();
			break;
		case R.id.go_login:
			Intent intent = new Intent(Register.this, Login.class);
			startActivity(intent);
			finish();
			break;
		case R.id.get_shotmessages:
			getSNS();
			break;
		}
	}

	/** verification cell phone format */
	public static boolean isMobileNO(String mobiles) {
		// Matches exactly 11 digits that start with 1. For example, "10000000000" matches and
		// "2000000000" does not.
		Pattern p = Pattern.compile("^((1[0-9])\\d{9})$");
		Matcher m = p.matcher(mobiles);
		return m.matches();

	}

	private void snsVerif() {
		EditText msgnum = this.findViewById(R.id.edit_msg_num);

		// Only checks that the code is not empty. The dialog is shown before submit, which hides
		// it again on its own validation failures.
		if (!TextUtils.isEmpty(msgnum.getText().toString())) {
			pdialog.show();
			submit();
		} else {
			Toast.makeText(Register.this, "验证码不能为空", Toast.LENGTH_LONG).show();
		}
	}

	private void getSNS() {
		EditText username = this.findViewById(R.id.edit_username);
		// Checks only that the trimmed text is 11 characters long, not that it is digits.
		if (username.getText().toString().trim().length() == 11) {
			getSms();
		} else {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		}
	}

	private void submit() {
		EditText username = this.findViewById(R.id.edit_username);
		EditText password = this.findViewById(R.id.edit_password);
		EditText SMS = this.findViewById(R.id.edit_msg_num);
		String url = Global.Host + "/register_android.php";
		_username = username.getText().toString().trim();
		_password = password.getText().toString().trim();
		if (_password.equals("")) {
			Toast.makeText(Register.this, "密码不能为空", Toast.LENGTH_SHORT).show();
			pdialog.hide();
		} else if (SMS.getText().equals("")) {
			Toast.makeText(Register.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			pdialog.hide();
		} else {
			// The hash replaces _password, so the hashed form is what is sent and later stored.
			_password = Global.md5(_password);
			RequestParams params = new RequestParams();
			params.put("username", _username);
			params.put("password", _password);
			params.put("msgnum", SMS.getText());

			HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

				// Looked up when the handler is created. The failure paths shake it.
				Button btn = findViewById(R.id.submit);

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					ToastUtil.show(Register.this, "注册失败！");
					btn.startAnimation(shake);
					Log.v("test", "fail" + statusCode + headers + responseBody);
					pdialog.hide();

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						JSONObject jsObj = new JSONObject(new String(responseBody));

						// 1 means success, 0 failure, 2 a phone already registered. Any other
						// value only closes the dialog. A missing "result" throws JSONException,
						// which is caught below.
						int result = jsObj.getInt("result");
						if (result == 1) {
							JSONArray jsArr = jsObj.getJSONArray("list");

							Global.USERNAME = _username;
							Global.PASSWORD = _password;
							// The user id and avatar come from the first element of "list".
							Global.USERID = jsArr.getJSONObject(0).getString(
									"u_id");
							Global.HEADIMG = jsArr.getJSONObject(0).getString(
									"userhead");
							SharedPreferences userInfo = getSharedPreferences(
									"user_info", MODE_PRIVATE);
							// Each value is written with its own commit(), so all of them are
							// stored before Main starts.
							userInfo.edit().putInt("is_login", 1).commit();
							userInfo.edit()
									.putString("userid", Global.USERID)
									.commit();
							userInfo.edit()
									.putString("username", Global.USERNAME)
									.commit();
							userInfo.edit()
									.putString("password", Global.PASSWORD)
									.commit();
							userInfo.edit()
									.putString("userhead", Global.HEADIMG)
									.commit();

							ToastUtil.show(Register.this, "注册成功！");

							Intent intent = new Intent(Register.this,
									Main.class);
							startActivity(intent);
							finish();
						} else if (result == 0) {
							ToastUtil.show(Register.this, "注册失败！");
							btn.startAnimation(shake);
						} else if (result == 2) {
							ToastUtil.show(Register.this, "手机号已注册，请直接登录！");
							btn.startAnimation(shake);
						}
						pdialog.cancel();
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.show(Register.this, "注册失败！");
						pdialog.cancel();
					}

				}
			});
		}
	}

	private void getSms() {
		EditText username = this.findViewById(R.id.edit_username);

		String url = Global.Host + "/getsms.php";
		_username = username.getText().toString().trim();

		// getSms is reached only through getSNS, which already required 11 characters.
		if (_username.equals("")) {
			Toast.makeText(Register.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			pdialog.hide();
		} else {
			// Stays disabled until a failure re-enables it or the countdown finishes.
			btnSNS.setEnabled(false);
			RequestParams params = new RequestParams();
			params.put("username", _username);
			params.put("pwd", "123");
			HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

				Button btn = findViewById(R.id.submit);

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					ToastUtil.show(Register.this, "网络异常！");
					btnSNS.setEnabled(true);
					btn.startAnimation(shake);
					Log.v("test", "fail" + statusCode + headers + responseBody);
					pdialog.hide();

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					Log.v("test", new String(responseBody));
					ToastUtil.show(Register.this, "验证码已发送");
					// Arms the countdown. The thread decrements only while tag is 1, starting from
					// 60.
					tag = 1;
					time = 60;
					pdialog.cancel();
				}
			});
		}
	}
}
