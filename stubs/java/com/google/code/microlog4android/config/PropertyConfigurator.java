// Stand-in of the microlog4android library (com.google.code.microlog4android) for running here:
// only the members the app calls.
package com.google.code.microlog4android.config;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the logging setup from the app's assets file microlog.properties, if there is one.
 */
public class PropertyConfigurator
{
	public static final String DEFAULT_PROPERTIES_FILENAME = "microlog.properties";

	private final Context _ctx;
	private final Properties _props = new Properties();

	private PropertyConfigurator(Context ctx)
	{
		_ctx = ctx;
	}

	public static PropertyConfigurator getConfigurator(Context ctx)
	{
		return new PropertyConfigurator(ctx);
	}

	/**
	 * Loads the properties; without the file the defaults (everything to logcat) stay.
	 */
	public void configure()
	{
		try (InputStream in = _ctx.getAssets().open(DEFAULT_PROPERTIES_FILENAME))
		{
			_props.load(in);
		}
		catch (Exception ex)
		{
			_props.clear();
		}
	}
}
