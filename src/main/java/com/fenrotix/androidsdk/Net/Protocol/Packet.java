/*
 * Frames each protocol unit as a 10-byte little-endian header (version byte, kind byte, 4-byte
 * From, 4-byte To) followed by a body. SetBytes splits the buffer at byte 10 and reads the header.
 * It then builds a PBSignal or PBMedia from the rest according to Kind and copies Kind, From and
 * To into that body. GetBytes writes the same header and appends Body.GetBytes.
 */
package com.fenrotix.androidsdk.Net.Protocol;

import SolbeMex.Utility.LittleEndianDataInputStream;
import SolbeMex.Utility.LittleEndianDataOutputStream;
import SolbeMex.Utility.RuntimeExceptionEx;

import com.fenrotix.androidsdk.Module.CLLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutput;

public class Packet extends PObjBase implements IPacketObject
{
	/// <summary>版本
	/// </summary>
	/// <value>The version.</value>
	public byte Version;

	/// <summary>元素类型
	/// </summary>
	/// <value>The entry.</value>
	public PacketType Kind  = PacketType.None;

	public int From;

	public int To;

	public PBody Body;

	public Packet()
	{

	}

	public Packet(int from, int to, PBMedia body)
	{
		Kind = PacketType.Media;
		From = from;
		To = to;
		Body = body;
	}

	public Packet(int from, int to, PBSignal body)
	{
		Kind = PacketType.Signal;
		From = from;
		To = to;
		Body = body;
	}

	public Packet(byte[] bs)
	{
		this.SetBytes(bs);
	}

	/**
	 * Routing comes from the body's own From and To, e.g. those Packet.SetBytes copied into it.
	 */
	public Packet(PBSignal body)
	{
		this(body.From, body.To, body);
	}

	public byte[] GetBytes()
	{
		ByteArrayOutputStream bOutput = new ByteArrayOutputStream();
		DataOutput output = new LittleEndianDataOutputStream(bOutput);
		try
		{
			output.writeByte(Version);
			output.writeByte((byte)Kind.getValue());
			output.writeInt(From);
			output.writeInt(To);
			output.write(Body.GetBytes());

			return bOutput.toByteArray();
		}
		catch (Exception ex)
		{
			CLLog.Error(ex);
			RuntimeExceptionEx.GetStackTraceString(ex);
			throw RuntimeExceptionEx.Create(ex);
		}
	}

	public void SetBytes(byte[] bs)
	{
		byte[] bHead = new byte[10];
		// For a 14-byte buffer the body gets bytes 10 to 13, four bytes.
		byte[] bBody = new byte[bs.length - 10];

		System.arraycopy(bs, 0, bHead, 0, bHead.length);
		System.arraycopy(bs, bHead.length, bBody, 0, bBody.length);

		try
		{
			ByteArrayInputStream stream = new ByteArrayInputStream(bs);
			LittleEndianDataInputStream input = new LittleEndianDataInputStream(stream);

			Version = input.readByte();
			Kind = PacketType.forValue(input.readByte());
			From = input.readInt();
			To = input.readInt();

			if (Kind == PacketType.Signal)
			{
				Body = new PBSignal(bBody);
			}
			else if (Kind == PacketType.Media)
			{
				Body = new PBMedia(bBody);
			}
			else
			{
				// Any kind other than Signal or Media ends parsing here; the catch below logs it
				// and rethrows it wrapped.
				throw new RuntimeException();
			}
			// The body keeps its own copy of the header fields so code holding only the body still
			// sees the routing.
			Body.Kind = Kind;
			Body.From = From;
			Body.To = To;
			input.close();
		}
		catch (Exception ex)
		{
			CLLog.Error(ex);
			RuntimeExceptionEx.GetStackTraceString(ex);
			throw RuntimeExceptionEx.Create(ex);
		}
	}

	@Override
	public String toString()
	{
		if (Body != null && Body instanceof PBSignal)
		{
			return Body.toString();
		}
		else
		{
			return super.toString();
		}
	}
}
