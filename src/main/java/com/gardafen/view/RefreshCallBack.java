/*
 * Package-private callback interface with a single no-argument refresh method.
 */
package com.gardafen.view;

interface RefreshCallBack {
	public void refreshCallBack();
}
