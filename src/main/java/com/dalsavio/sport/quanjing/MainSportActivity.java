package com.dalsavio.sport.quanjing;

import android.os.Bundle;

public class MainSportActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sprot);
	}
}
