/*
 * Exposes a native navigation library through one eagerly created instance. The class loads
 * libJNINavigation.so when it is initialized. Its native methods take Bitmaps and double
 * coordinates, and return distances, names and point arrays. createBitmap supplies bitmaps sized
 * by the caller, and getTime gives a local timestamp string to the millisecond.
 */
package com.gardafen;

import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Navigation {
	private static Navigation single = new Navigation();

	static {
		// Runs during class initialization, after the instance field is set. If the library is not
		// packaged for the device's ABI, the first use of Navigation throws UnsatisfiedLinkError.
		System.loadLibrary("JNINavigation"); // 加载so库,库名称必须为libxxx,其中xxx为此处需要传入的参数，如:libJNINavigation.so，则JNINavigation
	}

	private Navigation() {
	}

	public static Navigation getInstance() {
		return single;
	}

	public String getTime() {
		// A new formatter per call means no SimpleDateFormat instance is shared across threads,
		// which that class does not support.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");// 设置日期格式
		return df.format(new Date());// new Date()为获取当前系统时间
	}

	public Object createBitmap(int w, int h) {

		// ARGB_8888 stores 4 bytes per pixel, so an 800 by 480 bitmap takes 1,536,000 bytes. The
		// return type is Object, so callers cast the result to Bitmap.
		return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Each native method is resolved through JNI in the library loaded above on its first call; a
	 * missing symbol throws UnsatisfiedLinkError at that call.
	 */
	public native void mapMove(Bitmap bmp, int lDeltaX, int lDeltaY);

	public native void mapZoomMax(Bitmap bmp);

	public native void mapZoomMin(Bitmap bmp);

	public native void mapRefresh(Bitmap bmp, boolean bAutoSize,
               double dScale, double dRotate, int iCenX, int iCenY,
               int lScrW, int lScrH, int iDrawFlag);

	public native void mapRefresh2(Bitmap bmp);

	public native void naviEnd();

	public native double[] naviGetAlterPtAndDirection();

	public native int naviGetSoundDis();

	public native String naviGetSoundName();

	public native String naviGetSoundStringFileName();

	public native String naviGetSoundString();

	public native String naviGetEyeSoundString();

	public native int naviGetRemainDist();

	public native int naviGetAllDist();

	public native int naviGetDis2pt(double dLng1, double dLat1, double dLng2,
                                    double dLat2);

	public native Bitmap naviGetBitmap();

	public native int naviGetBitmapState();

	public native long naviGetAreaIDByPoint(double dLng, double dLat);

	public native String naviGetAreaNameByPoint(double dLng, double dLat);

	public native int naviGetCurState();

	public native void naviLinkDraw(Bitmap bmp, int iLinkID);

	public native void naviPlan(double dBeginLng, double dBeginLat,
                                double dEndLng, double dEndLat, int iIsCarHead, int iCarHead,
                                boolean bIsRec, boolean bIsSpeedPlan);

	public native void naviPlanR(double dBeginLng, double dBeginLat,
                                 double dEndLng, double dEndLat, int iIsCarHead, int iCarHead,
                                 boolean bIsSpeedPlan);

	public native void naviSimPlan(double dBeginLng, double dBeginLat,
                                   double dEndLng, double dEndLat, int iIsCarHead, int iCarHead,
                                   boolean bIsRec);

	public native boolean naviNavigation(double dCurLng, double dCurLat,
                                         int iCarHead, int iIsSimNavi, int iSpeed);

	public native void systemInit(String powerName, int maxWidth,
                                  int MaxHeight);

	public native double[] getEncryptPt(double lgtd, double lttd);

	public native double[] screenPtToMapPt(long x, long y);

	public native long[] mapPtToScreenPt(double lgtd, double lttd);

	public native void setSpeedUp();

	public native void setSpeedDown();

	public native String getRoadName(double lng, double lat);

}
