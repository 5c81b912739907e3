/*
 * Lets the user post a forum article: onClick dispatches the back and send views, and sendArticle
 * checks the title, reads the saved username and posts title and body asynchronously. The progress
 * dialog from BaseActivity is shown before the request and cancelled in both callbacks. The page
 * closes only when the server body is exactly 1.
 */
package com.dalsavio.car.forum;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalsavio.car.utils.Global;
import com.dalsavio.car.utils.HttpUtil;
import com.dalsavio.car.utils.ToastUtil;
import com.dalsavio.sport.quanjing.BaseActivity;
import com.dalsavio.sport.quanjing.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/** 粉丝专区发帖：标题和内容发给服务器，成功后关闭 */
public class SendArticle extends BaseActivity {
	private EditText title;
	private EditText info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_article);
		title = findViewById(R.id.edit_forum_title);
		info = findViewById(R.id.et_sendmessage);
	}

	/**
	 * Handles clicks for the back and send views and ignores every other id.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_send_article:
			sendArticle();
			break;
		default:
			break;
		}
	}

	private void sendArticle() {
		String strtitle = title.getText().toString().trim();
		// Only a blank title after trimming is rejected; an empty body is still sent.
		if (strtitle.equals("")) {
			ToastUtil.show(this, "标题不能为空");
			return;
		}
		SharedPreferences userInfo = getSharedPreferences(Global.XMLDATA_USER, MODE_PRIVATE);
		RequestParams params = new RequestParams();
		// Sends 0 when no username has been saved.
		params.put("username", userInfo.getString("username", "0"));
		params.put("title", strtitle);
		params.put("info", info.getText().toString().trim());
		pdialog.show();
		HttpUtil.post(Global.Host + "/qj_addForum.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable e) {
				pdialog.cancel();
				ToastUtil.show(SendArticle.this, "网络异常");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				pdialog.cancel();
				// Any body other than the exact text 1, including 1 with trailing whitespace,
				// counts as failure and leaves the page open.
				if (new String(body).equals("1")) {
					ToastUtil.show(SendArticle.this, "发帖成功！");
					finish();
				} else {
					ToastUtil.show(SendArticle.this, "发帖失败！");
				}
			}
		});
	}
}
