package com.fenrotix.androidsdk.Codec.Cfg;

import SolbeMex.Utility.MapEx;

/**
 * Audio capture and encoding settings.
 */
public class AudioEncodeCfg
{
	public int frequency = 44100;
	public int bitrate = 16000;
	public int channel = 1;
	// a key frame every keyFrameRate frames
	public int keyFrameRate = 50;
	// PCM samples per encoded frame
	public int samples = 1024;
	// codec options, e.g. "AudioObjectType" / "TransportType" as Integer ids
	public MapEx<String, Object> Params = new MapEx<String, Object>();
	public String Encoder = "AAC_";

	public void SetEncoder(String encoder)
	{
		Encoder = encoder;
	}
}
