/*
 * Extends ListView with a pull-down refresh header and a load-more footer, both driven from
 * onTouchEvent. Dragging down at the top grows the header content at 1/1.8 of the finger distance;
 * releasing beyond the header height starts refreshing and calls onRefresh, and the header stays
 * open until stopRefresh. The footer is added on the first setAdapter and starts a load on click
 * or after an upward drag at the last row, if pull loading is enabled; stopLoadMore resets it.
 * mPullRefreshing and mPullLoading keep each callback from firing again until the matching stop
 * call.
 */
package com.dalsavio.car.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsavio.sport.quanjing.R;

/**
 * 带下拉刷新头部和加载更多底部的 ListView。头部占列表的第 0 行。
 */
public class XListView extends ListView {

	/**
	 * Set through setXListViewListener; after each callback the owner calls the matching stop
	 * method once its data has arrived.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Divides the drag distance, so a 90 px finger move raises the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	private IXListViewListener mListener;
	/**
	 * -1 means no touch is being tracked; it is set on down and reset when the gesture ends.
	 */
	private float mLastY = -1;

	private final LinearLayout mHeaderView;
	/** 头部里随下拉变高的部分；头部自身的高度 0 会被 ListView 当作不限高 */
	private final View mHeaderContent;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	private final ProgressBar mHeaderProgress;
	/**
	 * Release threshold of 60 dp in pixels, for example 120 px at density 2.0.
	 */
	private final int mHeaderViewHeight;
	private boolean mPullRefreshing = false;

	private final View mFooterView;
	private final TextView mFooterHint;
	private final ProgressBar mFooterProgress;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Keeps the footer from being added twice when the adapter is replaced.
	 */
	private boolean mIsFooterReady = false;
	/**
	 * Set by an upward drag at the last row and consumed on release to call startLoadMore.
	 */
	private boolean mLoadReady = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderViewHeight = (int) (60 * getResources().getDisplayMetrics().density);
		// Only the inner content's height changes; the header view itself stays in the list at
		// position 0.
		setVisibleHeight(0);
		addHeaderView(mHeaderView);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterHint = mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// A tap on the footer is a second way to load more, subject to the same checks in
		// startLoadMore.
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，放在所有数据行之后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Hides the footer when disabled, and startLoadMore also checks the flag, so a disabled
		// footer never loads.
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			// Collapses the header; until this runs, the header stays at threshold height with the
			// spinner showing.
			setVisibleHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private int getVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Clamps the negative heights an upward drag produces to 0.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	private void startLoadMore() {
		// Does nothing while a load is running, when loading is disabled, or when no listener is
		// set, so repeated taps don't stack requests.
		if (mEnablePullLoad && !mPullLoading && mListener != null) {
			mPullLoading = true;
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.xlistview_header_hint_loading);
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no down event was seen, the first event seeds the reference point so the first delta
		// is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header grows only at the top and never during a refresh; once partly open it
			// also follows upward drags, so the user can push it closed.
			if (getFirstVisiblePosition() == 0 && !mPullRefreshing
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：头部跟着变高
				setVisibleHeight(getVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				mHeaderHint.setText(getVisibleHeight() > mHeaderViewHeight
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				// Keeps the list pinned to the header row while it grows.
				setSelection(0);
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// 在底部上拉
				mLoadReady = mEnablePullLoad;
				mFooterHint.setText(R.string.xlistview_footer_hint_ready);
			}
			break;
		// Up, cancel and every other action end the gesture.
		default:
			mLastY = -1;
			// The flag is read and cleared before acting, so one drag triggers at most one load.
			boolean loadReady = mLoadReady;
			mLoadReady = false;
			if (getVisibleHeight() > mHeaderViewHeight && !mPullRefreshing) {
				// 松开时已拉过头部高度：刷新
				mPullRefreshing = true;
				// Snaps the header to exactly its threshold height for the whole refresh.
				setVisibleHeight(mHeaderViewHeight);
				mHeaderProgress.setVisibility(View.VISIBLE);
				mHeaderHint.setText(R.string.xlistview_header_hint_loading);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				setVisibleHeight(0);
				if (loadReady) {
					startLoadMore();
				}
			}
			break;
		}
		// The base ListView still scrolls on every event.
		return super.onTouchEvent(ev);
	}
}
