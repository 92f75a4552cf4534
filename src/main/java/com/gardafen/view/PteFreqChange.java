/*
 * Compound control that shows one entry of a string list and steps through it with an up and a
 * down button, wrapping at both ends. ptePreqCursor is the index shared by onClick, setPte and
 * setPtePreqCursor. Each button step sends the new entry to the TextChangeListener and to the text
 * view. The attribute constructor picks the starting list, then init inflates the layout and shows
 * entry 0. setLock blocks both stepping and the press feedback.
 */
package com.gardafen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gardafen.BGMPlayer;
import com.gardafen.Device;
import com.gardafen.User;
import com.gardafen.activity.CoreActivity;
import com.gardafen.intercom.R;
import com.gardafen.util.CommonRes;
import com.gardafen.viewgroup.AbsViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PteFreqChange extends AbsViewGroup implements View.OnClickListener,
		View.OnTouchListener {
	private TextView ptePreqTextView;
	private Button ptePreqUpButton;
	private Button ptePreqDownButton;
	private View pteChangeLayout;
	/**
	 * Starts empty; the attribute constructor replaces it with a fixed-size list from
	 * Arrays.asList, and setPte replaces it with the caller's list.
	 */
	private List<String> ptePreq = new ArrayList<String>();
	private TextChangeListener textChangeListener;
	private int ptePreqCursor;
	// 按钮锁
	private boolean lock;


	public PteFreqChange(Context context) {
		super(context);
		init(context);
	}

	public PteFreqChange(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Only this constructor reads the purpose attribute; the other two keep the empty list, so
		// their text starts blank and clicks do nothing until setPte supplies entries.
		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.PteFreqChange);
		final int purpose = typeArray.getInt(R.styleable.PteFreqChange_purpose, 0);
		// A purpose other than 0 or 1 also leaves the list empty.
		switch (purpose) {
		case 0:// 主界面私有频道
			// Both branches use a non-empty CoreActivity.pteSetCursor as the single entry; only
			// the fallback differs between a beta user and other users.
			if (User.getInstance().isBeta()) {
				if (CoreActivity.pteSetCursor != null && !"".equals(CoreActivity.pteSetCursor)) {
					ptePreq = Arrays.asList(CoreActivity.pteSetCursor);
				} else {
					ptePreq = Arrays.asList("01");
				}
			} else {
				if (CoreActivity.pteSetCursor != null && !"".equals(CoreActivity.pteSetCursor)) {
					ptePreq = Arrays.asList(CoreActivity.pteSetCursor);
				} else {
					ptePreq = Arrays.asList("16");
				}
			}

			break;
		case 1:// 通信录私有频道
			ptePreq = Arrays.asList(CommonRes.PTE_GROUP_MEMBER);
			break;

		}
		// init must run after the list is chosen because it reads ptePreq for the first text.
		init(context);
	}

	public PteFreqChange(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Shows entry 0, or nothing while ptePreq is empty, and resets the cursor.
	 */
	private void init(Context context) {
		pteChangeLayout = LayoutInflater.from(context).inflate(
				R.layout.pte_preq_change, null);
		addView(pteChangeLayout);

		ptePreqUpButton = (Button) findViewById(R.id.btn_pte_up);
		ptePreqDownButton = (Button) findViewById(R.id.btn_pte_down);

		// Each button gets both listeners: onTouch gives feedback on the press, onClick moves the
		// cursor.
		ptePreqUpButton.setOnClickListener(this);
		ptePreqUpButton.setOnTouchListener(this);
		ptePreqDownButton.setOnClickListener(this);
		ptePreqDownButton.setOnTouchListener(this);
		ptePreqTextView = (TextView) findViewById(R.id.tv_pte_preq);
		ptePreqTextView.setText(ptePreq.isEmpty() ? "" : ptePreq.get(0));
		ptePreqCursor = 0;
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

	@Override
	public void onClick(View v) {
		if(lock || ptePreq.isEmpty()){
			return;
		}
		switch (v.getId()) {
		case R.id.btn_pte_up:
			// Up steps to the previous index and wraps from 0 to the last: with 3 entries, cursor
			// 0 becomes 0 + 3 - 1 = 2.
			if (ptePreqCursor <= 0) {
				ptePreqCursor += ptePreq.size();
				--ptePreqCursor;
				String s = ptePreq.get(ptePreqCursor);
				// The listener is called on every step, so setTextChangeListener must run before
				// the first click.
				textChangeListener.getTextContent(s, getId());
				ptePreqTextView.setText(s);
			} else {
				--ptePreqCursor;
				String s = ptePreq.get(ptePreqCursor);
				textChangeListener.getTextContent(s, getId());
				ptePreqTextView.setText(s);
			}

			break;
		case R.id.btn_pte_down:
			// Down steps to the next index and wraps from the last back to 0, via -1 then
			// increment.
			if (ptePreqCursor >= ptePreq.size() - 1) {
				ptePreqCursor = -1;
				++ptePreqCursor;
				String s = ptePreq.get(ptePreqCursor);
				textChangeListener.getTextContent(s, getId());
				ptePreqTextView.setText(s);
			} else {
				++ptePreqCursor;
				String s = ptePreq.get(ptePreqCursor);
				textChangeListener.getTextContent(s, getId());
				ptePreqTextView.setText(s);
			}

			break;

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true while locked consumes the press, so no feedback and no click follow;
		// false lets the button go on to deliver onClick.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (lock) {
				return true;
			}
			keyPressWarning();
		}
		return false;
	}

	public void setPte(List<String> list) {
		ptePreq = list;
		// The old cursor is kept if it still fits, otherwise clamped to the new last index (0 for
		// an empty list). Null or empty entries are then skipped backwards; an empty list, or
		// being at or reaching index 0, returns without updating the text.
		if (ptePreqCursor >= ptePreq.size()) {
			// Example: the list shrinks from 10 to 4 entries with cursor 7, so the cursor becomes
			// 3.
			ptePreqCursor = Math.max(ptePreq.size() - 1, 0);
		}
		while (ptePreq.isEmpty() || ptePreq.get(ptePreqCursor) == null || "".equals(ptePreq.get(ptePreqCursor))) {
			if (ptePreqCursor == 0 || --ptePreqCursor == 0) {
				return;
			}
		}
		String firstPos = ptePreq.get(ptePreqCursor);
		// A pending pteSetCursor found in the new list wins and is cleared, so it applies once.
		// The text and the cursor move to it; the listener is untouched.
		if(CoreActivity.pteSetCursor != null){
			// The loop does not stop at a match, so with duplicates the last matching index wins.
			for (int i = 0; i < ptePreq.size(); i++) {
				if (ptePreq.get(i) != null && ptePreq.get(i).equals(CoreActivity.pteSetCursor)) {
					firstPos = CoreActivity.pteSetCursor;
					ptePreqCursor = i;
					CoreActivity.pteSetCursor = null;
				}
			}
		} 
		ptePreqTextView.setText(firstPos);
	}
	
	public String getText(){
		// Returns what is shown, which can differ from the cursor entry after setPte returned
		// early.
		return ptePreqTextView.getText().toString();
	}

	public int getPtePreqCursor() {
		return ptePreqCursor;
	}

	/**
	 * The index must be within 0 to size - 1 or List.get throws; unlike setPte, this also notifies
	 * the listener.
	 */
	public void setPtePreqCursor(int ptePreqCursor) {
		this.ptePreqCursor = ptePreqCursor;

		String s = ptePreq.get(ptePreqCursor);
		textChangeListener.getTextContent(s, getId());
		ptePreqTextView.setText(s);
	}

	public void setTextChangeListener(TextChangeListener tcl) {
		this.textChangeListener = tcl;
	}

	public interface TextChangeListener {
		public void getTextContent(String s, int id);
	}

	public boolean isLock() {
		return lock;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}
	
	private void keyPressWarning() {
		Device.startVibration(getContext(), 100);
		BGMPlayer.getInstance().playKey();
	}
}
