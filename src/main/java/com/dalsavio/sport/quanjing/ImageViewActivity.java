/*
 * Shows one image full screen: it sets up the shared ImageLoader with the default configuration
 * and displays the URL left in Global.drawableImgsrc with the non-rounded options.
 */
package com.dalsavio.sport.quanjing;

import android.os.Bundle;
import android.widget.ImageView;

import com.dalsavio.car.utils.Global;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 看大图：显示 Global.drawableImgsrc
 */
public class ImageViewActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageview_activity);
		// The loader has to be set up before displayImage; these options show empty_photo if
		// loading fails.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		ImageLoader.getInstance().displayImage(Global.drawableImgsrc,
				(ImageView) findViewById(R.id.image_view), Global.options_ordinary);
	}
}
