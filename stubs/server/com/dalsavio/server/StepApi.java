/*
 * Part of the stub server (see StubServer): the steps users send, by day.
 */
package com.dalsavio.server;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

final class StepApi {
	static void register(StubServer s) {
		// 某天的步数：新值替换旧值
		s.page("/qj_updateStep.php", f -> {
			synchronized (s) {
				JSONObject user = s.user(f.get("username"));
				if (user == null) {
					return "0";
				}
				user.getJSONObject("steps").put(f.get("date"), Integer.parseInt(f.get("step")));
				return "1";
			}
		});
		// 用户所有天的步数之和
		s.page("/qj_getStepNum.php", f -> {
			synchronized (s) {
				JSONObject user = s.user(f.get("username"));
				if (user == null || !user.getString("password").equals(f.get("password"))) {
					return new JSONObject().put("result", 0).toString();
				}
				return new JSONObject().put("result", 1).put("jifen", totalSteps(user)).toString();
			}
		});
	}

	static int totalSteps(JSONObject user) throws JSONException {
		JSONObject steps = user.optJSONObject("steps");
		int total = 0;
		for (Iterator<String> days = steps.keys(); days.hasNext();) {
			total += steps.getInt(days.next());
		}
		return total;
	}
}
