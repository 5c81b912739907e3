/*
 * Part of the stub server (see StubServer): the discover feed (faxian) and its comments, the fan-area
 * posts (forum) and their comments.
 */
package com.dalsavio.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DiscoverApi {
	private static final int PAGE = 10;

	static void register(StubServer s) {
		// 某一类的发现条目，新的在前，每页 10 条，id 是已有的条数
		s.page("/qj_faxian.php", f -> {
			synchronized (s) {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject item : newestFirst(s.data.getJSONArray("faxian"))) {
					if (item.getString("type").equals(f.get("type"))) {
						rows.add(item);
					}
				}
				return list(page(rows, f), "faxian_id", "faxian_img", "faxian_title", "faxian_info");
			}
		});
		// 标题或内容含有关键字的条目
		s.page("/qj_faxian_search.php", f -> {
			synchronized (s) {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject item : newestFirst(s.data.getJSONArray("faxian"))) {
					if (item.getString("faxian_title").contains(f.get("content"))
							|| item.getString("faxian_info").contains(f.get("content"))) {
						rows.add(item);
					}
				}
				return list(rows, "faxian_id", "faxian_img", "faxian_title", "faxian_info");
			}
		});
		// 一个条目的评论，带评论人的昵称、头像、等级
		s.page("/getnewcomment.php", f -> {
			synchronized (s) {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject c : newestFirst(s.data.getJSONArray("comments"))) {
					if (c.getString("comment_news_id").equals(f.get("comment_news_id"))) {
						JSONObject user = s.find("users", "u_id", c.getString("user_id"));
						rows.add(new JSONObject().put("id", c.getString("id"))
								.put("comment_info", c.getString("comment_info"))
								.put("nickname", user == null ? "" : user.getString("nickname"))
								.put("userhead", user == null ? "" : user.getString("userhead"))
								.put("userlevel", user == null ? "" : user.getString("userlevel")));
					}
				}
				return list(page(rows, f), "id", "comment_info", "nickname", "userhead", "userlevel");
			}
		});
		s.page("/addcomment.php", f -> {
			synchronized (s) {
				s.data.getJSONArray("comments").put(new JSONObject().put("id", s.nextId("comments", "id"))
						.put("user_id", f.get("user_id")).put("comment_info", f.get("comment_info"))
						.put("comment_target", f.get("comment_target"))
						.put("comment_news_id", f.get("comment_news_id")));
				return "1";
			}
		});
		s.page("/addForumcomment.php", f -> {
			synchronized (s) {
				s.data.getJSONArray("forum_comments").put(new JSONObject()
						.put("id", s.nextId("forum_comments", "id")).put("user_id", f.get("user_id"))
						.put("comment_info", f.get("comment_info")).put("forum_id", f.get("forum_id_target")));
				return "1";
			}
		});
		// 粉丝专区发帖：只收已有用户的帖子
		s.page("/qj_addForum.php", f -> {
			synchronized (s) {
				if (s.user(f.get("username")) == null) {
					return "0";
				}
				s.data.getJSONArray("forum").put(new JSONObject().put("forum_id", s.nextId("forum", "forum_id"))
						.put("username", f.get("username")).put("forum_title", f.get("title"))
						.put("forum_info", f.get("info")).put("forum_img1", "")
						.put("forum_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
				return "1";
			}
		});
	}

	private static List<JSONObject> newestFirst(JSONArray rows) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = rows.length() - 1; i >= 0; i--) {
			out.add(rows.optJSONObject(i));
		}
		return out;
	}

	/** caozuo 1 是第一页，2 是从 id（已有条数）起的下一页 */
	private static List<JSONObject> page(List<JSONObject> rows, StubServer.Form f) {
		int from = f.get("caozuo").equals("2") ? Integer.parseInt(f.get("id")) : 0;
		return rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE, rows.size()));
	}

	private static String list(List<JSONObject> rows, String... keys) throws JSONException {
		if (rows.isEmpty()) {
			return new JSONObject().put("tag", 0).toString();
		}
		JSONArray out = new JSONArray();
		for (JSONObject row : rows) {
			JSONObject o = new JSONObject();
			for (String key : keys) {
				o.put(key, row.get(key));
			}
			out.put(o);
		}
		return new JSONObject().put("tag", 1).put("list", out).toString();
	}
}
