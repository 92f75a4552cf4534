/*
 * Encodes a media body as one channel byte, one part byte, then a payload that fills the rest of
 * the buffer. When Part is Complete the payload is a whole MediaFrame; for any other part it is
 * the raw bytes kept in PartData. GetBytes and SetBytes mirror this layout. Both log a failure and
 * rethrow it wrapped by RuntimeExceptionEx.
 */
package com.fenrotix.androidsdk.Net.Protocol;

import SolbeMex.Utility.LittleEndianDataInputStream;
import SolbeMex.Utility.LittleEndianDataOutputStream;
import SolbeMex.Utility.RuntimeExceptionEx;

import com.fenrotix.androidsdk.Media.MediaFrame;
import com.fenrotix.androidsdk.Module.CLLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutput;

public class PBMedia extends PBody
{
	/// <summary>通道
	/// </summary>
	/// <value>The channel.</value>
	public PBMediaChannel Channel;
	/// <summary>部分
	/// </summary>
	/// <value>The part.</value>
	public PBMediaPart Part = PBMediaPart.Complete;

	/**
	 * Set and read only when Part is Complete; the two-argument constructor relies on Part
	 * defaulting to Complete.
	 */
	public MediaFrame Frame;

	public byte[] PartData;

	public PBMedia()
	{
	}

	public PBMedia(PBMediaChannel channel, MediaFrame frame)
	{
		this.Channel = channel;
		this.Frame = frame;
	}

	public PBMedia(byte[] bs)
	{
		this.SetBytes(bs);
	}

	public byte[] GetBytes()
	{
		ByteArrayOutputStream bOutput = new ByteArrayOutputStream();
		DataOutput output = new LittleEndianDataOutputStream(bOutput);
		try
		{
			output.writeByte((byte)Channel.getValue());
			output.writeByte((byte)Part.getValue());
			if(Part == PBMediaPart.Complete)
				output.write(Frame.GetBytes());
			else
				output.write(PartData);
		}
		catch (Exception ex)
		{
			CLLog.Error(ex);
			RuntimeExceptionEx.GetStackTraceString(ex);
			throw RuntimeExceptionEx.Create(ex);
		}
		return bOutput.toByteArray();
	}

	public void SetBytes(byte[] bs)
	{
		try
		{
			ByteArrayInputStream stream = new ByteArrayInputStream(bs);
			LittleEndianDataInputStream input = new LittleEndianDataInputStream(stream);

			Channel = PBMediaChannel.forValue(input.readByte());

			Part = PBMediaPart.forValue(input.readByte());

			// The payload is everything after the two header bytes, e.g. a 10-byte buffer yields
			// an 8-byte payload.
			int plen = bs.length - 2;

			byte tbuf[] = new byte[plen];

			input.read(tbuf);

			if (Part == PBMediaPart.Complete)
			{
				Frame = new MediaFrame(tbuf);
			}
			else
			{
				PartData = tbuf;
			}
		}
		catch (Exception ex)
		{
			CLLog.Error(ex);
			RuntimeExceptionEx.GetStackTraceString(ex);
			throw RuntimeExceptionEx.Create(ex);
		}
	}
}
