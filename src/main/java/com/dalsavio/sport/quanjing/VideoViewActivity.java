/*
 * Plays a video bundled with the app full screen, with its playback controls hidden, and moves to
 * the login screen when the submit view is clicked.
 */
package com.dalsavio.sport.quanjing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;

import com.dalsavio.car.utils.VideoViewFullScreen;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class VideoViewActivity extends Activity {

	private VideoViewFullScreen video_view;
	private MediaController mediaController;

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The window flags and the no-title feature are set before setContentView, because Android
		// rejects requestWindowFeature once content has been added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏显示

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.welcome_video);

		video_view = findViewById(R.id.video_view);

		// The false argument leaves out the fast-forward and rewind buttons, and the controller is
		// then hidden as well.
		mediaController = new MediaController(this, false);

		mediaController.setVisibility(View.INVISIBLE);

		video_view.setMediaController(mediaController);

		// Builds an android.resource URI from the package name and the raw resource id, so the
		// video is read from the APK.
		video_view.setVideoURI(Uri.parse("android.resource://"
				+ "com.dalsavio.sport.quanjing" + "/" + R.raw.intro));// 设置播放视频地址
																	// 到视图

		video_view.start(); // 开始播放视频

	}

	// 点击事件的处理
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.submit:
			Intent intent = new Intent();
			// Login2 is named by a string, so renaming that class fails only at run time, when the
			// intent is resolved.
			intent.setClassName(this, "com.dalsavio.sport.quanjing.Login2");
			startActivity(intent);
			overridePendingTransition(R.anim.activity_open, 0);
			// Finishing removes the video screen, so going back from login does not return to it.
			finish();

			break;

		}

	}

}
