/*
 * Shows the event page through WebviewCommonActivity in its own layout and adds two buttons: one
 * opens ActivityJuanBu2, the other joins the event.
 */
package com.dalsavio.sport.quanjing;

import android.content.Intent;
import android.view.View;

import com.dalsavio.car.utils.Global;

/**
 * 赛事页面：显示 Global.WebViewUrl，可以捐步或参加赛事
 */
public class ActivityJuanBu extends WebviewCommonActivity {

	@Override
	protected int layoutId() {
		return R.layout.juanbu;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pinglun:
			// 捐步
			startActivity(new Intent(this, ActivityJuanBu2.class));
			break;
		case R.id.btn_join:
			// 参加：赛事跑步页面从 juan_saishiid 读赛事
			getSharedPreferences(Global.XMLDATA_USER, MODE_PRIVATE).edit()
					.putString("juan_saishiid", Global.SaiShiId).commit();
			// commit writes synchronously, so juan_saishiid is stored before the started page
			// reads it.
			startActivity(new Intent(this, CustomSaishiMapActivity.class));
			break;
		default:
			// Back and all other ids go to the base handler.
			super.onClick(v);
			break;
		}
	}
}
