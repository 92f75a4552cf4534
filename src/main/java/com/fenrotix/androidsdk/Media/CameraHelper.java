package com.fenrotix.androidsdk.Media;

import android.hardware.Camera;
import android.view.SurfaceHolder;

public class CameraHelper
{
	/**
	 * Opens the camera and starts its preview on the holder at the given size and rotation.
	 */
	public static Camera StartPreview(int cameraId, SurfaceHolder holder, int width, int height, int orientation)
	{
		Camera cam = Camera.open(cameraId);
		try
		{
			Camera.Parameters p = cam.getParameters();
			p.setPreviewSize(width, height);
			cam.setParameters(p);
			cam.setDisplayOrientation(orientation);
			cam.setPreviewDisplay(holder);
			cam.startPreview();
			return cam;
		}
		catch (Exception ex)
		{
			cam.release();
			throw SolbeMex.Utility.RuntimeExceptionEx.Create(ex);
		}
	}
}
