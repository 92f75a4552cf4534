/*
 * Android service that holds the voice talk SDK session: it logs into the SDK server, enters a
 * talk channel, runs push-to-talk and relays SDK events to the UI as Handler messages. A client
 * binds, and TalkBinder.getService stores the client's Handler and registers this service as the
 * SDK callback on first use. Every method that posts to talkHandler relies on that bind having
 * happened. reEnterRepeat leaves any current channel, connects (master address first, then backup)
 * and enters the given channel with retries, while leaveRepeat undoes it. The connected and
 * entered flags gate speaking.
 */
package com.gardafen.service;

import SolbeMex.Utility.IAction;
import SolbeMex.Utility.ICallback;
import SolbeMex.Utility.ThreadEx;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.gardafen.User;
import com.gardafen.activity.CoreActivity;
import com.gardafen.intercom.R;
import com.gardafen.util.Util;
import com.fenrotix.androidsdk.App.App;
import com.fenrotix.androidsdk.Base.Prompt;
import com.fenrotix.androidsdk.Model.ResultMessage;
import com.fenrotix.androidsdk.SDKInterface;

import java.util.concurrent.atomic.AtomicBoolean;

public class TalkService extends Service implements SDKInterface.SDKCallbackInterface {
	public static final short ENTER_STATE = 0;
	public static final short LEAVE_STATE = 1;
	public static final short SPEAKING_STATE = 32;
	public static final short SPEAKED_STATE = 33;

	private int enterCount;
	/**
	 * Held while one startSpeaking thread runs its permission check, so overlapping presses do
	 * nothing instead of starting a second check.
	 */
	private final AtomicBoolean speakLock = new AtomicBoolean();

	/**
	 * Util.server yields a "host:port" string split on the colon; a value without a colon or with
	 * a non-numeric port throws while the service is constructed.
	 */
	private String masterIp = Util.server("203.0.113.201:8080").split(":")[0];
	private int masterPort = Integer.parseInt(Util.server("203.0.113.201:8080").split(":")[1]);

	private String backupIp = Util.server("203.0.113.202:8080").split(":")[0];
	private int backupPort = Integer.parseInt(Util.server("203.0.113.202:8080").split(":")[1]);
	
