/*
 * Stand-in of the app's HTTP API for running here: the accounts it keeps and the PINs it has
 * issued per phone number. Shared by every interface of HttpApiServer.
 */
package com.gardafen.stub;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class Accounts {

	public static final String NORMAL = "normaluser";
	public static final String TEMP = "tempuser";

	public static class Account {
		public final String userId;
		public final String name;
		public final String phone;
		public final String callNumber;
		public final String type;
		public volatile String password;

		Account(String userId, String name, String password, String phone, String callNumber, String type) {
			this.userId = userId;
			this.name = name;
			this.password = password;
			this.phone = phone;
			this.callNumber = callNumber;
			this.type = type;
		}
	}

	private final List<Account> accounts = new ArrayList<>();
	private final Map<String, String> pins = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();

	/** Adds an account with the next user id; null if the name or phone is taken. */
	public synchronized Account add(String name, String password, String phone, String callNumber, String type) {
		if (byName(name) != null || byPhone(phone) != null) {
			return null;
		}
		Account a = new Account(String.valueOf(accounts.size() + 1), name, password, phone, callNumber, type);
		accounts.add(a);
		return a;
	}

	public Account byName(String name) {
		return find(a -> a.name.equals(name));
	}

	public Account byPhone(String phone) {
		return find(a -> a.phone.equals(phone));
	}

	public Account byUserId(String userId) {
		return find(a -> a.userId.equals(userId));
	}

	public Account byCallNumber(String callNumber) {
		return find(a -> !"".equals(a.callNumber) && a.callNumber.equals(callNumber));
	}

	private synchronized Account find(Predicate<Account> p) {
		for (Account a : accounts) {
			if (p.test(a)) {
				return a;
			}
		}
		return null;
	}

	/** Issues a new 6-digit PIN for the phone (replacing an earlier one). */
	public String issuePin(String phone) {
		String pin = String.format("%06d", random.nextInt(1000000));
		pins.put(phone, pin);
		return pin;
	}

	/** The PIN last issued for the phone, or null. */
	public String pin(String phone) {
		return phone == null ? null : pins.get(phone);
	}

	public void clearPin(String phone) {
		pins.remove(phone);
	}
}
