/*
 * Shows the main_meirong layout on a BaseActivity screen; it keeps no state and has no handlers.
 */
package com.dalsavio.car.youhui;

import android.os.Bundle;

import com.dalsavio.sport.quanjing.BaseActivity;
import com.dalsavio.sport.quanjing.R;

public class YouHuiListActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_meirong);
	}

}
