/*
 * Defaults: camera 0, 320 by 240 at 15 frames per second, no rotation and no preview surface.
 */
package com.fenrotix.androidsdk.Codec.Cfg;

import android.view.SurfaceHolder;

/**
 * Camera capture settings.
 */
public class VideoEncodeCfg
{
	public int Orientation = 0;
	public int width = 320;
	public int height = 240;
	public int cameraId = 0;
	public int frameRate = 15;
	public SurfaceHolder holder = null;
}
