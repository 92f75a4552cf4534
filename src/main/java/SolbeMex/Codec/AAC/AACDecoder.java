/*
 * Wraps a native AAC decoder from the axaac library. init opens a handle, decode feeds input bytes
 * through it into the output array, and uninit releases it.
 */
package SolbeMex.Codec.AAC;

/**
 * AAC解码器
 *
 */
public class AACDecoder
{
	static
	{
		System.loadLibrary("axaac");
	}
	
	/**
	 * 初始化解码器
	 * @param transport_type AAC传输模式
	 */
	public boolean init(TransportType transport_type)
	{
		decoder = initDecoder(transport_type.getId());
		return decoder != 0;
	}
	
	private long decoder;
	public int decode(byte[] inputArray, int insize, byte[] outArray)
	{
		// With no open handle, this returns 0 without calling native code.
		return decoder != 0 ? decode(decoder, inputArray, insize, outArray) : 0;
	}
	
	public void uninit()
	{
		synchronized (this)
		{
			if (decoder != 0)
			{
				long handle = decoder;
				// The field is cleared before the native release, so repeated uninit calls do
				// nothing.
				decoder = 0;
				uninitDecoder(handle);
			}
		}		
	}
	
	private native long initDecoder(int transport_type);
	private native int decode(long decoder, byte[] inputArray, int insize, byte[] outArray);
	private native void uninitDecoder(long decoder);
}
