/*
 * Converts between bytes and lowercase two-digit hex text. Arrays are written as space-separated
 * tokens, and To16Bytes reads back what To16Strs writes.
 */
package SolbeMex.Utility.Ex;

/**
 * 原数据转换为16进制字符串扩展
 */
public class H16Str
{
	/**
	 * 转换为16进制字符串
	 */
	public static String To16Str(byte b)
	{
		// Masking turns a negative byte into the range 128 to 255, so -1 becomes 255 and prints as
		// "ff".
		int t=b&0xFF;
		String str=Integer.toHexString(t);
		if(str.length()<2) str="0"+str;
		return str;
	}
	
	public static byte To16Byte(String s)
	{
		return (byte)Integer.parseInt(s, 16);
	}
	
	/**
	 * 转换为16进制字符串
	 */
	public static String To16Strs(byte[] bs)
	{
		return To16Strs(bs,0,bs.length);
	}
	
	/**
	 * 转换为16进制字符串
	 */
	public static String To16Strs(byte[] bs,int offset,int len)
	{
		String sb="";
		for(int i=offset;i<(offset+len);i++)
		{
			sb+=To16Str(bs[i])+" ";
		}
		return sb;
	}
	
	public static byte[] To16Bytes(String s)
	{
		// Splitting "01 ff " gives ["01","ff"]. Blank tokens from doubled spaces are skipped, so
		// the output is cut to the count actually parsed.
		String[] cs=s.split(" ");
		byte[] _buff=new byte[cs.length];
		int size=0;
		for(String c:cs)
		{
			if(!c.trim().isEmpty())
			{
				_buff[size++]=To16Byte(c);
			}
		}
		byte[] out=new byte[size];
		System.arraycopy(_buff, 0, out, 0, out.length);
		return out;
	}
}
