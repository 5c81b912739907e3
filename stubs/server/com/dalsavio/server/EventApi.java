/*
 * Part of the stub server (see StubServer): the events (saishi), their lists and the km users give them.
 */
package com.dalsavio.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class EventApi {
	/** 每步 0.7 米，换成公里 */
	static final double KM_A_STEP = 0.0007;

	static void register(StubServer s) {
		// 赛事列表：desc 1 最新的在前，desc 2 参加人数多的在前（再按已完成公里数）
		s.page("/qj_saishi_list.php", f -> {
			synchronized (s) {
				List<JSONObject> rows = events(s);
				if ("2".equals(f.get("desc"))) {
					rows.sort(Comparator.comparingInt((JSONObject e) -> e.optJSONArray("joiners").length())
							.thenComparingDouble(e -> e.optDouble("saishi_km")).reversed());
				}
				return page(rows, f.get("id"));
			}
		});
		// 我捐过的赛事
		s.page("/qj_saishi_my_list.php", f -> {
			synchronized (s) {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject e : events(s)) {
					if (joined(e, f.get("username"))) {
						rows.add(e);
					}
				}
				return page(rows, f.get("id"));
			}
		});
		// 还没有捐出的步数
		s.page("/qj_juan_init.php", f -> {
			synchronized (s) {
				JSONObject user = s.user(f.get("username"));
				if (user == null) {
					return new JSONObject().put("result", 0).toString();
				}
				JSONObject row = new JSONObject().put("userstep", stepsLeft(user));
				return new JSONObject().put("result", 1).put("userlist", new JSONArray().put(row)).toString();
			}
		});
		// 把公里数捐给赛事，超过自己还有的不行
		s.page("/qj_juan_saishi.php", f -> {
			synchronized (s) {
				JSONObject user = s.user(f.get("username"));
				JSONObject event = s.find("saishi", "saishi_id", f.get("saishi_id"));
				double km;
				try {
					km = Double.parseDouble(f.get("km"));
				} catch (NumberFormatException e) {
					km = 0;
				}
				if (user == null || event == null || km <= 0 || Math.round(km / KM_A_STEP) > stepsLeft(user)) {
					return new JSONObject().put("result", 0).toString();
				}
				user.put("km_given", user.optDouble("km_given") + km);
				give(event, user, km);
				return new JSONObject().put("result", 1).toString();
			}
		});
		// 一次赛事跑步：km 是这次跑的步数
		s.page("/qj_juan_saishi_short.php", f -> {
			synchronized (s) {
				JSONObject event = s.find("saishi", "saishi_id", f.get("saishi_id"));
				if (event == null) {
					return new JSONObject().put("result", 0).toString();
				}
				int steps;
				try {
					steps = Integer.parseInt(f.get("km"));
				} catch (NumberFormatException e) {
					steps = 0;
				}
				if (steps > 0) {
					give(event, s.user(f.get("username")), steps * KM_A_STEP);
				}
				JSONObject row = new JSONObject().put("saishi_km", (int) event.optDouble("saishi_km"))
						.put("saishi_total_km", event.optInt("saishi_total_km"))
						.put("saishi_title", event.optString("saishi_title"));
				return new JSONObject().put("result", 1).put("list", new JSONArray().put(row)).toString();
			}
		});
	}

	/** 所有赛事，最新的（id 大的）在前 */
	private static List<JSONObject> events(StubServer s) {
		JSONArray all = s.data.optJSONArray("saishi");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			rows.add(all.optJSONObject(i));
		}
		rows.sort(Comparator.comparingInt(EventApi::id).reversed());
		return rows;
	}

	private static int id(JSONObject event) {
		return Integer.parseInt(event.optString("saishi_id"));
	}

	/** 从第 offset 行起的 10 行；没有时 tag 0 */
	private static String page(List<JSONObject> rows, String offset) throws JSONException {
		int from = offset.isEmpty() ? 0 : Integer.parseInt(offset);
		JSONArray list = new JSONArray();
		for (int i = from; i < rows.size() && i < from + 10; i++) {
			JSONObject e = rows.get(i);
			list.put(new JSONObject().put("saishi_id", e.optString("saishi_id"))
					.put("saishi_img", e.optString("saishi_img"))
					.put("saishi_title", e.optString("saishi_title"))
					.put("nickname", e.optString("nickname"))
					.put("userhead", e.optString("userhead"))
					.put("qiye_img", e.optString("qiye_img"))
					.put("qiye_nickname", e.optString("qiye_nickname"))
					.put("joincount", e.optJSONArray("joiners").length())
					.put("saishi_km", (int) e.optDouble("saishi_km"))
					.put("saishi_total_km", e.optInt("saishi_total_km"))
					.put("saishi_type", e.optString("saishi_type")));
		}
		if (list.length() == 0) {
			return new JSONObject().put("tag", 0).toString();
		}
		return new JSONObject().put("tag", 1).put("list", list).toString();
	}

	private static boolean joined(JSONObject event, String username) {
		JSONArray joiners = event.optJSONArray("joiners");
		for (int i = 0; i < joiners.length(); i++) {
			if (joiners.optString(i).equals(username)) {
				return true;
			}
		}
		return false;
	}

	/** 加到赛事的已完成公里数，用户记为参加者 */
	private static void give(JSONObject event, JSONObject user, double km) throws JSONException {
		event.put("saishi_km", event.optDouble("saishi_km") + km);
		if (user != null && !joined(event, user.optString("username"))) {
			event.optJSONArray("joiners").put(user.optString("username"));
		}
	}

	/** 所有步数减去已捐出的公里数折成的步数 */
	static int stepsLeft(JSONObject user) throws JSONException {
		long given = Math.round(user.optDouble("km_given") / KM_A_STEP);
		return (int) Math.max(0, StepApi.totalSteps(user) - given);
	}
}
