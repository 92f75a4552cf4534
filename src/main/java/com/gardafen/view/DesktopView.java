/*
 * Runs the desktop talk screen, which offers three modes. The public channel is picked with four
 * digit sliders, a private group with a PteFreqChange selector, and a setting mode edits group
 * membership and answers join requests. A click changes the ...Button flags and the display at
 * once. The real join or leave waits: each switch cancels the single confirmUpdateFre timer,
 * starts a new one, and after delayTicks ticks hands the work to PubTalkChangeListener or
 * PteGroupChangeListener. freLock stops a second delayed switch from acting until unlockFreButton
 * runs. The three listeners should be set before the controls are used, because several paths call
 * them without a null check.
 */
package com.gardafen.view;

import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardafen.BGMPlayer;
import com.gardafen.CarGroup;
import com.gardafen.Device;
import com.gardafen.User;
import com.gardafen.activity.CoreActivity;
import com.gardafen.intercom.R;
import com.gardafen.util.ThreadManager;
import com.gardafen.util.Util;
import com.gardafen.view.adapter.PteMembersAdapter;
import com.gardafen.view.slideView.HoriSlideView;
import com.gardafen.view.slideView.SlideView;
import com.gardafen.view.slideView.VerticalSlideView;
import com.gardafen.viewgroup.AbsViewGroup;
import com.gardafen.vo.PteGroupMember;
import com.gardafen.vo.PteGroupVO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One shared instance listens to its own sliders, buttons, touch events and both PteFreqChange
 * selectors, so every callback comes back into this object's state.
 */
