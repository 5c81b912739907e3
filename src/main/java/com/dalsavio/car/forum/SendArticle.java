package com.dalsavio.car.forum;

import android.os.Bundle;

import com.dalsavio.sport.quanjing.BaseActivity;
import com.dalsavio.sport.quanjing.R;

public class SendArticle extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_article);
	}
}
