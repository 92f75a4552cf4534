/*
 * Reads primitives from a wrapped stream low byte first, building wider values from narrower ones:
 * an int is two unsigned shorts and a long two ints. A read that hits end of stream throws
 * EOFException instead of returning -1. Strings are the exception: readUTF keeps java.io's
 * big-endian length prefix, and readLine is refused.
 */
package SolbeMex.Utility;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * DataInput that reads multi-byte values low byte first.
 */
public class LittleEndianDataInputStream extends FilterInputStream implements DataInput
{
	public LittleEndianDataInputStream(InputStream in)
	{
		super(in);
	}

	@Override
	public void readFully(byte[] b) throws IOException
	{
		readFully(b, 0, b.length);
	}

	@Override
	public void readFully(byte[] b, int off, int len) throws IOException
	{
		// Loops because one read may return fewer bytes than asked; a zero len returns at once
		// without touching the stream.
		while (len > 0)
		{
			int n = in.read(b, off, len);
			if (n < 0)
				throw new EOFException();
			off += n;
			len -= n;
		}
	}

	@Override
	public int skipBytes(int n) throws IOException
	{
		return (int) in.skip(n);
	}

	@Override
	public boolean readBoolean() throws IOException
	{
		return readUnsignedByte() != 0;
	}

	@Override
	public byte readByte() throws IOException
	{
		return (byte) readUnsignedByte();
	}

	@Override
	public int readUnsignedByte() throws IOException
	{
		int b = in.read();
		if (b < 0)
			throw new EOFException();
		return b;
	}

	@Override
	public short readShort() throws IOException
	{
		return (short) readUnsignedShort();
	}

	@Override
	public int readUnsignedShort() throws IOException
	{
		// Java evaluates the left operand first, so the first byte read is the low one: bytes 0x34
		// then 0x12 give 0x1234.
		return readUnsignedByte() | (readUnsignedByte() << 8);
	}

	@Override
	public char readChar() throws IOException
	{
		return (char) readUnsignedShort();
	}

	@Override
	public int readInt() throws IOException
	{
		return readUnsignedShort() | (readUnsignedShort() << 16);
	}

	@Override
	public long readLong() throws IOException
	{
		// The mask stops the low int from sign-extending into the high half: a low int of
		// 0xFFFFFFFF stays 0x00000000FFFFFFFF before the high int is ORed in above it.
		return (readInt() & 0xFFFFFFFFL) | ((long) readInt() << 32);
	}

	@Override
	public float readFloat() throws IOException
	{
		return Float.intBitsToFloat(readInt());
	}

	@Override
	public double readDouble() throws IOException
	{
		return Double.longBitsToDouble(readLong());
	}

	@Override
	public String readLine() throws IOException
	{
		throw new UnsupportedOperationException("readLine is not supported");
	}

	/**
	 * Modified UTF-8 with java.io's two-byte length prefix.
	 */
	@Override
	public String readUTF() throws IOException
	{
		// The length prefix read here is big-endian, unlike the multi-byte values the other
		// methods read.
		return new DataInputStream(in).readUTF();
	}
}
