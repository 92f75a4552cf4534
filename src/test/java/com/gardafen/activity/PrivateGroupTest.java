package com.gardafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardafen.Device;
import com.gardafen.intercom.R;
import com.gardafen.stub.Accounts;
import com.gardafen.stub.HttpApiServer;
import com.gardafen.util.Util;
import com.gardafen.vo.GroupMember;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Private groups and invitations on the main screen against the HTTP API stand-in. The app's user is
 * driver (id 1, BJ1001) or guest (4, BJ1009); rider (2, BJ1002) and walker (3, BJ1003) are other
 * terminals, played over plain HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateGroupTest extends CoreTestBase {

	/**
	 * Gson needs a reified Type to read a JSON object as Map<String, String>. Group and member
	 * values arrive as JSON text, so they are parsed again with this same type.
	 */
	private static final Type MAP = new TypeToken<Map<String, String>>() {}.getType();
	{
		// Instance initializer: JUnit builds a new instance for each case, so every await in this
		// class uses 30.
		awaitSeconds = 30;
	}

	/**
	 * Runs before each case. Only guest is Accounts.TEMP, and that is the account the guest case
	 * logs the app in with.
	 */
	@Before
	public void otherUsers() {
		server.accounts().add("rider", "pw", "13800000002", "BJ1002", Accounts.NORMAL);
		server.accounts().add("walker", "pw", "13800000003", "BJ1003", Accounts.NORMAL);
		server.accounts().add("guest", "pw", "13800000009", "BJ1009", Accounts.TEMP);
	}

	/** One order of another user's terminal; the reply with its nested maps parsed. */
	private Map<String, String> order(String user, String... kv) throws Exception {
		// userid goes in first, then the key/value pairs. A "userid" in kv overrides it, and an
		// odd kv length throws ArrayIndexOutOfBoundsException at kv[i + 1].
		Map<String, String> para = new HashMap<>();
		para.put("userid", user);
		for (int i = 0; i < kv.length; i += 2) {
			para.put(kv[i], kv[i + 1]);
		}
		// The body is para=<json> encoded as UTF-8 and is not URL-encoded. The reply is decoded as
		// GBK below.
		byte[] reply = Util.requestHTTP$POST("http://127.0.0.1:" + server.port() + HttpApiServer.PREFIX
				+ "privategroup", "UTF-8", ("para=" + new Gson().toJson(para)).getBytes("UTF-8"));
		return new Gson().fromJson(new String(reply, "GBK"), MAP);
	}

	/** The group user has under talk id, or null. */
	private Map<String, String> group(String user, String talkId) throws Exception {
		// The listing keys talk ids to group JSON text, but it also holds other keys such as
		// "count". Any id not present gives null.
		String g = order(user, "order", "getnewgroups").get(talkId);
		return g == null ? null : new Gson().fromJson(g, MAP);
	}

	/** The status (0 invited, 1 in the talk, 2 not) of the member with that call number, as user sees it. */
	private String status(String user, String talkId, String callNum) throws Exception {
		Map<String, String> g = group(user, talkId);
		// Members are read as member1, member2, … until the first missing key. The result is null
		// if the group is absent or no member has that call number.
		for (int i = 1; g != null && g.containsKey("member" + i); i++) {
			Map<String, String> m = new Gson().fromJson(g.get("member" + i), MAP);
			if (callNum.equals(m.get("callnum"))) {
				return m.get("status");
			}
		}
		return null;
	}

	/** user makes a group by adding a member; its talk id. */
	private String create(String user, String name, String member) throws Exception {
		// addone with an empty talkid makes a new group and its reply is ignored. The id is found
		// by matching the compact "name":"<name>" text in the listing. If two groups share a name,
		// the map's iteration order picks one. No match throws AssertionError.
		order(user, "order", "addone", "name", name, "talkid", "", "callnum", member);
		for (Map.Entry<String, String> e : order(user, "order", "getnewgroups").entrySet()) {
			if (e.getValue().contains("\"name\":\"" + name + "\"")) {
				return e.getKey();
			}
		}
		throw new AssertionError("no group " + name);
	}

	/** The talk id of the invitation user has pending, or null. */
	private String pending(String user) throws Exception {
		// This returns the first entry whose text holds status 0. When several invitations are
		// pending, which one comes back depends on HashMap order.
		for (Map.Entry<String, String> e : order(user, "order", "getnewgroups").entrySet()) {
			if (e.getValue().contains("\"status\":\"0\"")) {
				return e.getKey();
			}
		}
		return null;
	}

	private View view(int id) {
		return desktop.findViewById(id);
	}

	private void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	/** The entry a group/set selector shows after pressing its up or down button (0: none). */
	private String step(int selector, int button) {
		if (button != 0) {
			view(selector).findViewById(button).performClick();
		}
		return ((TextView) view(selector).findViewById(R.id.tv_pte_preq)).getText().toString();
	}

	/**
	 * Waits until the alert text equals the expected one exactly. A different message keeps the
	 * await waiting until its limit.
	 */
	private void alertAfter(int button, String alert) throws Exception {
		view(button).performClick();
		await(() -> alert.equals(text(R.id.pte_alert_tv)));
	}

	/** The top invitation dialog on the set page. */
	private View invitation() {
		// Invitations stack as children of the set page, so the last child is the one on top.
		// After one is handled, the next call sees the one beneath it.
		ViewGroup page = (ViewGroup) view(R.id.pte_set_group);
		return page.getChildAt(page.getChildCount() - 1);
	}

	private int talkId() {
		return Device.getInstance().getTalkService().getTalkId();
	}

	@Test
	public void groupListIsShownSteppedEnteredAndLeft() throws Exception {
		// g1: driver invites rider by phone. Rider accepts it as its own slot 05 and switches into
		// it, so rider is in the talk. g3 invites walker by call number and is never accepted.
		String g1 = create("1", "01", "13800000002");
		order("2", "order", "agree", "talkid", g1, "name", "05");
		order("2", "order", "swift", "talkid", g1, "groupid", "05");
		String g3 = create("1", "03", "BJ1003");
		loginAndStartCore(NAME, PASSWORD);
		await(() -> Util.myid.contains("01") && Util.myid.contains("03"));
		// Resetting to group 0 makes the steps below start from 01.
		desktop.changePteGroup(0); // the desktop is a process singleton: start from the first group

		view(R.id.dt_pte_pte).performClick();
		assertEquals("01", text(R.id.dt_talkid));
		// A user count of 2 means driver and rider are both in g1, and the talk service has joined
		// g1's id.
		await(() -> "2".equals(text(R.id.tv_usercount)) && talkId() == Integer.parseInt(g1));
		assertTrue(server.voice().members(Integer.parseInt(g1)).containsValue("BJ1001"));
		assertEquals("1", status("2", g1, "BJ1001"));
		ListView members = (ListView) view(R.id.pte_memberlist);
		GroupMember rider = (GroupMember) members.getAdapter().getItem(0);
		assertEquals("BJ1002 1", rider.getCallNum() + " " + rider.getState());

		// From 01, one step down shows 03, a second shows 16, and one step up returns to 03. The
		// app then switches its talk to g3.
		assertEquals("03", step(R.id.pteGroup_PteFreqChange, R.id.btn_pte_down));
		assertEquals("16", step(R.id.pteGroup_PteFreqChange, R.id.btn_pte_down));
		assertEquals("03", step(R.id.pteGroup_PteFreqChange, R.id.btn_pte_up));
		assertEquals("03", text(R.id.dt_talkid));
		await(() -> talkId() == Integer.parseInt(g3) && Device.getInstance().getTalkService().isEntered());
		// After the switch, rider sees driver as status 2 in g1. The member list now shows walker
		// still at state 0, since walker never agreed.
		assertEquals("2", status("2", g1, "BJ1001"));
		GroupMember walker = (GroupMember) members.getAdapter().getItem(0);
		assertEquals("BJ1003 0", walker.getCallNum() + " " + walker.getState());

		view(R.id.dt_pub_pre).performClick();
		await(() -> "1".equals(order("2", "order", "getnewgroups").get("count")));
	}

	@Test
	public void guestMakesAGroupAndAddsMembersWithTheCodesAlerts() throws Exception {
		// Rider invites guest by call number, and guest accepts into slot 02 before logging in.
		String riders = create("2", "07", "BJ1009");
		order("4", "order", "agree", "talkid", riders, "name", "02");
		loginAndStartCore("guest", "pw");
		await(() -> Util.myid.contains("02"));
		view(R.id.dt_pte_set).performClick();
		desktop.changeSet(0); // the desktop is a process singleton: start from the first entry
		assertEquals("MP", step(R.id.pteSet_PteFreqChange, R.id.btn_pte_down));

		// Slot 5 is outside the slots guest may use, so the app raises the range alert instead of
		// sending anything.
		type(R.id.pte_group_toset, "5");
		alertAfter(R.id.pte_set_group_new, "您目前只能使用1~4组，如需增加组请到示例商城购买");
		type(R.id.pte_group_toset, "1");
		type(R.id.pte_edittext_phonenum, "13800000002");
		view(R.id.pte_set_group_new).performClick();
		await(() -> pending("2") != null && !running("新建私有组")); // the app locks the group until its thread ends
		String mine = pending("2");
		assertEquals("BJ1009", group("2", mine).get("invitor"));

		// Each row holds the slot, the phone and the expected alert: adding oneself, an unknown
		// phone, rider already invited but not yet agreed, and slot 2, which holds rider's group
		// that guest only joined.
		String[][] adds = {{"1", "13800000009", "不能添加自己"}, {"1", "13800000077", "没有这个用户"},
				{"1", "13800000002", "好友已在列表中\n(未同意请求)"}, {"2", "13800000001", "没有此操作权限"}};
		for (String[] add : adds) {
			type(R.id.pte_group_toset, add[0]);
			type(R.id.pte_edittext_phonenum, add[1]);
			alertAfter(R.id.pte_set_group_add, add[2]);
		}
		order("2", "order", "agree", "talkid", mine, "name", "01");
		assertEquals("BJ", step(R.id.pteSet_PteFreqChange, R.id.btn_pte_down));
		// Adding by call number to slot 1: walker is added, rider is already a member, and driver
		// would pass the member limit the alert names, with guest, rider and walker already in.
		String[][] byCallNum = {{"1003", null}, {"1002", "好友已在列表中"}, {"1001", "您创建组成员上限为3人，如需增加成员请到城际商城购买"}};
		for (String[] add : byCallNum) {
			type(R.id.pte_group_toset, "1");
			type(R.id.pte_edittext_phonenum, add[0]);
			if (add[1] == null) {
				view(R.id.pte_set_group_add).performClick();
				await(() -> mine.equals(pending("3")) && !running("增加新成员"));
			} else {
				alertAfter(R.id.pte_set_group_add, add[1]);
			}
		}
		// The refused add sent nothing to driver.
		assertNull(pending("1"));
	}

	@Test
	public void deleteGroupExitsWithTheCodesMessages() throws Exception {
		// Driver owns 01 with rider in it. Driver also accepts rider's group 02 as its own slot
		// 03.
		String mine = create("1", "01", "13800000002");
		order("2", "order", "agree", "talkid", mine, "name", "01");
		String riders = create("2", "02", "BJ1001");
		order("1", "order", "agree", "talkid", riders, "name", "03");
		loginAndStartCore(NAME, PASSWORD);
		await(() -> Util.myid.contains("01") && Util.myid.contains("03"));
		view(R.id.dt_pte_set).performClick();
		desktop.changeSet(0); // the desktop is a process singleton: start from the first entry
		assertEquals("DEL", step(R.id.pteSet_PteFreqChange, 0));

		// Deleting slot 1, driver's own group, removes the group for rider and removes 01 from the
		// app's list.
		type(R.id.edittext_clearlist, "1");
		view(R.id.pte_clear_commit).performClick();
		await(() -> group("2", mine) == null && !Util.myid.contains("01"));
		type(R.id.edittext_clearlist, "4");
		alertAfter(R.id.pte_clear_commit, "该组不存在");
		// Rider leaves its own group. Deleting slot 3 afterwards then gives the clear-fail
		// message.
		order("2", "order", "exit", "talkid", riders, "name", "02");
		type(R.id.edittext_clearlist, "3");
		alertAfter(R.id.pte_clear_commit, desktop.getResources().getString(R.string.pte_remind_clearfail));
	}

	@Test
	public void invitationsAreAcceptedReplacedRejectedOrIgnored() throws Exception {
		// Driver's own group 02 invites walker. Rider and walker each send driver two invitations,
		// which makes the four counted below.
		String mine = create("1", "02", "BJ1003");
		String[] invites = {create("2", "07", "BJ1001"), create("2", "08", "BJ1001"), create("3", "05", "BJ1001"),
				create("3", "06", "BJ1001")};
		loginAndStartCore(NAME, PASSWORD);
		await(() -> "4".equals(text(R.id.tv_handshake_count)));
		assertEquals(View.VISIBLE, view(R.id.iv_red_handshake).getVisibility());

		((EditText) invitation().findViewById(R.id.ar_groupid)).setText("1");
		invitation().findViewById(R.id.pte_ar_accept).performClick();
		assertEquals("3", text(R.id.tv_handshake_count));
		((EditText) invitation().findViewById(R.id.ar_groupid)).setText("2");
		invitation().findViewById(R.id.pte_ar_accept).performClick();
		assertEquals(View.VISIBLE, view(R.id.pte_addrequest_replace_layout).getVisibility());
		view(R.id.pte_addreq_replace).performClick();
		assertEquals("2", text(R.id.tv_handshake_count));
		invitation().findViewById(R.id.pte_ar_reject).performClick();
		invitation().findViewById(R.id.pte_ar_ignore).performClick();
		assertEquals(View.INVISIBLE, view(R.id.iv_red_handshake).getVisibility());

		// Each entry is the group status followed by driver's name for it, or "-" if the group is
		// gone. The sorted result expects one gone, one still pending with an empty name, and two
		// accepted as 01 and 02. The replaced group must also have vanished for walker.
		await(() -> {
			String[] seen = new String[invites.length];
			for (int i = 0; i < invites.length; i++) {
				Map<String, String> g = group("1", invites[i]);
				seen[i] = g == null ? "-" : g.get("status") + g.get("name");
			}
			Arrays.sort(seen);
			return Arrays.toString(seen).equals("[-, 0, 101, 102]") && group("3", mine) == null;
		});
	}
}
