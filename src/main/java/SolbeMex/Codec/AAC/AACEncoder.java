/*
 * Wraps a native AAC encoder from the axaac library. init opens a handle from the object type,
 * sample rate, channels, bitrate and transport ids. encode and getFrameByteCount then use that
 * handle until uninit releases it.
 */
package SolbeMex.Codec.AAC;

/**
 * AAC编码器
 *
 */
public class AACEncoder
{
	static
	{
		System.loadLibrary("axaac");
	}
	
	private long encoder = 0;
	
	public boolean init(AudioObjectType aot, int sampleRate, int channels, int bitrate, TransportType transport_type)
	{
		// Enum values go to native code as their numeric ids, and a zero handle means setup
		// failed.
		encoder = initEncoder(aot.getId(), sampleRate, channels, bitrate, transport_type.getId());
		return encoder != 0;
	}
	
	public int encode(byte[] inputArray, int insize, byte[] outArray)
	{
		// With no open handle, this returns 0 and never reaches native code.
		return encoder != 0 ? encode(encoder, inputArray, insize, outArray) : 0;
	}	
	
	public void uninit()
	{
		synchronized (this)
		{
			if (encoder != 0)
			{
				long handle = encoder;
				// The handle is zeroed before release, so a second uninit is a no-op.
				encoder = 0;
				uninitEncoder(handle);
			}
		}		
	}
	
	public int getFrameByteCount()
	{
		return getFrameByteCount(encoder);
	}
	
	private native long initEncoder(int aot, int sampleRate, int channels, int bitrate, int transport_type);
	private native int encode(long encoder, byte[] inputArray, int insize, byte[] outArray);
	private native int getFrameByteCount(long encoder);
	private native void uninitEncoder(long encoder);
}
