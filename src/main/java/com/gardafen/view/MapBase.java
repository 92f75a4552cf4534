/*
 * Shows, on a SurfaceView, the map bitmap that the Navigation singleton renders. init reads screen
 * and map sizes from Device and the last centre and scale from the CoreActivity preferences.
 * surfaceCreated (landscape only) and surfaceChanged (when no bitmap exists) create the bitmap,
 * have Navigation render into it, and post it through draw. refresh re-renders on a worker thread,
 * gated by baseMapLock and surfaceLock. move, zoomin and zoomout edit the bitmap through
 * Navigation and redraw, synchronized on this view like the worker.
 */
package com.gardafen.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gardafen.Device;
import com.gardafen.Navigation;
import com.gardafen.util.CommonRes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * MapBase View(地图查看基层)
 */
public class MapBase extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "MapBase";
	private SurfaceHolder sfh;
	private Canvas canvas;//画布
	private Bitmap mapBitmap;//地图位图
	private int mapW;//地图宽
	private int mapH;//地图高
	private int screenW;//屏幕宽
	private int screenH;//屏幕高
	/**
	 * True from the moment refresh starts a worker until that worker ends, whether or not it
	 * redrew; refresh returns false meanwhile.
	 */
	private volatile boolean baseMapLock = false;//地图层控制
	/**
	 * Set by surfaceDestroyed and cleared wherever the bitmap is recreated; while true, refresh
	 * returns false.
	 */
	private volatile boolean surfaceLock = false;//地图层控制(surface生成)
	/**
	 * Scale handed to mapRefresh; zoomin lowers it by one, zoomout raises it by one, and a refresh
	 * replaces it with its own argument.
	 */
	private int scale = CommonRes.MAP_SCALE;
	private double[] curPoint = new double[]{CommonRes.LOCATION_X, CommonRes.LOCATION_Y};
	
	
	public MapBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MapBase(Context context) {
		super(context);
		init();
	}

	/**
	 * surface创建后调用<br>
	 * 横屏时生成地图位图并绘制
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated");
		DisplayMetrics dm = new DisplayMetrics();
		// Display metrics decide orientation; in portrait the method returns with mapBitmap still
		// null, leaving creation to surfaceChanged or a later refresh.
		dm = getResources().getDisplayMetrics();
		int h = dm.heightPixels;
		int w = dm.widthPixels;
		if (h > w) {//竖屏
			Log.i(TAG, "h > w");
			return;
		} else {//横屏
			mapBitmap = Bitmap.createBitmap(mapW, mapH, Bitmap.Config.ARGB_8888);
			surfaceLock = false;
			// Navigation renders the saved centre and scale into the new bitmap before draw posts
			// it.
			Navigation.getInstance().mapRefresh(mapBitmap, true, curPoint[0], curPoint[1], scale, mapW, mapH, CommonRes.MAP_ANGLE, 0);
			draw();
		}
	}
	
	/**
	 * 初始化
	 */
	public void init() {
		sfh = getHolder();
		sfh.addCallback(this);
		
		screenW = Device.getInstance().getScreenWidth();//屏幕宽
		screenH = Device.getInstance().getScreenHeight();//屏幕高
		mapW = Device.getInstance().getMapWidth();//地图宽
		mapH = Device.getInstance().getMapHeight();//地图高
		
		SharedPreferences preferences = getContext().getSharedPreferences("CoreActivity", Context.MODE_PRIVATE);
		// Coordinates are saved as strings; parseDouble throws NumberFormatException on a value
		// that is not a number.
		curPoint[0] = Double.parseDouble(preferences.getString("curX", "116.452427"));
		curPoint[1] = Double.parseDouble(preferences.getString("curY", "39.968660"));
		// Any non-positive coordinate resets both: a saved curX of "0" with curY "39.9" gives
		// 116.397475, 39.908649 from CommonRes.
		if (0d >= curPoint[0] || 0d >= curPoint[1]) {
			curPoint[0] = CommonRes.LOCATION_X;
			curPoint[1] = CommonRes.LOCATION_Y;
		}
		Log.i(TAG, new StringBuilder().append(curPoint[0]).append("  坐标（create）   ").append(curPoint[1]).toString());
		scale = preferences.getInt("scale", CommonRes.MAP_SCALE);
	}

	/**
	 * surfaceChanged<br>
	 * 
	 * 位图为空时重新生成并绘制
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d(TAG, "surfaceChanged");
		if (null == sfh) {
			Log.i(TAG, "surfaceChanged --- > null == sfh, 重新赋值");
			sfh = getHolder();
			sfh.addCallback(this);
		}
		
		// mapBitmap is null after surfaceDestroyed or after surfaceCreated returned early in
		// portrait; this path recreates it without an orientation check.
		if (null == mapBitmap) {
			Log.i(TAG, "surfaceChanged --- > null == mBitmap, 重新赋值");
			Log.i(TAG, "surfaceChanged --- > mapW = " + mapW + ", mapH = " + mapH);
			mapBitmap = Bitmap.createBitmap(mapW, mapH, Bitmap.Config.ARGB_8888);
			surfaceLock = false;
			Navigation.getInstance().mapRefresh(mapBitmap, true, curPoint[0], curPoint[1], scale, mapW, mapH, CommonRes.MAP_ANGLE, 0);
			draw();
		}
	}

	/**
	 * surfaceDestroyed<br>
	 * 
	 * 释放内存
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// With surfaceLock set, refresh is rejected until a callback or refresh's own landscape
		// rebuild recreates the bitmap and clears the flag.
		surfaceLock = true;
		mapBitmap = null;
		
		Log.d(TAG, "surfaceDestroyed");
	}
	
	/**
	 * 地图刷新
	 * @param x
	 * @param y
	 * @param scale
	 * @param rh 刷新完成后收到空消息0
	 * @param delay 刷新前等待的毫秒数
	 * @return 是否已开始刷新
	 */
	public boolean refresh(final double x, final double y, final int scale, final Handler rh, final int delay) {
		Log.i(TAG, "curX = " + x + ", y = " + y);
		// A missing bitmap is rebuilt here in landscape only; in portrait the call returns false
		// before either lock is checked.
		if (null == mapBitmap) {
			Log.i(TAG, "refresh :  null == mBitmap");
			DisplayMetrics dm = new DisplayMetrics();
			dm = getResources().getDisplayMetrics();
			int h = dm.heightPixels;
			int w = dm.widthPixels;
			if (h > w) {//竖屏
				Log.i(TAG, "h > w");
				return false;
			} else {//横屏
				mapBitmap = Bitmap.createBitmap(mapW, mapH, Bitmap.Config.ARGB_8888);
				surfaceLock = false;
			}
		}
		
		// baseMapLock is set here, before the worker thread's delay, and held until it has redrawn.
		if (this.baseMapLock) {
			Log.i(TAG, "this.baseMapLock == true");//地图处理中,请操作稍后...
			return false;
		}
		
		if (this.surfaceLock) {
			Log.i(TAG, "this.surfaceLock == true");//地图层无法使用,请操作稍后...
			return false;
		}
		
		
		// The redraw runs on its own thread after delay ms, one at a time with move and zoom. Scale
		// and centre are updated, and rh gets message 0, only if draw has obtained a canvas before;
		// otherwise nothing is sent.
		baseMapLock = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// An interrupt during the delay is only logged; the redraw still follows.
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				synchronized (MapBase.this) {
					if (null != canvas) {
						Log.i(TAG, "null != canvas");
						MapBase.this.scale = scale;
						curPoint[0] = x;
						curPoint[1] = y;
						Navigation.getInstance().mapRefresh(mapBitmap, true, x, y, MapBase.this.scale, mapW, mapH, CommonRes.MAP_ANGLE, 0);//显示地图
						draw();
						rh.sendEmptyMessage(0);
					}
				}
				// Cleared outside the synchronized block and even when canvas was null, so a
				// skipped redraw still frees the next refresh.
				baseMapLock = false;
			}
		}, "地图刷新").start();
		
		// true only means the worker was started, not that the map was redrawn.
		return true;
	}
	/**
	 * 地图移动
	 * @param dx
	 * @param dy
	 * @param curX
	 * @param curY
	 */
	public synchronized void move(int dx, int dy, Double curX, Double curY) {
		this.curPoint[0] = curX;
		this.curPoint[1] = curY;
		Navigation.getInstance().mapMove(mapBitmap, dx, dy);// 移动
        draw();
	}
	
	/**
	 * 地图放大
	 */
	public synchronized void zoomin() {
		scale --;
		Navigation.getInstance().mapZoomMax(mapBitmap);
		draw();
	}
	
	/**
	 * 地图缩小
	 */
	public synchronized void zoomout() {
		scale ++;
		Navigation.getInstance().mapZoomMin(mapBitmap);
		draw();
	}

	/**
	 * 地图位图的源区域
	 * 
	 * @return
	 */
	private Rect getMapRect() {
		Rect rt = new Rect();
		rt.left = 0;
		rt.top = 0;
		rt.right = mapW;
		rt.bottom = mapH;
		Log.d(TAG, "this.mapW=" + mapW + ", this.mapH=" + mapH);
		return rt;

	}
	
	/**
	 * 屏幕目标区域
	 * @return
	 */
	private Rect getScreenRect() {
		Rect rt = new Rect();
		rt.left = 0;
		rt.top = 0;
		// Destination is the full screen from Device, so the bitmap is stretched: a 400x240 map on
		// an 800x480 screen doubles in both axes.
		rt.right = screenW;
		rt.bottom = screenH;
		Log.d(TAG, "this.screenW=" + screenW + ", this.screenH=" + screenH);
		return rt;
	}

	/**
	 * 画图 <br>
	 * 
	 * 先原样画出位图，再拉伸到屏幕大小画出
	 */
	private void draw() {
		try {
			// If lockCanvas returns null, the exception from drawColor is swallowed by the catch
			// and finally skips the unlock.
			canvas = sfh.lockCanvas();// 锁定画布，unlockCanvasAndPost(canvas)更新画布
			canvas.drawColor(Color.WHITE);
			Paint mPaint = new Paint();

			// 1、原始方式
			canvas.drawBitmap(mapBitmap, 0, 0, null);
			
			// 2、拉伸方式,地图大小不变
			canvas.drawBitmap(mapBitmap, getMapRect(), getScreenRect(), mPaint);
		} catch (Exception e) {
		} finally {
			if (null != canvas) {
				sfh.unlockCanvasAndPost(canvas);// 解画布
			}
		}

	}
	
	/**
	 * 地图截屏保存
	 */
	public void bitmapToPNG() {
		Bitmap bitmap = this.mapBitmap;
		if (null != bitmap) {
			// Fixed path; if the directory is missing, FileOutputStream throws
			// FileNotFoundException, which is only printed.
			String strFilePath = "/storage/sdcard1/gardafenMap/bitmap.png";
			FileOutputStream fos = null;
			try {
				File file = new File(strFilePath);
				fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (null != fos) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
