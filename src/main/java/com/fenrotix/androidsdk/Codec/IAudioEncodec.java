/*
 * Encodes audio given as short samples or raw bytes into bytes.
 */
package com.fenrotix.androidsdk.Codec;

import SolbeMex.Utility.IDisposable;

public interface IAudioEncodec extends IDisposable
{

	byte[] Encode(short[] data);

	byte[] Encode(byte[] data);
}
