/*
 * Shows a panel for an incoming add request: a call number, a group-id field and accept, reject
 * and ignore areas, whose clicks are passed to an OnAddReqDialogListener. The same areas also get
 * a touch listener that swaps icon and text colour on press and release, returning false so the
 * clicks still fire. The container sizes its single inflated child to its own bounds and consumes
 * touches that no child takes.
 */
package com.gardafen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardafen.intercom.R;
import com.gardafen.viewgroup.AbsViewGroup;

public class PteAddReqDialog extends AbsViewGroup implements OnClickListener, OnTouchListener {

	private TextView callNum$TextView=null,
					 ignore$TextView=null,
					 accept$TextView=null,
					 reject$TextView=null;
	private ImageView accept$ImageView=null,
					  reject$ImageView=null,
					  ignore$ImageView=null;
	private EditText groupId$EditText=null;	
	private OnAddReqDialogListener requestCallback;
	

	/**
	 * Inflation constructor: the call-number text and the callback stay unset; only the other
	 * constructor sets them.
	 */
	public PteAddReqDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * init must run first, because it looks up callNum$TextView.
	 */
	public PteAddReqDialog( Context context, String callnum, OnAddReqDialogListener callback) {
		super(context);
		init();
		this.callNum$TextView.setText(callnum);
		this.requestCallback=callback;
	}
	
	private void init(){
		
		// Inflated with no root and added as child 0, which onLayout and onMeasure use.
		addView(LayoutInflater.from(getContext()).inflate(R.layout.pte_add_request,null));
		this.callNum$TextView=(TextView)findViewById(R.id.ar_callnum);
		this.groupId$EditText=(EditText)findViewById(R.id.ar_groupid);
		this.accept$ImageView=(ImageView)findViewById(R.id.pte_ar_accept_image);
		this.accept$TextView=(TextView)findViewById(R.id.pte_ar_accept_tv);
		this.reject$ImageView=(ImageView)findViewById(R.id.pte_ar_reject_image);
		this.reject$TextView=(TextView)findViewById(R.id.pte_ar_reject_tv);
		this.ignore$ImageView=(ImageView)findViewById(R.id.pte_ar_ignore_image);
		this.ignore$TextView=(TextView)findViewById(R.id.pte_ar_ignore_tv);
		((RelativeLayout)findViewById(R.id.pte_ar_accept)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.pte_ar_reject)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.pte_ar_ignore)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.pte_ar_accept)).setOnTouchListener(this);
		((RelativeLayout)findViewById(R.id.pte_ar_reject)).setOnTouchListener(this);
		((RelativeLayout)findViewById(R.id.pte_ar_ignore)).setOnTouchListener(this);
	}

	
	/**
	 * Consumes every touch that reaches the container itself, so it does not pass to views behind
	 * the panel.
	 */
	public boolean onTouchEvent( MotionEvent event ) {
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Lays the single child out from the origin to (r, b).
		View v = getChildAt(0);
		v.layout(0, 0, r, b);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// Takes the sizes from the parent specs whatever their mode, and measures the child with
		// the same specs.
		int widthSpecSize =  MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecSize =  MeasureSpec.getSize(heightMeasureSpec);
		
		setMeasuredDimension(widthSpecSize, heightSpecSize);
		
		View child = getChildAt(0);
		child.measure(widthMeasureSpec,heightMeasureSpec);
		setMeasuredDimension(widthSpecSize, heightSpecSize);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.pte_ar_accept:
			Log.i("PteDebug", "groupID0"+groupId$EditText.getText().toString());
			// Passes the current text of the group-id field, which may be empty.
			requestCallback.accept(groupId$EditText.getText().toString());
			break;
		case R.id.pte_ar_reject:
			requestCallback.reject();
			break;
		case R.id.pte_ar_ignore:
			requestCallback.ignore();
			break;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN shows the pressed icon and blue text for the touched area, and ACTION_UP
		// restores the normal icon and white text.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			switch(v.getId()){
			case R.id.pte_ar_accept:
				accept$ImageView.setBackgroundResource(R.drawable.pte_yes_image_down);
				accept$TextView.setTextColor(getResources().getColor(R.color.text_blue));
				break;
			case R.id.pte_ar_reject:
				reject$ImageView.setBackgroundResource(R.drawable.pte_cancel_image_down);
				reject$TextView.setTextColor(getResources().getColor(R.color.text_blue));
				break;
			case R.id.pte_ar_ignore:
				ignore$ImageView.setBackgroundResource(R.drawable.pte_ignore_image_down);
				ignore$TextView.setTextColor(getResources().getColor(R.color.text_blue));
				break;
			}
			
		}else if(MotionEvent.ACTION_UP== event.getAction()){
			switch(v.getId()){
			case R.id.pte_ar_accept:
				accept$ImageView.setBackgroundResource(R.drawable.pte_yes_image);
				accept$TextView.setTextColor(getResources().getColor(R.color.text_white));
				break;
			case R.id.pte_ar_reject:
				reject$ImageView.setBackgroundResource(R.drawable.pte_cancel_image);
				reject$TextView.setTextColor(getResources().getColor(R.color.text_white));
				break;
			case R.id.pte_ar_ignore:
				ignore$ImageView.setBackgroundResource(R.drawable.pte_ignore_image);
				ignore$TextView.setTextColor(getResources().getColor(R.color.text_white));
				break;
			}
		}
		return false;
	}
	
	/**
	 * Clears the group-id field, for example before the panel is reused.
	 */
	public void emptyGroupid() {
		this.groupId$EditText.setText("");	
	}

	
	//inner interface
	public interface OnAddReqDialogListener{
		/**
		 * accept receives the group-id text as typed; reject and ignore take no arguments.
		 */
		public void accept(String groupID);
		public void reject();
		public void ignore();
	}

}
