/*
 * Text field that draws a gray 3-pixel underline along its bottom edge on top of its normal
 * content.
 */
package com.gardafen.view.edittext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineEditText extends EditText
{
	private Paint mPaint = new Paint();

	public LineEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3);
		mPaint.setColor(Color.GRAY);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Drawn after super.onDraw, so it paints over the text, at y = height - 1, the bottom
		// pixel row.
		canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, mPaint);
	}
}
