/*
 * Lazily creates one shared stacking container. Later calls return that same instance and ignore
 * their context argument.
 */
package com.gardafen.viewgroup;

import android.content.Context;

/**
 * 主界面根容器（单例）：桌面和地图铺满全屏，按可见性切换
 */
public class CoreLayoutContainer extends AbsViewGroup {
	private static CoreLayoutContainer instance = null;

	private CoreLayoutContainer(Context context) {
		super(context);
	}

	/**
	 * synchronized, so two threads cannot both see null and build two instances.
	 */
	public static synchronized CoreLayoutContainer getInstance(Context context) {
		if (instance == null) {
			instance = new CoreLayoutContainer(context);
		}
		return instance;
	}
}
