/*
 * Keeps a process-wide handle to the Application and a list of activities registered through
 * addActivity, which exit finishes in order.
 */
package com.gardafen.activity;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用对象：记录打开的Activity，退出时全部关闭。
 */
public class MyApplication extends Application {

	private static MyApplication instance;
	private final List<Activity> activityList = new ArrayList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until the system has called onCreate.
		instance = this;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有记录的Activity。
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Clearing lets the list start empty again; activities never registered are not finished.
		activityList.clear();
	}
}
