/*
 * Base view for the slider widgets: it loads the thumb and background bitmaps, the step count and
 * the fill color from the SlideViewSeekBar layout attributes, and offers bitmap scaling helpers.
 * Subclasses share its protected fields and clear the init flag on their first draw, when the view
 * has a real size to scale to.
 */
package com.gardafen.view.slideView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.gardafen.intercom.R;

public class SlideView extends View
{

	protected Bitmap background;
	protected Bitmap slider;
	
	protected int maxProgress;
	
	protected float selfWidth;
	protected float selfHeight;
	
	protected int progressColor;
	
	protected Paint paint;
	
	
	protected boolean init;
	
	protected OnProgressChangeListener proUpdateListener;
	
	public SlideView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		
		init(context, attrs, defStyle);
	}
	
	public SlideView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		init(context, attrs, 0);
	}
	
	private void init(Context context, AttributeSet attrs, int defStyle)
	{
		init = true;
		
		paint = new Paint();
		
		
		// Before layout getWidth and getHeight return 0, so both are 0 here; subclasses read the
		// real size on their first draw.
		selfWidth = getWidth();
		selfHeight = getHeight();
		
		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.SlideViewSeekBar);
		
		// Missing attributes fall back to the default thumb and background drawables, two steps
		// and a transparent fill.
		int sliderID = typeArray.getResourceId(R.styleable.SlideViewSeekBar_thumbDrawable,
				R.drawable.pre_mainslidblock);
		
		slider = BitmapFactory.decodeResource(getResources(), sliderID);
		
		int bgID = typeArray.getResourceId(R.styleable.SlideViewSeekBar_bgDrawable,
				R.drawable.main_pre_bg);
		
		background = BitmapFactory.decodeResource(getResources(), bgID);
		
		maxProgress = typeArray.getInt(R.styleable.SlideViewSeekBar_maxProgress, 2);
		
		progressColor = typeArray.getColor(R.styleable.SlideViewSeekBar_progressColor, Color.TRANSPARENT);
		// The TypedArray is recycled once all attributes are read, as the framework requires.
		typeArray.recycle();

	}

	/**按照 宽度缩放位图
	 * @param srcbmp 原始位图
	 * @return Bitmap 缩放后的位图*/
	protected Bitmap scaleBMPWidth(Bitmap srcbmp)
	{
		int width = srcbmp.getWidth();
		// One factor for both axes fits the width and keeps the aspect ratio: a 50-pixel-wide
		// bitmap in a 200-pixel view scales by 4, so its height also grows fourfold.
		float scale = selfWidth / width;
		
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		
		Bitmap desbmp = Bitmap.createBitmap(srcbmp, 0, 0, width,
				srcbmp.getHeight(), matrix, true);
		
		return desbmp;
	}

	/**按照 高度缩放位图
	 * @param srcbmp 原始位图
	 * @return Bitmap 缩放后的位图*/
	protected Bitmap scaleBMPHeight(Bitmap srcbmp)
	{
		int height = srcbmp.getHeight();
		// Same uniform scaling, but the factor fits the bitmap to the view height.
		float scale = selfHeight / height;

		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		
		Bitmap desbmp = Bitmap.createBitmap(srcbmp, 0, 0, srcbmp.getWidth(),
				height, matrix, true);
		
		return desbmp;
	}

	/**按照 高宽动态 缩放位图
	 * @param srcbmp 原始位图
	 * @return Bitmap 缩放后的位图*/
	protected Bitmap scaleBMP(Bitmap srcbmp)
	{
		int height = srcbmp.getHeight();
		int width = srcbmp.getWidth();

		Matrix matrix = new Matrix();
		// Separate x and y factors stretch the bitmap to exactly the view size, ignoring aspect
		// ratio.
		matrix.setScale(selfWidth / width, selfHeight / height);
		
		Bitmap desbmp = Bitmap.createBitmap(srcbmp, 0, 0, width, height,
				matrix, true);
		
		return desbmp;
	}


	/**进度更新接口**/
	public interface OnProgressChangeListener
	{
		/**当滑块进度更新时，会实时调用这个方法**/
		public void onProgressUpdate(int progress,int vid);
		/**当滑块进度确定时，会调用这个方法**/
		public void onProgressConfirmed(int progress,int vid);
		
	}
}
