/*
 * Builds the app's bottom-tab shell: four tabs, each hosting its own activity, are switched by a
 * radio group rather than by the TabHost's own indicators. It publishes a new-message dot view and
 * a running flag through Global for other code to use. On each resume it shows or hides that dot
 * from a saved preference.
 */
package com.dalsavio.sport.quanjing;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.dalsavio.car.utils.Global;

public class Main extends TabActivity {

	private TabHost tabHost;
	private TextView main_tab_new_message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		// Stored in Global before the tabs are built, so child activities and onResume can toggle
		// the new-message dot through it.
		Global.RedPoint1	= this.findViewById(R.id.main_tab_new_message);

		this.tabHost = getTabHost();
		Intent intent1 = new Intent().setClass(this, MyMainActivity.class);
		// The tag given to newTabSpec is the key the radio listener later passes to
		// setCurrentTabByTag, so the two strings must match exactly.
		TabSpec tabSpec1 = this.tabHost.newTabSpec("跑步").setIndicator("跑步").setContent(intent1);
		this.tabHost.addTab(tabSpec1);

		Intent intent2 = new Intent().setClass(this, NewsActivity.class);
		TabSpec tabSpec2 = this.tabHost.newTabSpec("赛事").setIndicator("赛事").setContent(intent2);
		this.tabHost.addTab(tabSpec2);

		Intent intent3 = new Intent().setClass(this, MainFaxian.class);
		TabSpec tabSpec3 = this.tabHost.newTabSpec("发现").setIndicator("发现").setContent(intent3);
		this.tabHost.addTab(tabSpec3);

		Intent intent4 = new Intent().setClass(this, SettingActivity.class);
		TabSpec tabSpec4 = this.tabHost.newTabSpec("我的").setIndicator("我的").setContent(intent4);
		this.tabHost.addTab(tabSpec4);

		// Starts on the first tab; the radio group's initial checked state comes from the layout,
		// not from this call.
		this.tabHost.setCurrentTab(0);
		final RadioGroup tabRG = this.findViewById(R.id.main_tab_group);
		tabRG.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id not listed here falls back to the first tab.
				switch (checkedId) {
				case R.id.main_tab_addExam:
					Main.this.tabHost.setCurrentTabByTag("跑步");
					break;
				case R.id.main_tab_myExam:
					Main.this.tabHost.setCurrentTabByTag("赛事");
					break;

				case R.id.main_tab_message:
					Main.this.tabHost.setCurrentTabByTag("发现");
					break;
				case R.id.main_tab_settings:
					Main.this.tabHost.setCurrentTabByTag("我的");
					break;
				default:
					Main.this.tabHost.setCurrentTabByTag("跑步");
					break;
				}
			}
		});
		
		// Set to 1 here and back to 0 in onDestroy, so it reads 1 only while this shell activity
		// exists.
		Global.APPRUN = 1;
	}



	@Override
	protected void onDestroy() {
		Global.APPRUN = 0;
		super.onDestroy();
	}



	@Override
	protected void onResume() {
		SharedPreferences userSharedPreferences = getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		// A missing key reads as 0, so the dot stays hidden until something stores 1; any value
		// other than 1 also hides it.
		int isnew	= userSharedPreferences.getInt("new_msg", 0);
		if (isnew == 1) {
			Global.RedPoint1.setVisibility(View.VISIBLE);
		} else {
			Global.RedPoint1.setVisibility(View.GONE);
		}
		super.onResume();
	}
}
