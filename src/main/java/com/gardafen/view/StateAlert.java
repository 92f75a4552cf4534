/*
 * Overlay that shows a message in an inflated layout and consumes every touch reaching it. show
 * sets the text and visibility on the main thread and can start a timer that hides the overlay
 * after a number of seconds; dismiss hides it at once.
 */
package com.gardafen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.gardafen.intercom.R;
import com.gardafen.util.ThreadManager;
import com.gardafen.viewgroup.AbsViewGroup;

import java.util.Timer;
import java.util.TimerTask;

public class StateAlert extends AbsViewGroup {

	private View pteAlertLayout;
	private TextView contentTextView;
	private Timer hideTimer;
	
	public StateAlert(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		pteAlertLayout = LayoutInflater.from(context).inflate(R.layout.pte_alert, null);
		addView(pteAlertLayout);
		
		contentTextView =  (TextView) findViewById(R.id.pte_alert_tv);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View v = getChildAt(0);
		v.layout(0, 0, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(widthSpecSize, heightSpecSize);

		View child = getChildAt(0);
		child.measure(widthMeasureSpec, heightMeasureSpec);

		setMeasuredDimension(widthSpecSize, heightSpecSize);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Returning true consumes every touch while shown, so neither the child layout nor the views
	 * behind it get them.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return true;
	}
	
	public void show(final String content, final int last) {
		ThreadManager.getMainHandler().post(new Runnable() {
			public void run() {
				StateAlert.this.setVisibility(View.VISIBLE);
				contentTextView.setText(content);
			}
		});
		// Any earlier countdown is cancelled, so each call restarts the timing; last 0 keeps the
		// alert up until dismiss or a later call.
		if (hideTimer != null) {
			hideTimer.cancel();
			hideTimer.purge();
			hideTimer = null;
		}
		if (last != 0) {
			hideTimer = new Timer(last + "s后切换私有频道");
			// Ticks every 1000 ms from now and hides when counter exceeds last: with last 3 the
			// ticks at 0 to 3 s pass and the one at 4 s hides it, about last + 1 seconds.
			hideTimer.schedule(new TimerTask() {
				int counter = 0;

				@Override
				public void run() {
					if (counter > last) {
						// Timer tasks run on the timer's own thread, so the view change is posted
						// to the main handler.
						ThreadManager.getMainHandler().post(new Runnable() {
							public void run() {
								StateAlert.this.setVisibility(View.GONE);
							}
						});
						hideTimer.cancel();
						hideTimer.purge();
					}
					counter++;
				}
			}, 0, 1000);
		}
	}
	
	/**
	 * id is a string resource, resolved here before delegating.
	 */
	public void show(int id, int last) {
		String content = getContext().getResources().getString(id);
		show(content, last);
	}
	
	public void show(String content) {
		show(content, 0);
	}
	
	public void show(int id) {
		String content = getContext().getResources().getString(id);
		show(content);
	}

	public void dismiss() {
		ThreadManager.getMainHandler().post(new Runnable() {
			public void run() {
				StateAlert.this.setVisibility(View.GONE);
			}
		});
	}
	
}
