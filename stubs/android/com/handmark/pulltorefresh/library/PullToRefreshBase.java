/*
 * Replacement for the PullToRefresh library (not served in a usable form): a layout that wraps one
 * refreshable view and calls its listener on a pull down (the view at its top) or a pull up (the view
 * at its end).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected final T mRefreshableView;
	private OnRefreshListener2<T> mListener;
	private final int mTouchSlop;
	private float mDownY;
	private boolean mPulling; // 正在拉动
	private boolean mRefreshing; // 等待 onRefreshComplete

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容已在最上面，可以下拉 */
	protected abstract boolean isReadyForPullStart();

	/** 内容已到最下面，可以上拉 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
	}

	/** 拉得够远，且内容在那一头 */
	private boolean pulled(float dy) {
		// Both ends may always trigger here; the library allows only the directions its mode sets,
		// pull down by default.
		return !mRefreshing && ((dy > mTouchSlop && isReadyForPullStart()) || (dy < -mTouchSlop && isReadyForPullEnd()));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			mPulling = pulled(ev.getY() - mDownY);
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			mPulling = mPulling || pulled(dy);
			// Only the list moves, by half the pull; the library also shows a header or footer
			// with a loading indicator.
			mRefreshableView.setTranslationY(mPulling ? dy / 2 : 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mRefreshableView.setTranslationY(0);
			if (mPulling && ev.getActionMasked() == MotionEvent.ACTION_UP && mListener != null) {
				mRefreshing = true;
				if (dy > 0) {
					mListener.onPullDownToRefresh(this);
				} else {
					mListener.onPullUpToRefresh(this);
				}
			}
			mPulling = false;
			break;
		}
		return true;
	}
}
