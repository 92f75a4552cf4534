/*
 * An abstract container that stacks each visible child over its whole area. Every child is
 * measured with the parent's own specs and then laid out at the parent's full width and height.
 */
package com.gardafen.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自定义视图的基类：测量所有子视图，并把每个子视图铺满自身
 */
public abstract class AbsViewGroup extends ViewGroup {

	public AbsViewGroup(Context context) {
		super(context);
	}

	public AbsViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbsViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		// The spec sizes are taken as they are, whatever the mode, so the group claims the whole
		// size it is offered.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				// r - l and b - t are this group's own width and height: bounds 0,100,720,1280
				// give each child 720 by 1180 at the origin.
				child.layout(0, 0, r - l, b - t);
			}
		}
	}
}
