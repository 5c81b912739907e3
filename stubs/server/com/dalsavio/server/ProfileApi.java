/*
 * Part of the stub server (see StubServer): skins, the user's profile and its pictures, a user's
 * public page and follows.
 */
package com.dalsavio.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ProfileApi {
	static void register(StubServer s) {
		// 所有皮肤
		s.page("/qj_pifu_list.php", f -> {
			synchronized (s) {
				return new JSONObject().put("list", s.data.getJSONArray("pifu")).toString();
			}
		});
		// 自己的资料
		s.page("/getuserinfo.php", f -> {
			synchronized (s) {
				JSONArray list = new JSONArray();
				JSONObject user = s.user(f.get("username"));
				if (user != null) {
					list.put(pick(user, "userhead", "nickname", "sex", "xuanyan", "age"));
				}
				return new JSONObject().put("userlist", list).toString();
			}
		});
		// 修改资料：密码要对
		s.page("/usersetting.php", f -> {
			synchronized (s) {
				JSONObject user = s.user(f.get("username"));
				if (user == null || !user.getString("password").equals(f.get("password"))) {
					return new JSONObject().put("result", 0).toString();
				}
				for (String key : new String[] { "nickname", "xuanyan", "sex", "age" }) {
					user.put(key, f.get(key));
				}
				return new JSONObject().put("result", 1).toString();
			}
		});
		// 上传图片：type 为 head 头像、photo 相册、car 爱车
		s.page("/qj_upload_img.php", f -> {
			synchronized (s) {
				JSONObject user = s.user(f.get("username"));
				byte[] img = f.file("img");
				String type = f.get("type");
				if (user == null || img == null || !type.matches("head|photo|car")) {
					return "0";
				}
				String url = s.keepUpload(img, user.getString("u_id") + "_" + type);
				if (type.equals("head")) {
					user.put("userhead", url);
				} else if (type.equals("photo")) {
					list(user, "photos").put(url);
				} else {
					user.put("carimg", url);
				}
				return "1";
			}
		});
		// 某用户的主页：资料、相册、帖子（新的在前）；没发过帖时 result 0，没有 forumlist
		s.page("/carserver/getuserinfo.php", f -> {
			synchronized (s) {
				JSONObject user = s.find("users", "u_id", f.get("u_id"));
				if (user == null) {
					return new JSONObject().put("result", 0).toString();
				}
				JSONObject info = pick(user, "cartype1", "cartype2", "userhead", "nickname", "username", "carimg",
						"xuanyan", "age", "sex");
				info.put("fensi", fans(s, user.getString("u_id"))).put("guanzhu", list(user, "follows").length());
				JSONArray photos = new JSONArray();
				JSONArray urls = list(user, "photos");
				for (int i = 0; i < urls.length(); i++) {
					photos.put(new JSONObject().put("photourl", urls.getString(i)));
				}
				JSONArray posts = new JSONArray();
				JSONArray forum = s.data.getJSONArray("forum");
				for (int i = forum.length() - 1; i >= 0; i--) {
					if (forum.getJSONObject(i).getString("username").equals(user.getString("username"))) {
						posts.put(pick(forum.getJSONObject(i), "forum_time", "forum_id", "forum_title", "forum_info",
								"forum_img1"));
					}
				}
				JSONObject out = new JSONObject().put("result", posts.length() > 0 ? 1 : 0)
						.put("userlist", new JSONArray().put(info)).put("photo", photos);
				return (posts.length() > 0 ? out.put("forumlist", posts) : out).toString();
			}
		});
		// username 是否关注了 user_id
		s.page("/carserver/xr_guanzhu_check.php", f -> {
			synchronized (s) {
				JSONObject user = s.user(f.get("username"));
				return user != null && indexOf(list(user, "follows"), f.get("user_id")) >= 0 ? "1" : "0";
			}
		});
		// 关注
		s.page("/carserver/xr_guanzhu_jia.php", f -> {
			synchronized (s) {
				JSONObject user = s.user(f.get("username"));
				if (user == null || s.find("users", "u_id", f.get("user_id")) == null) {
					return "0";
				}
				if (indexOf(list(user, "follows"), f.get("user_id")) < 0) {
					list(user, "follows").put(f.get("user_id"));
				}
				return "1";
			}
		});
		// 取消关注
		s.page("/carserver/xr_guanzhu_qx.php", f -> {
			synchronized (s) {
				JSONObject user = s.user(f.get("username"));
				if (user == null) {
					return "0";
				}
				int i = indexOf(list(user, "follows"), f.get("user_id"));
				if (i >= 0) {
					list(user, "follows").remove(i);
				}
				return "1";
			}
		});
	}

	private static JSONObject pick(JSONObject row, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String key : keys) {
			o.put(key, row.opt(key) == null ? "" : row.get(key));
		}
		return o;
	}

	/** 用户的一个列表（photos、follows） */
	private static JSONArray list(JSONObject user, String key) throws JSONException {
		return user.getJSONArray(key);
	}

	private static int indexOf(JSONArray list, String value) {
		for (int i = 0; i < list.length(); i++) {
			if (list.optString(i).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	/** 关注了这个用户的人数 */
	private static int fans(StubServer s, String uid) throws JSONException {
		JSONArray users = s.data.getJSONArray("users");
		int n = 0;
		for (int i = 0; i < users.length(); i++) {
			if (indexOf(list(users.getJSONObject(i), "follows"), uid) >= 0) {
				n++;
			}
		}
		return n;
	}
}
