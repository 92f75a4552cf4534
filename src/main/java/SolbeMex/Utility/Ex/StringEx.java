/*
 * Collects static string helpers. It has null-aware equality and emptiness tests, byte and stream
 * conversions passed to BitConverter, and hex formatting of bytes. It also joins a collection with
 * a separator and adds a closing period to a message. The null rule of equals feeds isEmpty, which
 * feeds EmptyString.
 */
package SolbeMex.Utility.Ex;

import SolbeMex.Utility.BitConverter;

import java.io.InputStream;
import java.util.Collection;

public class StringEx extends StringUtil
{
    public static boolean equals(String s1, String s2)
    {
        // Two nulls count as equal, and one null against a string gives false, so no method is
        // ever called on a null.
        return (s1 == null && s2 == null) ? true : s1 != null && s2 != null && s2.equals(s1);
    }

    public static boolean equalsIgnoreCase(String s1, String s2)
    {
        return (s1 == null && s2 == null) ? true : s1 != null && s2 != null && s2.equalsIgnoreCase(s1);
    }

    public static boolean isEmpty(String s1)
    {
        // Only null and the zero-length string are empty; a string of spaces is not.
        return equals("", s1) || equals(null, s1);
    }

    public static String EmptyString(String string1, String string2)
    {
        // EmptyString("", "x") and EmptyString(null, "x") give "x", while EmptyString(" ", "x")
        // gives " ".
        return !isEmpty(string1) ? string1 : string2;
    }

    // =>---------------------------------------------------------------

    public static String ToString(InputStream stream, int length)
    {
        return BitConverter.ToString(stream, length);
    }

    public static String ToString(byte[] value)
    {
        return BitConverter.ToString(value);
    }

    public static String ToString(byte[] value, int offset, int length)
    {
        return BitConverter.ToString(value, offset, length);
    }

    public static byte[] GetBytes(String value)
    {
        return BitConverter.GetBytes(value);
    }

    // <=---------------------------------------------------------------

    /**
     * 转换为16进制字符串
     */
    public static String To16Str(byte b)
    {
        // For byte -16 the mask yields 240, written "f0". Byte 10 gives "a", which is padded to
        // "0a".
        int t = b & 0xFF;
        String str = Integer.toHexString(t);
        if (str.length() < 2)
        {
            str = "0" + str;
        }
        return str;
    }

    public static byte To16Byte(String s)
    {
        return (byte) Integer.parseInt(s, 16);
    }

    /**
     * 转换为16进制字符串
     */
    public static String To16Strs(byte[] bs)
    {
        return To16Strs(bs, 0, bs.length);
    }

    /**
     * 转换为16进制字符串
     */
    public static String To16Strs(byte[] bs, int offset, int len)
    {
        String sb = "";
        for (int i = offset; i < (offset + len); i++)
        {
            sb += (To16Str(bs[i])) + " ";
        }
        return sb;
    }

    public static byte[] To16Bytes(String s)
    {
        String[] cs = s.split(" ");
        byte[] _buff = new byte[cs.length];
        int size = 0;
        for (String c : cs)
        {
            if (!c.trim().isEmpty())
            {
                _buff[size++] = To16Byte(c);
            }
        }
        byte[] out = new byte[size];
        System.arraycopy(_buff, 0, out, 0, out.length);
        return out;
    }

    /**
     * 将集合组织为字符串，使用","作为分隔符
     */
    public static <T> String ConstituteString(Collection<T> collection)
    {
        return ConstituteString(collection, ",");
    }

    /**
     * 将集合组织为字符串
     *
     * @param separator  分隔符
     */
    public static <T> String ConstituteString(Collection<T> collection, String separator)
    {
        String str = "";
        for (T t : collection)
        {
            // The first element gets no separator in front, so [1, 2, 3] with "," gives "1,2,3".
            // An empty collection gives "", and a null element throws on toString.
            str += (str == "" ? "" : separator) + t.toString();
        }
        return str;
    }

    /**
     * 填充句号
     */
    public static String FillFH(String msg)
    {
        if (msg == null)
        {
            msg = null;
        }
        else if (msg.length() != 0)
        {
            char[] chars = msg.toCharArray();
            // 句号判断
            char last = chars[chars.length - 1];
            // ASCII and full-width period, question and exclamation marks all count as an ending.
            // So "Done" becomes "Done." but "Done！" is returned unchanged. Null and empty input
            // come back as given.
            if (last != '.' && last != '。' && last !='?' && last !='？' && last !='!' && last !='！')
            {
                msg += ".";
            }
        }
        return msg;
    }
}
