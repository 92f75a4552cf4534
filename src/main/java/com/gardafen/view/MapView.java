/*
 * Shows the map screen of the intercom: a MapBase layer, a MapPoint overlay, talk-state labels, a
 * talk button and road, direction, time and call-number readouts, built from one inflated layout.
 * A whole-view touch handler drags the map with one finger or pinch-zooms with two, updating
 * curX/curY and scale, then calls mapBase.move or mapBase.refresh followed by mapPoint.refresh.
 * refresh() recentres on the own position only while autoCCP is true; a drag clears it and the
 * return button sets it again once MapBase reports its refresh done. Road names are looked up on a
 * background thread and posted to a main-looper handler. init restores autoCCP, curX, curY and
 * scale from the "CoreActivity" preferences and preRoadName from the "MapView" preferences.
 */
package com.gardafen.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.TextView;

import com.gardafen.Device;
import com.gardafen.Navigation;
import com.gardafen.User;
import com.gardafen.activity.CoreActivity;
import com.gardafen.intercom.R;
import com.gardafen.service.TalkService;
import com.gardafen.util.CommonRes;
import com.gardafen.viewgroup.AbsViewGroup;

public class MapView extends AbsViewGroup implements OnClickListener,
		OnTouchListener {
	/**
	 * Static, so it is shared by every instance; setTalkService must run before startSpeak or
	 * stopSpeak, which call it without a null check.
	 */
	private static TalkService talkService;
	/**
	 * Cached by getInstance; once set, later calls return it and ignore their context.
	 */
	private static MapView instance = null;
	private TextView	speakTime$TextView	= null,
						curTime$TextView	= null,
						speakerName$TextView	= null,
						direction$TextView = null,
						callNum$TextView = null,
						roadName$TextView	= null,
						talkID$TextView	=	null;
	private Button enterTalk$Button = null,
			returnCCP$Button = null;
	
	
	private MapBase mapBase = null;
	private MapPoint mapPoint = null;
	private boolean lock$enterTalk = false,
			// 是否进入通话状态(true:进入,false:未进入)
			isEnter = false,
			autoCCP;

	// [true:地图自动定位本车位置，false：地图不会自动定位到本车位置]
	private String dirString[], enteringTalking, exitingTalking, exitTalk = null,
			silenceTalk, preRoadName;
	/**
	 * Map zoom level passed to mapBase.refresh; the pinch gesture keeps it within 1..16, but
	 * setScale and the stored preference are not clamped.
	 */
	private int scale = CommonRes.MAP_SCALE;
	/**
	 * Map coordinates of the centre last passed to MapBase, restored from preferences in init and
	 * changed by drag, refresh and the return button.
	 */
	private Double curX, curY;
	private CoreActivity context = null;

	public MapView(Context context) {
		super(context);
		// The context must be a CoreActivity, otherwise this cast throws ClassCastException.
		this.context = (CoreActivity) context;
		LayoutInflater factory = LayoutInflater.from(context);
		factory.inflate(R.layout.mapview_layout, this, true);

		// initView must run before init, because init reads mapPoint and roadName$TextView, which
		// are only assigned there.
		initView();
		init();
		isEnter = false;
	}

	/**
	 * Synchronized so that two threads calling at once cannot create two views; the context is
	 * used only on the first call.
	 */
	public static synchronized MapView getInstance(Context context) {
		if (instance == null) {
			instance = new MapView(context);
		}
		return instance;
	}

	public void setTalkService(TalkService talkService) {
		MapView.talkService = talkService;
	}

	private void init() {
		Log.i("CoreActivity", "initAddView");
		Resources res = this.getResources();
		dirString = res.getStringArray(R.array.dir_string);
		enteringTalking = res.getString(R.string.talk_entering);
		exitingTalking = res.getString(R.string.talk_exting);
		exitTalk = res.getString(R.string.talk_exit);
		silenceTalk = res.getString(R.string.talk_silence);
		autoCCP = true;
		SharedPreferences settings = this.getContext().getSharedPreferences(
				"CoreActivity", Context.MODE_PRIVATE);
		autoCCP = settings.getBoolean("autoCCP", true);
		
		// Coordinates are stored as strings, and the default is the current own position turned
		// into text; a stored value that is not a number makes parseDouble throw
		// NumberFormatException.
		curX = Double.parseDouble( settings.getString("curX", mapPoint.getSelfX()+"") );
		curY = Double.parseDouble( settings.getString("curY", mapPoint.getSelfY()+"") );
		// 坐标无效时使用默认位置
		if( 0 >= curX || 0 >= curY ) {
			curX = CommonRes.LOCATION_X;
			curY = CommonRes.LOCATION_Y;
		}
		scale = settings.getInt("scale", this.scale);

		SharedPreferences settings2 = this.getContext().getSharedPreferences(
				"MapView", Context.MODE_PRIVATE);
		preRoadName = settings2.getString("preRoadName", "");
		roadName$TextView.setText(preRoadName);
		// The call number is shown as "---" when it is null or empty (see setCallNum).
		setCallNum(User.getInstance().getCallNum());
	}

	private void initView() {
		Typeface lantingType = Device.getInstance().getLTTextFont(getContext());
		findViewById(R.id.setting).setOnClickListener(this);
		findViewById(R.id.ecShop).setOnClickListener(this);
		returnCCP$Button = (Button) findViewById(R.id.returnCCP_button);
		enterTalk$Button = (Button) findViewById(R.id.speak_button);

		curTime$TextView = (TextView) findViewById(R.id.curtime_tv);
		speakTime$TextView = (TextView) findViewById(R.id.speaktime_tv);
		speakerName$TextView = (TextView) findViewById(R.id.speaker_textview);
		direction$TextView = (TextView) findViewById(R.id.direction_textview);
		callNum$TextView = (TextView) findViewById(R.id.callNum_textview);
		talkID$TextView = (TextView) findViewById(R.id.channel_textview);
		roadName$TextView	= (TextView) findViewById(R.id.location_textview);

		mapBase = (MapBase) findViewById(R.id.mainBase);
		mapPoint = (MapPoint) findViewById(R.id.mapPoint_layer);
		// 添加监听器
		returnCCP$Button.setOnClickListener(this);
		enterTalk$Button.setOnClickListener(this);

		// 吞掉通话按钮的触摸事件
		enterTalk$Button.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Handles gestures for the whole view and returns true, consuming every event.
		// finger$1/finger$2 hold the two-finger baseline for zooming, finger$1_temp holds the last
		// point a drag was applied at, and -1 marks a value as unset.
		setOnTouchListener(new OnTouchListener(){
			private float finger$1_x = -1, finger$1_y = -1, finger$2_x = -1,
			finger$2_y = -1, finger$1_temp_x = -1, finger$1_temp_y = -1;
			private long pre_time = -1;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					finger$1_x = event.getRawX();
					finger$1_y = event.getRawY();
					finger$1_temp_x = event.getRawX();
					finger$1_temp_y = event.getRawY();
					touchMode = TOUCH_DRAG;
					break;
				// Lifting the second finger or the last finger ends any gesture, and the next MOVE
				// does nothing until a new DOWN.
				case MotionEvent.ACTION_POINTER_2_UP:
				case MotionEvent.ACTION_UP:
					// 消除事件对
					finger$1_x = -1;
					finger$1_y = -1;
					finger$2_x = -1;
					finger$2_y = -1;
					finger$1_temp_x = -1;
					finger$1_temp_y = -1;
					touchMode = TOUCH_NONE;
					break;
				case MotionEvent.ACTION_POINTER_2_DOWN:
					// Zoom uses view-relative getX/getY, while drag uses screen getRawX/getRawY;
					// only distances between the two fingers matter for zoom.
					finger$1_x = event.getX(0);
					finger$1_y = event.getY(0);
					finger$2_x = event.getX(1);
					finger$2_y = event.getY(1);
					finger$1_temp_x = -1;
					finger$1_temp_y = -1;
					touchMode = TOUCH_ZOOM;
					break;
				case MotionEvent.ACTION_POINTER_UP:
					finger$1_x = -1;
					finger$1_y = -1;
					finger$2_x = -1;
					finger$2_y = -1;
					finger$1_temp_x = -1;
					finger$1_temp_y = -1;
					touchMode = TOUCH_NONE;
					break;
				case MotionEvent.ACTION_MOVE:
					if (TOUCH_NONE == touchMode) {
						
					} else if (TOUCH_DRAG == touchMode) {
						// Moves under 10 px on both axes are ignored without updating the
						// baseline, so small steps add up until one axis passes 10 px.
						if (10 > Math.abs(finger$1_temp_x - event.getRawX())
								&& 10 > Math.abs(finger$1_temp_y - event.getRawY())) {
							break;
						}
						// Skips moves that come less than 16 ms after the last applied one.
						if (-1 != pre_time
								&& 16 > System.currentTimeMillis() - pre_time) {
							// 频率限制 1s 60次
							break;
						}
						pre_time = System.currentTimeMillis();
						int dx, dy;
						// dx is previous minus current, so a finger moving 30 px right gives dx =
						// -30; the new centre is the screen point at the screen middle plus (dx,
						// dy), converted to map coordinates, so the map follows the finger.
						dx = (int) (finger$1_temp_x - event.getRawX());
						dy = (int) (finger$1_temp_y - event.getRawY());

						double array[] = Navigation.getInstance().screenPtToMapPt(
								Device.getInstance().getScreenWidth() / 2 + dx,
								Device.getInstance().getScreenHeight() / 2 + dy);

						curX = array[0];
						curY = array[1];
						mapBase.move(dx, dy, curX, curY);
						mapPoint.refresh(carMemberVisible);
						finger$1_temp_x = event.getRawX();
						finger$1_temp_y = event.getRawY();
						// A manual drag stops refresh() from recentring on the own position until
						// the return button is pressed.
						autoCCP = false;
					} else if (TOUCH_ZOOM == touchMode) {
						// 上次的（事件对）两点连线距离
						float criterion_x = Math.abs(finger$1_x - finger$2_x);
						float criterion_y = Math.abs(finger$1_y - finger$2_y);
						double criterion_len = Math.sqrt(Math.pow(criterion_x, 2)
								+ Math.pow(criterion_y, 2));
						// 本次move两点连线距离
						float now_x = Math.abs(event.getX(0) - event.getX(1));
						float now_y = Math.abs(event.getY(0) - event.getY(1));
						double now_len = Math.sqrt(Math.pow(now_x, 2)
								+ Math.pow(now_y, 2));
						// 两缩放手势
						if (criterion_len - now_len > 100) {
							scale++;
							if (scale > 16) {
								scale = 16;
								break;
							}
							finger$1_x = event.getX(0);
							finger$1_y = event.getY(0);
							finger$2_x = event.getX(1);
							finger$2_y = event.getY(1);
									boolean succ = mapBase.refresh(curX, curY, scale,
									new Handler() {
										@Override
										public void handleMessage(Message msg) {
											mapPoint.refresh(carMemberVisible);
										}
									}, 0);
							if (!succ) {
								scale--;
							}
						} else if (criterion_len - now_len < -100) {
							scale--;
							if (scale < 1) {
								scale = 1;
								break;
							}
							finger$1_x = event.getX(0);
							finger$1_y = event.getY(0);
							finger$2_x = event.getX(1);
							finger$2_y = event.getY(1);
									boolean succ = mapBase.refresh(curX, curY, scale,
									new Handler() {
										@Override
										public void handleMessage(Message msg) {
											mapPoint.refresh(carMemberVisible);
										}
									}, 0);
							if (!succ) {
								scale++;
							}
						}
					}
					break;
				default:
					break;
				}
				
				
				return true;
			}
		});
		
		// 设置字体
		setTypeFace(lantingType);
	}

	// 设置字体
	private void setTypeFace(Typeface lantingType) {
		this.curTime$TextView.setTypeface(lantingType);
		this.speakTime$TextView.setTypeface(lantingType);
		this.speakerName$TextView.setTypeface(lantingType);
		this.direction$TextView.setTypeface(lantingType);
		this.callNum$TextView.setTypeface(lantingType);
		this.talkID$TextView.setTypeface(lantingType);
		this.roadName$TextView.setTypeface(lantingType);

	}

	public void setSpeakerName(String speak) {
		this.speakerName$TextView.setText(speak);
	}

	// 开始通话；静音号码或无号码时只显示提示
	public void startSpeak(Handler handler) {
		// The call number is compared with the talk_silence_callnum resource; when it matches or
		// is null only the silence text is shown and talkService is not called.
		if (getResources().getString(R.string.talk_silence_callnum).equals(
				User.getInstance().getCallNum())
				|| User.getInstance().getCallNum() == null) {
			setSpeakerName(silenceTalk);
		} else {
			talkService.startSpeaking(handler);
		}

	}

	// 停止通话
	public void stopSpeak() {
		talkService.stopSpeaking();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting:
			Uri uri_setting = Uri
					.parse("http://203.0.113.10/LocationInterface/user.do?do=doSettingInterface&username="
							+ Uri.encode(User.getInstance().getName())
							+ "&pwd="
							+ Uri.encode(User.getInstance().getPassword()));
			Intent intent_setting = new Intent(Intent.ACTION_VIEW, uri_setting);
			this.getContext().startActivity(intent_setting);
			break;
		case R.id.ecShop:
			Uri uri_ecshop = Uri
					.parse("http://shop.example/");
			Intent intent_ecshop = new Intent(Intent.ACTION_VIEW, uri_ecshop);
			this.getContext().startActivity(intent_ecshop);
			break;
		case R.id.returnCCP_button:
			// Recentres on the own position only when both its coordinates are positive; otherwise
			// the current centre is redrawn. autoCCP is set again only in the callback, after
			// MapBase has finished.
			if ( 0<mapPoint.getSelfX()&&0<mapPoint.getSelfY()) {
				curX = mapPoint.getSelfX();
				curY = mapPoint.getSelfY();
			}
			mapBase.refresh(curX, curY, scale, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					autoCCP = true;
					mapPoint.refresh(carMemberVisible);
				}
			}, 0 );
			break;
		}

	}

	public void onDirectionChanged(double direction) {
		// Only headings from 0 to 360 degrees are accepted.
		if (0d>direction||360<direction){
			return;
		}
		// Adding 22.5 centres each 45 degree sector on a compass point: 350 gives 372.5 % 360 =
		// 12.5, index 0; 100 gives 122.5 / 45, index 2; 360 gives index 0. dirString therefore
		// needs at least 8 entries.
		int index = (int) (( 22.5+direction )%360 / 45);
		if (dirString != null) {

			this.direction$TextView.setText(dirString[index]);
		}
	}

	// 进入通话
	public void enterTalkState(String name) {
		// Entering the talk enables the button and swaps its background to the entered drawable.
		this.isEnter = true;
		if (name != null) {
			this.speakerName$TextView.setText(name);
		} else {
			this.speakerName$TextView.setText("");
		}
		enterTalk$Button.setEnabled(true);
		enterTalk$Button.setBackgroundResource(R.drawable.intercom_enter);
	}

	// 离开通话
	public void leaveTalkState() {
		isEnter = false;
		speakerName$TextView.setText("");
		enterTalk$Button.setBackgroundResource(R.drawable.intercom);
	}

	// 正在说话
	public void speakingState(String name) {
		if (name != null) {
			this.speakerName$TextView.setText(name);
		}
	}

	// 说完话了
	public void speakedState() {

	}

	// 通话异常
	public void connError() {
		// Shows the entering text, clears isEnter and resets the button background, but leaves the
		// button's enabled state as it was.
		this.speakerName$TextView.setText(this.enteringTalking);
		this.isEnter = false;
		this.enterTalk$Button.setBackgroundResource(R.drawable.intercom);

	}

	// 连接正常
	public void connOK() {
		enterTalk$Button.setEnabled(true);
	}

	/**
	 * Redraws the overlay, starts an asynchronous road-name lookup, and recentres only while
	 * autoCCP is true; animBounceDelay is passed on to mapBase.refresh unchanged.
	 */
	public void refresh(int animBounceDelay) {
		mapPoint.refresh(carMemberVisible);
		updateRoadName();
		if ( autoCCP ) {
			if ( 0<mapPoint.getSelfX()&&0<mapPoint.getSelfY()) {
				curX = mapPoint.getSelfX();
				curY = mapPoint.getSelfY();
			}
			mapBase.refresh(curX, curY, scale, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					mapPoint.refresh(carMemberVisible);
				}
			}, animBounceDelay );
		}
	}
	
	// 0：更新路名，1：强制退出通话
	private final Handler mapViewHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the main looper so the road-name thread can update views: what 0 sets the
			// road label (a null obj is ignored), and what 1 shows the exit-talk text.
			switch (msg.what) {
			case 0:
				if (null != msg.obj) {
					roadName$TextView.setText((String) msg.obj);
				}
				break;
			case 1:
				speakerName$TextView.setText(exitTalk);
				break;
				default:
					break;
			}
		}
	};
	private static final int TOUCH_NONE = 0, TOUCH_DRAG = 1, TOUCH_ZOOM = 2;
	private int touchMode = TOUCH_NONE;
	/**
	 * Each call starts a new thread. A null lookup counts as "". A result equal to preRoadName
	 * posts nothing. An empty result re-posts preRoadName. A new non-empty name becomes
	 * preRoadName and is committed to the "MapView" preferences on this thread before it is
	 * posted.
	 */
	private void updateRoadName() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// One at a time: frequent refreshes start several of these threads on preRoadName.
				synchronized (MapView.this) {
					double currX = mapPoint.getSelfX();
					double currY = mapPoint.getSelfY();
					String roadName = Navigation.getInstance().getRoadName(currX, currY);
					Message msg = new Message();
					msg.what = 0;
					if (null == roadName) {
						roadName = "";
					}
					if (!roadName.equals(preRoadName)) {
						if ("".equals(roadName)) {
							roadName = preRoadName;
						} else {
							preRoadName = roadName;
							SharedPreferences settings = getContext()
									.getSharedPreferences("MapView", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("preRoadName", preRoadName);
							editor.commit();
						}
						msg.obj = roadName;
						mapViewHandler.sendMessage(msg);
					}
				}
			}
		}, "更新自车路名").start();

	}

	public boolean isEnter() {
		return isEnter;
	}

	public void setSpeakTime(String speakTime) {
		if (speakTime != null) {
			this.speakTime$TextView.setText(speakTime);
		}
	}

	public void setCurTime(String curTime) {
		if (curTime != null) {
			this.curTime$TextView.setText(curTime);
		}
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public boolean isAutoCCP() {
		return autoCCP;
	}

	public void setAutoCCP(boolean autoCCP) {
		this.autoCCP = autoCCP;
	}

	public Double getCurX() {
		return curX;
	}

	public Double getCurY() {
		return curY;
	}

	public String getEnteringTalking() {
		return enteringTalking;
	}

	public void setTalkIDView(String talkID) {
		// null and "" both show "???"; "".equals(null) is false, so the order of the checks does
		// not matter.
		if ("".equals(talkID)||talkID==null) {
			this.talkID$TextView.setText("???");
		}else{
			this.talkID$TextView.setText(talkID);
		}
		
	}
	
	private void setCallNum(String callNum){
		if ("".equals(callNum)||callNum==null) {
			this.callNum$TextView.setText("---");
		}else{
			this.callNum$TextView.setText(callNum);
		}
	}

	public void enterEnable(boolean flag) {
		enterTalk$Button.setEnabled(flag);
	}

	/**
	 * Passed to every mapPoint.refresh call and false until set; a change is applied only at the
	 * next refresh.
	 */
	private boolean carMemberVisible;

	public void setCarMemberVisible(boolean carMemberVisible) {
		this.carMemberVisible = carMemberVisible;
	}

}