	private int talkId = 0;
	private String userName = "";
	private int userID = 0;
	private boolean selfSpeaking;
	private boolean connected = false;
	private boolean entered = false;
	private final String TAG = "TalkService";
	private TalkService talkService;
	private Handler talkHandler;
	private final IBinder binder = new TalkBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class TalkBinder extends Binder {
		public TalkService getService(Handler handler) {
			// Each bind replaces the handler, so SDK events go only to the most recently bound
			// client.
			talkHandler = handler;
			// The SDK callback is registered only on the first getService call; later calls return
			// the same instance.
			if (talkService == null) {
				// 回调只需要设置一次
				SDKInterface.SetSDKCallback(TalkService.this);
				talkService = TalkService.this;
			}
			return talkService;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		PendingIntent pendingIntent;
		Notification notification = new Notification(R.drawable.logo,
			"启动服务发出通知", System.currentTimeMillis());
		Intent intent = new Intent(this, CoreActivity.class);

		pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

		notification.setLatestEventInfo(this, "车翼达手台", "欢迎使用车联网超距手持对讲机",
				pendingIntent);

		// 点击通知后自动取消
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// Runs the service in the foreground with a notification whose tap opens CoreActivity.
		startForeground(12306, notification);

		// The terminal id is computed here; if the user id is not yet known it is 0 and
		// connectInternet retries the computation.
		init();
	}

	private void init() {
		userID = createUserId(User.getInstance().getUserId());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	public int getTalkId() {
		return talkId;
	}

	/**
	 * 连接网络
	 */
	private boolean connectInternet() {
		Log.i(TAG, "入网中。。。");
		boolean result = false;
		// With userID 0 this attempt only recomputes the id and returns false, so the next retry
		// in reEnterRepeat can connect with it.
		if (userID == 0) {
			Log.i(TAG, "入网失败，userID == 0");
			userID = createUserId(User.getInstance().getUserId());
		} else {
			userName = User.getInstance().getCallNum();
			if (userName == null) {
				userName = "";
			}

			// 先试主控地址
			ResultMessage rm = SDKInterface.Start(masterIp, masterPort, userID, userName);
			// When the master rejects the login, the same id and name are tried against the
			// backup; connected ends true only if one of them succeeds.
			if (rm.Result){
				Log.i(TAG, "入网成功，" + masterIp + "," + userID + "," + userName);
				connected = true;
				result=true;
			} else {
				// 主控失败时再试备机地址
				ResultMessage rmb = SDKInterface.Start(backupIp, backupPort, userID,
						userName);
				if (!rmb.Result) {
					Log.i(TAG, "入网失败");
					connected = false;
				} else {
					Log.i(TAG, "入网成功，" + backupIp + "," + userID+ "," + userName);
					connected = true;
					result=true;
				}
			}
		}
		return result;
	}

	/**
	 * SDK登录
	 * 
	 * @param tId
	 *            对讲ID
	 */
	private boolean enterTalk(int tId) {
		Log.i(TAG, "进入对讲中。。。  tId = " + tId);
		boolean result = false;
		// A talk id of 0 is rejected without calling the SDK.
		if (tId != 0) {
			ResultMessage rm = SDKInterface.Enter(tId);
			if (rm.Result) {
				Log.i(TAG, "进入对讲成功:" + tId + "   ##ResultMessage--->"
						+ rm.Message);
				talkId = tId;
				entered = true;
				result = true;

				// If someone is already speaking on entry, message 4 with their name is sent
				// before the entered message 0, matching what SpeakStart sends.
				String sname = SDKInterface.GetSpokesman(talkId);
				if (sname != null && !"".equals(sname)) {
					Message message = new Message();
					message.obj = sname;
					message.what = 4;
					talkHandler.sendMessage(message);
					Log.i(TAG, "进入对讲时：" + sname + "在" + talkId + "开始发言");
				}
				// 通知已进入对讲
				Message enterMsg = new Message();
				enterMsg.obj = sname;
				enterMsg.what = 0;
				talkHandler.sendMessage(enterMsg);
			} else {
				Log.i(TAG,"进入对讲失败:" + tId + "   ##ResultMessage--->" + rm.Message);
				// 以下减少因为通道进入不成功，重复进入问题。
				if ("当前状态已进入对讲通道".equals(rm.Message)) {
					// The SDK reports being already in a channel as a failure; it is treated as
					// success here to end the retry loop, though talkId and entered are left
					// unchanged.
					Message enterMsg = new Message();
					enterMsg.obj = userName;
					enterMsg.what = 0;
					talkHandler.sendMessage(enterMsg);
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * SDK退出
	 */
	private boolean disconnInternet() {
		boolean result = false;
		ResultMessage rm = SDKInterface.Stop();
		if (rm.Result) {
			Log.i(TAG, "退网成功");
			result = true;
			connected = false;
		} else {
			Log.i(TAG, "退网失败");
			// A failed stop leaves the session counted as connected.
			connected = true;
		}
		return result;
	}

	/**
	 * SDK离开对讲
	 */
	private void leaveTalk() {
		Log.i(TAG, "leaveTalk");
		SDKInterface.Leave(talkId);
		entered = false;
		// talkHandler receives 3 after the SDK leave call whether or not that call succeeded.
		talkHandler.sendEmptyMessage(3);
	}
	
	/**
	 * 重进入对讲
	 * @param tId 重进入对讲频道Id
	 */
	public boolean reEnterRepeat(int tId) {
		talkHandler.sendEmptyMessage(16);
		Log.i(TAG, "重进入对讲:" + tId);
		boolean isReConnected = false;
		
		// A session that is connected but not in a channel is not stopped before Start is called
		// again.
		if (entered) {
			// 离开对讲
			leaveTalk();
			// 退出网络
			disconnInternet();
		}
		
		// Up to five connect attempts with a one-second sleep after each failure; the enter loop
		// below runs even if all five failed, so the caller can be blocked for about ten seconds
		// of sleeping plus SDK calls.
		enterCount = 5;
		while (enterCount > 0) {
			enterCount--;
			// 进入网络连接
			if(connectInternet()){
				break;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		enterCount = 5;
		while (enterCount > 0) {
			enterCount--;
			// 进入对讲通道
			if(!enterTalk(tId)){
				// Pause between failed enter attempts; the fifth failure also sleeps before false
				// is returned.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
			}else{
				isReConnected = true;
				break;
			}
		}
		
		return isReConnected;
	}

	/**
	 * 离开对讲
	 */
	public void leaveRepeat() {
		if (entered) {
			// 离开对讲
			leaveTalk();
			// 退出网络
			disconnInternet();
		}
	}

	// ////////////////////////////////回调函数///////////////////////////////////

	@Override
	public void SDKEvent(SDKInterface.SDKEventCode eventCode, String message) {
		// Disconnect and timeout both become message 6; the flags are not changed here, so
		// isSpeakAllow can still report true until a re-enter or leave.
		if (eventCode == SDKInterface.SDKEventCode.Disconnected
				|| eventCode == SDKInterface.SDKEventCode.Timeout) {
			talkHandler.sendEmptyMessage(6);
		}
		if (eventCode == SDKInterface.SDKEventCode.Relogin) {
			Prompt.Open(this, "您的账号在登录终端登录", Prompt.PromptButton.YES,
					new IAction<Prompt.PromptButton>() {
						public void invoke(Prompt.PromptButton obj) {
							// On confirmation the SDK is stopped on a new thread and the outcome
							// is shown as a notice; connected and entered are not updated.
							new Thread(new Runnable() {
								public void run() {
									ResultMessage rm = SDKInterface.Stop();
									App.Notice(rm.Result ? "重登录：断开成功" : "重登录：断开失败");
								}
							}, "账号重登陆，断开服务端").start();
						}
					});
		}
	}

	@Override
	public void SpeakStart(final String speakerName) {
		// Message 4 carries the speaker name to the bound client.
		Message message = new Message();
		message.obj = speakerName;
		message.what = 4;
		talkHandler.sendMessage(message);

		App.Post(new ICallback() {
			public void invoke() {
				Log.i(TAG, speakerName + "在" + talkId + "开始发言");
			}
		});
	}

	@Override
	public void SpeakStop(final String speakerName) {
		talkHandler.sendEmptyMessage(5);
		App.Post(new ICallback() {
			public void invoke() {
				Log.i(TAG, speakerName + "在" + talkId + "停止发言");
			}
		});
	}

	/**
	 * 是否允许发言
	 * 
	 * @return true: 允许，false: 不允许
	 */
	public boolean isSpeakAllow() {
		if (this.entered && this.connected) {
			return true;
		} else {
			Log.i(TAG, "不在通道，不可以讲话");
			return false;
		}
	}

	/**
	 * 启动录音
	 * @param handler 操作面板Handler
	 */
	public void startSpeaking(final Handler handler) {
		// The permission check and SDK speak calls run on a new thread, and the outcome reaches
		// both handlers as messages: 17 when speaking is refused and 1 when it is granted.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 之前已经加锁，如果解锁就继续执行；加锁防止线程一直执行
				if (speakLock.compareAndSet(false, true)) {
					// 如果没有进入通道，不能讲话
					if (!entered || !connected) {
						Log.i(TAG, "不在通道，不可以讲话");
						// 话筒不允许说话
						handler.sendEmptyMessage(17);
						speakLock.set(false);
						return;
					}
					// 询问是否可以发言
					Log.i(TAG, "is spect allow?");
					ResultMessage rm = SDKInterface.SpeakAllow();
					// A null result from SpeakAllow counts as refused.
					if (rm == null) {
						talkHandler.sendEmptyMessage(17);
						handler.sendEmptyMessage(17);
						speakLock.set(false);
						return;
					} else if (!rm.Result) {
						// 发送消息给Activity,将讲话状态切换成不可讲话颜色
						talkHandler.sendEmptyMessage(17);
						Log.i(TAG, "No, speck is not allowed. ##ResultMessage---->"
								+ rm.Message);
						handler.sendEmptyMessage(17);
					} else {
						// 发送消息给Activity,将讲话状态切换成讲话颜色
						talkHandler.sendEmptyMessage(1);
						Log.i(TAG, "Yes, speak now.");
						SDKInterface.StartSpeak();

						// 如果抽发流是自己话取消抽发流
						handler.sendEmptyMessage(1);
						// selfSpeaking is read right after StartSpeak; if it is still false the
						// stream is stopped and released at once and talkHandler gets 2, so it has
						// to be set true before this point for speech to continue.
						if (!selfSpeaking) {
							SDKInterface.StopSpeak();
							// 重新抽取发流
							SDKInterface.SpeakRelease();
							talkHandler.sendEmptyMessage(2);
						} 
					}
					// 解锁，允许再次进行线程
					speakLock.set(false);
				}
			}
		}, "开始录音").start();
	}

	/**
	 * 结束录音
	 */
	public void stopSpeaking() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The stop runs 200 ms later on its own thread, so the call returns at once; it
				// then releases the stream and sends talkHandler 2, like the release branch in
				// startSpeaking.
				ThreadEx.sleep(200);
				SDKInterface.StopSpeak();
				// 重新抽流
				SDKInterface.SpeakRelease();
				talkHandler.sendEmptyMessage(2);
			}
		}, "停止录音").start();
	}

	/**
	 * 是否在对讲通道内
	 */
	public boolean isEntered() {
		return entered;
	}
	
	/**
	 * 是否自已在发言
	 */
	public boolean isSelfSpeaking(){
		return selfSpeaking;
	}
	
	/**
	 * 设置是否自已在发言
	 * @param value 是否自已在发言
	 */
	public void setSelfSpeaking(boolean value) {
		this.selfSpeaking = value;
	}

	/**
	 * 创建终端id
	 * 
	 * @param userid
	 *            String 用户id
	 * @return userid int 规则:"1" + 5位，0补齐
	 */
	private int createUserId(String userid) {
		// Pads the user id with leading zeros to at least five characters and prefixes "1": "42"
		// becomes "00042", then 100042, and a null id gives 0.
		String str = "";
		if (userid != null) {
			str = userid;
			while (str.length() < 5) {
				str = "0" + str;
			}
			userid = "1" + str;
			// Ids that are not all digits throw NumberFormatException, as do ids of ten or more
			// characters, since the leading 1 pushes the value past the int range.
			return Integer.parseInt(userid);
		}
		return 0;
	}
}
