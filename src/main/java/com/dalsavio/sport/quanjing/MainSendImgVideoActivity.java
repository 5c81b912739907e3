/*
 * Offers photo and camera buttons whose click handlers read the saved username and then show a
 * short toast. The back key asks for confirmation and then ends the whole process. Each time the
 * screen resumes, a translate animation replays on the title and the button row.
 */
package com.dalsavio.sport.quanjing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalsavio.car.utils.Global;

public class MainSendImgVideoActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_selectimgvideo_activity);
		Button photoButton	= this.findViewById(R.id.photoimg);
		Button cameraButton = this.findViewById(R.id.carmerimg);
		photoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the preferences file named by Global.XMLDATA_USER; "0" is what comes back
				// when no username is saved.
				SharedPreferences sp = MainSendImgVideoActivity.this.getSharedPreferences(Global.XMLDATA_USER,	MODE_PRIVATE);
				String username = sp.getString("username", "0");
				if (username.equals("0")) {
					Toast.makeText(MainSendImgVideoActivity.this, "发布", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MainSendImgVideoActivity.this, "发布", Toast.LENGTH_SHORT).show();
				}
			}
		});

		cameraButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sp = MainSendImgVideoActivity.this.getSharedPreferences(Global.XMLDATA_USER,	MODE_PRIVATE);
				String username = sp.getString("username", "0");
				if (username.equals("0")) {
					Toast.makeText(MainSendImgVideoActivity.this, "发布", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MainSendImgVideoActivity.this, "发布", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * 监听回退键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) { // 监控/拦截/屏蔽返回键
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// setCancelable(false) keeps the dialog from closing on back or an outside tap, so one
			// of the two buttons must be chosen.
			builder.setTitle("确认").setMessage("你确定退出吗？").setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							MainSendImgVideoActivity.this.finish();
							// Ends the whole process after finishing this screen, not just this
							// activity.
							System.exit(0);
						}
					}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.cancel();
						}
					});
			final AlertDialog alert = builder.create();
			alert.show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event); // 其他非监控键,调用父类方法执行默认操作
		}
	}
	
	@Override
	protected void onResume() {
		LinearLayout twoButton = findViewById(R.id.twobutton);
		LinearLayout title = findViewById(R.id.lab_title);
		// One Animation instance drives both views, so they move in step; it is loaded on every
		// resume, so the slide replays whenever the screen returns to the front.
		Animation translate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_animation);
		title.startAnimation(translate);
		twoButton.startAnimation(translate);
		super.onResume();
	}
}
