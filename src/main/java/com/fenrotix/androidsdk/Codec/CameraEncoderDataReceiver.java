/*
 * Callback that an encoder calls with each frame it produces.
 */
package com.fenrotix.androidsdk.Codec;

import com.fenrotix.androidsdk.Media.MediaFrame;

public interface CameraEncoderDataReceiver
{
	void Received(MediaFrame frame);
}
