/*
 * Decodes one audio MediaFrame into an array of short samples.
 */
package com.fenrotix.androidsdk.Codec;

import SolbeMex.Utility.IDisposable;

import com.fenrotix.androidsdk.Media.MediaFrame;

public interface IAudioDecodec extends IDisposable
{
	short[] Decode(MediaFrame inData);
}
