/*
 * Converts between byte arrays and short, int or long arrays through the native axfbjni library.
 * Each public method sizes the output array from the input length and lets a private native
 * overload fill it.
 */
package SolbeMex;

import SolbeMex.Utility.RuntimeExceptionEx;

/**
 * C速度转换类
 *
 */
public class NTConverter
{
	static
	{
		try
		{
			// If loading fails, the error is rethrown unchecked, so class initialization fails and
			// no conversion can run.
			System.loadLibrary("axfbjni");
		}
		catch (Throwable e)
        {
			RuntimeExceptionEx.GetStackTraceString(e);
			throw RuntimeExceptionEx.Create(e);
        }
	}

	// 测试
	public static void Test()
	{
		// Eight bytes give 4 shorts, 2 ints or 1 long, so each conversion gets a whole-element
		// length.
		byte[] input = new byte[] {1, 1, 1, 1, 1, 1, 1, 1};
		int[] int32 = ByteToInt32(input);
		short[] int16 = ByteToInt16(input);
		long[] int64 = ByteToInt64(input);
		Int32ToByte(int32);
		Int16ToByte(int16);
		Int64ToByte(int64);
		ByteToInt32(input);
	}
	
    // 字节数组转换为short
    private static native void ByteToInt16(byte[] input, short[] output);
    public static short[] ByteToInt16(byte[] input)
    {
    	// Integer division drops trailing bytes that cannot fill a whole element; 9 bytes give 4
    	// shorts.
    	short[] out = new short[input.length / 2];
    	ByteToInt16(input, out);
    	return out;
    }
    
    // 字节数组转换为int
    private static native void ByteToInt32(byte[] input, int[] output);
    public static int[] ByteToInt32(byte[] input)
    {
    	// 10 bytes give 2 ints, and the last 2 bytes are never converted.
    	int[] out = new int[input.length / 4];
    	ByteToInt32(input, out);
    	return out;
	}
    
    // 字节数组转换为long
    private static native void ByteToInt64(byte[] input, long[] output);
    public static long[] ByteToInt64(byte[] input)
    {
    	long[] out = new long[input.length / 8];
    	ByteToInt64(input, out);
    	return out;
	}

    // short转换为字节数组
    private static native void Int16ToByte(short[] input, byte[] output);
    public static byte[] Int16ToByte(short[] input)
    {
    	// Each short takes 2 bytes, so 3 shorts need 6 output bytes.
    	byte[] out = new byte[input.length * 2];
    	Int16ToByte(input, out);
    	return out;
   	}

    // int转换为字节数组
    private static native void Int32ToByte(int[] input, byte[] output);
    public static byte[] Int32ToByte(int[] input)
    {
    	byte[] out = new byte[input.length * 4];
    	Int32ToByte(input, out);
    	return out;
   	}

    // long转换为字节数组
    private static native void Int64ToByte(long[] input, byte[] output);
    public static byte[] Int64ToByte(long[] input)
    {
    	// Each long takes 8 bytes, so 2 longs need 16 output bytes.
    	byte[] out = new byte[input.length * 8];
    	Int64ToByte(input, out);
    	return out;
   	}
}
