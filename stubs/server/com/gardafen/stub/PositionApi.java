/*
 * Stand-in of the app's HTTP API for running here: the "position" interface. It keeps the car
 * groups and each user's last reported position. Orders (all with "userid"):
 *   report       x, y (lng/lat), direction (degrees), speed (km/h), gps (1 fix / 0 none): sets the
 *                user's position, as a car's terminal reports it;
 *   cargroup     name, talkid, members (user ids, comma-separated): forms a car group led by the user
 *                and opens its talk channel;
 *   getpointpos  the app's poll: the user's car group with every member's last position, and in
 *                "count" the number of users reporting (terminals online).
 */
package com.gardafen.stub;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PositionApi implements HttpApiServer.Api {

	private static class CarGroup {
		final String name, talkId, leader;
		final List<String> members = new ArrayList<>();

		CarGroup(String name, String talkId, String leader) {
			this.name = name;
			this.talkId = talkId;
			this.leader = leader;
		}
	}

	private final Accounts accounts;
	private final VoiceServer voice;
	private final Map<String, Map<String, String>> positions = new HashMap<>(); // user id -> last report
	private final Map<String, CarGroup> groups = new HashMap<>(); // user id -> the user's car group

	public PositionApi(Accounts accounts, VoiceServer voice) {
		this.accounts = accounts;
		this.voice = voice;
	}

	@Override
	public synchronized String handle(Map<String, String> para) {
		String user = para.get("userid");
		if (user == null || accounts.byUserId(user) == null) {
			return json(Map.of("result", "nouser"));
		}
		switch (String.valueOf(para.get("order"))) {
		case "report":
			Map<String, String> fix = new HashMap<>();
			for (String key : new String[] { "x", "y", "direction", "speed", "gps" }) {
				fix.put(key, para.getOrDefault(key, "0"));
			}
			positions.put(user, fix);
			return json(Map.of("result", "success"));
		case "cargroup":
			CarGroup g = new CarGroup(para.get("name"), para.get("talkid"), user);
			g.members.add(user);
			for (String member : para.getOrDefault("members", "").split(",")) {
				if (accounts.byUserId(member) != null && !g.members.contains(member)) {
					g.members.add(member);
				}
			}
			for (String member : g.members) {
				groups.put(member, g);
			}
			voice.open(Integer.parseInt(g.talkId));
			return json(Map.of("result", "success"));
		case "getpointpos":
			return pointPos(user);
		default:
			return json(Map.of("result", "unknown order"));
		}
	}

	/** name/talkid of the user's car group ("" and "0" if none) and its members, the user alone if none. */
	private String pointPos(String user) {
		CarGroup g = groups.get(user);
		List<Map<String, String>> members = new ArrayList<>();
		for (String id : g == null ? Arrays.asList(user) : g.members) {
			Accounts.Account a = accounts.byUserId(id);
			Map<String, String> m = new LinkedHashMap<>(positions.getOrDefault(id,
					Map.of("x", "0", "y", "0", "direction", "0", "speed", "0", "gps", "0")));
			m.put("self", id.equals(user) ? "1" : "0");
			m.put("leader", g != null && id.equals(g.leader) ? "1" : "0");
			m.put("callnumber", a.callNumber);
			m.put("phone", a.phone);
			members.add(m);
		}
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("result", "success");
		reply.put("name", g == null ? "" : g.name);
		reply.put("talkid", g == null ? "0" : g.talkId);
		reply.put("count", String.valueOf(positions.size()));
		reply.put("members", members);
		return json(reply);
	}

	private static String json(Map<String, ?> m) {
		return new Gson().toJson(m);
	}
}
