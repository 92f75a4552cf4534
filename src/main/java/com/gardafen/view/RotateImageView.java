/*
 * An image view that draws its content rotated about its own centre by a stored angle.
 * setOrientation stores a new angle and invalidates the view, so the next draw uses it.
 */
package com.gardafen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * 按航向角旋转绘制的图片（自车图标）
 */
public class RotateImageView extends ImageView {
	private int degrees;// 航向角（度，正北为0，顺时针）

	public RotateImageView(Context context, int degrees) {
		super(context);
		this.degrees = degrees;
	}

	public void setOrientation(int degrees) {
		this.degrees = degrees;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// save and restore keep the rotation out of later drawing on the same canvas.
		canvas.save();
		canvas.rotate(degrees, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
