/*
 * A VideoView that ignores the video's aspect ratio when measuring and takes the full size its
 * parent offers, so the picture may be stretched.
 */
package com.dalsavio.car.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 铺满整个屏幕的 VideoView，不按视频比例缩小
 */
public class VideoViewFullScreen extends VideoView {
	public VideoViewFullScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize returns the spec size for EXACTLY and AT_MOST, and 0 when the spec is
		// unspecified.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}
}
