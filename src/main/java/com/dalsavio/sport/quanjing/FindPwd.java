/*
 * Resets a user's password in two server round trips. getSNS checks that the phone field has 11
 * characters, then getSms posts it to request a text code and starts a 60-second countdown. submit
 * later posts the phone, the hashed new password and the code. The countdown is shared state:
 * getSms's success handler sets tag to 1 and time to 60, oneSecondThread lowers time once a second
 * and posts it to uiHandler, and uiHandler relabels btnSNS and re-enables it once time is no
 * longer positive. The thread starts in onCreate and is interrupted in onDestroy.
 */
package com.dalsavio.sport.quanjing;

import android.content.Intent;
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

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPwd extends BaseActivity{
	/** 更改密码界面 */

	private final int RETURN_CODE = 1001;
	private String _username = "", _password = "";
	public String phString;
	Animation shake;
	private Button btnSNS;
	/**
	 * Runs on the main thread, so it is the only place the countdown touches the button. It
	 * decides the state from the shared time field rather than msg.arg1: at time 59 the button
	 * shows "59s" disabled; at 0 tag is cleared, which stops the worker counting, and the button
	 * can request a new code.
	 */
	Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (time > 0) {
				btnSNS.setText(msg.arg1 + "s");
				btnSNS.setEnabled(false);
			}
			else {
				tag = 0;
				btnSNS.setText("重新获取");
				btnSNS.setEnabled(true);
			}
		}
	};
	/**
	 * Written from the main thread (getSms, uiHandler) and read and written by oneSecondThread,
	 * hence volatile so each thread sees the other's updates.
	 */
	private volatile int tag = 0;// 标记 1：为开启倒计时 0：为结束
	private volatile int time = 60;// 60秒倒计时
	/**
	 * While tag is 1 and time is not negative, it lowers time, waits one second and posts the new
	 * value, so a fresh count of 60 posts 59, 58 and so on about a second apart. An interrupt
	 * during sleep throws and ends the loop silently, which is how onDestroy stops it.
	 */
	Thread oneSecondThread = new Thread(new Runnable() {

		public void run() {
			try {
				while (!Thread.currentThread().isInterrupted()) {
					if (tag == 1) {
						if(time >=0){
							time--;
							Thread.sleep(1000); // 最小单元是1秒
							Message msg = new Message();
							msg.arg1 = time;
							uiHandler.sendMessage(msg);
						}
					}
				}
			} catch (Exception e) {
			}
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd);
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);// 加载动画资源文件
		btnSNS = findViewById(R.id.get_shotmessage);
		// Started once per activity instance; a Thread object cannot be started a second time.
		oneSecondThread.start();

	}

	@Override
	protected void onDestroy() {
		// Ends the countdown thread so it stops posting to uiHandler after the screen is gone.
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

	public void onClick(View view) {
		Intent i;
		switch (view.getId()) {
		case R.id.submit:
			// 校验验证码并提交
			snsVerif();
			break;
		case R.id.get_shotmessage:
			// 重发验证码
			getSNS();
			break;
		case R.id.go_login:
			i = new Intent(this, Login.class);
			startActivity(i);
			finish();
			break;
		}
	}
	private void getSNS() {
				EditText username = findViewById(R.id.edit_username);
				// Only the trimmed length is checked, so any 11-character entry passes, digits or
				// not.
				if (!(username.getText().toString().trim().length()==11)) {
					Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT)
							.show();
				} else {
					getSms();
			}
	}


	private void snsVerif() {
		EditText msgnum = findViewById(R.id.edit_msg_num);
		if (TextUtils.isEmpty(msgnum.getText().toString())) {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_LONG).show();
		} else {
			// 进行验证
			pdialog.show();
			submit();
		}
		
	}

	private void submit() {
		// 完成更改密码
		EditText username = findViewById(R.id.edit_username);
		EditText password = findViewById(R.id.edit_password);
		EditText SMS = findViewById(R.id.edit_msg_num);
		String url=Global.Host+"/findpwd_android.php";
		_username = username.getText().toString().trim();
		_password = password.getText().toString().trim();
		if (_password.equals("")) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			pdialog.hide();
		} else {
		if (SMS.getText().equals("")){
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			pdialog.hide();
		}else{	
		// The value returned by Global.md5 replaces the typed password, so that result is what
		// gets posted.
		_password=Global.md5(_password);
		RequestParams params=new RequestParams();
		params.put("username", _username);
		params.put("password", _password);
		params.put("msgnum", SMS.getText());
		HttpUtil.post(url, params,new AsyncHttpResponseHandler(){
			// Looked up once per request so either callback can shake the submit button on
			// failure.
			Button btn = findViewById(R.id.submit);
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				ToastUtil.show(FindPwd.this, "修改失败！");
				btn.startAnimation(shake);// 开始动画
				Log.v("test", "fail" + statusCode + headers + responseBody);
				pdialog.hide();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject jso=new JSONObject(new String(responseBody));
					// A result of 1 means the change was accepted: the user goes to Login and this
					// screen closes. Any other value, or a body that isn't JSON, leaves the user
					// here with a failure toast.
					if(jso.getInt("result")==1){
						ToastUtil.show(FindPwd.this, "修改成功，请登录！");
						Intent i = new Intent(FindPwd.this, Login.class);
						startActivity(i);
						FindPwd.this.finish();
					}else{
						ToastUtil.show(FindPwd.this, "修改失败！");
						btn.startAnimation(shake);// 开始动画
					}
					pdialog.cancel();
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(FindPwd.this, "修改失败！");
					pdialog.cancel();
				}
				
			}
			
		});
		}
		}
	}

	private void getSms() {
		// 获取短信验证码
		EditText username = findViewById(R.id.edit_username);
		String url = Global.Host+"/getsms.php";
		_username = username.getText().toString().trim();
		if (_username.equals("")) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			pdialog.hide();
		} else {
			// Disabled at once so repeated taps don't send several code requests; it is re-enabled
			// on failure, or by uiHandler when the countdown reaches zero.
			btnSNS.setEnabled(false);
				RequestParams params = new RequestParams();
				params.put("username", _username);
				params.put("pwd", "123");
				HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
					Button btn = findViewById(R.id.submit);
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						ToastUtil.show(FindPwd.this, "网络异常！");
						btnSNS.setEnabled(true);
						btn.startAnimation(shake);// 开始动画
						Log.v("test", "fail" + statusCode + headers + responseBody);
						pdialog.hide();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						ToastUtil.show(FindPwd.this, "验证码已发送");
						// Arms the countdown for oneSecondThread; the button stays disabled until
						// uiHandler re-enables it.
						tag = 1;
						time = 60;
						pdialog.cancel();
					}

				});
		}
	}

}
