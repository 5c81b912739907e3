/*
 * Handles push broadcasts by logging each one with all its extras and, for the message-received
 * action, parsing the custom message as JSON with msg, type, newsid and username fields. Types 2
 * and 4 are shown only when username matches the one stored in "user_info", and they set the flags
 * new_msg or new_sixin there; type 4 also broadcasts "sixin" with page "1". Type 1 is shown
 * without that check, and type 3 posts a notification that opens the username field as a URL. JSON
 * errors are swallowed, so malformed or incomplete messages produce no notification.
 */
package com.dalsavio.sport.quanjing;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		// printBundle returns empty text when the intent has no extras.
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction()
				+ ", extras: " + printBundle(bundle));
		if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			processCustomMessage(context, bundle.getString("cn.jpush.android.MESSAGE"));
		}
	}

	/**
	 * Puts each key and value on its own line, for the debug log only.
	 */
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		if (bundle == null) {
			return sb.toString();
		}
		for (String key : bundle.keySet()) {
			sb.append("\nkey:" + key + ", value:" + bundle.get(key));
		}
		return sb.toString();
	}

	// 解析推送的自定义消息并显示通知
	private void processCustomMessage(Context context, String str) {

		try {

			// An empty message is ignored without parsing.
			boolean isEmpty = str.equals("");

			if (!isEmpty) {
				JSONObject extraJson = new JSONObject(str);
				if (null != extraJson && extraJson.length() > 0) {

					// getString and getInt throw JSONException when a key is missing, so all four
					// fields are required even for types that do not use them; the catch below
					// then drops the message.
					String msg = extraJson.getString("msg");
					int type = extraJson.getInt("type");
					String newsid = extraJson.getString("newsid");
					String username = extraJson.getString("username");

					// ===============
					Log.d(TAG, "[MyReceiver]  " + msg);

					// 帖子回复
					if (type == 2) {
						// 更新数据
						SharedPreferences userInfo = context
								.getSharedPreferences("user_info", Context.MODE_PRIVATE);
						String _username = userInfo.getString("username", "");
						// Only messages addressed to the stored username are shown; with no stored
						// user the empty default never matches a non-empty name.
						if (_username.equals(username)) {
							showNotification(context, newsid, username, type,
									"帖子回复：" + msg);
							userInfo.edit().putInt("new_msg", 1).commit();
						}
					} else if (type == 4) {
						SharedPreferences userInfo = context
								.getSharedPreferences("user_info", Context.MODE_PRIVATE);
						String _username = userInfo.getString("username", "");
						if (_username.equals(username)) {
							showNotification(context, newsid, username, type,
									"私信：" + msg);
							userInfo.edit().putInt("new_sixin", 1).commit();
							// 发送广播通知我的页面更新 =====================
							Intent mIntent = new Intent("sixin");
							mIntent.putExtra("page", "1");
							// 发送广播
							context.sendBroadcast(mIntent);
						}
					}
					else if (type == 1) {
						// Type 1 is shown to every user and sets no flag.
						showNotification(context, newsid, username, type, msg);
					} else if (type == 3) {
						// For type 3 the username field carries the URL to open.
						sendUrlNotification(context, username, msg);
					}

				}
			}

		} catch (JSONException e) {
		}

	}

	/**
	 * Every call posts under id 0, so each new notification replaces the previous one from this
	 * method.
	 */
	private void showNotification(Context context, String newsid,
			String username, int type, String msg) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 消息提示
		Notification notification = new Notification(R.drawable.ic_launcher,
				"示例应用", System.currentTimeMillis());
		// Auto-cancel removes the notification when tapped; the LED is blue and stays lit for 5000
		// ms per flash.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_LIGHTS;
		// Notification.DEFAULT_LIGHTS表示使用Notification.ledARGB, ledOnMS,
		// ledOffMS来点亮LED
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000; // 闪光时间，毫秒

		// 2.设置通知在状态栏显示 的基本属性
		CharSequence contentTitle = "示例应用"; // 通知栏标题
		CharSequence contentText = msg; // 通知栏内容
		Intent notificationIntent = new Intent(); // 点击该通知后要跳转的Activity
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		// 3.发送通知
		notificationManager.notify(0, notification);
	}

	// ================url打开
	public void sendUrlNotification(Context context, String url, String msg) {
		Notification notification = new Notification(R.drawable.ic_launcher,
				"示例应用", System.currentTimeMillis());

		// 这里一定要对URL进行解析，否则Intent会认为你的URL数据格式错误
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		// 在这里我们看到信息是含有pendingIntent的，在用户点击的时候会自动跳转到相应的URL
		notification.setLatestEventInfo(context, "示例应用", msg, pendingIntent);
		// 默认声音提示
		notification.defaults = Notification.DEFAULT_SOUND;

		// Plain assignment replaces any earlier flags; id 100 keeps URL notifications apart from
		// id 0, so one of each can show at the same time.
		notification.flags = Notification.FLAG_NO_CLEAR
				| Notification.FLAG_AUTO_CANCEL;
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(100, notification);

	}
}
