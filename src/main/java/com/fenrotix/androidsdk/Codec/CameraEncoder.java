/*
 * Subclasses open the preview camera into _camPreview and deliver encoded frames to receiver; this
 * base only stops, releases and focuses that camera, and these calls do nothing while no camera is
 * open.
 */
package com.fenrotix.androidsdk.Codec;

import android.hardware.Camera;

import com.fenrotix.androidsdk.Codec.Cfg.VideoEncodeCfg;

/**
 * Base of the camera encoders: holds the settings, the preview camera and the frame receiver.
 */
public abstract class CameraEncoder
{
	protected VideoEncodeCfg encCfg;
	protected int restartSpan;
	protected CameraEncoderDataReceiver receiver;
	protected Camera _camPreview = null;

	public CameraEncoder(VideoEncodeCfg cfg, int restartSpan, CameraEncoderDataReceiver receiver)
	{
		this.encCfg = cfg;
		this.restartSpan = restartSpan;
		this.receiver = receiver;
	}

	public abstract void StartPreview();

	public void StopPreview()
	{
		if (_camPreview != null)
		{
			// Nulling after release lets StopPreview be called twice and makes AutoFocus skip a
			// released camera.
			_camPreview.stopPreview();
			_camPreview.release();
			_camPreview = null;
		}
	}

	public abstract void start();

	public abstract void stop();

	public void AutoFocus()
	{
		// A null callback asks for focus without being told whether it succeeded.
		if (_camPreview != null)
			_camPreview.autoFocus(null);
	}

	public abstract byte[] GetThumbnail();

	public abstract Camera GetCamera();

	public abstract void RestartCamera();
}
