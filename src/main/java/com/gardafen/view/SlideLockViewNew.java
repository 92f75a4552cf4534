/*
 * Custom view that draws a slider bitmap the user drags right along a track and reports where it
 * settles. A gesture is followed only if its press lands inside mSliderRect; moves set mMoveX,
 * which onDraw uses as the drawing offset. On release the slider animates to the right end if the
 * finger is past mEffectiveLength, otherwise back to the start, and the animator's end callback
 * tells the SlideListener which. The first draw scales both bitmaps to the view height and derives
 * the track length from the view width; reset returns everything to the start.
 */
package com.gardafen.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.gardafen.intercom.R;

public class SlideLockViewNew extends View {
	private Bitmap unlockSliderBMP;
	private Bitmap lockSliderBMP;
	private int unlockSlider;
	private int lockSlider;
	private int mSliderLeft;
	private int mSliderTop;
	/**
	 * Hit area tested for each event after the press; on release it jumps to the target end before
	 * the animation finishes.
	 */
	private Rect mSliderRect;
	//向右移动的最大位移量
	private int mSlidableLength;
	//有效的解锁位移量
	private int mEffectiveLength;
	//有效滑动位移量的速度
	private float mEffectiveVelocity;
	//当前手滑动的位移量
	private float mMoveX;
	private float mStartX;
	private float mStartY;
	private float mLastX;
	private float mDensity;
	private boolean init = true;
	/**
	 * Read during construction, before layout, so both hold 0 until the first onDraw sets them.
	 */
	private float selfHeight = getHeight();
	private float selfWidth = getWidth(); 
	private SlideListener mSlideListener;
	private VelocityTracker mVelocityTracker;
	private ValueAnimator mValueAnimator;
	/**
	 * Upper bound passed to computeCurrentVelocity on release.
	 */
	private int mMaxVelocity;
	private Interpolator mInterpolator;

	public void setSlideListener(SlideListener slideListener) {
		mSlideListener = slideListener;
	}

	public SlideLockViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		init = true;
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mMaxVelocity = configuration.getScaledMaximumFlingVelocity();
		mInterpolator = new AccelerateDecelerateInterpolator();

		mDensity = getResources().getDisplayMetrics().density;

