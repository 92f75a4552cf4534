package com.fenrotix.androidsdk.Media;

/**
 * Video surface. Video is not played here, so it carries only the scale modes.
 */
public class VideoImage
{
	public enum ScaleMode
	{
		Fit,
		Fill
	}
}
