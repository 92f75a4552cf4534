/*
 * Horizontal snapping slider: the thumb's left edge follows the touch x, and a colored bar fills
 * from the left up to the thumb's center. onTouchEvent stores moveX, onDraw copies it into
 * curSlidePos, and updateProgress and setCurSlidePos turn that offset into one of maxProgress
 * equal steps, reporting through the listener kept by SlideView.
 */
package com.gardafen.view.slideView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HoriSlideView extends SlideView
{
	private int curProgress;
	private float maxSlideWidth;
	private float curSlidePos;
	private float moveX;

	/**
	 * Touches are swallowed until setDisable(false) is called.
	 */
	private boolean disable = true;

	public HoriSlideView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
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
				slider = scaleBMPHeight(slider);
				background = scaleBMP(background);
				
				// The thumb's left edge can travel from 0 to the view width minus the scaled thumb
				// width.
				maxSlideWidth = selfWidth-slider.getWidth();
				
				moveX = 0;
				
				setProgress(curProgress);
			}
			
			curSlidePos = moveX;
			
			paint.setColor(progressColor);
			
			// The fill is drawn first, so the background and thumb bitmaps paint over it.
			canvas.drawRect(0, 0, 
					moveX+slider.getWidth()/2, selfHeight, paint);
			
			canvas.drawBitmap(background, 0, 0, null);
			canvas.drawBitmap(slider, moveX, 0, null);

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
		
		moveX = event.getX();
		
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN :
				break;
			case MotionEvent.ACTION_UP :
			case MotionEvent.ACTION_CANCEL :
				setCurSlidePos();
				moveX = curSlidePos;
				moveX = (moveX<0) ? 0 : moveX;
				moveX = (moveX>maxSlideWidth) ? maxSlideWidth : moveX;
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE :
				moveX = (moveX<0) ? 0 : moveX;
				moveX = (moveX>maxSlideWidth) ? maxSlideWidth : moveX;
				// updateProgress reads curSlidePos as set by the last onDraw, not this event's
				// moveX.
				updateProgress();
				invalidate();
				break;
		}

		return true;
	}

	private void updateProgress()
	{
		int preProgress = curProgress;
		
		float unit = maxSlideWidth/maxProgress;
		float remainder =  curSlidePos % unit;
		curProgress = (int) (curSlidePos / unit);

		if(remainder > unit / 2)
		{
			curProgress++;
		}
		if(proUpdateListener != null && preProgress != curProgress)
		{
			proUpdateListener.onProgressUpdate(curProgress, getId());
		}
		
	}
	
	private void setCurSlidePos()
	{
		// Example: view 400 wide, thumb 100, so maxSlideWidth 300, maxProgress 2, unit 150;
		// curSlidePos 240 leaves remainder 90 > 75 and snaps up to 300, progress 2, while 200
		// leaves 50 and snaps down to 150, progress 1.
		float unit = maxSlideWidth/maxProgress;
		float remainder =  curSlidePos % unit;
		curProgress = (int) (curSlidePos/unit);
		
		if(remainder > unit / 2)
		{
			curSlidePos = curSlidePos-remainder+unit;
			curProgress++;
		}
		else
		{
			curSlidePos = curSlidePos-remainder;
		}
		
		// Confirmation fires on every release, even when the step did not change.
		if(proUpdateListener != null)
		{
			proUpdateListener.onProgressConfirmed(curProgress, getId());
		}
	}

	/**根据当前档位定位滑块的位置**/
	public void setProgress(int progress)
	{
		curProgress = progress;
		
		// Before the first draw only the step is stored; onDraw clears init and calls this again
		// to place the thumb.
		if(!init)
		{
			float unit = maxSlideWidth/maxProgress;
			curSlidePos = curProgress * unit;
			
			moveX = curSlidePos ;
			moveX = (moveX<0) ? 0 : moveX;
			moveX = (moveX>maxSlideWidth) ? maxSlideWidth : moveX;
			invalidate();
		}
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