public class DesktopView extends AbsViewGroup implements
		SlideView.OnProgressChangeListener, View.OnClickListener, View.OnTouchListener,
		PteFreqChange.TextChangeListener {

	/**
	 * Holds the one instance; getInstance builds it with the first Context it receives and returns
	 * that same object for every later Context.
	 */
	private static DesktopView instance = null;
	// 标题栏
	private TextView talkID$TextView;
	private TextView callNum$TextView, speakTime$TextView, curTime$TextView;
	private TextView online$TextView, offline$TextView, talkAttribute$TextView;
	public TextView userCount$TextView, invalid$TextView, userCount$TextView2;

	private LinearLayout onlineLight$LinearL;

	// seek bar
	private VerticalSlideView mainFreSeekBar, subBand0SeekBar, subBand1SeekBar,
			subFreqSeekBar;
	private HoriSlideView volSeekBar;
	
	/**
	 * Duration argument that every pteAlert.show call in this class passes.
	 */
	private final int AlertLastTime=3;
	/**
	 * Number of children pteSetGroup$Layout has before any join-request dialog is added.
	 * showPteAddReqView appends dialogs after them, so a child count above 2 means at least one
	 * dialog is showing, and the last child is the newest.
	 */
	private final int PTE_SETGROUP_BASECOUNT=2;
	// 公有频道
	private Button pubpreq$Button;
	// 私有频道
	private Button ptepreq$Button;
	// 设置通信组
	private Button setpreq$Button;
	// pte set page
	private RelativeLayout pteSetGroup$Layout, pteAddGroup, pteClearGroup;
	// pte member list
	private RelativeLayout pteMemberList;
	/**
	 * Prepended to the typed member number by addPteGroupMember and newPteGroup; setPteGroupView
	 * sets it to empty for "MP" and to the selector text otherwise.
	 */
	private String pteMemberPrefix = "";
	private String pteSetString;

	private TextView selfCallNum$TextView;
	private EditText memberNum$EditText;
	private ImageView addPteMember$ImageView;
	private TextView addPteMember$TextView;
	private RelativeLayout addPteMember$Relative;
	private ImageView newPteGroup$ImageView;
	private TextView newPteGroup$TextView;
	private RelativeLayout newPteGroup$Relative;

	// add request 页的底部按钮
	private RelativeLayout pteAddReqReplace;
	private Button addreqReplace$Button;
	private Button addreqCancel$Button;
	/**
	 * Group and talk ID of the join request waiting on the replace panel; the replace button in
	 * init reads both.
	 */
	private String replaceGroup;
	private String replaceTalkID;

	// clear pte
	private ImageView clearPte$ImageView;
	private TextView clearPte$TextView;
	private RelativeLayout clearPte$Relative;
	private EditText clear$EditText;
	private ImageView clearPteCancel$ImageView;
	private TextView clearPteCancel$TextView;
	private RelativeLayout clearPteCancel$Relative;

	private PteMembersAdapter membersAdapter;
	private ListView membersList$ListView;
	private EditText setGroupId$EditText;
	/**
	 * Allowed group ids, taken from the beta or the normal array by user type; checkGroupid
	 * matches against it and setPteleft keeps only ids numbered up to its length.
	 */
	private String[] preGroupitems;

	private ImageView iv$handshake;
	private TextView tv$handshakeCount;
	private ImageView iv$redHandshake;
	/**
	 * Join requests still on screen; raised for each new dialog, lowered when one is removed, and
	 * drawn by handshakeViewShow.
	 */
	private int requestCount;

	/**
	 * A timer acts on the first tick where counter > delayTicks. With the defaults (3 and 1000 ms)
	 * and counter starting at 0, that is the tick at about 4 s, since the first run happens at
	 * once.
	 */
	public int delayTicks = 3;
	/**
	 * pteChangeGroup picks the private group to join and pteChangeSet the content of the setting
	 * panel; both report through getTextContent and start locked.
	 */
	private PteFreqChange pteChangeGroup, pteChangeSet;

	private int volume;
	/**
	 * freLock is taken by lockFreButton when a delayed switch starts acting and cleared by
	 * unlockFreButton; while it is set, pending timers keep ticking without acting. lockAllView
	 * makes onTouch swallow presses on the three lock overlays.
	 */
	private boolean lock, lockAllView, freLock;
	private boolean isOnline = true;
	/**
	 * Mode actually joined; these change only when a delayed timer task acts, and the timer
	 * branches read them to know what to leave.
	 */
	private boolean onPubFreq, onSetingPteFreq, onPteFreq;
	/**
	 * Mode selected on screen; these change at once in the enable and disable methods, before any
	 * delayed join happens.
	 */
	private boolean onSetingPteFreqButton;
	public boolean onPubFreqButton, onPteFreqButton,
			isEnterTalk, isEnterPteTalk;
	/**
	 * The four slider digits of the public talk ID, from thousands to units; setPublicFre splits
	 * an ID into them and onProgressUpdate joins them back.
	 */
	private short talkIDMain, talkIDSubBand0, talkIDSubBand1, talkIDsubFreq;
	private int pubTalkID;

	/**
	 * True when the digits form an accepted public ID, by the rule in onProgressUpdate.
	 */
	public boolean pubTalkIDValid;

	/**
	 * True only for 6101, the one ID that a confirmed slider change or enablePubFreq actually
	 * joins; other valid IDs show VALID but lead to leaving or to nothing.
	 */
	public boolean pubTalkIDOpen;

	/**
	 * Set true by enableSetFreq and false by enablePubFreq and enablePteFreq, at click time.
	 */
	public boolean onSetingPteFreq2;

	private PubTalkChangeListener pubTalkChangeListener;
	private PteGroupChangeListener pteGroupChangeListener;
	private TalkTextChangeListener talkTextChangeListener;

	/**
	 * The single pending delayed switch. Each scheduler here cancels and purges the old timer
	 * before it creates a new one, so only the latest request can act.
	 */
	private Timer confirmUpdateFre;

	private StateAlert pteAlert;

	RelativeLayout menuLock, pubchangeLock, ptechangeLock;
	private TextView lock$TextView;
	/**
	 * Tick length in ms for every timer made here. enablePteFreq raises it to 4500 when
	 * CoreActivity.pteSetCursor is set, and this class never lowers it again, so with delayTicks 3
	 * a timer counting from 0 then waits about 18 s instead of about 4 s.
	 */
	public int period=1000;
	/**
	 * Private group currently chosen, in two-digit form such as "01"; it defaults to "01" and is
	 * updated from the selector.
	 */
	public String pteGroupID;

	/**
	 * Inflates desktop_layout into this view itself, so every findViewById in initView searches
	 * the inflated children; pteGroupID gets its default first.
	 */
	private DesktopView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.desktop_layout, this, true);
		pteGroupID = "01";
		initView();
	}

	public static synchronized DesktopView getInstance(Context context) {
		if (instance == null) {
			instance = new DesktopView(context);
		}
		return instance;
	}

	/**
	 * Looks up every child view and wires the listeners; it has to run after inflation and before
	 * any public method touches a view field.
	 */
	private void initView() {

		talkID$TextView = (TextView) findViewById(R.id.dt_talkid);
		callNum$TextView = (TextView) findViewById(R.id.dt_callnum);
		speakTime$TextView = (TextView) findViewById(R.id.dt_speaktime);
		curTime$TextView = (TextView) findViewById(R.id.dt_curtime);
		talkAttribute$TextView = (TextView) findViewById(R.id.tv_talkAttribute);
		online$TextView = (TextView) findViewById(R.id.tv_online);
		offline$TextView = (TextView) findViewById(R.id.tv_offline);
		userCount$TextView = (TextView) findViewById(R.id.tv_usercount);
		userCount$TextView2 = (TextView) findViewById(R.id.tv_usercount2);
		invalid$TextView = (TextView) findViewById(R.id.tv_invalid);
		onlineLight$LinearL = (LinearLayout) findViewById(R.id.online_light);

		mainFreSeekBar = (VerticalSlideView) findViewById(R.id.dt_main_fre_seek);
		subBand0SeekBar = (VerticalSlideView) findViewById(R.id.dt_sub_band0_seek);
		subBand1SeekBar = (VerticalSlideView) findViewById(R.id.dt_sub_band1_seek);
		subFreqSeekBar = (VerticalSlideView) findViewById(R.id.dt_sub_freq_seek);

		mainFreSeekBar.setOnProgressChangeListener(this);
		subBand0SeekBar.setOnProgressChangeListener(this);
		subBand1SeekBar.setOnProgressChangeListener(this);
		subFreqSeekBar.setOnProgressChangeListener(this);

		pteSetGroup$Layout = (RelativeLayout) findViewById(R.id.pte_set_group);
		pteAddGroup = (RelativeLayout) findViewById(R.id.pte_add_group);
		pteClearGroup = (RelativeLayout) findViewById(R.id.pte_clear_group);
		pteMemberList = (RelativeLayout) findViewById(R.id.pte_memberlist_layout);
		pteAddReqReplace = (RelativeLayout) findViewById(R.id.pte_addrequest_replace_layout);
		pteAlert = (StateAlert) findViewById(R.id.pte_alert_layout);

		selfCallNum$TextView = (TextView) findViewById(R.id.pte_self_callnum);
		selfCallNum$TextView.setText(User.getInstance().getCallNum());

		addPteMember$ImageView = (ImageView) findViewById(R.id.pte_set_group_add_image);
		addPteMember$TextView = (TextView) findViewById(R.id.pte_set_group_add_tv);
		addPteMember$Relative = (RelativeLayout) findViewById(R.id.pte_set_group_add);

		addPteMember$Relative.setOnClickListener(this);
		addPteMember$Relative.setOnTouchListener(this);

		newPteGroup$ImageView = (ImageView) findViewById(R.id.pte_set_group_new_image);
		newPteGroup$TextView = (TextView) findViewById(R.id.pte_set_group_new_tv);
		newPteGroup$Relative = (RelativeLayout) findViewById(R.id.pte_set_group_new);
		newPteGroup$Relative.setOnClickListener(this);
		newPteGroup$Relative.setOnTouchListener(this);

		clearPteCancel$ImageView = (ImageView) findViewById(R.id.pte_clear_group_cancel_image);
		clearPteCancel$TextView = (TextView) findViewById(R.id.pte_clear_group_cancel_tv);
		clearPteCancel$Relative = (RelativeLayout) findViewById(R.id.pte_clear_group_cancel);
		clearPteCancel$Relative.setOnClickListener(this);
		clearPteCancel$Relative.setOnTouchListener(this);

		clearPte$ImageView = (ImageView) findViewById(R.id.pte_clear_commit_image);
		clearPte$TextView = (TextView) findViewById(R.id.pte_clear_commit_tv);
		clearPte$Relative = (RelativeLayout) findViewById(R.id.pte_clear_commit);
		clearPte$Relative.setOnClickListener(this);
		clearPte$Relative.setOnTouchListener(this);

		clear$EditText = (EditText) findViewById(R.id.edittext_clearlist);
		setGroupId$EditText = (EditText) findViewById(R.id.pte_group_toset);
		memberNum$EditText = (EditText) findViewById(R.id.pte_edittext_phonenum);

		// Beta users get a different allowed group list; setPteGroupItems repeats this choice
		// later.
		if (User.getInstance().isBeta()) {
			preGroupitems = getContext().getResources().getStringArray(R.array.pte_grouplist_beta);
		} else {
			preGroupitems = getContext().getResources().getStringArray(R.array.pte_grouplist_normal);
		}

		membersList$ListView = (ListView) findViewById(R.id.pte_memberlist);
		membersAdapter = new PteMembersAdapter(getContext());
		membersList$ListView.setAdapter(membersAdapter);

		volSeekBar = (HoriSlideView) findViewById(R.id.dt_vol_seek);
		final AudioManager audioManager = (AudioManager) getContext()
				.getSystemService(Context.AUDIO_SERVICE);

		// Treats progress as a percent of the music stream's maximum. With a maximum of 15,
		// progress 50 gives 15 / 100.0 * 50 = 7.5, which rounds to 8. Every multiple of 20 also
		// gives a key click and vibration.
		volSeekBar.setOnProgressChangeListener(new SlideView.OnProgressChangeListener() {

			@Override
			public void onProgressUpdate(int progress, int id) {
				volume = progress;
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						(int) Math.round(audioManager
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
								/ 100.0 * progress), 0);
				if (progress % 20 == 0) {
					keyPressWarning();
				}
			}

			@Override
			public void onProgressConfirmed(int progress, int id) {

			}
		});
		// volume is still 0 here, so the slider starts at 0 until setVolume is called.
		volSeekBar.setProgress(volume);

		pubpreq$Button = (Button) findViewById(R.id.dt_pub_pre);
		pubpreq$Button.setOnClickListener(this);
		pubpreq$Button.setOnTouchListener(this);
		onPteFreqButton = false;

		ptepreq$Button = (Button) findViewById(R.id.dt_pte_pte);
		ptepreq$Button.setOnClickListener(this);
		ptepreq$Button.setBackgroundResource(R.drawable.pte_off);
		onPteFreqButton = false;

		setpreq$Button = (Button) findViewById(R.id.dt_pte_set);
		setpreq$Button.setOnClickListener(this);
		setpreq$Button.setBackgroundResource(R.drawable.set_off);

		pubchangeLock = (RelativeLayout) findViewById(R.id.dt_pubchange_lock);
		ptechangeLock = (RelativeLayout) findViewById(R.id.dt_ptechange_lock);
		menuLock = (RelativeLayout) findViewById(R.id.dt_main_menu_lock);
		lock$TextView = (TextView) findViewById(R.id.tv_lock);

		iv$handshake = (ImageView) findViewById(R.id.iv_handshake);
		tv$handshakeCount = (TextView) findViewById(R.id.tv_handshake_count);
		iv$redHandshake = (ImageView) findViewById(R.id.iv_red_handshake);

		// pteGroup和pteSet
		pteChangeGroup = (PteFreqChange) findViewById(R.id.pteGroup_PteFreqChange);
		pteChangeGroup.setTextChangeListener(this);
		pteChangeGroup.setLock(true);

		pteChangeSet = (PteFreqChange) findViewById(R.id.pteSet_PteFreqChange);
		pteChangeSet.setTextChangeListener(this);
		pteChangeSet.setLock(true);

		addreqReplace$Button = (Button) findViewById(R.id.pte_addreq_replace);
		addreqCancel$Button = (Button) findViewById(R.id.pte_addreq_cancel);

		setOnTouch();
		setTypeFace();
		// The key sound is prepared before init and before any touch, because keyPressWarning
		// plays it.
		BGMPlayer.getInstance().initKeySound();
		init();
		// The replace panel consumes every touch, so views underneath cannot be used while it is
		// up.
		pteAddReqReplace.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Wires the buttons of the replace panel, which the accept callback in showPteAddReqView opens
	 * when the chosen group already exists.
	 */
	private void init() {
		addreqReplace$Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replace first deletes the existing group from Device, then asks the listener to
				// accept into it, and finally removes the newest request dialog and its pending
				// entry.
				Device.getInstance().delPteGroup(replaceGroup);
				pteGroupChangeListener.acceptAndReplace(replaceTalkID,
						replaceGroup);
				pteAddReqReplace.setVisibility(View.GONE);
				delUntreatAddReq(replaceTalkID);
			}
		});

		addreqCancel$Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pteAddReqReplace.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Applies the device fonts to the title, status and mode-button texts; it needs the layout
	 * already inflated.
	 */
	private void setTypeFace() {
		Typeface lantingTf = Device.getInstance().getLTTextFont(getContext());
		Typeface erasTf = Device.getInstance().getErasTextFont(getContext());
		Typeface berlinTf = Device.getInstance().getErasTextFont(getContext());
		Typeface adobeTf = Device.getInstance()
				.getAdobeTextFont(getContext());

		((TextView) findViewById(R.id.dt_standby)).setTypeface(erasTf);
		((TextView) findViewById(R.id.dt_lastcall)).setTypeface(erasTf);
		((TextView) findViewById(R.id.tv_lock)).setTypeface(erasTf);
		((TextView) findViewById(R.id.pte_clear_group_prompt))
				.setTypeface(adobeTf);

		talkID$TextView.setTypeface(lantingTf);
		callNum$TextView.setTypeface(lantingTf);
		speakTime$TextView.setTypeface(berlinTf);
		curTime$TextView.setTypeface(berlinTf);
		talkAttribute$TextView.setTypeface(erasTf);
		online$TextView.setTypeface(lantingTf);
		offline$TextView.setTypeface(lantingTf);
		userCount$TextView.setTypeface(lantingTf);

		ptepreq$Button.setTypeface(lantingTf);
		pubpreq$Button.setTypeface(lantingTf);
		setpreq$Button.setTypeface(lantingTf);
	}

	public void setPubTalkChangeListener(PubTalkChangeListener pub) {
		this.pubTalkChangeListener = pub;
	}

	public void setPteTalkChangeListener(PteGroupChangeListener pte) {
		this.pteGroupChangeListener = pte;
	}

	public void setTalkTextChangeListener(TalkTextChangeListener ttc) {
		this.talkTextChangeListener = ttc;
	}

	/**
	 * Makes this object the touch listener for the lock overlays, the member-panel buttons and the
	 * mode buttons, so onTouch can give press feedback and block touches while locked.
	 */
	private void setOnTouch() {
		pubchangeLock.setOnTouchListener(this);
		ptechangeLock.setOnTouchListener(this);
		menuLock.setOnTouchListener(this);
		addPteMember$Relative.setOnTouchListener(this);
		newPteGroup$Relative.setOnTouchListener(this);
		clearPteCancel$Relative.setOnTouchListener(this);
		clearPte$Relative.setOnTouchListener(this);
		ptepreq$Button.setOnTouchListener(this);
		pubpreq$Button.setOnTouchListener(this);
		setpreq$Button.setOnTouchListener(this);
		addreqReplace$Button.setOnTouchListener(this);
		addreqCancel$Button.setOnTouchListener(this);
	}

	/**
	 * Called while a slider moves. Any pending delayed switch is cancelled first, so dragging
	 * restarts the wait. The moved slider's digit is stored and the four digits are joined into
	 * tid; for example 3, 2, 5, 3 gives 3000 + 200 + 50 + 3 = 3253.
	 */
	@Override
	public void onProgressUpdate(int progress, int id) {
		if (confirmUpdateFre != null) {
			confirmUpdateFre.cancel();
			confirmUpdateFre.purge();
			confirmUpdateFre = null;
		}

		keyPressWarning();
		switch (id) {
		case R.id.dt_main_fre_seek:
			talkIDMain = (short) progress;
			Log.i("mainFreSeek", id + " : " + progress);
			break;
		case R.id.dt_sub_band0_seek:
			talkIDSubBand0 = (short) progress;
			Log.i("mainFreSeek", id + " : " + progress);
			break;
		case R.id.dt_sub_band1_seek:
			talkIDSubBand1 = (short) progress;
			Log.i("mainFreSeek", id + " : " + progress);
			break;
		case R.id.dt_sub_freq_seek:
			talkIDsubFreq = (short) progress;
			Log.i("mainFreSeek", " progress: " + progress);
			break;
		default:
			break;
		}

		int tid = talkIDMain * 1000 + talkIDSubBand0 * 100 + talkIDSubBand1
				* 10 + talkIDsubFreq;
		// 6101 is the only ID marked open. Any other ID is valid but closed when the first digit
		// is 3 or 6, the second 1 or 2, the third 0, 5 or 8, and the last 1 to 5: 3253 passes, and
		// 3256 fails on its last digit. 6101 also fits the second rule, so this check must come
		// first.
		if(6 == talkIDMain && 1 == talkIDSubBand0 && 0 == talkIDSubBand1 && 1 == talkIDsubFreq){
			pubTalkIDValid = true;
			pubTalkIDOpen = true;
		}else if ((3 == talkIDMain || 6 == talkIDMain)
				&& (2 == talkIDSubBand0 || 1 == talkIDSubBand0)
				&& (0 == talkIDSubBand1 || 5 == talkIDSubBand1 || 8 == talkIDSubBand1)
				&& (talkIDsubFreq > 0 && talkIDsubFreq < 6)) {
			pubTalkIDValid = true;
			pubTalkIDOpen = false;
		} else {
			pubTalkIDValid = false;
			pubTalkIDOpen = false;
		}
		pubTalkID = tid;
		setValidView(pubTalkIDValid);

		// An all-zero ID shows "---". Any other ID is zero-padded to four digits by "##0000", so
		// 52 shows as "0052".
		if (tid == 0) {
			talkID$TextView.setText("---");
			talkTextChangeListener.talkText(talkID$TextView.getText()
					.toString());
		} else {
			DecimalFormat df = new DecimalFormat("##0000");
			String talkIDStr = df.format(tid);
			setPubTalkShow(talkIDStr);
		}
	}

	/**
	 * Called when a slider is released. Only an open ID starts a delayed join; anything else
	 * leaves the public channel at once through the listener.
	 */
	@Override
	public void onProgressConfirmed(int progress, int id) {

		if (confirmUpdateFre != null) {
			confirmUpdateFre.cancel();
			confirmUpdateFre.purge();
			confirmUpdateFre = null;
		}

		// The counter starts at 0 and the first run is immediate, so with the defaults the task
		// acts on its fifth run, about 4 s after release. It acts only if freLock is free then;
		// otherwise it tries again on each tick.
		if (pubTalkIDValid && pubTalkIDOpen) {
			confirmUpdateFre = new Timer("3s后更新公共频道");
			confirmUpdateFre.schedule(new TimerTask() {
				int counter = 0;
				// The timer this task runs on; confirmUpdateFre may already hold a newer switch's.
				final Timer timer = confirmUpdateFre;

				@Override
				public void run() {
					if (counter > delayTicks && !freLock) {
						timer.cancel();
						timer.purge();
						updatePubFre(timer);
					}
					counter++;
				}
			}, 0, period);
		} else {
			pubTalkChangeListener.leavePubTalk();
		}

	}

	/**
	 * A mode button acts only when its mode is not already selected, so a second click does not
	 * restart the delayed switch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pte_clear_commit:
			// The clear field is padded to two digits and checked against the allowed ids; a bad
			// id also empties the field.
			String groupid = clear$EditText.getText().toString();
			groupid = formatGroupid(groupid);
			if (!checkGroupid(groupid)) {
				emptyPteClear();
				break;
			}
			clearPteGroup(groupid);
			break;
		case R.id.pte_clear_group_cancel:
			emptyPteClear();
			break;
		case R.id.pte_set_group_new:
			newPteGroup();
			break;
		case R.id.pte_set_group_add:
			addPteGroupMember();
			break;
		case R.id.dt_pte_pte:
			if (!onPteFreqButton) {
				enablePteFreq();
			}
			break;
		case R.id.dt_pte_set:
			if (!onSetingPteFreqButton) {
				enableSetFreq();
			}
			break;
		case R.id.dt_pub_pre:
			if (!onPubFreqButton) {
				enablePubFreq(false);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Stores the percent, moves the slider and applies the value to the music stream.
	 */
	public void setVolume(int vol) {
		volume = vol;
		volSeekBar.setProgress(vol);
		setVolume();
	}

	/**
	 * Uses the same scaling as the slider listener: round(max / 100.0 * volume).
	 */
	public void setVolume() {
		AudioManager audioManager = (AudioManager) getContext()
				.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) Math
				.round(audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
						/ 100.0 * volume), 0);
	}

	public int getVolume() {
		return volume;
	}

	public void setCallnum(String callnum) {
		callNum$TextView.setText(callnum);
	}

	/**
	 * A null time leaves the previous text in place.
	 */
	public void setSpeakTime(String time) {
		if (time != null) {
			speakTime$TextView.setText(time);
		}
	}

	public void setCurTime(String time) {
		if (time != null) {
			curTime$TextView.setText(time);
		}

	}

	/**
	 * Shows the three lock overlays and the lock label; while lockAllView is set, onTouch consumes
	 * presses on the overlays.
	 */
	public void lockAllView() {

		lockAllView = true;
		pubchangeLock.setVisibility(View.VISIBLE);
		ptechangeLock.setVisibility(View.VISIBLE);
		menuLock.setVisibility(View.VISIBLE);
		lock$TextView.setVisibility(View.VISIBLE);
	}

	public void unLockAllView() {

		lockAllView = false;
		pubchangeLock.setVisibility(View.GONE);
		ptechangeLock.setVisibility(View.GONE);
		menuLock.setVisibility(View.GONE);
		lock$TextView.setVisibility(View.GONE);
	}

	/**
	 * Changes only the display: it disables the sliders and volume slider and shows offline.
	 * Leaving the channel is left to the delayed timer of the mode being entered.
	 */
	private void disablePubFreq() {
		onPubFreqButton = false;
		offlineState();
		pubpreq$Button.setBackgroundResource(R.drawable.pub_off);

		mainFreSeekBar.setDisable(true);
		subBand0SeekBar.setDisable(true);
		subBand1SeekBar.setDisable(true);
		subFreqSeekBar.setDisable(true);
		volSeekBar.setDisable(true);
	}

	/**
	 * Selects the public channel. The screen switches at once, and the join happens in a timer
	 * task whose counter starts at 1, so with the defaults it acts on its fourth run, about 3 s
	 * later. With init true, the sliders move only when the task acts, on the main thread; with
	 * init false they move at once.
	 */
	public void enablePubFreq(final boolean init) {
		onSetingPteFreq2 = false;
		mainFreSeekBar.setDisable(false);
		subBand0SeekBar.setDisable(false);
		subBand1SeekBar.setDisable(false);
		subFreqSeekBar.setDisable(false);

		if (confirmUpdateFre != null) {
			confirmUpdateFre.cancel();
			confirmUpdateFre.purge();
			confirmUpdateFre = null;
		}
		confirmUpdateFre = new Timer("3s后enablePub");
		confirmUpdateFre.schedule(new TimerTask() {
			int counter = 1;
			// The timer this task runs on; confirmUpdateFre may already hold a newer switch's.
			final Timer timer = confirmUpdateFre;

			@Override
			public void run() {
				if (counter > delayTicks && !freLock) {
					timer.cancel();
					timer.purge();
					// lockFreButton both tests and takes freLock. If another switch already holds
					// it, this task gives up for good, because its timer is already cancelled.
					if (lockFreButton()) {
						return;
					}
					// The branch depends on the mode joined before. From a private group, an open
					// ID goes through enterPub for the car group or through pteToPub, and anything
					// else leaves the group. From set mode or no mode, a non-open ID has nothing
					// to leave, so the lock is released at once.
					if (onPteFreq) {
						if (isCarGroup(pteGroupID)) {
							if (pubTalkIDValid && pubTalkIDOpen) {
								enterPub(pubTalkID);
							} else {
								leaveCarGroup();
							}
						} else {
							if (pubTalkIDValid && pubTalkIDOpen) {
								pteToPub(pubTalkID);
							} else {
								leavePteGroup();
							}
						}
					} else if (onSetingPteFreq) {
						if (pubTalkIDValid && pubTalkIDOpen) {
							enterPub(pubTalkID);
						} else {
							unlockFreButton();
						}
					} else {
						if (pubTalkIDValid && pubTalkIDOpen) {
							enterPub(pubTalkID);
						} else {
							unlockFreButton();
						}
					}

					// Timer tasks run off the main thread, so the slider and title updates are
					// posted to the main handler.
					if (init) {
						ThreadManager.getMainHandler().post(
								new Runnable() {
									@Override
									public void run() {
										mainFreSeekBar.setProgress(talkIDMain);
										subBand0SeekBar
												.setProgress(talkIDSubBand0);
										subBand1SeekBar
												.setProgress(talkIDSubBand1);
										subFreqSeekBar
												.setProgress(talkIDsubFreq);

										DecimalFormat df = new DecimalFormat(
												"##0000");
										String talkIDStr = df.format(pubTalkID);
										setPubTalkShow(talkIDStr);
									}
								});
					}

					// Mode flags change only after the switch is handed off, so they describe what
					// was joined.
					onPubFreq = true;
					onPteFreq = false;
					onSetingPteFreq = false;
				}
				counter++;
			}
		}, 0, period);

		if (init) {
			setPublicFre(pubTalkID, 0x04);
		} else {
			DecimalFormat df = new DecimalFormat("##0000");
			String talkIDStr = df.format(pubTalkID);
			setPubTalkShow(talkIDStr);
			setPublicFre(pubTalkID, 0x00);
			mainFreSeekBar.setProgress(talkIDMain);
			subBand0SeekBar.setProgress(talkIDSubBand0);
			subBand1SeekBar.setProgress(talkIDSubBand1);
			subFreqSeekBar.setProgress(talkIDsubFreq);
		}

		// Turns off whichever other mode button was selected; for the car group it also reloads
		// the member list with an empty group id.
		if (onPteFreqButton) {
			if (isCarGroup(pteGroupID)) {
				if (!pubTalkIDValid) {
					setValidView(false);
				}
				updateMemberListView("", false);
			} else {
				if (!pubTalkIDValid) {
					setValidView(false);
				}
			}
			disablePteFreq();
		} else if (onSetingPteFreqButton) {
			if (!pubTalkIDValid) {
				setValidView(false);
			}
			disableSetFreq();
		} else {
			if (!pubTalkIDValid) {
				setValidView(false);
			}
		}
		// Hides the group-setting panel.
		setPteGroupView("");
		onPubFreqButton = true;
		onlineState();
		pubpreq$Button.setBackgroundResource(R.drawable.pub_on);
		volSeekBar.setDisable(false);
	}

	/**
	 * Locks the group selector, hides the member list and tells the listener; updateOnlineNum then
	 * redraws the count for whatever mode is still selected.
	 */
	public void disablePteFreq() {
		pteChangeGroup.setLock(true);
		pteMemberList.setVisibility(View.GONE);
		ptepreq$Button.setBackgroundResource(R.drawable.pte_off);
		onPteFreqButton = false;
		pteGroupChangeListener.disablePte();
		offlineState();
		updateOnlineNum();
	}

	/**
	 * Selects the private group shown in pteChangeGroup. The timer task reads the selector again
	 * when it acts, so a selection changed during the wait is the one joined; the id read now
	 * drives only the display.
	 */
	public void enablePteFreq() {
		isEnterPteTalk = false;
		// A non-null CoreActivity.pteSetCursor raises period to 4500 ms before the timer is made,
		// which stretches this wait and every later one here.
		if (CoreActivity.pteSetCursor != null) {
			period = 4500;
		}
		onSetingPteFreq2 = false;
		pteChangeGroup.setLock(false);

		if (confirmUpdateFre != null) {
			confirmUpdateFre.cancel();
			confirmUpdateFre.purge();
			confirmUpdateFre = null;
		}
		confirmUpdateFre = new Timer("3s后enablePte");
		confirmUpdateFre.schedule(new TimerTask() {
			int counter = 0;
			// The timer this task runs on; confirmUpdateFre may already hold a newer switch's.
			final Timer timer = confirmUpdateFre;

			@Override
			public void run() {
				if (counter > delayTicks && !freLock) {
					timer.cancel();
					timer.purge();
					if (lockFreButton()) {
						return;
					}
					pteGroupID = pteChangeGroup.getText();
					// For non-beta users group 16 is the car group, which is entered by name from
					// CarGroup instead of by id.
					if (isCarGroup(pteGroupID)) {
						String groupName = CarGroup.getInstance().getName();
						enterCarGroup(groupName);
					} else {
						enterPteGroup(pteGroupID);
					}

					onPteFreq = true;
					onSetingPteFreq = false;
					onPubFreq = false;
				}
				counter++;
			}
		}, 0, period);

		pteGroupID = pteChangeGroup.getText();
		if (onPubFreqButton) {
			disablePubFreq();
		}
		if (onSetingPteFreqButton) {
			disableSetFreq();
		}

		if (isCarGroup(pteGroupID)) {
			String groupName = CarGroup.getInstance().getName();
			setCarGroupshow(groupName);
			updateMemberListView(pteGroupID, false);
		} else {
			setPteTalkShow(pteGroupID);
			updateMemberListView(pteGroupID, true);
		}
		// The first call hides the setting panel. The second shows it again with the group id as
		// content, which for an id such as "03" takes the last branch of setPteGroupView: the add
		// form with call-number input and pteMemberPrefix "03".
		setPteGroupView("");
		setPteGroupView(pteGroupID);
		pteMemberList.setVisibility(View.VISIBLE);
		ptepreq$Button.setBackgroundResource(R.drawable.pte_on);
		onPteFreqButton = true;
		pteGroupChangeListener.enablePte();
		onlineState();

	}

	/**
	 * Locks the set selector and reports set mode as disabled through isPteSetEnable.
	 */
	private void disableSetFreq() {
		pteChangeSet.setLock(true);
		pteGroupChangeListener.isPteSetEnable(false);
		setpreq$Button.setBackgroundResource(R.drawable.set_off);
		onSetingPteFreqButton = false;
	}

	/**
	 * Selects the group-setting mode. The delayed task only leaves whatever was joined and enters
	 * nothing. When no mode was selected, freLock is released right away.
	 */
	public void enableSetFreq() {
		onSetingPteFreq2 = true;
		pteChangeSet.setLock(false);

		if (confirmUpdateFre != null) {
			confirmUpdateFre.cancel();
			confirmUpdateFre.purge();
			confirmUpdateFre = null;
		}
		confirmUpdateFre = new Timer("3s后enableSet");
		confirmUpdateFre.schedule(new TimerTask() {
			int counter = 0;
			// The timer this task runs on; confirmUpdateFre may already hold a newer switch's.
			final Timer timer = confirmUpdateFre;

			@Override
			public void run() {
				if (counter > delayTicks && !freLock) {
					timer.cancel();
					timer.purge();

					if (lockFreButton()) {
						return;
					}
					if (onPteFreq) {
						if (isCarGroup(pteGroupID)) {
							leaveCarGroup();
						} else {
							leavePteGroup();
						}
					} else if (onPubFreq) {
						leavePub();
					} else {
						unlockFreButton();
					}

					onSetingPteFreq = true;
					onPubFreq = false;
					onPteFreq = false;
				}
				counter++;
			}
		}, 0, period);

		if (onPteFreqButton) {
			disablePteFreq();
		} else if (onPubFreqButton) {
			disablePubFreq();
		} else {
			unlockFreButton();
		}

		// Shows the panel that matches the set selector: "" hides it, "DEL" shows the clear form,
		// "MP" the phone-number form, and anything else the call-number form.
		setPteGroupView(pteChangeSet.getText());

		// Set mode always shows offline, because onlineState will not show online while set mode
		// is selected.
		offlineState();
		pteChangeSet.setLock(false);
		pteGroupChangeListener.isPteSetEnable(true);
		setpreq$Button.setBackgroundResource(R.drawable.set_on);
		onSetingPteFreqButton = true;
	}

	/**
	 * On press, while all views are locked, a press on one of the three overlays is consumed here.
	 * Other presses, except on the three mode buttons, give key feedback, and the member-panel
	 * buttons switch to pressed images and blue text. Release restores the normal images and white
	 * text. Every other case returns this view's own onTouchEvent result.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Log.i("DesktopView", "onTouch----ACTION_DOWN");
			if (lockAllView) {
				Log.i("DesktopView", "onTouch----lockAllView");
				int id = v.getId();
				if (id == R.id.dt_pubchange_lock
						|| id == R.id.dt_ptechange_lock
						|| id == R.id.dt_main_menu_lock) {
					return true;
				}
			}
			if (R.id.dt_pte_pte != v.getId() && R.id.dt_pte_set != v.getId()
					&& R.id.dt_pub_pre != v.getId()) {
				Log.i("DesktopView", "onTouch----PTE-PUB-SET");
				keyPressWarning();
			}
			switch (v.getId()) {
			case R.id.pte_set_group_add:
				addPteMember$ImageView
						.setBackgroundResource(R.drawable.pte_add_image_down);
				addPteMember$TextView.setTextColor(getResources().getColor(
						R.color.text_blue));
				break;
			case R.id.pte_set_group_new:
				newPteGroup$ImageView
						.setBackgroundResource(R.drawable.pte_yes_image_down);
				newPteGroup$TextView.setTextColor(getResources().getColor(
						R.color.text_blue));
				break;
			case R.id.pte_clear_group_cancel:
				clearPteCancel$ImageView
						.setBackgroundResource(R.drawable.pte_cancel_image_down);
				clearPteCancel$TextView.setTextColor(getResources().getColor(
						R.color.text_blue));
				break;
			case R.id.pte_clear_commit:
				clearPte$ImageView
						.setBackgroundResource(R.drawable.pte_yes_image_down);
				clearPte$TextView.setTextColor(getResources().getColor(
						R.color.text_blue));
				break;
			default:
				break;
			}
			Log.i("DesktopView", "onTouch----其他按钮点击");
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			switch (v.getId()) {
			case R.id.pte_set_group_add:
				addPteMember$ImageView
						.setBackgroundResource(R.drawable.pte_add_image);
				addPteMember$TextView.setTextColor(getResources().getColor(
						R.color.text_white));
				break;
			case R.id.pte_set_group_new:
				newPteGroup$ImageView
						.setBackgroundResource(R.drawable.pte_yes_image);
				newPteGroup$TextView.setTextColor(getResources().getColor(
						R.color.text_white));
				break;
			case R.id.pte_clear_group_cancel:
				clearPteCancel$ImageView
						.setBackgroundResource(R.drawable.pte_cancel_image);
				clearPteCancel$TextView.setTextColor(getResources().getColor(
						R.color.text_white));
				break;
			case R.id.pte_clear_commit:
				clearPte$ImageView
						.setBackgroundResource(R.drawable.pte_yes_image);
				clearPte$TextView.setTextColor(getResources().getColor(
						R.color.text_white));
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Splits a four-digit ID into the slider digits: 3253 gives 3253 / 1000 = 3, 253 / 100 = 2, 53
	 * / 10 = 5 and 3. It then applies the same validity rule and display as onProgressUpdate.
	 * Unlike a slider move, it neither cancels a pending timer nor moves the sliders.
	 */
	public void setPublicFre(int talkid, int delay) {

		pubTalkID = talkid;

		talkIDMain = (short) (talkid / 1000);
		talkIDSubBand0 = (short) ((talkid % 1000) / 100);
		talkIDSubBand1 = (short) ((talkid % 100) / 10);
		talkIDsubFreq = (short) (talkid % 10);

		if (6 == talkIDMain && 1 == talkIDSubBand0 && 0 == talkIDSubBand1
				&& 1 == talkIDsubFreq) {
			pubTalkIDValid = true;
			pubTalkIDOpen = true;
		} else if ((3 == talkIDMain || 6 == talkIDMain)
				&& (2 == talkIDSubBand0 || 1 == talkIDSubBand0)
				&& (0 == talkIDSubBand1 || 5 == talkIDSubBand1 || 8 == talkIDSubBand1)
				&& (talkIDsubFreq > 0 && talkIDsubFreq < 6)) {
			pubTalkIDValid = true;
			pubTalkIDOpen = false;
		} else {
			pubTalkIDValid = false;
			pubTalkIDOpen = false;
		}
		setValidView(pubTalkIDValid);

		if (pubTalkID == 0) {
			talkID$TextView.setText("---");
			talkTextChangeListener.talkText(talkID$TextView.getText()
					.toString());
		} else {
			DecimalFormat df = new DecimalFormat("##0000");
			String talkIDStr = df.format(pubTalkID);
			setPubTalkShow(talkIDStr);
		}
	}

	/**
	 * Refreshes only while private mode is selected.
	 */
	public void updatePteList() {
		if (onPteFreqButton) {
			updatePteListView();
		}
	}

	/**
	 * Callback from both selectors. A change in the group selector while private mode is selected
	 * starts a delayed re-entry with the old and new ids, and pteGroupID is updated in any case.
	 * The set selector only reshapes the setting panel, and only while set mode is selected.
	 */
	@Override
	public void getTextContent(String content, int id) {
		switch (id) {
		case R.id.pteGroup_PteFreqChange:
			if (onPteFreqButton) {
				reEnterGroup(pteGroupID, content);
			}
			pteGroupID = content;
			break;
		case R.id.pteSet_PteFreqChange:
			if (onSetingPteFreqButton) {
				setPteGroupView(content);
			}
			break;
		}
	}

	/**
	 * Adds a dialog for an incoming join request as the last child of the setting layout and
	 * raises the badge count. Each callback acts on the last child, which is the newest dialog,
	 * and only while there are more than the base children.
	 */
	public void showPteAddReqView(final String talkID, String callNum) {
		handshakeViewShow(++requestCount);
		pteSetGroup$Layout.addView(new PteAddReqDialog(getContext(), callNum,
				new PteAddReqDialog.OnAddReqDialogListener() {

					@Override
					public void reject() {
						keyPressWarning();
						// Reject removes the dialog, drops the pending entry from Device and tells
						// the listener. Ignore below removes the dialog and tells the listener,
						// but leaves the Device entry.
						if (pteSetGroup$Layout.getChildCount() > PTE_SETGROUP_BASECOUNT) {
							pteSetGroup$Layout.removeViewAt(pteSetGroup$Layout
									.getChildCount() - 1);
							Device.getInstance().delUntreatAddReqList(talkID);
							pteGroupChangeListener.rejectAddRequest(talkID);
							pteAlert.show("操作成功", AlertLastTime);
							handshakeViewShow(--requestCount);
						}
					}

					@Override
					public void ignore() {
						keyPressWarning();
						if (pteSetGroup$Layout.getChildCount() > PTE_SETGROUP_BASECOUNT) {
							pteSetGroup$Layout.removeViewAt(pteSetGroup$Layout
									.getChildCount() - 1);
							pteGroupChangeListener.ignoreAddRequest();
							handshakeViewShow(--requestCount);
						}
					}

					// The typed id is padded and checked; if it is invalid, the dialog's field is
					// emptied and the dialog stays. If the group already exists in Device, the ids
					// are stored and the replace panel opens. Otherwise the request is accepted
					// into the group, the dialog is removed, and the id is inserted into the
					// sorted group list.
					@Override
					public void accept(String groupID) {
						keyPressWarning();
						Log.i("pteDebug", "groupID1"+groupID);
						groupID = formatGroupid(groupID);
						if (!checkGroupid(groupID)) {
							emptyPteAddReq();
							return;
						}
						if (pteSetGroup$Layout.getChildCount() > PTE_SETGROUP_BASECOUNT) {
							replaceGroup = groupID;
							replaceTalkID = talkID;
							PteGroupVO pteGroupVo = Device.getInstance()
									.getPteGroup().get(groupID);
							if (pteGroupVo != null) {
								replaceGroup();
								setLock(false);
								emptyPteAddReq();
								return;
							} else {
								pteGroupChangeListener.acceptAddRequest(talkID,
										groupID, pteGroupID);
								pteAlert.show("操作成功", AlertLastTime);
								emptyPteAddReq();
								
								delUntreatAddReq(replaceTalkID);
								updatePteGroupID(groupID);
							}
						}
					}
				}));
	}

	/**
	 * Removes the last child of the setting layout without checking the count, so it must run only
	 * while a request dialog is showing. It also drops the pending entry and lowers the badge.
	 */
	public void delUntreatAddReq(String talkid) {
		pteSetGroup$Layout.removeViewAt(pteSetGroup$Layout.getChildCount() - 1);
		Device.getInstance().delUntreatAddReqList(talkid);
		handshakeViewShow(--requestCount);
	}

	/**
	 * The adapter data is updated on the calling thread; the list refresh and the own call number
	 * are posted to the main thread.
	 */
	public void updateMemberListView(String groupid, boolean isPte) {
		membersAdapter.updateView(groupid, isPte);
		
		ThreadManager.getMainHandler().post(new Runnable() {
			
			@Override
			public void run() {
				selfCallNum$TextView
				.setText(User.getInstance().getCallNum());
				membersAdapter.notifyDataSetChanged();
			}
		});
		
	}

	/**
	 * The member list reloads only for a selected private group that is not the car group.
	 */
	public void realUpdateMemberList() {
		if (onPteFreqButton && !isCarGroup(pteGroupID)) {
			updateMemberListView(pteGroupID, true);
		}
	}

	public void setPubTalkID(int talkid) {
		this.pubTalkID = talkid;
	}

	public int getPubTalkID() {
		return pubTalkID;
	}

	public String getSpeakerCallNum() {
		return callNum$TextView.getText().toString();
	}

	public void setSpeakerCallNum(String callNum) {
		if (callNum != null) {
			callNum$TextView.setText(callNum);
		}
	}

	public String getSpeakTime() {
		return speakTime$TextView.getText().toString();
	}

	public String getCurTime() {
		return curTime$TextView.getText().toString();
	}

	public int getPteGroupCursor() {
		return pteChangeGroup.getPtePreqCursor();
	}

	public void changePteGroup(int pteGroupCursor) {
		pteChangeGroup.setPtePreqCursor(pteGroupCursor);
	}

	public int getPteSetCursor() {
		return pteChangeSet.getPtePreqCursor();
	}

	public void changeSet(int pteSetCursor) {
		pteChangeSet.setPtePreqCursor(pteSetCursor);
	}

	public void pteAlert(String content) {
		pteAlert.show(content, AlertLastTime);
	}

	public void pteAlert(int id) {
		pteAlert.show(getResources().getString(id), AlertLastTime);
	}

	public void replaceGroup() {
		pteAddReqReplace.setVisibility(View.VISIBLE);
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}

	public boolean isOnPubFreq() {
		return onPubFreqButton;
	}

	public boolean isOnPteFreq() {
		return onPteFreqButton;
	}

	public boolean isOnSetingPteFreq() {
		return onSetingPteFreqButton;
	}

	/**
	 * Both flags feed updateOnlineNum, so the count is redrawn on each change.
	 */
	public void setEnterTalk(boolean isEnterTalk) {
		this.isEnterTalk = isEnterTalk;
		updateOnlineNum();
	}

	public void setEnterPteTalk(boolean isEnterPteTalk) {
		this.isEnterPteTalk = isEnterPteTalk;
		updateOnlineNum();
	}

	/**
	 * Runs on the main thread. Coming online selects the current mode again, which restarts its
	 * delayed switch; with neither public nor private selected, set mode is entered. Going offline
	 * only changes the display.
	 */
	public void setOnline(final boolean online) {
		ThreadManager.getMainHandler().post(new Runnable() {
			
			@Override
			public void run() {
				isOnline = online;
				if (online) {
					if (onPubFreqButton) {
						enablePubFreq(false);
					} else if (onPteFreqButton) {
						enablePteFreq();
					} else {
						enableSetFreq();
					}
				} else {
					offlineState();
				}
			}
		});
		
	}

	/**
	 * Builds the group selector's list from group ids. Duplicates are dropped and the rest sorted
	 * as strings, which matches numeric order for two-digit ids such as "01" to "15". Each id must
	 * parse as an integer; a non-numeric one throws NumberFormatException here.
	 */
	public void setPteleft(List<String> list) {
		List<String> tempList = new ArrayList<String>();
		List<String> shownList = new ArrayList<String>();
		tempList.clear();
		shownList.clear();
		for (String id : list) {
			if (!tempList.contains(id)){
				tempList.add(id);
			}
			
		}
		
		Collections.sort(tempList);
		for (int i = 0; i < tempList.size(); i++) {
			int groupNum=Integer.parseInt(tempList.get(i));
			// Keeps ids numbered up to the allowed list's length: with 4 allowed entries, "03"
			// stays and "07" is dropped.
			if (groupNum<=preGroupitems.length) {
				shownList.add(tempList.get(i));
			}
			
		}
		// Non-beta users always see "16", the car group, at the end; beta users with nothing left
		// get "01".
		if (!User.getInstance().isBeta()) {
			shownList.add("16");// 非 beta 用户显示车队组
		} else {
			if (shownList.size() <= 0) {
				shownList.add("01");// beta 用户没有通信组时，默认显示第一个通信组
			}
		}
		
		pteChangeGroup.setPte(shownList);
		// The title is refreshed only while private mode is selected.
		if (onPteFreqButton) {
			if (isCarGroup(pteChangeGroup.getText())) {
				String groupName = CarGroup.getInstance().getName();
				setCarGroupshow(groupName);
			} else {
				setPteTalkShow(pteChangeGroup.getText());
			}
		}
	}

	/**
	 * Call this again after the user's beta status changes, so that checking and filtering use the
	 * matching list.
	 */
	public void setPteGroupItems() {
		if (User.getInstance().isBeta()) {
			preGroupitems = getContext().getResources().getStringArray(R.array.pte_grouplist_beta);
		} else {
			preGroupitems = getContext().getResources().getStringArray(R.array.pte_grouplist_normal);
		}
	}

	private void emptyPteSetGroupID() {
		setGroupId$EditText.setText("");
	}

	private void emptyPteSetMemberNum() {
		memberNum$EditText.setText("");
	}

	/**
	 * Empties the id field of the newest request dialog, if one is showing.
	 */
	private void emptyPteAddReq() {
		if (pteSetGroup$Layout.getChildCount() > PTE_SETGROUP_BASECOUNT) {
			((PteAddReqDialog) pteSetGroup$Layout.getChildAt(pteSetGroup$Layout
					.getChildCount() - 1)).emptyGroupid();
		}
	}

	private void emptyPteClear() {
		clear$EditText.setText("");
	}

	/**
	 * Test-and-set on freLock. If the lock is already held, it returns true and takes nothing;
	 * otherwise it takes the lock and returns false. Callers go on only when it returns false.
	 */
	private boolean lockFreButton() {
		if (!freLock) {
			Log.i("desktop", "lockFreButton");
			freLock = true;
			Util.printStackTrace();
			if (freLock) {
				Log.i("desktop", "freLock == true");
			} else {
				Log.i("desktop", "freLock == false");
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Releases freLock and re-enables the controls of the selected mode, so later changes can
	 * schedule and run new switches.
	 */
	public void unlockFreButton() {
		Log.i("desktop", "unlockFreButton");
		freLock = false;
		Util.printStackTrace();
		if (freLock) {
			Log.i("desktop", "freLock == true");
		} else {
			Log.i("desktop", "freLock == false");
		}
		if (onPubFreqButton) {
			mainFreSeekBar.setDisable(false);
			subBand0SeekBar.setDisable(false);
			subBand1SeekBar.setDisable(false);
			subFreqSeekBar.setDisable(false);

		}
		if (onPteFreqButton) {
			pteChangeGroup.setLock(false);
		}

		if (onSetingPteFreqButton) {
			pteChangeSet.setLock(false);
		}
	}

	/**
	 * Runs from a timer, the one passed. If the lock is held, the update is dropped.
	 */
	private void updatePubFre(Timer timer) {
		if (lockFreButton()) {
			return;
		}
		timer.cancel();
		timer.purge();
		// With no listener the lock is released at once. With one, an open ID is entered only if
		// the public button is still selected; in every other case the channel is left.
		if (pubTalkChangeListener != null) {
			if (onPubFreqButton) {
				if (pubTalkIDValid && pubTalkIDOpen) {
					pubTalkChangeListener.enterPubTalk(pubTalkID);
				} else {
					pubTalkChangeListener.leavePubTalk();
				}
			} else {
				pubTalkChangeListener.leavePubTalk();
			}
		} else {
			unlockFreButton();
		}
	}

	/**
	 * Delayed re-entry into a private group after a selector change, with the same timing and lock
	 * rules as the other timers; only groupid reaches the listener.
	 */
	private void updatePteFre(final String preGroupid, final String groupid) {

		if (confirmUpdateFre != null) {
			confirmUpdateFre.cancel();
			confirmUpdateFre.purge();
			confirmUpdateFre = null;
		}

		confirmUpdateFre = new Timer("3s后切换私有频道");
		confirmUpdateFre.schedule(new TimerTask() {
			int counter = 0;
			// The timer this task runs on; confirmUpdateFre may already hold a newer switch's.
			final Timer timer = confirmUpdateFre;

			@Override
			public void run() {
				if (counter > delayTicks && !freLock) {
					timer.cancel();
					timer.purge();
					if (lockFreButton()) {
						return;
					}
					reEnterPteGroup(preGroupid, groupid);
				}
				counter++;
			}
		}, 0, period);
	}

	/**
	 * Same as updatePteFre, but the delayed task re-enters the car group.
	 */
	private void updateCarGroup(final String groupName) {

		if (confirmUpdateFre != null) {
			confirmUpdateFre.cancel();
			confirmUpdateFre.purge();
			confirmUpdateFre = null;
		}

		confirmUpdateFre = new Timer("3s后切换私有频道");
		confirmUpdateFre.schedule(new TimerTask() {
			int counter = 0;
			// The timer this task runs on; confirmUpdateFre may already hold a newer switch's.
			final Timer timer = confirmUpdateFre;

			@Override
			public void run() {
				if (counter > delayTicks && !freLock) {
					timer.cancel();
					timer.purge();
					if (lockFreButton()) {
						return;
					}
					reEnterCarGroup();
				}
				counter++;
			}
		}, 0, period);
	}

	/**
	 * These hand-off helpers call the listener, or release freLock at once when there is none, so
	 * a missing listener does not leave the lock held.
	 */
	private void enterPub(int talkid) {
		if (pubTalkChangeListener != null) {
			pubTalkChangeListener.enterPubTalk(talkid);
		} else {
			unlockFreButton();
		}
	}

	private void leavePub() {
		if (pubTalkChangeListener != null) {
			pubTalkChangeListener.leavePubTalk();
		} else {
			unlockFreButton();
		}
	}

	private void pteToPub(int talkid) {
		if (pubTalkChangeListener != null) {
			pubTalkChangeListener.pteToPub(talkid);
		} else {
			unlockFreButton();
		}
	}

	/**
	 * The title update is posted to the main thread because this runs from a timer task.
	 */
	private void enterPteGroup(final String groupid) {
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				setPteTalkShow(groupid);
			}
		});
		
		if (pteGroupChangeListener != null) {
			pteGroupChangeListener.enterPteGroup(groupid);
		} else {
			unlockFreButton();
		}
	}

	private void reEnterCarGroup() {
		if (pteGroupChangeListener != null) {
			pteGroupChangeListener.reEnterCarGroup();
		} else {
			unlockFreButton();
		}
	}

	private void reEnterPteGroup(String preGroupid, String groupid) {
		if (pteGroupChangeListener != null) {
			pteGroupChangeListener.reEnterPteGroup(groupid);
		} else {
			unlockFreButton();
		}
	}

	private void leavePteGroup() {
		if (pteGroupChangeListener != null) {
			pteGroupChangeListener.leavePteGroup(pteGroupID);
		} else {
			unlockFreButton();
		}
	}

	/**
	 * Unlike the other helpers, this one releases the lock when the car group name is empty, not
	 * when the listener is missing.
	 */
	private void enterCarGroup(String groupName) {
			if (!"".equals(groupName)) {
				pteGroupChangeListener.enterCarGroup();
			} else {
				unlockFreButton();
			}
	}

	private void leaveCarGroup() {
		if (pteGroupChangeListener != null) {
			pteGroupChangeListener.leaveCarGroup();
		} else {
			unlockFreButton();
		}
	}

	/**
	 * Schedules the delayed re-entry and updates the title and member list at once. The car group
	 * shows its name and loads the list with isPte false.
	 */
	private void reEnterGroup(String preGroupid, String groupid) {

		if (isCarGroup(groupid)) {
			String groupName = CarGroup.getInstance().getName();
			updateCarGroup(groupName);
			setCarGroupshow(groupName);
			updateMemberListView(groupid, false);
		} else {
			updatePteFre(preGroupid, groupid);
			setPteTalkShow(groupid);
			updateMemberListView(groupid, true);
		}
	}

	private boolean isCarGroup(String pteGroupid) {
		if (!User.getInstance().isBeta() && "16".equals(pteGroupid)) {
			return true;// 非 beta 用户时，通信组16视为车队组
		} else {
			return false;
		}
	}

	private void setPteTalkShow(String pteGroupid) {
		String groupName = pteGroupid;
		talkID$TextView.setText(groupName);
		talkTextChangeListener.talkText(groupName);
		talkAttribute$TextView.setText("PRIVATE");
	}

	/**
	 * Falls back to the silence call-number string when the car group has no name; the listener
	 * still receives the raw name.
	 */
	private void setCarGroupshow(String groupname) {
		talkTextChangeListener.talkText(groupname);
		talkAttribute$TextView.setText("PRIVATE");
		if (groupname != null && !"".equals(groupname)) {
			talkID$TextView.setText(groupname);
		} else {
			talkID$TextView.setText(getResources().getString(
					R.string.talk_silence_callnum));
		}
	}

	/**
	 * A null ID is shown as "---".
	 */
	private void setPubTalkShow(String pubTalkid) {
		if (pubTalkid == null) {
			pubTalkid = "---";
		}
		talkID$TextView.setText(pubTalkid);
		talkTextChangeListener.talkText(pubTalkid);
		talkAttribute$TextView.setText("PUBLIC");
	}

	/**
	 * pteSetString records the last content. Every shown form clears the member input. "MP"
	 * expects a phone number up to 11 ems with no prefix; any other content expects a call number
	 * up to 5 ems, prefixed by that content.
	 */
	private void setPteGroupView(String content) {
		pteSetString = content;
		if ("".equals(pteSetString)) {
			pteSetGroup$Layout.setVisibility(View.GONE);
		} else if ("DEL".equals(pteSetString)) {
			pteSetGroup$Layout.setVisibility(View.VISIBLE);
			pteClearGroup.setVisibility(View.VISIBLE);
			pteAddGroup.setVisibility(View.GONE);
		} else {
			pteSetGroup$Layout.setVisibility(View.VISIBLE);
			pteClearGroup.setVisibility(View.GONE);
			pteAddGroup.setVisibility(View.VISIBLE);
			if ("MP".equals(pteSetString)) {
				pteMemberPrefix = "";
				memberNum$EditText.setText("");
				memberNum$EditText.setMaxEms(11);
				memberNum$EditText.setSingleLine();
				((TextView) findViewById(R.id.pte_input_phonenum))
						.setText(R.string.pte_ainput_phonenum);
			} else {
				memberNum$EditText.setText("");
				memberNum$EditText.setMaxEms(5);
				memberNum$EditText.setSingleLine();
				((TextView) findViewById(R.id.pte_input_phonenum))
						.setText(R.string.pte_ainput_callnum);
				pteMemberPrefix = pteSetString;
			}
		}
	}

	/**
	 * Validates the group id first, then the member input. An empty input gets a prompt that
	 * matches the form: phone number when there is no prefix, call number otherwise. The member
	 * name is the prefix plus the input, so prefix "AB" and input "123" give "AB123". On success
	 * both fields are cleared and the id is inserted into the group list.
	 */
	private void addPteGroupMember() {
		String groupid = setGroupId$EditText.getText().toString();
		groupid = formatGroupid(groupid);
		if (!checkGroupid(groupid)) {
			emptyPteSetGroupID();
			return;
		}

		String memberName = memberNum$EditText.getText().toString();
		if ("".equals(memberName)) {
			if ("".equals(pteMemberPrefix)) {
				pteAlert.show("请输入电话号", AlertLastTime);
				return;
			} else {
				pteAlert.show("请输入呼号", AlertLastTime);
				return;
			}
		}
		memberName = pteMemberPrefix + memberName;
		pteGroupChangeListener.addMember(groupid, memberName);
		pteAlert.show("操作成功", AlertLastTime);
		emptyPteSetGroupID();
		emptyPteSetMemberNum();
		
		updatePteGroupID(groupid);
	}

	/**
	 * Same checks and member-name rule as addPteGroupMember, but asks the listener to create the
	 * group.
	 */
	private void newPteGroup() {
		String groupid = setGroupId$EditText.getText().toString();
		groupid = formatGroupid(groupid);
		if (!checkGroupid(groupid)) {
			emptyPteSetGroupID();
			return;
		}

		String memberName = memberNum$EditText.getText().toString();
		if ("".equals(memberName)) {
			if ("".equals(pteMemberPrefix)) {
				pteAlert.show("请输入电话号", AlertLastTime);
				return;
			} else {
				pteAlert.show("请输入呼号", AlertLastTime);
				return;
			}
		}
		memberName = pteMemberPrefix + memberName;
		pteGroupChangeListener.newGroup(groupid, memberName);
		pteAlert.show("操作成功", AlertLastTime);
		emptyPteSetGroupID();
		emptyPteSetMemberNum();
		updatePteGroupID(groupid);
	}

	/**
	 * Inserts an id into Util.myid, kept in ascending numeric order, and refreshes the selector;
	 * an id already present changes nothing. Example: ["01", "05"] plus "03": 3 is not above 5, so
	 * the loop copies "01" and puts "03" before "05", giving ["01", "03", "05"]. tempList is
	 * Util.myid itself, so an append changes the shared list directly.
	 */
	private void updatePteGroupID(String groupid) {
		try {
			List<String> tempList = Util.myid;
			int id = Integer.parseInt(groupid);
			List<String> idList = new LinkedList<String>();
			if (!tempList.contains(groupid)) {
				boolean complete = false;
				if (tempList.size() == 0) {
					tempList.add(groupid);
				} else if (id <= Integer.parseInt(tempList.get(tempList.size() - 1))) {
					for (String gid : tempList) {
						if (!complete) {
							if (id < Integer.parseInt(gid)) {
								idList.add(groupid);
								complete = true;
							}
						}
						idList.add(gid);
					}
					// Util.myid is replaced only after the loop finishes, so a
					// NumberFormatException from any entry leaves it unchanged.
					Util.myid.clear();
					Util.myid.addAll(idList);
				} else {
					tempList.add(groupid);
				}
				setPteleft(Util.myid);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only for an id in the allowed list. An empty id gets its own prompt. For a beta
	 * user, an id found in the normal list from its fifth entry on gets the upgrade alert; every
	 * other failure gets the invalid-id alert.
	 */
	private boolean checkGroupid(String groupid) {
		groupid = formatGroupid(groupid);
		Log.i("pteDebug", "groupID2"+groupid);
		if ("".equals(groupid)) {
			pteAlert.show("请输入通讯组ID", AlertLastTime);
			return false;
		}

		boolean valid = false;
		int i = 0;
		for (; i < preGroupitems.length; i++) {
			if (groupid.equals(preGroupitems[i])) {
				valid = true;
				break;
			}
		}
		boolean inNormal = false;
		String[] normalPteGroupItems = getContext().getResources().getStringArray(R.array.pte_grouplist_normal);
		if (!valid) {
			if(User.getInstance().isBeta()){
				for (int j = 4; j < normalPteGroupItems.length; j++) {
					if (groupid.equals(normalPteGroupItems[j])) {
						inNormal = true;
						break;
					}
				}
			}
			if (inNormal) {
				pteAlert.show("您目前只能使用1~4组，如需增加组请到示例商城购买", AlertLastTime);
			}else{
				pteAlert.show("组号无效，请使用1~15组", AlertLastTime);
			}
			return false;
		}

		return true;
	}
	
	/**
	 * Pads "1" to "9" to two digits; anything else, including "10", "0" or "001", is returned
	 * unchanged.
	 */
	private String formatGroupid(String groupid) {
		if ("1".equals(groupid)) {
			groupid = "01";
		} else if ("2".equals(groupid)) {
			groupid = "02";
		} else if ("3".equals(groupid)) {
			groupid = "03";
		} else if ("4".equals(groupid)) {
			groupid = "04";
		} else if ("5".equals(groupid)) {
			groupid = "05";
		} else if ("6".equals(groupid)) {
			groupid = "06";
		} else if ("7".equals(groupid)) {
			groupid = "07";
		} else if ("8".equals(groupid)) {
			groupid = "08";
		} else if ("9".equals(groupid)) {
			groupid = "09";
		}
		
		return groupid;
	}

	private void updatePteListView() {
		Map<String, PteGroupVO> pteGroup = Device.getInstance().getPteGroup();
		PteGroupVO pteGroupVO = pteGroup.get(pteGroupID);
		List<PteGroupMember> memberList = pteGroupVO.getMemberlist();
		for (PteGroupMember pGroupMem : memberList) {
			pGroupMem.getCallNum();
			pGroupMem.getState();
		}
	}

	/**
	 * Removes the id from the shared list and refreshes the selector before telling the listener
	 * to exit the group.
	 */
	private void clearPteGroup(String groupid) {
		Util.myid.remove(groupid);
		setPteleft(Util.myid);
		groupid = formatGroupid(groupid);
		pteGroupChangeListener.exit(groupid);
		emptyPteClear();
		pteAlert.show("操作成功", AlertLastTime);
	}

	/**
	 * Each key press gives a vibration, with 100 passed to Device.startVibration, plus the key
	 * sound.
	 */
	private void keyPressWarning() {
		Device.startVibration(getContext(), 100);
		BGMPlayer.getInstance().playKey();
	}

	/**
	 * Online is shown only when set mode is not selected and the last setOnline call reported
	 * online.
	 */
	private void onlineState() {
		if (!onSetingPteFreqButton && isOnline) {
			online$TextView.setVisibility(View.VISIBLE);
			offline$TextView.setVisibility(View.GONE);

			onlineLight$LinearL.setBackgroundDrawable(getContext()
					.getResources().getDrawable(R.drawable.layout_onlinestate));
		}
	}

	/**
	 * Besides showing offline, this hides the validity tag and resets the count to "--".
	 */
	private void offlineState() {

		online$TextView.setVisibility(View.GONE);
		offline$TextView.setVisibility(View.VISIBLE);


		onlineLight$LinearL.setBackgroundDrawable(getContext().getResources()
				.getDrawable(R.drawable.layout_offlinestate));
		invalid$TextView.setVisibility(View.GONE);
		userCount$TextView.setText("--");

	}

	/**
	 * In public mode, an invalid ID shows the INVALID tag and a blank count; a valid one hides the
	 * tag and shows Device's online number once the talk is entered. In private mode, the count
	 * adds one to the adapter's online members, so 3 shows "4", and both talk flags are needed.
	 * Any other case shows "--".
	 */
	public void updateOnlineNum() {
		if (onPubFreqButton) {
			if (!pubTalkIDValid) {
				setValidView(false);
				userCount$TextView.setText("");
			} else {
				invalid$TextView.setVisibility(View.GONE);
				if (isEnterTalk) {
					userCount$TextView.setText(Device.getInstance()
							.getOnlineNum() + "");
				} else {
					userCount$TextView.setText("--");
				}
			}
		} else if (onPteFreqButton) {
			int count = membersAdapter.getOnlineCount();
			invalid$TextView.setVisibility(View.GONE);
			if (isEnterTalk && isEnterPteTalk) {
				userCount$TextView.setText((count + 1) + "");
			} else {
				userCount$TextView.setText("--");
			}
		} else {
			invalid$TextView.setVisibility(View.GONE);
			userCount$TextView.setText("--");
		}
	}

	/**
	 * Blanks the count while the tag is shown, so the tag and the count do not appear together.
	 */
	private void setValidView(boolean valid) {
		userCount$TextView.setText("");
		invalid$TextView.setVisibility(View.VISIBLE);
		if (valid) {
			invalid$TextView.setText("VALID");
			invalid$TextView.setTextColor(getResources().getColor(
					R.color.text_green));
		} else {
			invalid$TextView.setText("INVALID");
			invalid$TextView.setTextColor(getResources().getColor(
					R.color.commons_red));
		}
	}

	/**
	 * A count of zero or less hides the badge; INVISIBLE keeps its layout space.
	 */
	private void handshakeViewShow(int count) {
		if (count <= 0) {
			handshakeViewGone();
		} else {
			iv$handshake.setVisibility(View.VISIBLE);
			tv$handshakeCount.setVisibility(View.VISIBLE);
			iv$redHandshake.setVisibility(View.VISIBLE);
			tv$handshakeCount.setText(count + "");
		}
	}

	private void handshakeViewGone() {
		iv$handshake.setVisibility(View.INVISIBLE);
		iv$redHandshake.setVisibility(View.INVISIBLE);
		tv$handshakeCount.setVisibility(View.INVISIBLE);
	}

	/**
	 * Receives public-channel switches from onProgressConfirmed and from the delayed timers.
	 */
	public interface PubTalkChangeListener {
		void enterPubTalk(int talkid);

		void leavePubTalk();

		void pteToPub(int talkid);
	}

	/**
	 * Receives private-group switches, mode changes, membership edits from the setting panel and
	 * join-request decisions.
	 */
	public interface PteGroupChangeListener {
		void isPteSetEnable(boolean enable);

		void enablePte();

		void disablePte();

		void reEnterCarGroup();

		void enterCarGroup();

		void leaveCarGroup();

		void reEnterPteGroup(String pteGroupid);

		void enterPteGroup(String pteGroupid);

		void leavePteGroup(String pteGroupid);

		void addMember(String groupid, String memberName);

		void newGroup(String groupid, String memberName);

		void exit(String pteGroupid);

		void rejectAddRequest(String talkid);// 拒绝加组请求

		void acceptAddRequest(String talkid, String groupid, String pteGroupid);// 接受加组请求

		void ignoreAddRequest();// 忽略加组请求

		void acceptAndReplace(String talkid, String needReplaceGroup);
	}

	/**
	 * Receives the talk title text each time this view changes it.
	 */
	public interface TalkTextChangeListener {

		public void talkText(String text);
	}

}
