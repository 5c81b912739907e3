/*
 * A free-run variant of CustomSaishiMapActivity that changes only the layout, the run flag and the
 * title update.
 */
package com.dalsavio.sport.quanjing;

/**
 * 自由跑步：和赛事跑步同样记录路线和步数，但跑步中 jibu 为 "1"，也不向赛事汇报。
 */
public class CustomLocationActivity extends CustomSaishiMapActivity {

	@Override
	protected int layoutId() {
		return R.layout.locationmodesource_activity;
	}

	@Override
	protected String runFlag() {
		return "1";
	}

	/**
	 * The empty body means nothing happens when this is called with the step text.
	 */
	@Override
	protected void updateTitle(String step) {
	}
}
