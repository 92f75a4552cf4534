/*
 * Holds the logged-in user's fields in one process-wide instance made when the class loads;
 * callers read and set them with no locking, and every field but beta starts null.
 */
package com.gardafen;

/**
 * 当前登录用户（进程内单例）。
 * isBeta 默认为 true：未登录恢复时仍按体验（beta）用户限制。
 */
public class User {

	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static final User instance = new User();
	private String userId;
	private String callNum;
	private String phoneNum;
	private String name;
	private String password;
	private boolean beta = true;

	/**
	 * Private so no second instance can be made.
	 */
	private User() {
	}

	public static User getInstance() {
		return instance;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCallNum() {
		return callNum;
	}

	public void setCallNum(String callNum) {
		this.callNum = callNum;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isBeta() {
		return beta;
	}

	public void setBeta(boolean beta) {
		this.beta = beta;
	}
}
