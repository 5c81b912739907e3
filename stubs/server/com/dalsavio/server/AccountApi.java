/*
 * Part of the stub server (see StubServer): login, SMS codes, registration and password reset.
 * The SMS gateway's stand-in keeps each phone's code in data "sms" and prints it to stdout.
 */
package com.dalsavio.server;

import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AccountApi {
	private static final Random random = new Random();

	static void register(StubServer s) {
		// 登录；带 nickname（游客、微信）时未知用户自动注册
		s.page("/login.php", f -> {
			synchronized (s) {
				JSONObject user = s.user(f.get("username"));
				if (user == null && f.fields.containsKey("nickname")) {
					user = newUser(s, f.get("username"), f.get("password"));
					user.put("nickname", f.get("nickname")).put("userhead", f.get("userhead"))
							.put("sex", f.get("sex"));
				} else if (user == null || !user.getString("password").equals(f.get("password"))) {
					return new JSONObject().put("result", 0).toString();
				}
				JSONObject row = new JSONObject();
				for (String key : new String[] { "u_id", "username", "password", "nickname", "userhead", "userlevel" }) {
					row.put(key, user.getString(key));
				}
				return new JSONObject().put("result", 1).put("list", new JSONArray().put(row)).toString();
			}
		});
		// 短信验证码：记下并打印（代替短信网关）
		s.page("/getsms.php", f -> {
			String code = String.format("%06d", random.nextInt(1000000));
			synchronized (s) {
				if (!s.data.has("sms")) {
					s.data.put("sms", new JSONObject());
				}
				s.data.getJSONObject("sms").put(f.get("username"), code);
			}
			System.out.println("SMS to " + f.get("username") + ": " + code);
			return "1";
		});
		// 注册：0 验证码错误，2 已注册，1 成功
		s.page("/register_android.php", f -> {
			synchronized (s) {
				JSONObject answer = new JSONObject();
				if (!codeIsRight(s, f)) {
					return answer.put("result", 0).toString();
				}
				if (s.user(f.get("username")) != null) {
					return answer.put("result", 2).toString();
				}
				JSONObject user = newUser(s, f.get("username"), f.get("password"));
				user.put("nickname", f.get("username"));
				JSONObject row = new JSONObject().put("u_id", user.getString("u_id")).put("userhead", "");
				return answer.put("result", 1).put("list", new JSONArray().put(row)).toString();
			}
		});
		// 找回密码：验证码对且手机号已注册时改密码
		s.page("/findpwd_android.php", f -> {
			synchronized (s) {
				JSONObject user = s.user(f.get("username"));
				if (user == null || !codeIsRight(s, f)) {
					return new JSONObject().put("result", 0).toString();
				}
				user.put("password", f.get("password"));
				return new JSONObject().put("result", 1).toString();
			}
		});
	}

	private static boolean codeIsRight(StubServer s, StubServer.Form f) {
		JSONObject sms = s.data.optJSONObject("sms");
		return sms != null && !f.get("msgnum").isEmpty() && f.get("msgnum").equals(sms.optString(f.get("username")));
	}

	/** Adds a user with every field the first seed user has, empty of its kind. */
	private static JSONObject newUser(StubServer s, String username, String password) throws JSONException {
		JSONArray users = s.data.getJSONArray("users");
		JSONObject model = users.getJSONObject(0);
		JSONObject user = new JSONObject();
		for (Iterator<String> keys = model.keys(); keys.hasNext();) {
			String key = keys.next();
			Object v = model.get(key);
			user.put(key, v instanceof JSONObject ? new JSONObject() : v instanceof JSONArray ? new JSONArray()
					: v instanceof Number ? (Object) 0 : "");
		}
		user.put("u_id", s.nextId("users", "u_id")).put("username", username).put("password", password)
				.put("userlevel", "1");
		users.put(user);
		return user;
	}
}
