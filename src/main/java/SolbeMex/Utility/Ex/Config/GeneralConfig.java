/*
 * Defines a string key-value store whose subclasses supply Save and Read, with a null from Read
 * meaning the key is absent. HasKey and both ReadForJSON overloads rely on that null rule, and
 * SaveForJSON stores objects as JSON text through JSONHelper.
 */
package SolbeMex.Utility.Ex.Config;

import SolbeMex.Utility.JSONHelper;

import java.lang.reflect.Type;

public abstract class GeneralConfig
{
	public static GeneralConfig Instance;

	public abstract void Save(String key, String value);

	public abstract String Read(String key);

	public boolean HasKey(String key)
	{
		return Read(key) != null;
	}

	public void SaveForJSON(String key, Object obj)
	{
		Save(key, JSONHelper.toJSON(obj));
	}

	public <T> T ReadForJSON(String key, Class<T> clazz)
	{
		String string = Read(key);
		return string == null ? null : JSONHelper.forJSON(string, clazz);
	}

	public <T> T ReadForJSON(String key, Type typeOfT)
	{
		String string = Read(key);
		return string == null ? null : JSONHelper.forJSON(string, typeOfT);

	}

}
