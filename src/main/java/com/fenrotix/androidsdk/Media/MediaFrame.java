/*
 * Pairs encoded bytes with audio and key flags; GetBytes and the byte[] constructor undo each
 * other, and video frames are built by copying a slice of the caller's buffer.
 */
package com.fenrotix.androidsdk.Media;

import com.fenrotix.androidsdk.Codec.Cfg.VideoEncodeCfg;

/**
 * One encoded media frame. Byte layout (GetBytes and the byte[] constructor): audio flag byte,
 * key-frame flag byte, then the encoded data.
 */
public class MediaFrame
{
	// 1 audio, 0 video
	public int nIsAudio;
	// 1 key frame
	public int nIsKeyFrame;
	public byte[] Data;

	public MediaFrame(int isAudio, int isKeyFrame, byte[] data)
	{
		nIsAudio = isAudio;
		nIsKeyFrame = isKeyFrame;
		Data = data;
	}

	public MediaFrame(byte[] bs)
	{
		// The flags come back as signed bytes, so only values 0 to 127 round-trip unchanged; a
		// buffer shorter than two bytes throws.
		nIsAudio = bs[0];
		nIsKeyFrame = bs[1];
		Data = new byte[bs.length - 2];
		System.arraycopy(bs, 2, Data, 0, Data.length);
	}

	public byte[] GetBytes()
	{
		byte[] bs = new byte[Data.length + 2];
		bs[0] = (byte) nIsAudio;
		bs[1] = (byte) nIsKeyFrame;
		System.arraycopy(Data, 0, bs, 2, Data.length);
		return bs;
	}

	public static MediaFrame createVideoKeyFrame(VideoEncodeCfg cfg, int timestamp, byte[] data, int offset, int len)
	{
		return createVideo(1, data, offset, len);
	}

	public static MediaFrame CreateVideoFrame(VideoEncodeCfg cfg, int timestamp, byte[] data, int offset, int len)
	{
		return createVideo(0, data, offset, len);
	}

	private static MediaFrame createVideo(int isKeyFrame, byte[] data, int offset, int len)
	{
		// Copies len bytes from offset so the frame does not share the caller's buffer: offset 4
		// and len 3 take data[4] to data[6].
		byte[] bs = new byte[len];
		System.arraycopy(data, offset, bs, 0, len);
		return new MediaFrame(0, isKeyFrame, bs);
	}
}
