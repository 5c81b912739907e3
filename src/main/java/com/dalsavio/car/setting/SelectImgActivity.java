/*
 * Opens the gallery picker as soon as it is created, then uploads the chosen image as multipart
 * data with the saved username and the type field. Subclasses change only type in their
 * constructors, which run before onCreate and so before the upload reads the value. The activity
 * closes itself on every outcome: a cancelled pick, an unreadable image, or upload success or
 * failure.
 */
package com.dalsavio.car.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dalsavio.car.utils.Global;
import com.dalsavio.car.utils.HttpUtil;
import com.dalsavio.car.utils.ToastUtil;
import com.dalsavio.sport.quanjing.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.http.Header;

/**
 * 从相册选一张图片上传为头像；SetCarPhotoActivity、SetMyPhotoActivity 只换 type
 */
public class SelectImgActivity extends BaseActivity {
	/** 图片用途：head 头像，photo 相册，car 爱车 */
	protected String type = "head";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent pick = new Intent(Intent.ACTION_PICK);
		pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// onActivityResult does not check request code 1, so any result reaching this activity is
		// treated as the pick.
		startActivityForResult(pick, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Leaving the picker without a choice gives a non-OK result or no data, and the page
		// simply closes.
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			finish();
			return;
		}
		Uri uri = data.getData();
		InputStream img;
		try {
			img = getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException e) {
			ToastUtil.show(this, "图片读取失败");
			finish();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("username", getSharedPreferences(Global.XMLDATA_USER, MODE_PRIVATE).getString("username", "0"));
		params.put("type", type);
		// Lets the library close the image stream after sending, since this method never closes
		// it.
		params.setAutoCloseInputStreams(true);
		// Sends the last path segment of the content URI as the file name.
		params.put("img", img, uri.getLastPathSegment());
		pdialog.show();
		HttpUtil.post(Global.Host + "/qj_upload_img.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The response body is not checked; any successful HTTP status closes the page.
				pdialog.cancel();
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.show(SelectImgActivity.this, "网络异常");
				pdialog.cancel();
				finish();
			}
		});
	}
}
