/*
 * Personal settings screen built around a stored "tongzhi" flag in user_info, where 0, also the
 * default, means off and 1 means on. onCreate draws the switch from that flag and, when it is off,
 * clears the step service's notification. onClick flips the flag, commits it, redraws the switch
 * and clears the notification when switching off. Other taps open the skin screen, show a fixed
 * up-to-date message, or close the screen.
 */
package com.dalsavio.sport.quanjing;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavio.car.service.StepService;
import com.dalsavio.car.utils.ToastUtil;

public class SettingPersonActivity extends BaseActivity {
	private ImageView _userhead;
	private TextView _nickname, _username;
	private Button btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_person);
		btn = findViewById(R.id.btn_tongzhi_switch);
		SharedPreferences userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
		int tongzhi = userInfo.getInt("tongzhi", 0);
		if (tongzhi == 0) {
			btn.setBackgroundResource(R.drawable.btn_switch2);
			NotificationManager nm=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			// Clears any notification shown under StepService.NOTIFY_ID, so the off state holds
			// even if one is already visible.
			nm.cancel(StepService.NOTIFY_ID);
		} else {
			
			btn.setBackgroundResource(R.drawable.btn_switch);
		}
	}
	public void onClick(View v) {
		SharedPreferences userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
		// Read fresh on each click rather than cached, so the toggle always flips the stored
		// value.
		int tongzhi = userInfo.getInt("tongzhi", 0);
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_tongzhi_switch:
			if(tongzhi==0){
				userInfo.edit().putInt("tongzhi", 1).commit();
				btn.setBackgroundResource(R.drawable.btn_switch);
				ToastUtil.show(this, "已打开");
			}else{
				userInfo.edit().putInt("tongzhi", 0).commit();
				btn.setBackgroundResource(R.drawable.btn_switch2);
				ToastUtil.show(this, "已关闭");
				NotificationManager nm=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				nm.cancel(StepService.NOTIFY_ID);
			}
			break;
		case R.id.btn_hongbao:
			
			Intent intent2 = new Intent(SettingPersonActivity.this,
					SetPifu.class);
			startActivity(intent2);
			break;
		case R.id.btn_hongbao3:
			AlertDialog.Builder builder = new AlertDialog.Builder(
					SettingPersonActivity.this);
			builder.setTitle("提示")
					.setMessage("您已经是最新版本了")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									return;
								}
							});

			AlertDialog alert = builder.create();
			alert.show();
			break;
		}
	}
}
