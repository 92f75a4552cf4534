/*
 * Stand-in of the app's HTTP API for running here: the "privategroup" interface (orders getnewgroups,
 * addone, exit, agree, refuse, swift, left, dissolve). Groups, their members and pending invitations,
 * and each user's presence (the group talk entered with swift) are state shared by all users; members
 * are found in the Accounts state by phone or by call number. A new group's talk channel is opened on the
 * talk server.
 */
package com.gardafen.stub;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GroupApi implements HttpApiServer.Api {

	/** A user's place in a group: the group id the user gives it ("01".."15"), null while only invited. */
	private static class Member {
		String name;
		final String invitor;

		Member(String name, String invitor) {
			this.name = name;
			this.invitor = invitor;
		}
	}

	private static class Group {
		final String talkId;
		final String creator;
		final Map<String, Member> members = new LinkedHashMap<>(); // by user id

		Group(String talkId, String creator) {
			this.talkId = talkId;
			this.creator = creator;
		}
	}

	private final Accounts accounts;
	private final VoiceServer voice;
	private final Map<String, Group> groups = new LinkedHashMap<>(); // by talk id
	private final Map<String, String> presence = new HashMap<>(); // user id -> talk id entered
	private int nextTalkId = 90001;

	public GroupApi(Accounts accounts, VoiceServer voice) {
		this.accounts = accounts;
		this.voice = voice;
	}

	@Override
	public synchronized String handle(Map<String, String> para) {
		String user = para.get("userid");
		if (user == null || accounts.byUserId(user) == null) {
			return json("result", "nouser");
		}
		String talkId = para.get("talkid");
		Group g = groups.get(talkId);
		if (g == null && "".equals(talkId)) {
			g = named(user, para.get("name")); // exit/dissolve of a group the client no longer knows the talk id of
		}
		Member m = g == null ? null : g.members.get(user);
		switch (String.valueOf(para.get("order"))) {
		case "getnewgroups":
			return groupList(user);
		case "addone":
			return addOne(user, talkId, para.get("name"), para.get("callnum"));
		case "exit":
			if (m == null || m.name == null) {
				return json("result", "fail");
			}
			if (user.equals(g.creator)) {
				dissolve(g);
			} else {
				g.members.remove(user);
				presence.remove(user, g.talkId);
			}
			return groupList(user);
		case "dissolve":
			if (g == null || !user.equals(g.creator)) {
				return json("result", "fail");
			}
			dissolve(g);
			return groupList(user);
		case "agree":
			if (m == null || m.name != null) {
				return json("result", "fail");
			}
			m.name = para.get("name");
			return groupList(user);
		case "refuse":
			if (m == null || m.name != null) {
				return json("result", "fail");
			}
			g.members.remove(user);
			return json("result", "success");
		case "swift":
			if (m == null || m.name == null) {
				return json("result", "fail");
			}
			presence.put(user, g.talkId);
			return groupList(user);
		case "left":
			presence.remove(user);
			return json("result", "success");
		default:
			return json("result", "unknown order");
		}
	}

	/** Adds (invites) a member by phone or call number; an empty talk id makes a new group of the user. */
	private String addOne(String user, String talkId, String name, String num) {
		Accounts.Account a = num == null ? null : accounts.byPhone(num);
		if (a == null) {
			a = accounts.byCallNumber(num);
		}
		if (a == null) {
			return json("result", "nouser");
		}
		Group g = groups.get(talkId);
		if (g == null && !"".equals(talkId)) {
			return json("result", "nogroup");
		}
		if (g != null && !user.equals(g.creator)) {
			return json("result", "notcreater");
		}
		if (a.userId.equals(user) || g != null && g.members.containsKey(a.userId)) {
			return json("result", "exist");
		}
		if (g == null) {
			g = new Group(String.valueOf(nextTalkId++), user);
			g.members.put(user, new Member(name, ""));
			groups.put(g.talkId, g);
			voice.open(Integer.parseInt(g.talkId));
		}
		Accounts.Account me = accounts.byUserId(user);
		g.members.put(a.userId, new Member(null, "".equals(me.callNumber) ? me.phone : me.callNumber));
		return json("result", "success");
	}

	private Group named(String user, String name) {
		for (Group g : groups.values()) {
			Member m = g.members.get(user);
			if (m != null && m.name != null && m.name.equals(name)) {
				return g;
			}
		}
		return null;
	}

	private void dissolve(Group g) {
		groups.remove(g.talkId);
		for (String member : g.members.keySet()) {
			presence.remove(member, g.talkId);
		}
	}

	/**
	 * The user's groups by talk id. Each group has exactly four keys besides member1..N (the client
	 * counts members as size - 4); its members are the others, status 0 invited, 1 in the group's
	 * talk, 2 not. A pending invitation to the user has status 0 and the inviter's number.
	 */
	private String groupList(String user) {
		Map<String, String> reply = new LinkedHashMap<>();
		reply.put("result", "success");
		reply.put("count", String.valueOf(presence.size()));
		for (Group g : groups.values()) {
			Member me = g.members.get(user);
			if (me == null) {
				continue;
			}
			Map<String, String> group = new LinkedHashMap<>();
			group.put("name", me.name == null ? "" : me.name);
			group.put("iscreater", user.equals(g.creator) ? "1" : "0");
			group.put("status", me.name == null ? "0" : "1");
			group.put("invitor", me.invitor);
			int i = 0;
			for (Map.Entry<String, Member> e : g.members.entrySet()) {
				if (e.getKey().equals(user)) {
					continue;
				}
				Accounts.Account a = accounts.byUserId(e.getKey());
				String status = e.getValue().name == null ? "0" : g.talkId.equals(presence.get(e.getKey())) ? "1" : "2";
				group.put("member" + ++i, json("callnum", a.callNumber, "phone", a.phone, "status", status,
						"iscreater", e.getKey().equals(g.creator) ? "1" : "0"));
			}
			reply.put(g.talkId, json(group));
		}
		return json(reply);
	}

	private static String json(String... kv) {
		return json(HttpApiServer.pairs(kv));
	}

	/** The client URL-decodes every level before parsing it, so '%' and '+' go as JSON escapes. */
	private static String json(Map<String, String> m) {
		return new Gson().toJson(m).replace("%", "\\u0025").replace("+", "\\u002b");
	}
}
