/*
 * Writes primitives to a wrapped stream low byte first, mirroring LittleEndianDataInputStream:
 * ints go out as two shorts, longs as two ints, and floats and doubles as their raw bit patterns.
 * OutputStream.write keeps only the low eight bits of its int, which the shifts below rely on.
 */
package SolbeMex.Utility;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * DataOutput that writes multi-byte values low byte first.
 */
public class LittleEndianDataOutputStream extends FilterOutputStream implements DataOutput
{
	public LittleEndianDataOutputStream(OutputStream out)
	{
		super(out);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		// Passes the whole block straight through instead of byte by byte, as FilterOutputStream's
		// own version would.
		out.write(b, off, len);
	}

	@Override
	public void writeBoolean(boolean v) throws IOException
	{
		out.write(v ? 1 : 0);
	}

	@Override
	public void writeByte(int v) throws IOException
	{
		out.write(v);
	}

	@Override
	public void writeShort(int v) throws IOException
	{
		out.write(v);
		// Example: 0x1234 writes 0x34 and then 0x12.
		out.write(v >> 8);
	}

	@Override
	public void writeChar(int v) throws IOException
	{
		writeShort(v);
	}

	@Override
	public void writeInt(int v) throws IOException
	{
		writeShort(v);
		writeShort(v >> 16);
	}

	@Override
	public void writeLong(long v) throws IOException
	{
		writeInt((int) v);
		writeInt((int) (v >> 32));
	}

	@Override
	public void writeFloat(float v) throws IOException
	{
		writeInt(Float.floatToIntBits(v));
	}

	@Override
	public void writeDouble(double v) throws IOException
	{
		writeLong(Double.doubleToLongBits(v));
	}

	@Override
	public void writeBytes(String s) throws IOException
	{
		// Each char is cut to its low byte, so characters above 0xFF lose their high bits.
		for (int i = 0; i < s.length(); i++)
			out.write(s.charAt(i));
	}

	@Override
	public void writeChars(String s) throws IOException
	{
		for (int i = 0; i < s.length(); i++)
			writeChar(s.charAt(i));
	}

	/**
	 * Modified UTF-8 with java.io's two-byte length prefix.
	 */
	@Override
	public void writeUTF(String s) throws IOException
	{
		// The length prefix written here is big-endian, unlike the multi-byte values written
		// above.
		new DataOutputStream(out).writeUTF(s);
	}
}
