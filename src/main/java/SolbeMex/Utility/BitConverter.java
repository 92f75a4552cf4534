package SolbeMex.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * String and byte conversions. UTF-8 is the charset of the signal text on the wire.
 */
public class BitConverter
{
	public static byte[] GetBytes(String s)
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}

	public static String ToString(byte[] bs)
	{
		return new String(bs, StandardCharsets.UTF_8);
	}

	public static String ToString(byte[] bs, int offset, int count)
	{
		return new String(bs, offset, count, StandardCharsets.UTF_8);
	}

	/**
	 * Reads exactly len bytes from the stream and decodes them.
	 */
	public static String ToString(InputStream in, int len)
	{
		try
		{
			byte[] bs = new byte[len];
			new LittleEndianDataInputStream(in).readFully(bs);
			return ToString(bs);
		}
		catch (IOException e)
		{
			throw RuntimeExceptionEx.Create(e);
		}
	}
}
