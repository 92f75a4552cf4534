/*
 * Stores GeneralConfig settings as strings in a private preferences file named AndroidConfig.
 */
package com.fenrotix.androidsdk.Base;

import SolbeMex.Utility.Ex.Config.GeneralConfig;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * GeneralConfig kept in the app's SharedPreferences.
 */
public class AndroidConfig extends GeneralConfig
{
	private final SharedPreferences _sp;

	public AndroidConfig(Context ctx)
	{
		_sp = ctx.getSharedPreferences("AndroidConfig", Context.MODE_PRIVATE);
	}

	@Override
	public void Save(String key, String value)
	{
		// commit writes synchronously, so the value is stored before Save returns.
		_sp.edit().putString(key, value).commit();
	}

	@Override
	public String Read(String key)
	{
		// A key that was never saved reads as null.
		return _sp.getString(key, null);
	}
}
