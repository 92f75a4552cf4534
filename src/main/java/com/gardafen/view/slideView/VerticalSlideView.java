/*
 * Vertical snapping slider with progress counted upward from the bottom: moveY is the thumb's top
 * edge in view coordinates, and curSlidePos, the thumb's distance above its lowest position, is
 * recomputed from moveY on each draw. Touches set moveY, updateProgress and setCurSlidePos turn
 * curSlidePos into a step clamped to 0..maxProgress, and the listener from SlideView hears of
 * changes while dragging and of the final step on release. The colored fill runs from the thumb's
 * center down to the bottom edge.
 */
package com.gardafen.view.slideView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerticalSlideView extends SlideView
{
	
	private int curProgress;
	private float maxSlideHeight;
	private float curSlidePos;
	private boolean disable;
	private float moveY;
	
	public VerticalSlideView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// This runs this class's own private init, which only disables touch; SlideView's private
		// init has already run from the super constructor.
		init(context, attrs, defStyle);
	}
	
	public VerticalSlideView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		init(context, attrs, 0);
	}
	
	private void init(Context context, AttributeSet attrs, int defStyle)
	{
		disable = true;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		try
		{
			
			if(init)
			{
				init = false;
				
				selfHeight = getHeight();
				selfWidth = getWidth();
				//将滑块图像缩放至view大小(宽)
				slider = scaleBMPWidth(slider);
				//将背景图像缩放至view大小(宽和高)
				background = scaleBMP(background);
				
				//view高减去滑块高，乃滑块所能最大滑动的范围
				maxSlideHeight = selfHeight - slider.getHeight();
				
				// The first draw places the slider at curProgress, so a progress set by setProgress
				// before this point is shown.
				setProgress(curProgress);
			}
				
			// Example: height 300, thumb 60, so maxSlideHeight 240; moveY 100 gives curSlidePos
			// 140.
			curSlidePos = maxSlideHeight - moveY;
			//curSlidePos是一个浮点数，它可能是任意值(根据实际的onTouchEvent的配置)，但是这个值最后还是需要调整，不然滑块
			//位置会有误差。进而会每次从开始位置向上移动一些距离，导致异常
			
			paint.setColor(progressColor);
			
			canvas.drawRect(0, moveY+slider.getHeight()/2, 
					selfWidth, selfHeight, paint);
			
			canvas.drawBitmap(background, 0, 0, null);
			canvas.drawBitmap(slider, 0, moveY, null);
			
		}
		catch (Exception e)
		{
			
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (disable)
		{
			return true;
		}
		
		//移动的距离不能小于0 ，e.getY()就是每次listener返回的touchY坐标，这个坐标值是相对于当前view来说的
		moveY = event.getY();
	
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN :
				break;
			case MotionEvent.ACTION_UP :
			case MotionEvent.ACTION_CANCEL :
				//当手指松开后滑块的位置要进行适当的调整
				setCurSlidePos();
				//按调整后的curSlidePos重新计算moveY，从maxSlide往上走
				moveY =  selfHeight - slider.getHeight() - curSlidePos;
				moveY = (moveY<0) ? 0 : moveY;
				moveY = (moveY>selfHeight - slider.getHeight()) ? selfHeight - slider.getHeight() : moveY;
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE :
				// The upper bound equals maxSlideHeight, so the thumb stays inside the view at
				// both ends.
				moveY = (moveY<0) ? 0 : moveY;
				moveY = (moveY>selfHeight - slider.getHeight()) ? selfHeight - slider.getHeight() : moveY;
				// updateProgress reads curSlidePos as set by the last onDraw, not this event's
				// moveY.
				updateProgress();
				invalidate();
				break;
		}

		return true;
	}

	private void updateProgress()
	{
		int preProgress = curProgress;
		
		//只要通过当前位置便能知道当前档位
		float unit = maxSlideHeight/maxProgress;
		// Example with maxProgress 2 and unit 120: curSlidePos 140 gives progress 1 and remainder
		// 20, not over 60, so it stays 1; 190 leaves remainder 70 and rounds up to 2.
		float remainder =  curSlidePos % unit;
		curProgress = (int) (curSlidePos / unit);

		if(remainder > unit / 2)
		{
			curProgress++;
			if(curProgress>maxProgress)
			{
				curProgress = maxProgress;
			}
		}
		if(curProgress<0)
		{
			curProgress = 0;
		}
		if(proUpdateListener != null && preProgress != curProgress)
		{
			proUpdateListener.onProgressUpdate(curProgress, getId());
		}
		
	}
	
	private void setCurSlidePos()
	{
		float unit = maxSlideHeight/maxProgress;
		float remainder =  curSlidePos % unit;
		curProgress = (int) (curSlidePos/unit);
		
		if(remainder > unit / 2)
		{
			// Snapping puts curSlidePos on a multiple of unit: 140 drops to 120 and 190 rises to
			// 240; the release code then sets moveY = 300 - 60 - 120 = 120 for the first case.
			curSlidePos = curSlidePos-remainder+unit;
			curProgress++;
			if(curProgress>maxProgress)
			{
				curProgress = maxProgress;
			}
		}
		else
		{
			curSlidePos = curSlidePos-remainder;
			if(curProgress<0)
			{
				curProgress = 0;
			}
		}
		
		// Called on every release, even if the step is unchanged.
		if(proUpdateListener != null)
		{
			proUpdateListener.onProgressConfirmed(curProgress, getId());
		}
	}

	/**根据当前档位定位滑块的位置**/
	public void setProgress(int progress)
	{
		// This runs even before the first draw. At that point selfHeight is 0 and the slider is
		// unscaled, and the first onDraw places the slider again from curProgress.
		curProgress = progress;
		
		float unit = maxSlideHeight/maxProgress;
		curSlidePos = curProgress * unit;
		
		moveY =  selfHeight - slider.getHeight() - curSlidePos;
		moveY = (moveY<0) ? 0 : moveY;
		moveY = (moveY>selfHeight - slider.getHeight()) ? selfHeight - slider.getHeight() : moveY;
		invalidate();
	}

	public boolean isDisable()
	{
		return disable;
	}

	public void setDisable(boolean disable)
	{
		this.disable = disable;
	}
	
	public void setOnProgressChangeListener(OnProgressChangeListener prog)
	{
		proUpdateListener = prog;
	}
	

}
