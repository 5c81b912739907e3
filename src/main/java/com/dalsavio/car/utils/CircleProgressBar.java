/*
 * Draws a gray full ring, a green arc running clockwise from twelve o'clock for the progress, the
 * percentage in the middle, and one hint line above and one below it. The setters write volatile
 * fields and call postInvalidate, so any thread may update them and onDraw reads the latest values
 * on the UI thread.
 */
package com.dalsavio.car.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：中间是百分比和两行提示。设置方法可以在非 UI 线程调用。
 */
public class CircleProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private volatile int progress;
	private volatile String mTxtHint1 = "";
	private volatile String mTxtHint2 = "";

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgressNotInUiThread(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setmTxtHint1(String hint) {
		mTxtHint1 = hint;
		postInvalidate();
	}

	public void setmTxtHint2(String hint) {
		mTxtHint2 = hint;
		postInvalidate();
	}

	public String getmTxtHint2() {
		return mTxtHint2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		// Thickness and radius scale with the smaller side: a 240 px square gets a 20 px stroke
		// and a 100 px radius, which leaves half a stroke as margin.
		float stroke = Math.min(w, h) / 12;
		float r = Math.min(w, h) / 2 - stroke;
		oval.set(w / 2 - r, h / 2 - r, w / 2 + r, h / 2 + r);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.rgb(0x02, 0x5A, 0x27));
		// The sweep is capped at a full circle: 50 gives 180 degrees, and 150 still draws 360
		// while the text reads 150%.
		canvas.drawArc(oval, -90, 360 * Math.min(progress, 100) / 100f, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(r / 2.5f);
		// Text is drawn on its baseline, so the percentage sits slightly above the exact centre.
		canvas.drawText(progress + "%", w / 2, h / 2, paint);
		paint.setTextSize(r / 6);
		paint.setColor(Color.DKGRAY);
		canvas.drawText(mTxtHint1, w / 2, h / 2 - r / 2, paint);
		canvas.drawText(mTxtHint2, w / 2, h / 2 + r / 2, paint);
	}
}
