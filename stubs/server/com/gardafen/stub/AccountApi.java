/*
 * Stand-in of the app's HTTP API for running here: the "appuserlogin" interface (orders login,
 * getpin, updpwdpin, regist, updpwd), answered from the Accounts state.
 */
package com.gardafen.stub;

import com.google.gson.Gson;

import java.util.Map;

public class AccountApi implements HttpApiServer.Api {

	private final Accounts accounts;

	public AccountApi(Accounts accounts) {
		this.accounts = accounts;
	}

	@Override
	public String handle(Map<String, String> para) {
		String order = String.valueOf(para.get("order"));
		switch (order) {
		case "login":
			return login(para.get("username"), para.get("password"));
		case "getpin":
			if (accounts.byPhone(para.get("phone")) != null) {
				return "registered";
			}
			return json("result", "success", "pin", accounts.issuePin(para.get("phone")));
		case "updpwdpin":
			if (accounts.byPhone(para.get("phone")) == null) {
				return json("result", "nouser");
			}
			return json("result", "success", "pin", accounts.issuePin(para.get("phone")));
		case "regist":
			return regist(para.get("username"), para.get("password"), para.get("phone"));
		case "updpwd":
			return updpwd(para.get("phone"), para.get("password"), para.get("pin"));
		default:
			return json("result", "unknown order");
		}
	}

	private String login(String name, String password) {
		Accounts.Account a = name == null ? null : accounts.byName(name);
		if (a == null) {
			return json("result", "invalid user");
		}
		if (!a.password.equals(password)) {
			return json("result", "password error");
		}
		return json("result", "success", "userid", a.userId, "phone", a.phone,
				"callnumber", a.callNumber, "usertype", a.type);
	}

	/** Self-registered accounts are guests (tempuser) without a call number; a PIN must have been issued for the phone. */
	private String regist(String name, String password, String phone) {
		Accounts.Account a = null;
		if (name != null && password != null && accounts.pin(phone) != null) {
			a = accounts.add(name, password, phone, "", Accounts.TEMP);
		}
		if (a == null) {
			return json("result", "fail", "userid", "", "callnumber", "");
		}
		accounts.clearPin(phone);
		return json("result", "success", "userid", a.userId, "callnumber", a.callNumber);
	}

	private String updpwd(String phone, String password, String pin) {
		Accounts.Account a = phone == null ? null : accounts.byPhone(phone);
		if (a == null) {
			return json("result", "nouser");
		}
		if (pin == null || !pin.equals(accounts.pin(phone))) {
			return json("result", "invalid_pin");
		}
		accounts.clearPin(phone);
		a.password = password;
		return json("result", "success");
	}

	private static String json(String... kv) {
		return new Gson().toJson(HttpApiServer.pairs(kv));
	}
}
