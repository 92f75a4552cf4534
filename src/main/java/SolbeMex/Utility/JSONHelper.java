/*
 * Turns objects into JSON text and back through one shared Gson instance, which writes characters
 * such as < and > without escaping them.
 */
package SolbeMex.Utility;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * Gson wrapper; field names are written as declared.
 */
public class JSONHelper
{
	private static final Gson _gson = new GsonBuilder().disableHtmlEscaping().create();

	public static String toJSON(Object obj)
	{
		return _gson.toJson(obj);
	}

	public static <T> T forJSON(String json, Class<T> clazz)
	{
		return _gson.fromJson(json, clazz);
	}

	/**
	 * The Type form serves generic targets, such as a list of some class, which a Class object
	 * cannot express.
	 */
	public static <T> T forJSON(String json, Type typeOfT)
	{
		return _gson.fromJson(json, typeOfT);
	}
}
