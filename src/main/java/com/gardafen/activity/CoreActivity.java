/*
 * Runs the intercom's main screen: it binds the talk service, puts a desktop view and a map view
 * into one container, and turns volume-key presses into push-to-talk. Events from the talk
 * service, from the PrivateGroup singleton and from the SpeakTimeTh clock all arrive as Handler
 * messages and are copied onto both views. onCreate needs initWindowSize before init, because the
 * map size feeds navigation setup, and init before initAddView and the group polling, because init
 * creates pteGroup and speakTimeTh. Session state is written to the "CoreActivity" preferences in
 * saveData and read back in initAddView and onStart, so both sides must use the same keys.
 */
package com.gardafen.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.storage.StorageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gardafen.BGMPlayer;
import com.gardafen.Device;
import com.gardafen.Navigation;
import com.gardafen.SpeakTimeTh;
import com.gardafen.User;
import com.gardafen.intercom.R;
import com.gardafen.log.LogcatHelper;
import com.gardafen.service.TalkService;
import com.gardafen.share.QQZoneShare;
import com.gardafen.share.WeChatShare;
import com.gardafen.share.WeiBoShare;
import com.gardafen.talk.PrivateGroup;
import com.gardafen.uikit.MMAlert;
import com.gardafen.util.CommonRes;
import com.gardafen.util.ThreadManager;
import com.gardafen.util.Util;
import com.gardafen.view.DesktopView;
import com.gardafen.view.MapView;
import com.gardafen.view.SlideLockViewNew;
import com.gardafen.view.SlideLockViewNew.SlideListener;
import com.gardafen.viewgroup.CoreLayoutContainer;
import com.fenrotix.androidsdk.SDKInterface;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class CoreActivity extends Activity {
	
	private String TAG = "CoreActivity";
	/**
	 * Set for the whole key press by startSpeak and cleared by stopSpeak; while true, repeated
	 * onKeyDown calls do not schedule another speak timer.
	 */
	private boolean selfSpeaking = false;// 是否正在发言
	/**
	 * Set by talk-service message 4 and cleared by messages 3, 5 and 6; while true, startSpeak and
	 * stopSpeak do nothing but log.
	 */
	private boolean othersSpeaking = false;// 是否是其他成员正在发言
	private DesktopView desktop;
	private MapView mapView;
	/**
	 * Static, so it survives activity recreation; loaded from the "pteSetCursor" preference in
	 * initAddView and copied into desktop.pteGroupID.
	 */
	public static String pteSetCursor = null;
	private BroadcastReceiver connectionReceiver;
	private CoreLayoutContainer coreLayout;
	private PrivateGroup pteGroup;
	/**
	 * Set only by the quit button of the back-key dialog; the LEAVE_PTE_GROUP handler then calls
	 * finish(), and onDestroy sees it and ends the process.
	 */
	private boolean exit = false;// 是否退出软件
	private SpeakTimeTh speakTimeTh;// 讲话时长
	/**
	 * Holds at most one pending 500 ms speak start; each new press replaces it and key release
	 * cancels it, so a press shorter than 500 ms never reaches the speak tone.
	 */
	private Timer untreatSpeakTimer;
	/**
	 * Read by the delayed quit runnable, so the 2 s fallback exit only runs if onDestroy has not
	 * already cleared it.
	 */
	private boolean isActive;// 程序是否激活（未被销毁）

	private LinearLayout mapLoading;
	/**
	 * Latches downkey so a held key, which repeats onKeyDown, shows its status text once; upkey
	 * sets it back to true.
	 */
	private boolean isrun = true;

	// 讲话计时回调
	private Handler speakTimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages come from SpeakTimeTh: what 0 carries the elapsed speaking time and what 1
			// carries the current clock, both as preformatted strings. The handler is built while
			// the activity is constructed on the main thread, so the view updates run on the UI
			// thread.
			switch (msg.what) {
			case 0:// 讲话时长
				String speakTime = (String) msg.obj;
				mapView.setSpeakTime(speakTime);
				desktop.setSpeakTime(speakTime);
				break;
			case 1:// 当前时间
				String curTime = (String) msg.obj;
				mapView.setCurTime(curTime);
				desktop.setCurTime(curTime);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		Log.v(TAG, "-------onCreate");
		super.onCreate(savedInstanceState);
		// The container comes from a shared getInstance, which is why onDestroy detaches it from
		// its parent so a later activity can set it as content again.
		coreLayout = CoreLayoutContainer.getInstance(this);
		setContentView(coreLayout);
		MyApplication.getInstance().addActivity(this);
		Intent intent = new Intent(this.getApplicationContext(),
				TalkService.class);
		// The service is bound only when Device holds no reference yet; the reference is set in
		// onServiceConnected and cleared in onServiceDisconnected. Binding goes through the
		// Application context, so the connection is not tied to this activity instance.
		if (Device.getInstance().getTalkService() == null) {
			this.getApplication().bindService(intent, talkServiceConn,
					Service.BIND_AUTO_CREATE);
		}
		initWindowSize();// 初始化屏幕数据
		init();
		initAddView();// 初始化添加View
		// 定时更新组列表
		pteGroup.startUpdateList(1, 60);
		// Polls for incoming add requests with a second argument of 5; once every pending request
		// has been accepted, rejected or ignored, PrivateGroupChange resets the polling to (60,
		// 60).
		pteGroup.startCheckAddRequest(60, 5);
	}

	// 初始化
	private void init() {
		// 初始化通道组
		pteGroup = PrivateGroup.getInstance(pteGroupHandler);
		// 程序是否激活（onCreate）
		isActive = true;
		// 讲话计时器
		speakTimeTh = SpeakTimeTh.getInstance(speakTimeHandler);
		// 初始化微信分享
		this.weChatShare = new WeChatShare(this);
		// 初始化腾讯分享
		this.qqZoneShare = new QQZoneShare(this, null);
		// 初始化新浪微博分享
		this.weiBoShare = new WeiBoShare(this);
		// 初始化提示音播放器
		BGMPlayer.getInstance().init(this);
		BGMPlayer.getInstance().initIntercomNotEntered();
		// One-time system setup guarded by a flag in the Device singleton, so a recreated
		// CoreActivity skips storage scanning, navigation init and the update check. The flag is
		// set only after every step below has run.
		if (!Device.getInstance().isSystemInit()) {
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			StorageManager storageManager = (StorageManager) this
					.getSystemService(Context.STORAGE_SERVICE);
			String initMapPath = null;
			try {
				// getVolumePaths is called by reflection to list the mounted storage roots. Any
				// failure is caught and logged, leaving initMapPath null so the external-storage
				// fallback below is used.
				Method getVolumePathsMethod = StorageManager.class
						.getMethod("getVolumePaths");
				getVolumePathsMethod.setAccessible(true);
				String[] paths = (String[]) getVolumePathsMethod.invoke(
						storageManager, new Object[] {});
				// Keeps the last volume that has a gardafenMap folder, but stops at the first one
				// whose size from Util.getFileSize exceeds 1,000,000,000. Example: volume A holds
				// 200 MB and volume B holds 2 GB; A is taken, then B is taken and the loop breaks,
				// so B wins. If A alone held 2 GB, the loop would stop at A.
				for (String path : paths) {
					String iMapPath = path + "/gardafenMap";
					File file = new File(iMapPath);
					if (file.exists()) {
						initMapPath = iMapPath;
						if (Util.getFileSize(file) > 1000000000) {// 判断外置存储该路径下是否有足够的地图文件
							break;
						}
					}
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (initMapPath == null) {
				initMapPath = Environment.getExternalStorageDirectory()
						+ "/gardafenMap";
			}
			String initPath = Environment.getExternalStorageDirectory()
					+ "/gardafen";
			// Uses the map width and height that initWindowSize stored, which is why that method
			// runs first in onCreate.
			Navigation.getInstance().systemInit(initMapPath,
					Device.getInstance().getMapWidth(),
					Device.getInstance().getMapHeight());// 地图导航系统初始化
			Navigation.getInstance().getEncryptPt(CommonRes.LOCATION_X, CommonRes.LOCATION_Y); // 保存当前位置点的加密坐标
			Device.getInstance().setInitPath(initPath); // 初始化路径
			Device.getInstance().setInitMapPath(initMapPath); // 初始化地图路径
			SDKInterface.Init(this.getApplication()
					.getApplicationContext(), 2000, 2000);
			Device.getInstance().setSystemInit(true);
			// Log capture starts here and is stopped in exitAPP.
			LogcatHelper.getInstance(this).start();
			// 检测更新
			Util.checkUpdate("android:" + this.getPackageName(),
					CoreActivity.this, new Handler() {
						// A what == 1 message carries "url" and "version" in its Bundle and a path
						// in obj. If the path is null, no dialog appears. An empty path means the
						// APK must first be downloaded through updateApk; any other path is
						// treated as an already downloaded file and passed to installApk.
						public void handleMessage(Message msg) {
							switch (msg.what) {
							case 1:
								Bundle data = msg.getData();
								final String url = data.getString("url"); // 需要更新的版本具体路径
								final String version = data
										.getString("version");
								final String path = (String) msg.obj;
								if (path != null) {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											CoreActivity.this);
									builder.setTitle(R.string.update_title);
									builder.setMessage(R.string.update_question);
									builder.setPositiveButton(
											R.string.update_sure,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													if ("".equals(path)) {
														updateApk(url,
																version); // 更新apk
													} else {
														installApk(path);
													}
												}
											});
									builder.setNegativeButton(
											R.string.update_dimiss,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
									builder.show();
								}
								break;
							}
						}
					});
		}
	}

	/**
	 * Builds the two stacked views, restores the saved session into the desktop, and wires the
	 * buttons, the slide lock and the network receiver. The map starts hidden; toMap and the back
	 * key switch between the two views.
	 */
	private void initAddView() {
		SharedPreferences preferences = getSharedPreferences("CoreActivity",
				MODE_PRIVATE);
		// Falls back to the stored login id when no user id is set yet, so the equals check below
		// has a non-null receiver.
		if(User.getInstance().getUserId()==null){
			User.getInstance().setUserId(preferences.getString("loginID", ""));
		}
		// 初始化桌面视图
		desktop = DesktopView.getInstance(this);
		desktop.setPubTalkChangeListener(new PublicTalkChange());
		desktop.setPteTalkChangeListener(new PrivateGroupChange());
		desktop.setTalkTextChangeListener(new TalkTextChange());
		coreLayout.addView(desktop);
		// 初始化地图视图
		mapView = MapView.getInstance(this);
		mapView.setVisibility(View.GONE);
		coreLayout.addView(mapView);
		
		// Saved frequency, channel, times and volume are restored only when the current user id
		// matches the stored one; otherwise the public frequency is enabled fresh. If both ids are
		// empty they match, and the defaults below apply: onFreq 0 (public), channel 0, volume 50.
		if (User.getInstance().getUserId().equals(preferences.getString("loginID", ""))) {//是否是同一用户登录
			// 0 = public frequency, 1 = private group, 2 = group settings; the same codes are
			// written in saveData.
			int onFreq = preferences.getInt("onFreq", 0);
			desktop.setPubTalkID(preferences.getInt("pubTalkID", 00000));
			pteSetCursor = preferences.getString("pteSetCursor", "");
			desktop.pteGroupID = pteSetCursor;
			if (onFreq == 0) {
				desktop.enablePubFreq(true);
			} else if (1 == onFreq) {
				desktop.enablePteFreq();
			} else if (2 == onFreq) {
				desktop.enableSetFreq();
			}
			desktop.setSpeakerCallNum(preferences.getString("speakerCallnum",
					"----"));
			desktop.setCurTime(preferences.getString("curTime", "00:00:00"));
			desktop.setSpeakTime(preferences.getString("speakTime", "00:00:00"));
			desktop.setVolume(preferences.getInt("volume", 50));
		} else {
			desktop.enablePubFreq(true);
		}
		// Runs after pteGroupID has been restored so the group items reflect the saved selection.
		desktop.setPteGroupItems();
		// 初始化加载地图进度条
		mapLoading = (LinearLayout) findViewById(R.id.map_loading_include);
		// 地图按钮
		Button tomap = (Button) findViewById(R.id.dt_tomap);
		// Guest logins, where isBeta is true, get an information dialog and never reach the map.
		// For everyone else, landscape is requested first, because toMap's loader thread waits for
		// screenOrientation to report landscape.
		tomap.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(User.getInstance().isBeta()){//是否是游客登录
					AlertDialog.Builder builder = new AlertDialog.Builder(CoreActivity.this);
					builder.setMessage(R.string.content_beta_tomap);
					builder.setNegativeButton(R.string.quit_iknow, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();						
						}
					});
					builder.show();
					return;
				}
				if (CoreActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					CoreActivity.this
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				toMap();
			}
		});
		// 商城按钮tomall
		Button tomall = (Button) findViewById(R.id.dt_tomall);
		tomall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri_ecshop = Uri.parse("http://mall.example/");  
		        Intent intent_ecshop = new Intent(Intent.ACTION_VIEW, uri_ecshop);  
		        startActivity(intent_ecshop);
			}
		});
		// 分享按钮share
		Button share = (Button) findViewById(R.id.dt_share);
		// Indexes 0–3 of the share_item array map to the share helpers; 0 and 1 use the same
		// helper with arguments 0 and 1.
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MMAlert.showAlert(
						CoreActivity.this,
						getString(R.string.share),
						getResources().getStringArray(R.array.share_item),
						null,
						new com.gardafen.uikit.MMAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								switch (whichButton) {
								case 0:
									weChatShare.wechatShare(0);
									break;
								case 1:
									weChatShare.wechatShare(1);
									break;
								case 2:
									qqZoneShare.sendToQQ(CoreActivity.this);
									break;
								case 3:
									weiBoShare.weiboToShare(CoreActivity.this);
									break;
								default:
									break;
								}
							}
						}, null);
			}
		});
		// 帮助按钮help
		Button help = (Button) findViewById(R.id.dt_help);
		// setContentView is called after show(), so the custom help layout replaces the content
		// the dialog installs when it is shown; the button lookup must come after that.
		help.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog alertDialog = new AlertDialog.Builder(
						CoreActivity.this).create();
				alertDialog.show();
				Window window = alertDialog.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				window.setContentView(R.layout.help_layout);
				// 知道了
				Button help_know = (Button) window.findViewById(R.id.btn_help);
				help_know.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
			}
		});
		// 滑动事件
		SlideLockViewNew slideView = (SlideLockViewNew) findViewById(R.id.slider);
		slideView.setSlideListener(new SlideListener() {
			@Override
			public void onStartPosition() {
				Log.i("SlideView", "onStartPosition");
				desktop.unLockAllView();
			}

			@Override
			public void onEndPosition() {
				Log.i("SlideView", "onEndPosition");
				desktop.lockAllView();
			}
		});

		// GPRS 网络状态监听
		connectionReceiver = new BroadcastReceiver() {
			// The online indicator follows only the active network; the separate mobile and Wi-Fi
			// checks just log. The intent argument is never read, which lets talk-service message
			// 6 call this directly with null to refresh the indicator.
			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				// 检查网络
				NetworkInfo mobNetInfo = connectMgr
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectMgr
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo gprs = connectMgr.getActiveNetworkInfo();
				if (gprs != null && gprs.isConnected()) {
					Log.i(TAG, "gprs连接");
					desktop.setOnline(true);
				} else {
					Log.i(TAG, "gprs断开");
					desktop.setOnline(false);
				}
				if ((mobNetInfo != null && mobNetInfo.isConnected())
						|| (wifiNetInfo != null && wifiNetInfo.isConnected())) {
					Log.i(TAG, "网络连接");
				} else {
					Log.i(TAG, "网络断开");
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered on every onCreate and unregistered in onDestroy.
		registerReceiver(connectionReceiver, intentFilter);
	}

	@Override
	protected void onStart() {
		Log.i(TAG, "onStart");
		Log.v(TAG, "-------onStart");
		SharedPreferences preferences = getSharedPreferences("CoreActivity",
				MODE_PRIVATE);
		SharedPreferences preferencesLogin = getSharedPreferences("login", MODE_PRIVATE);
		// A missing "isBeta" preference counts as a guest login, which blocks the map and position
		// updates.
		User.getInstance().setBeta(preferencesLogin.getBoolean("isBeta", true));
		// Each user field is refilled from preferences only when it is null or empty, so values
		// already set in the User singleton take priority over stored ones.
		if (User.getInstance().getUserId() == null||"".equals(User.getInstance().getUserId())) {
			User.getInstance().setUserId(preferences.getString("loginID", ""));
		}
		if (User.getInstance().getName() == null||"".equals(User.getInstance().getName())) {
			User.getInstance().setName(preferences.getString("username", ""));
		}
		if (User.getInstance().getPassword() == null||"".equals(User.getInstance().getPassword())) {
			User.getInstance().setPassword(preferences.getString("password", ""));
		}
		if (User.getInstance().getCallNum() == null||"".equals(User.getInstance().getCallNum())) {
			User.getInstance().setCallNum(preferences.getString("callnum", "---"));
		}
		if (User.getInstance().getPhoneNum() == null||"".equals(User.getInstance().getPhoneNum())) {
			User.getInstance().setPhoneNum(preferences.getString("phonenum", ""));
		}
		// 检测音量是否改变
		AudioManager audioManager = (AudioManager) this
				.getSystemService(Service.AUDIO_SERVICE);
		// Converts the stream volume to a percentage and resyncs the desktop only when it is off
		// by 5 or more. Example: max 15 and current 9 give 9*100/15 = 60; a desktop value of 50
		// triggers setVolume because 55 <= 60, while 58 does not, because 63 > 60 and 53 < 60.
		int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int curVol = (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) * 100
				/ maxVol;
		if (desktop.getVolume() + 5 <= curVol
				|| desktop.getVolume() - 5 >= curVol) {
			desktop.setVolume();
		}
		super.onStart();
	}

	@Override
	protected void onRestart() {
		Log.i(TAG, "onRestart");
		Log.v(TAG, "-------onRestart");
		super.onRestart();
	}

	/**
	 * Position polling starts only for non-guest users; onPause cancels it, so it runs only while
	 * the activity is in the foreground.
	 */
	@Override
	protected void onResume() {
		Log.v(TAG, "-------onResume");
		// 启动位置更新
		if (!User.getInstance().isBeta()) {//是否为游客登录
			startUpdatePosition();
		}
		Log.i(TAG, "onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.v(TAG, "-------onPause");
		// 停止位置更新
		if (updatePosition != null) {
			// The timer is nulled after cancelling so startUpdatePosition's null check creates a
			// fresh one on the next resume.
			updatePosition.cancel();
			updatePosition.purge();
			updatePosition = null;
		}
		Log.i(TAG, "onPause");
		super.onPause();
	}

	/**
	 * Saving in onStop means the session survives backgrounding as well as quitting.
	 */
	@Override
	protected void onStop() {
		Log.i(TAG, "onStop");
		this.saveData();
		super.onStop();
	}

	/**
	 * Writes the user fields, map position and scale, and desktop state to the "CoreActivity"
	 * preferences. commit() writes synchronously, which matters on the quit path, where the
	 * process may be ended 2 s later.
	 */
	private void saveData() {
		SharedPreferences preferences = getSharedPreferences("CoreActivity",
				MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("loginID", User.getInstance().getUserId());
		editor.putString("username", User.getInstance().getName());
		editor.putString("password", User.getInstance().getPassword());
		editor.putString("phonenum", User.getInstance().getPhoneNum());
		editor.putString("callnum", User.getInstance().getCallNum());

		editor.putBoolean("autoCCP", mapView.isAutoCCP());
		editor.putString("curX", mapView.getCurX().toString());
		editor.putString("curY", mapView.getCurY().toString());
		editor.putInt("scale", mapView.getScale());
		editor.putInt("pubTalkID", desktop.getPubTalkID());
		editor.putString("speakerCallnum", desktop.getSpeakerCallNum());
		editor.putString("speakTime", desktop.getSpeakTime());
		editor.putString("curTime", desktop.getCurTime());
		editor.putInt("volume", desktop.getVolume());
		editor.putInt("pteGroupCursor", desktop.getPteGroupCursor());
		editor.putString("pteSetCursor", desktop.pteGroupID);
		// If none of the three frequency states is true, "onFreq" is not rewritten and keeps its
		// previous value.
		if (desktop.isOnPubFreq()) {
			editor.putInt("onFreq", 0);
		} else if (desktop.isOnPteFreq()) {
			editor.putInt("onFreq", 1);
		} else if (desktop.isOnSetingPteFreq()) {
			editor.putInt("onFreq", 2);
		}

		editor.commit();
	}

	/**
	 * The speak clock is stopped first, and isActive is cleared so the pending 2 s quit runnable
	 * does nothing.
	 */
	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
		if (this.speakTimeTh != null) {
			this.speakTimeTh.stop();
		}
		isActive = false;
		// Clearing the shared container and detaching it from its parent lets the singleton views
		// be added and shown again by a new activity without an already-has-parent error.
		if (coreLayout != null) {
			coreLayout.removeAllViews();
			ViewGroup parent = (ViewGroup) coreLayout.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
			if (connectionReceiver != null) {
				unregisterReceiver(connectionReceiver);
			}
			if (exit) {
				exitAPP();
			}
		}
	}

	/**
	 * Stores the current orientation in screenOrientation, which toMap's background loop polls to
	 * decide when the map can be refreshed in landscape. The other branches only log.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i(TAG, "当前为横屏");

		} else {
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				Log.i(TAG, "当前为竖屏， 强制停止发言");

			}
		}
		screenOrientation = getResources().getConfiguration().orientation;
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			Log.i(TAG, "实体键盘处于推出状态");

		} else {
			if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
				Log.i(TAG, "实体键盘处于合上状态");

			}
		}
	}

	@Override
	public boolean onKeyShortcut(int keyCode, KeyEvent event) {

		return super.onKeyShortcut(keyCode, event);
	}

	/**
	 * Both volume keys act as the push-to-talk button, and returning true consumes them so the
	 * stream volume does not change. Key repeat while held calls this again; the isrun latch and
	 * the selfSpeaking flag stop that from duplicating work.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			this.downkey();
			desktop.period = 1;
			desktop.delayTicks = 1;
			if (!desktop.onSetingPteFreq2) {
				// && binds tighter than ||, so speaking starts when the service exists and has
				// entered a talk group, or when BGMPlayer reports its not-entered prompt flag;
				// onKeyUp clears that flag. Otherwise the not-entered prompt is played. While
				// desktop.onSetingPteFreq2 is true, nothing but downkey runs.
				if (Device.getInstance().getTalkService() != null && Device.getInstance().getTalkService().isEntered()||BGMPlayer.getInstance().isIsnotEnteredIntercomPlayed()) {
					return startSpeak();
				} else {
					BGMPlayer.getInstance().playNotEnteredIntercom();
				}
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			this.downkey();
			desktop.period = 1;
			desktop.delayTicks = 1;
			if (!desktop.onSetingPteFreq2) {
				if (Device.getInstance().getTalkService() != null && Device.getInstance().getTalkService().isEntered()||BGMPlayer.getInstance().isIsnotEnteredIntercomPlayed()) {
					return startSpeak();
				} else {
					BGMPlayer.getInstance().playNotEnteredIntercom();
				}
			}
			return true;
		case KeyEvent.KEYCODE_BACK:
			// When the map is showing, back returns to the desktop in sensor portrait and is
			// consumed. Otherwise a three-button dialog offers quit, switch account, or cancel.
			if (desktop.getVisibility() == View.GONE) {
				desktop.setVisibility(View.VISIBLE);
				mapView.setVisibility(View.GONE);
				if (CoreActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
					CoreActivity.this
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
				return true;
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.quit_title);
				builder.setMessage(R.string.quit_question);
				builder.setPositiveButton(R.string.quit_sure,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Quit path: leaving the group triggers LEAVE_PTE_GROUP, whose
								// handler calls finish() because exit is set, and onDestroy then
								// ends the process. The 2 s delayed exit runs only if the activity
								// is still active by then.
								exit = true;
								pteGroup.leavePteGroup();
								saveData();
								handleout.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (isActive) {
											MyApplication.getInstance().exit();
										}
									}
								}, 2000);
							}
						});
				builder.setNeutralButton(R.string.quit_other,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Switch-account path: leaves the group, saves, and restarts into
								// LoginActivity with int_flag 2 before finishing this activity.
								pteGroup.leavePteGroup();
								saveData();
								ActivityManager activityMgr = (ActivityManager) CoreActivity.this
										.getSystemService(ACTIVITY_SERVICE);
								activityMgr.restartPackage(getPackageName());
								Intent intent = new Intent(CoreActivity.this,
										LoginActivity.class);
								intent.putExtra("int_flag", 2);
								startActivity(intent);
								CoreActivity.this.finish();
							}
						});
				builder.setNegativeButton(R.string.quit_dimiss,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}

						});
				builder.show();
				return true;
			}
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Created with the activity on the main thread, so the delayed hides and the delayed quit run
	 * on the UI thread.
	 */
	Handler handleout = new Handler();
	/**
	 * Shows a 2 s or 1.8 s status text on key down, depending on which frequency button is active.
	 * Private button not yet entered: a connecting notice. Public button: a guest on any channel
	 * but 6101 gets a no-permission notice; a valid channel not yet entered gets either not-opened
	 * or connecting. Each path that shows text sets isrun false so it shows once per press.
	 */
	private void downkey() {
		if ((desktop.onPteFreqButton) && (isrun)) {
			isrun = false;
			if (!desktop.isEnterTalk) {
				desktop.userCount$TextView2.setVisibility(View.VISIBLE);
				desktop.userCount$TextView2.setText("正在建立频率连接");
				handleout.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						desktop.userCount$TextView2.setText("");
						desktop.userCount$TextView2.setVisibility(View.GONE);
					}
				}, 2000);
			}
		} else if ((desktop.onPubFreqButton) && (isrun)) {
			if ((User.getInstance().isBeta()) && (6101 != desktop.getPubTalkID())&&(isrun)) {
				isrun = false;
				desktop.userCount$TextView2.setVisibility(View.VISIBLE);
				desktop.userCount$TextView2.setText("您无该频率使用权限");
				handleout.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						desktop.userCount$TextView2.setText("");
						desktop.userCount$TextView2.setVisibility(View.GONE);
					}
				}, 2000);
			}else if((desktop.pubTalkIDValid) && (!desktop.isEnterTalk)){
					if ((!desktop.pubTalkIDOpen)&&(isrun)) {
						isrun = false;
						desktop.userCount$TextView2.setVisibility(View.VISIBLE);
						desktop.userCount$TextView2.setText("此频道暂未开通");
						handleout.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								desktop.userCount$TextView2.setText("");
								desktop.userCount$TextView2.setVisibility(View.GONE);
							}
						}, 1800);
					} else {
						isrun = false;
						desktop.userCount$TextView2.setVisibility(View.VISIBLE);
						desktop.userCount$TextView2.setText("正在建立频率连接");
						handleout.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								desktop.userCount$TextView2.setText("");
								desktop.userCount$TextView2.setVisibility(View.GONE);
							}
						}, 1800);
					}
				}
		}

	}
	/**
	 * Re-arms downkey for the next press and hides any status text at once instead of waiting for
	 * its delayed hide.
	 */
	private void upkey() {
		isrun = true;
		if (desktop.userCount$TextView2.isShown()) {
			desktop.userCount$TextView2.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			this.upkey();
			// Restores the values used outside a key press: period 1000 and delayTicks 3, against
			// 1 and 1 while pressed.
			desktop.period = 1000;
			desktop.delayTicks = 3;
			BGMPlayer.getInstance().setIsnotEnteredIntercomPlayed(false);
			return stopSpeak();
			
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			this.upkey();
			desktop.period = 1000;
			desktop.delayTicks = 3;
			BGMPlayer.getInstance().setIsnotEnteredIntercomPlayed(false);
			return stopSpeak();
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * The download runs on a named background thread; its callback Handler uses the main looper,
	 * so the preference write and the install intent happen on the UI thread. On what == 1, obj is
	 * the local APK path, and the new version string is recorded before installing.
	 */
	private void updateApk(final String url, final String version) {
		if (!"".equals(url) && url != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Util.requestHTTP$GET$RANGE(
							url,
							Device.getInstance().getInitPath() + "/update/",
							new Handler(getMainLooper()) {
								@Override
								public void handleMessage(Message msg) {
									switch (msg.what) {
									case 1:
										SharedPreferences preferences = getSharedPreferences(
												"CoreActivity", MODE_PRIVATE);
										Editor editor = preferences.edit();
										editor.putString("newVersion", version);
										editor.commit();
										installApk((String) msg.obj); // 安装apk
										break;
									default:
										break;
									}
								}
							});
				}
			}, "下载更新").start();
		}
	}

	private void installApk(String apkURL) {
		if (apkURL == null) {
			Log.i(TAG, "获取安装路径失败---》 url = " + apkURL);
		} else {
			File apkFile = new File(apkURL);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}
	}

	/**
	 * 0 until the first onConfigurationChanged call, so toMap's loop treats the screen as not
	 * landscape until the system reports a change.
	 */
	private int screenOrientation;// 屏幕朝向

	/**
	 * Width is always the longer screen side and height the shorter, so the result does not depend
	 * on the current orientation. The map size then picks a tier: width >= 1280 gives 1280x720;
	 * 800–1279 gives 800x480; anything smaller gives 480x272. Example: a 1080x1920 portrait
	 * display gives width 1920, so 1280x720; a 600x1024 display gives 800x480.
	 */
	private void initWindowSize() {
		DisplayMetrics dm = new DisplayMetrics();
		dm = this.getResources().getDisplayMetrics();
		int screenWidth = (dm.heightPixels > dm.widthPixels ? dm.heightPixels
				: dm.widthPixels);
		int screenHeight = (dm.heightPixels > dm.widthPixels ? dm.widthPixels
				: dm.heightPixels);
		Device.getInstance().setScreenWidth(screenWidth);
		Device.getInstance().setScreenHeight(screenHeight);
		float density = dm.density;
		Device.getInstance().setScreenDensity(density);
		int mapWidth = 0;
		int mapHeight = 0;
		if (screenWidth >= 1280) {
			mapWidth = 1280;
			mapHeight = 720;
		} else if ((800 <= screenWidth) && (screenWidth <= 1280)) {
			mapWidth = 800;
			mapHeight = 480;
		} else {
			mapWidth = 480;
			mapHeight = 272;
		}
		Device.getInstance().setMapWidth(mapWidth);
		Device.getInstance().setMapHeight(mapHeight);
	}

	private Timer updatePosition;

	// 启动位置更新 10秒更新一次
	private void startUpdatePosition() {
		// The null check prevents stacking timers across repeated resumes. The first poll runs
		// after 1 s, then every 10 s. Replies are handled on the main looper; status 200 enables
		// the map, sets the direction from arg1 and redraws.
		if (updatePosition == null) {
			updatePosition = new Timer("位置点更新");
			updatePosition.schedule(new TimerTask() {
				@Override
				public void run() {
					Util.getPointPos(new Handler(Looper.getMainLooper()) {
						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
							case 200:
								mapView.enterEnable(true);
								mapView.onDirectionChanged(msg.arg1);
								mapView.refresh(0); // 刷新
								break;
							}
						}
					});
				}
			}, 1000, 10000);
		}
	}

	/**
	 * Stops log capture before ending the process, so the helper's output is closed first. Reached
	 * only from onDestroy when exit is set.
	 */
	private void exitAPP() {
		LogcatHelper.getInstance(this).stop();
		// 杀死该应用进程
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Shows the map and a loading overlay, then a background thread waits for landscape and
	 * refreshes the map once per second. The loop runs while i < 3 or not landscape, and stops
	 * after i exceeds 5. Already landscape: three 1 s sleeps, each followed by a refresh, then the
	 * overlay hides after about 3 s. Never landscape: seven sleeps, i = 0..6, then the overlay
	 * hides after about 7 s. An interrupt also ends the loop, and message 1 is still sent.
	 */
	private void toMap() {
		mapView.setVisibility(View.VISIBLE);
		desktop.setVisibility(View.GONE);
		mapLoading.setVisibility(View.VISIBLE);
		// 横屏加载地图保证地图显示正确
		final Handler handler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					mapView.refresh(0);
					break;
				case 1:
					mapView.refresh(0);
					mapLoading.setVisibility(View.GONE);
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < 3 || screenOrientation != Configuration.ORIENTATION_LANDSCAPE; i++) {
					try {
						Thread.sleep(1000);
						if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
							handler.sendEmptyMessage(0);
						}
						if (i > 5) {
							break;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
				handler.sendEmptyMessage(1);
			}
		}, "tomap").start();
	}
	private WeChatShare weChatShare;
	private QQZoneShare qqZoneShare;
	private WeiBoShare weiBoShare;
	
	/**
	 * Refuses to start unless the map reports a talk group entered and no one else is speaking.
	 * selfSpeaking and the service's self-speaking flag are set at once, but the tone, the map's
	 * speak state and the clock start only after 500 ms, and only if isSpeakAllow() is then true.
	 * Always returns true so the key is consumed.
	 */
	private boolean startSpeak() {
		if (!mapView.isEnter()) {
			Log.i(TAG, "onKeyDown---!mapView.isEnter()");
		} else if (othersSpeaking) {
			Log.i(TAG, "onKeyDown---othersSpeaking");
		} else
		if (!selfSpeaking) {
			Log.i(TAG, "onKeyDown---KEYCODE_VOLUME_UP");
			if (untreatSpeakTimer != null) {
				untreatSpeakTimer.cancel();
				untreatSpeakTimer.purge();
				untreatSpeakTimer = null;
			}
			untreatSpeakTimer = new Timer("UntreatSpeakTimer");
			untreatSpeakTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (Device.getInstance().getTalkService().isSpeakAllow()) {
						// The timer thread is not the UI thread, so the tone, the map update and
						// the clock start are posted to the main handler.
						ThreadManager.getMainHandler().post(
								new Runnable() {
									@Override
									public void run() {
										BGMPlayer.getInstance().playIntercom(
												new Handler() {
													@Override
													public void handleMessage(
															Message msg) {
														mapView.startSpeak(new Handler() {
															@Override
															public void handleMessage(Message msg) {
																switch (msg.what) {
																case 1:
																	mapView.setSpeakerName(User.getInstance().getCallNum());
																	desktop.setCallnum(User.getInstance().getCallNum());
																	speakTimeTh.start();// 开始计时
																	break;
																}
															}
														});
													}
												});
									}
								});
					}
				}
			}, 500);
			Device.getInstance().getTalkService().setSelfSpeaking(true);
			selfSpeaking = true;
		}
		return true;
	}

	/**
	 * Uses the same guards as startSpeak; otherwise it cancels any pending 500 ms start and clears
	 * the speaking state in the clock, the service, the map and the local flag, even if the tone
	 * never played.
	 */
	private boolean stopSpeak(){
		if (!mapView.isEnter()) {
			Log.i(TAG, "onKeyUp---!mapView.isEnter()");
		} else if (othersSpeaking) {
			Log.i(TAG, "onKeyUp---othersSpeaking");
		} else {
			if (untreatSpeakTimer != null) {
				untreatSpeakTimer.cancel();
				untreatSpeakTimer.purge();
				untreatSpeakTimer = null;
			}
			Log.i(TAG, "onKeyUp---KEYCODE_VOLUME_UP");
			speakTimeTh.stop();
			Device.getInstance().getTalkService().setSelfSpeaking(false);
			mapView.stopSpeak();
			selfSpeaking = false;
		}
		return true;
	}

	/**
	 * Keeps the bound service in the Device singleton, which onCreate's bind check and the key
	 * handlers read. Messages from the service drive both views.
	 */
	private ServiceConnection talkServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			TalkService talkS = ((TalkService.TalkBinder) service)
					.getService(new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							// Codes not listed, such as 1 and 8–15, are ignored.
							switch (msg.what) {
							case 0:// 进入对讲组
								desktop.setEnterTalk(true);
								mapView.enterTalkState((String) msg.obj);
								break;
							case 2:// 结束发言
								Log.i(TAG, "结束发言");
								speakTimeTh.stop();
								break;
							case 3:// 自己退出组
								othersSpeaking = false;
								speakTimeTh.stop();
								mapView.leaveTalkState();
								desktop.setEnterTalk(false);
								break;
							case 4:// 有人发言（被动接听）
								othersSpeaking = true;
								speakTimeTh.start();
								mapView.speakingState((String) msg.obj);
								desktop.setCallnum((String) msg.obj);
								// Same 5-point volume resync as onStart, applied whenever someone
								// else starts talking.
								AudioManager audioManager = (AudioManager) CoreActivity.this
										.getSystemService(Service.AUDIO_SERVICE);
								int maxVol = audioManager
										.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
								int curVol = (audioManager
										.getStreamVolume(AudioManager.STREAM_MUSIC)) * 100
										/ maxVol;
								if (desktop.getVolume() + 5 <= curVol
										|| desktop.getVolume() - 5 >= curVol) {
									desktop.setVolume();
								}
								break;
							case 5:// 发言结束
								othersSpeaking = false;
								speakTimeTh.stop();
								mapView.speakedState();
								break;
							case 6:// 连接出错
								othersSpeaking = false;
								speakTimeTh.stop();
								mapView.connError();
								desktop.setEnterTalk(false);
								// Passes a null intent, which the receiver never reads, just to
								// recompute the online indicator after a connection error.
								connectionReceiver.onReceive(
										CoreActivity.this, null);
								break;
							case 7:
								mapView.connOK();
								break;
							case 16:// 开始接听
								mapView.setSpeakerName(mapView
										.getEnteringTalking());
								break;
							case 17:// 结束听话（被动接听）
								// The clock stops only if no one else is flagged as speaking.
								if (!othersSpeaking) {
									speakTimeTh.stop();
								}
								break;
							}
						}
					});
			Device.getInstance().setTalkService(talkS);
			mapView.setTalkService(Device.getInstance().getTalkService());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Device.getInstance().setTalkService(null);
		}
	};
	/**
	 * Counts add requests received but not yet handled; HAS_ADD_REQUEST increments it even when
	 * the request's fields are empty and no view is shown.
	 */
	private int addRequestCount = 0;
	/**
	 * Receives results of PrivateGroup requests. Most enter and leave outcomes call
	 * unlockFreButton on both success and failure.
	 */
	private Handler pteGroupHandler = new Handler() {// PteGroup中请求
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			// 通道组
			case PrivateGroup.ENTER_PTE_GROUP:// 进入通道组
				Log.i(TAG, "ENTER_PTE_GROUP");
				desktop.setEnterPteTalk(true);
				desktop.unlockFreButton();// 解锁切换通道组按钮
				desktop.realUpdateMemberList();// 更新在线列表
				break;
			case PrivateGroup.LEAVE_PTE_GROUP:// 离开通道组
				Log.i(TAG, "LEAVE_PTE_GROUP");
				desktop.unlockFreButton();
				desktop.realUpdateMemberList();
				// Second half of the quit path: with exit set, finishing here leads to onDestroy
				// and exitAPP.
				if (exit) {
					finish();
				}
				break;
			case PrivateGroup.ENTER_PTE_GROUP_IDFAIL:// 加入通道组时通道组ID错误
				Log.i(TAG, "ENTER_PTE_GROUP_IDFAIL");
				desktop.unlockFreButton();
				desktop.updateMemberListView("", true);
				break;
			case PrivateGroup.ADD_MEMBER_SUCC:// 添加成员成功
				Log.i(TAG, "ADD_MEMBER_SUCC");
				desktop.realUpdateMemberList();
				desktop.updateOnlineNum();
				break;
			// 好友请求
			case PrivateGroup.HAS_ADD_REQUEST:
				// The request view is shown only when both talkid and callnum are present and
				// non-empty.
				Log.i(TAG, "HAS_ADD_REQUEST");
				++addRequestCount;
				String talkID = data.getString("talkid");
				String callNum = data.getString("callnum");
				if (!(talkID == null || callNum == null || "".equals(talkID) || ""
						.equals(callNum))) {
					desktop.showPteAddReqView(talkID, callNum);
				}
				break;
			case PrivateGroup.ADD_MEMBER_SELF:
				Log.i(TAG, "ADD_MEMBER_SELF");
				desktop.pteAlert("不能添加自己");
				break;
			case PrivateGroup.ADD_MEMBER_FAIL:
				Log.i(TAG, "ADD_MEMBER_FAIL");
				break;
			case PrivateGroup.ADD_MEMBER_NOUSER:
				Log.i(TAG, "ADD_MEMBER_NOUSER");
				desktop.pteAlert("没有这个用户");
				break;
			case PrivateGroup.ADD_MEMBER_EXITED:
				Log.i(TAG, "ADD_MEMBER_EXITED");
				desktop.pteAlert("好友已在列表中");
				break;
			case PrivateGroup.ADD_MEMBER_WAIT:
				Log.i(TAG, "ADD_MEMBER_WAIT");
				desktop.pteAlert("好友已在列表中\n(未同意请求)");
				break;
			case PrivateGroup.ADD_MEMBER_ISNOTCREATER:
				Log.i(TAG, "ADD_MEMBER_ISNOTCREATER");
				desktop.pteAlert("没有此操作权限");
				break;
			case PrivateGroup.ADD_MEMBER_OVERAGE:
				Log.i(TAG, "ADD_MEMBER_OVERAGE");
				desktop.pteAlert("您创建组成员上限为3人，如需增加成员请到城际商城购买");
				break;
			case PrivateGroup.CLEAR_PTE_GROUP_SUCC:
				Log.i(TAG, "CLEAR_PTE_GROUP_SUCC");
				desktop.setPteleft(Util.myid);
				break;
			case PrivateGroup.CLEAR_PTE_GROUP_FAIL:
				Log.i(TAG, "CLEAR_PTE_GROUP_FAIL");
				desktop.pteAlert(R.string.pte_remind_clearfail);
				break;
			case PrivateGroup.CLEAR_PTE_GROUP_NO:
				Log.i(TAG, "CLEAR_PTE_GROUP_NO");
				desktop.pteAlert("该组不存在");
				break;
			case PrivateGroup.ACCEPT_ADD_REQUEST_SUCC:
				Log.i(TAG, "ACCEPT_ADD_REQUEST_SUCC");
				break;
			case PrivateGroup.ACCEPT_ADD_REQUEST_FAIL:
				Log.i(TAG, "ACCEPT_ADD_REQUEST_FAIL");
				break;
			case PrivateGroup.ACCEPT_ADD_REQUEST_UNULL:
				Log.i(TAG, "ACCEPT_ADD_REQUEST_UNULL");
				break;
			case PrivateGroup.UPDATE_GROUP_LIST:// 更新组列表
				Log.i(TAG, "UPDATE_GROUP_LIST");
				desktop.realUpdateMemberList();
				desktop.updateOnlineNum();
				// 显示我在第几个组
				desktop.setPteleft(Util.myid);
				break;
			// 车辆组
			case PrivateGroup.ENTER_CAR_GROUP_SUCC:
				// msg.obj carries the car group's talk id string shown on the map.
				Log.i(TAG, "ENTER_CAR_GROUP_SUCC");
				desktop.setEnterPteTalk(true);
				desktop.unlockFreButton();// 解锁切换频率按钮
				mapView.setTalkIDView((String) msg.obj);
				mapView.setCarMemberVisible(true);
				break;
			case PrivateGroup.ENTER_CAR_GROUP_FAIL:
				Log.i(TAG, "ENTER_CAR_GROUP_FAIL");
				desktop.unlockFreButton();// 解锁切换频率按钮
				break;
			case PrivateGroup.LEAVE_CAR_GROUP:
				Log.i(TAG, "LEAVE_CAR_GROUP");
				desktop.unlockFreButton();// 解锁切换频率按钮
				break;
			// 公众组
			case PrivateGroup.ENTER_PUB_SUCC:
				Log.i(TAG, "ENTER_PUB_SUCC");
				desktop.unlockFreButton();
				break;
			case PrivateGroup.ENTER_PUB_FAIL:
				Log.i(TAG, "ENTER_PUB_FAIL");
				desktop.unlockFreButton();
				break;
			case PrivateGroup.LEAVE_PUB:
				Log.i(TAG, "LEAVE_PUB");
				desktop.unlockFreButton();
				break;
			}
		}
	};

	/**
	 * A guest may only enter public channel 6101; for any other id it leaves the public channel
	 * and unlocks the switch instead of entering.
	 */
	private class PublicTalkChange implements
			DesktopView.PubTalkChangeListener {
		@Override
		public void enterPubTalk(int talkid) {
			if ((User.getInstance().isBeta()) && (6101 != talkid)) {
				pteGroup.leavePub();
				desktop.unlockFreButton();// 解锁切换频率按钮
			} else {
				pteGroup.enterPub(talkid);
			}
		}

		@Override
		public void leavePubTalk() {
			pteGroup.leavePub();
		}

		@Override
		public void pteToPub(int talkid) {
			pteGroup.pteToPub(talkid);
		}
	}

	/**
	 * Forwards desktop group actions to the PrivateGroup singleton, whose results come back
	 * through pteGroupHandler.
	 */
	private class PrivateGroupChange implements
			DesktopView.PteGroupChangeListener {

		@Override
		public void addMember(String pteGroupID, String member) {
			pteGroup.addPteGroupMember(pteGroupID, member);
		}

		@Override
		public void exit(String pteGroupID) {
			pteGroup.clearGroup(pteGroupID);
		}

		@Override
		public void newGroup(String pteGroupID, String member) {
			pteGroup.newPteGroup(pteGroupID, member);
		}

		@Override
		public void acceptAddRequest(String talkid, String pteGroupID,
				String curGroupID) {
			// The callee takes the group id first and the talk id second, so the arguments are
			// reordered here. Once the pending count drops to zero or below, add-request polling
			// goes back to (60, 60).
			pteGroup.acceptAddRequest(pteGroupID, talkid, curGroupID);
			--addRequestCount;
			if (addRequestCount <= 0) {
				pteGroup.startCheckAddRequest(60, 60);
			}
		}

		@Override
		public void rejectAddRequest(String talkid) {
			pteGroup.rejectAddRequest(talkid);
			--addRequestCount;
			if (addRequestCount <= 0) {
				pteGroup.startCheckAddRequest(60, 60);
			}
		}

		@Override
		public void ignoreAddRequest() {
			--addRequestCount;
			if (addRequestCount <= 0) {
				pteGroup.startCheckAddRequest(60, 60);
			}
		}

		@Override
		public void acceptAndReplace(String talkid, String groupID) {
			// As with acceptAddRequest, the group id is passed first.
			pteGroup.acceptAndReplace(groupID, talkid);
		}

		@Override
		public void enterPteGroup(String pteGroupID) {
			pteGroup.enterPteGroup(pteGroupID);
		}

		@Override
		public void leavePteGroup(String groupid) {// 参数暂无用
			pteGroup.leavePteGroup();
		}

		@Override
		public void reEnterPteGroup(String groupid) {
			pteGroup.changePteGroup(groupid);
		}

		/**
		 * This and the next two callbacks are no-ops.
		 */
		@Override
		public void isPteSetEnable(boolean setIsEnable) {
		}

		@Override
		public void enablePte() {
		}

		@Override
		public void disablePte() {
		}

		@Override
		public void enterCarGroup() {
			pteGroup.enterCarGroup();
		}

		@Override
		public void leaveCarGroup() {
			// Hiding the car members is posted to the main thread, so it runs on the UI thread
			// whichever thread calls this; the leave request is sent immediately.
			ThreadManager.getMainHandler().post(
					new Runnable() {
						@Override
						public void run() {
							mapView.setCarMemberVisible(false);
						}
					});
			pteGroup.leaveCarGroup();
		}

		@Override
		public void reEnterCarGroup() {
			pteGroup.pteToCarGroup();
		}
	}

	/**
	 * Copies the desktop's talk text into the map's talk id label.
	 */
	private class TalkTextChange implements
			DesktopView.TalkTextChangeListener {
		@Override
		public void talkText(String content) {
			mapView.setTalkIDView(content);
		}
	}
}
