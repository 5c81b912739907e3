/*
 * Replacement for the PullToRefresh library: a pull-to-refresh GridView. The GridView takes its
 * attributes (numColumns, spacing, ...) from the layout.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView grid = new GridView(context, attrs);
		// The library gives its grid a generated id of its own instead.
		grid.setId(View.NO_ID); // 外层布局用这个 id
		return grid;
	}

	@Override
	protected boolean isReadyForPullStart() {
		GridView grid = mRefreshableView;
		return grid.getChildCount() == 0 || (grid.getFirstVisiblePosition() == 0
				&& grid.getChildAt(0).getTop() >= grid.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		GridView grid = mRefreshableView;
		return grid.getChildCount() == 0 || (grid.getLastVisiblePosition() == grid.getCount() - 1
				&& grid.getChildAt(grid.getChildCount() - 1).getBottom() <= grid.getHeight() - grid.getPaddingBottom());
	}
}