		setClickable(true);
		setFocusable(true);
		setFocusableInTouchMode(true);

		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.SlideLockViewNew);
		unlockSlider = typeArray.getResourceId(R.styleable.SlideLockViewNew_unlockSlider, R.drawable.main_screen_unlock);
		lockSlider = typeArray.getResourceId(R.styleable.SlideLockViewNew_lockSlider, R.drawable.main_screen_lock);
		mSliderLeft = typeArray.getDimensionPixelSize(R.styleable.SlideLockViewNew_sliderMarginLeft,
				getResources().getDimensionPixelSize(R.dimen.slider_margin_left));
		mSliderTop = typeArray.getDimensionPixelSize(R.styleable.SlideLockViewNew_sliderMarginTop,
				getResources().getDimensionPixelSize(R.dimen.slider_margin_top));
		unlockSliderBMP = BitmapFactory
				.decodeResource(getResources(), unlockSlider);
		lockSliderBMP = BitmapFactory
				.decodeResource(getResources(), lockSlider);
		// Built from the unscaled unlock bitmap; onDraw resizes it once the bitmaps are scaled.
		mSliderRect = new Rect(mSliderLeft, mSliderTop, mSliderLeft
				+ unlockSliderBMP.getWidth(), mSliderTop + unlockSliderBMP.getHeight());

		mSlidableLength = typeArray.getDimensionPixelSize(R.styleable.SlideLockViewNew_slidableLength,
				getResources().getDimensionPixelSize(R.dimen.slidable_length));
		mEffectiveLength = typeArray.getDimensionPixelSize(R.styleable.SlideLockViewNew_effectiveLength,
				getResources().getDimensionPixelSize(R.dimen.effective_length));
		mEffectiveVelocity = typeArray.getDimensionPixelSize(R.styleable.SlideLockViewNew_effectiveVelocity,
				getResources().getDimensionPixelSize(R.dimen.effective_velocity));

		typeArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// Runs once, on the first draw, when the size is known. It replaces the attribute value of
		// mSlidableLength: a 600 px wide view with a 120 px scaled bitmap gives 480. The hit
		// rectangle takes the scaled size.
		if (init) {// 首次绘制时计算最大位移量，并对图像进行缩放
			init = false;
			selfHeight = getHeight();
			selfWidth = getWidth();
			unlockSliderBMP = scaleBMPHeight(unlockSliderBMP);
			lockSliderBMP = scaleBMPHeight(lockSliderBMP);
			 mSlidableLength = (int)(selfWidth-lockSliderBMP.getWidth());
			mSliderRect.right = mSliderRect.left + unlockSliderBMP.getWidth();
			mSliderRect.bottom = mSliderTop + unlockSliderBMP.getHeight();
		}
		Bitmap bitmap;
		// mSliderRect.left is at the right end only after a release past the effective length,
		// so the lock image marks the right end.
		if (mSliderRect.left == mSliderLeft + mSlidableLength) {
			bitmap = lockSliderBMP;
		} else {
			bitmap = unlockSliderBMP;// 将要移动的滑块
		}
		if (mMoveX >= mSlidableLength) {
			// 超过最大位移量时停在最右端
			canvas.drawBitmap(bitmap, mSliderLeft + mSlidableLength,
					mSliderTop, null);
		} else {
			canvas.drawBitmap(bitmap, mSliderLeft + mMoveX, mSliderTop, null);
		}

	}

	public void reset() {

		// ValueAnimator.cancel() also delivers onAnimationEnd, so the listener still gets the
		// callback for the interrupted direction. The slider and its hit rectangle go back to the
		// start.
		if (mValueAnimator != null) {
			mValueAnimator.cancel();
		}
		mMoveX = 0;
		mSliderRect.left = mSliderLeft;
		mSliderRect.right = mSliderLeft + unlockSliderBMP.getWidth();
		invalidate();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// A press is always recorded; later events are handled only when the stored press point
		// lies inside mSliderRect. A press outside still overwrites mStartX and mStartY, so the
		// rest of that gesture goes straight to super.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| mSliderRect.contains((int) mStartX, (int) mStartY)) {

			acquireVelocityTrackerAndAddMovement(event);

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mStartX = event.getX();
				mStartY = event.getY();
				mLastX = mStartX;
				break;
			case MotionEvent.ACTION_MOVE:

				mLastX = event.getX();
				if (mLastX > mSliderLeft) {

					int alpha = (int) (255 - (mLastX - mStartX) * 3 / mDensity);
					if (mLastX - mSliderLeft > mSlidableLength) {
						// Past the track end the offset is pinned to mSlidableLength.
						mLastX = mStartX + mSlidableLength;
						mMoveX = mSlidableLength;
					} else {
						// The offset is finger x minus the left margin, not the drag from mStartX:
						// margin 20 and finger at 150 give 130, so the slider is drawn at x 150.
						// At or left of the margin mMoveX keeps its last value.
						mMoveX = (int) (mLastX - mSliderLeft);
					}
				}

				invalidate();

				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:

				// Pixels per second (units of 1000 ms), capped at mMaxVelocity.
				mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
				final float velocityX = mVelocityTracker.getXVelocity();

				// Compares the absolute finger x, not the offset, with mEffectiveLength: with 300,
				// a release at x 320 goes right.
				if (mLastX > mEffectiveLength) {
					startAnimator(mLastX - mSliderLeft, mSlidableLength,
							velocityX, true);
					// Moving the rectangle now makes onDraw show the lock bitmap throughout the
					// rightward animation, and puts the hit area at the right end for the next
					// press.
					mSliderRect.left = mSliderLeft + mSlidableLength;
					mSliderRect.right = mSliderLeft + mSlidableLength
							+ lockSliderBMP.getWidth();
				} else {
					startAnimator(mLastX - mSliderLeft, 0, velocityX, false);
					mSliderRect.left = mSliderLeft;
					mSliderRect.right = mSliderLeft + unlockSliderBMP.getWidth();
				}
				// Freed after each gesture; the next event obtains a new one.
				releaseVelocityTracker();

				break;
			}

			return super.onTouchEvent(event);
		} else {
			return super.onTouchEvent(event);
		}

	}

	private void startAnimator(float start, float end, float velocity,
			final boolean isRightMoving) {

		// Slower or leftward (negative) flings are raised to the floor mEffectiveVelocity, so they
		// still animate at that speed.
		if (velocity < mEffectiveVelocity) {
			velocity = mEffectiveVelocity;
		}

		// Milliseconds from distance over speed: 240 px at 800 px/s gives 300 ms.
		int duration = (int) (1000 * Math.abs(end - start) / velocity);

		mValueAnimator = ValueAnimator.ofFloat(start, end);
		mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {

				// Each frame writes the offset and redraws, so onDraw follows the animation.
				mMoveX = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});

		mValueAnimator.setDuration(duration);
		mValueAnimator.setInterpolator(mInterpolator);
		mValueAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

				// The callback follows the direction captured when this animator was built, not
				// the current position.
				if (null != mSlideListener) {
					if (isRightMoving) {
						mSlideListener.onEndPosition();
					} else {
						mSlideListener.onStartPosition();
					}
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});

		mValueAnimator.start();

	}

	private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
		// Obtained lazily on the first tracked event of a gesture.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * 按本视图的高度等比缩放位图
	 */
	private Bitmap scaleBMPHeight(Bitmap srcbmp) {
		int height = srcbmp.getHeight();
		// Uniform scale to the view height: a 60 px tall, 50 px wide bitmap in a 120 px tall view
		// becomes 120 by 100. selfHeight must already be set, which onDraw does before calling
		// this.
		float scale = selfHeight / height;
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		Bitmap desbmp = Bitmap.createBitmap(srcbmp, 0, 0, srcbmp.getWidth(),
				height, matrix, true);
		return desbmp;
	}

	/**
	 * onStartPosition fires when a return animation ends, onEndPosition when a rightward one ends.
	 */
	public interface SlideListener {
		public void onStartPosition();

		public void onEndPosition();
	}
}
