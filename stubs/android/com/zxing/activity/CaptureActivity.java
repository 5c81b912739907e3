/*
 * Stand-in for the camera QR scanner (a device that can't be had here). Instead of a camera frame it
 * decodes a QR code from the image handed to it as the intent's data (a file or content Uri), with
 * com.google.zxing:core, and returns the text as extra "result" with RESULT_OK; no image or no code:
 * RESULT_CANCELED.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Decodes on the main thread before showing anything, whereas the camera scanner decodes
		// frames on a background thread.
		String text = decode(getIntent().getData());
		if (text == null) {
			setResult(RESULT_CANCELED);
		} else {
			Intent data = new Intent();
			data.putExtra("result", text);
			setResult(RESULT_OK, data);
		}
		finish();
	}

	/** 图片里二维码的文字，没有图片或没有二维码时为 null */
	private String decode(Uri uri) {
		if (uri == null) {
			return null;
		}
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			Bitmap bm = BitmapFactory.decodeStream(in);
			if (bm == null) {
				return null;
			}
			int w = bm.getWidth();
			int h = bm.getHeight();
			int[] pixels = new int[w * h];
			bm.getPixels(pixels, 0, w, 0, 0, w, h);
			BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
			return new QRCodeReader().decode(image).getText();
		} catch (Exception e) {
			return null;
		}
	}
}
