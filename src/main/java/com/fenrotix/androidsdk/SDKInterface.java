/*
 * Static facade for a push-to-talk client. Start points the web-service layer at a server and
 * tests it; Enter looks up a channel's media server, logs a ClientConnection in and joins the
 * channel; the speak calls decide when captured audio is sent. Talk state lives in static fields
 * shared with ConnectionEventHandle, which handles connection events, and with TalkMedia, which
 * captures and plays audio. Init must run before ResetMic, StartSpeak, StopSpeak or any incoming
 * media, since they all use the TalkMedia it creates, and SDKCallback should be set before
 * connecting because the handlers call it directly.
 */
package com.fenrotix.androidsdk;

import SolbeMex.Utility.AQueue;
import SolbeMex.Utility.CallBack;
import SolbeMex.Utility.Event;
import SolbeMex.Utility.EventArg;
import SolbeMex.Utility.Ex.StringEx;
import SolbeMex.Utility.IAction;
import SolbeMex.Utility.ListEx;
import SolbeMex.Utility.RuntimeExceptionEx;
import SolbeMex.Utility.StreamSocket;
import SolbeMex.Utility.ThreadEx;

import android.content.Context;

import com.fenrotix.androidsdk.App.App;
import com.fenrotix.androidsdk.Codec.Cfg.AudioEncodeCfg;
import com.fenrotix.androidsdk.Codec.Cfg.VideoEncodeCfg;
import com.fenrotix.androidsdk.Media.AudioPlay;
import com.fenrotix.androidsdk.Media.MediaCapturer;
import com.fenrotix.androidsdk.Media.MediaFrame;
import com.fenrotix.androidsdk.Media.MediaPlayer;
import com.fenrotix.androidsdk.Model.ResultMessage;
import com.fenrotix.androidsdk.Model.WSModel;
import com.fenrotix.androidsdk.Module.CLLog;
import com.fenrotix.androidsdk.Net.ClientConnection;
import com.fenrotix.androidsdk.Net.Protocol.PBMedia;
import com.fenrotix.androidsdk.Net.Protocol.PBMediaChannel;
import com.fenrotix.androidsdk.Net.Protocol.PBSignal;
import com.fenrotix.androidsdk.Net.Protocol.PBSignalType;
import com.fenrotix.androidsdk.Net.Protocol.Packet;
import com.fenrotix.androidsdk.Net.Protocol.SignalNameKey;
import com.fenrotix.androidsdk.Net.WSInterface;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class SDKInterface
{
	private static boolean _working = false;
	/**
	 * True only between a successful Connect and the next Disconnect; both OnDisconnected and the
	 * reconnect loop check it before retrying.
	 */
	private static boolean _autoReconnectEnabled = false;
	private static ClientConnection _cc = null;
	/**
	 * One handler instance is attached to whichever connection is current, so its state survives a
	 * change of connection.
	 */
	private static ConnectionEventHandle _connectionEventHandle = new ConnectionEventHandle();
	private static Throwable _error = null;
	
	/**
	 * Talk-state flags read by TalkMedia's capture and playback paths; OnDisconnected clears all
	 * four.
	 */
	static boolean _isTalking = false;
	static boolean _isSpeakAllowed = false;
	static boolean _isSpeaking = false;
	static int _curTalkID = 0;
	
	private static Object _sync = new Object();
	/**
	 * Audio bandwidth passed to Init; TalkMedia multiplies it by 8 to get the encoder bitrate.
	 */
	private static int _bandWidth = 0;
	
	
	private static String ServerIP = null;//服务器地址
	private static int ServerPort = 0;//服务器端口
	private static String UserName = null;//用户名
	private static String UserAccount = null;//账号
	public static int UserID = 0;//用户ID
	private static WSModel.WSLoginInfo LoginInfo = null;//登录信息
	private static int Timeout = 0;//超时时间
	
	
	public static SDKCallbackInterface SDKCallback = null;
	
	static TalkMedia _media = null;
	
	/**
	 * Set by Connect and cleared by Disconnect; the reconnect thread does not change it.
	 */
	public static boolean Connected = false;
	
	//===================================
	//连接接口定义
	//===================================
	private static void SetCC(ClientConnection cc)
	{	
		// Handlers are detached before the old connection is closed, so events raised while it
		// closes do not reach the shared handler.
		if(_cc != null)
		{
			_cc.Disconnected.remove(_connectionEventHandle, "OnDisconnected");
			_cc.Error.remove(_connectionEventHandle, "OnError");
			_cc.Timeout.remove(_connectionEventHandle, "OnTimeout");
			_cc.SignalReceived.remove(_connectionEventHandle, "OnSignalReceived");
			// Media is wired through a receiver object rather than a method name, so the same
			// object is needed to remove it.
			_cc.MediaReceived.remove(_connectionEventHandle.MediaReceived);
			
			_cc.Close();
		}
		_cc = cc;
		if(_cc != null)
		{
			_cc.Disconnected.add(_connectionEventHandle, "OnDisconnected");
			_cc.Error.add(_connectionEventHandle, "OnError");
			_cc.Timeout.add(_connectionEventHandle, "OnTimeout");
			_cc.SignalReceived.add(_connectionEventHandle, "OnSignalReceived");
			_cc.MediaReceived.add(_connectionEventHandle.MediaReceived);
		}
	}

	/**
	 * Drops any current connection first, so a failed login leaves no connection and Connected
	 * false. The address and login info are stored for CCReconnect to reuse, and a successful login
	 * turns auto-reconnect on. A connection whose login fails is closed.
	 */
	private static ResultMessage Connect(String ip, int port, int userId, String userName)
	{
		ResultMessage rm = null;
		ClientConnection cc = null;
		try
		{
				Disconnect();
				
				WSModel.WSLoginInfo info = new WSModel.WSLoginInfo();
				
				info.Account = userName;
				info.Name = userName;
				info.UserID = userId;
				
				info.MediaServerIP = ip;
				info.MediaServerPort = String.valueOf(port);
				
				ServerIP = ip;
				ServerPort = port;
				// Fixed value handed to every ClientConnection, including the ones CCReconnect
				// builds.
				Timeout = 60;
				UserID = userId;
				LoginInfo = info;
				
			
			
			StreamSocket ss = new StreamSocket();
			// The port is read back from the login info, where it is stored as a string.
			ss.connect(info.MediaServerIP, Integer.parseInt(info.MediaServerPort));
			cc = new ClientConnection(ss, Timeout, info);
			
			rm = cc.Login(true);
			
			if(rm.Result)
			{
				SetCC(cc);
				
				Connected = true;
				_connectionEventHandle._isCCConnected = true;
				_autoReconnectEnabled = true;
			}
			else
				cc.Close();
		}catch(Exception ex)
		{
			if(cc != null)
				cc.Close();
			RuntimeExceptionEx.GetStackTraceString(ex);
			rm = new ResultMessage(false, "连接对讲服务器失败");
		}
		return rm;
	}
	
	/**
	 * Auto-reconnect is switched off first, so this teardown is not treated as a lost connection and
	 * the reconnect loop stops retrying.
	 */
	private static ResultMessage Disconnect()
	{
		_autoReconnectEnabled = false;
		SetCC(null);
		Connected = false;
		return new ResultMessage(true);
	}
	
	static ClientConnection GetCC()
	{
		return _cc;
	}
	
	//===================================
	//对外接口定义
	//===================================
	/**
	 * 初始化SDK
	 * @param ctx  Context
	 */
	public static void Init(Context ctx)
	{
		// With bandwidth 0, TalkMedia falls back to a bitrate of 8*2000 = 16000.
		Init(ctx,2000,0);
	}
	
	/**
	 * 初始化SDK
	 * @param ctx Context
	 * @param nMaxDelay 最大延迟
	 * @param bandWidth 带宽
	 */
	public static void Init(Context ctx,int nMaxDelay,int bandWidth)
	{
		App.Init(ctx);
		AudioPlay.MaxDelay = nMaxDelay;
		_bandWidth = bandWidth;
		
		_media = new TalkMedia();
		_media.Init();
	}
	
	/**
	 * 注册SDK事件回调
	 * @param sdkCallback 回调
	 */
	public static void SetSDKCallback(SDKCallbackInterface sdkCallback)
	{
		SDKCallback = sdkCallback;		
	}
	/**
	 * 重置用户音频设备
	 */
	public static void ResetMic()
	{
		_media.Reset();
	}
	
	/** 启动对讲服务
	 * @param ip 服务器IP
	 * @param port 服务器端口
	 * @param userid 用户ID
	 * @param account 用户账号
	 * @param backupIp 备用服务器IP
	 * @param backupPort 备用服务器端口
	 * @return 结果
	 */
	public static ResultMessage Start(String ip, int port, int userid,String account,String backupIp,int backupPort)
	{
		
		// Start only tests the web service; no talk connection exists until Enter.
		_working = true;
		ResultMessage result = null;
		try
		{	
			
			UserID = userid;
			UserName=account;
			UserAccount=account;
			WSInterface.ResetWSURL(String.format("http://%s:%s", ip, port),String.format("http://%s:%s", backupIp, backupPort));
			result = WSInterface.Test();
		}catch(Exception e)
		{
			RuntimeExceptionEx.GetStackTraceString(e);
			result = new ResultMessage(false, "连接失败");
		}
		
		return result;
	}
	
	/** 启动对讲服务
	 * @param ip 服务器IP
	 * @param port 服务器端口
	 * @param userid 用户ID
	 * @param account 用户账号
	 * @return 结果
	 */
	public static ResultMessage Start(String ip, int port, int userid,String account)
	{
		return Start(ip, port, userid, account,ip, port);
	}
	
	/**
	 * 停止对讲服务
	 * @return 结果
	 */
	public static ResultMessage Stop()
	{			
		_working = false;
		Disconnect();
		return new ResultMessage(true);
	}
	
	/**
	 * 进入通道
	 * @param talkId 通道ID
	 * @return 结果
	 */
	@SuppressWarnings("unchecked")
	public static ResultMessage Enter(int talkId)
	{
		ResultMessage rm = null;
		
		try
		{
            	// Lookup order: the channel's own server, then, if that fails, each server in the
            	// server list until one logs in.
            	rm = WSInterface.GetTalkInfo(talkId);
				
				if(rm.Result)
				{
					WSModel.TalkInfo ti = rm.GetJsonParam(WSModel.TalkInfo.class);
					ClientConnection cc = GetCC();
					// The current connection is reused only if it is up and points at the same IP
					// and port the channel reports.
					if(cc== null || !cc.getIsConnected() || !StringEx.equals(ServerIP,ti.Server.IP)|| ServerPort != ti.Server.Port)
					{
						rm = Connect(ti.Server.IP, ti.Server.Port, UserID, UserAccount);
					}
					
					if(rm.Result)
					{
						rm = GetCC().Enter(talkId);
						if(rm.Result)
						{
							_isTalking = true;
							_curTalkID = talkId;
						}
						else
						{
							// A refused Enter can carry TalkInfo naming another server; the client
							// then connects there and tries Enter once more.
							ti = rm.GetJsonParam(WSModel.TalkInfo.class);
							if(ti != null)
							{
								rm = Connect(ti.Server.IP, ti.Server.Port, UserID, UserAccount);
								if(rm.Result)
									rm = GetCC().Enter(talkId);
								{
									if(rm.Result)
									{
										_isTalking = true;
										_curTalkID = talkId;
									}
								}
							}
						}
					}
					else
					{
						// If connecting to the channel's server fails, the server list is the
						// fallback.
						rm = WSInterface.GetTalkServerList();
						if(rm.Result)
						{
							cc = GetCC();
							// When a connection is already up, the list is not walked and rm keeps
							// the list result, so Enter is tried on the existing connection.
							if(cc== null || !cc.getIsConnected())
							{
								Type t = new TypeToken<ListEx<WSModel.TalkServerInfo>>(){}.getType();
								ListEx<WSModel.TalkServerInfo> ls = rm.GetJsonParam(t);
								for(WSModel.TalkServerInfo si:ls)
								{
									rm = Connect(si.IP, si.Port, UserID, UserAccount);
									if(rm.Result)
									{
										break;
									}
								}
							}
							if(rm.Result)
							{
								rm = GetCC().Enter(talkId);
								if(rm.Result)
								{
									_isTalking = true;
									_curTalkID = talkId;
								}
								else
								{
									WSModel.TalkInfo tiSi = rm.GetJsonParam(WSModel.TalkInfo.class);
									if(tiSi != null)
									{
										rm = Connect(tiSi.Server.IP, tiSi.Server.Port, UserID, UserAccount);
										if(rm.Result)
										{
											rm = GetCC().Enter(talkId);
											if(rm.Result)
											{
												_isTalking = true;
												_curTalkID = talkId;
											}
										}
									}
								}
							}
						}
					}
				}
				else
				{
					// Same fallback as above, used when the channel lookup itself fails.
					rm = WSInterface.GetTalkServerList();
					if(rm.Result)
					{
						ClientConnection cc = GetCC();
						if(cc== null || !cc.getIsConnected())
						{
							Type t = new TypeToken<ListEx<WSModel.TalkServerInfo>>(){}.getType();
							ListEx<WSModel.TalkServerInfo> ls = rm.GetJsonParam(t);
							for(WSModel.TalkServerInfo si:ls)
							{
								rm = Connect(si.IP, si.Port, UserID, UserAccount);
								if(rm.Result)
								{
									break;
								}
							}
						}
						if(rm.Result)
						{
							rm = GetCC().Enter(talkId);
							if(rm.Result)
							{
								_isTalking = true;
								_curTalkID = talkId;
							}
							else
							{
								WSModel.TalkInfo ti = rm.GetJsonParam(WSModel.TalkInfo.class);
								if(ti != null)
								{
									rm = Connect(ti.Server.IP, ti.Server.Port, UserID, UserAccount);
									if(rm.Result)
									{
										rm = GetCC().Enter(talkId);
										if(rm.Result)
										{
											_isTalking = true;
											_curTalkID = talkId;
										}
									}
								}
							}
						}
					}
				}
				
			
		}catch(Exception e)
		{
			// Keeps the message from the last result, if any, so the caller sees the step that
			// failed instead of the generic text.
			RuntimeExceptionEx.GetStackTraceString(e);
			String msg = "进入对讲通道失败";
			if(rm != null && rm.Message != null)
				msg = rm.Message;
			rm = new ResultMessage(false, msg);
		}
		return rm;
	}
	
	/**
	 * 离开通道
	 * @param talkId 通道ID
	 */
	public static void Leave(int talkId)
	{
		try
		{
			ClientConnection cc = GetCC();
			// Leaves the channel stored in _curTalkID; the talkId argument is not used.
			cc.Leave(_curTalkID);
			// Dropping the connection also switches auto-reconnect off, so the next Enter connects
			// again from scratch.
			Disconnect();
		}catch(Exception e)
		{
			// Any failure, such as having no connection, is swallowed; the finally block still
			// clears the talk state.
			return;
		}finally
		{
			_isTalking = false;
			_curTalkID = 0;
		}
	}
	
	/**
	 * 获取发言人
	 * @param talkId 通道ID
	 */
	public static String GetSpokesman(int talkId)
	{
		// Returns "" when not in a channel, not connected or the query fails, and null when the
		// server reports an empty speaker.
		if(_isTalking)
		{
			ClientConnection cc = GetCC();
			if(cc != null && cc.getIsConnected())
			{
				ResultMessage rm = cc.TalkTest(_curTalkID);
				if(rm.Result)
				{
					String userID = rm.GetJsonParam(String.class);
					if(StringEx.equals(userID, ""))
						userID = null;
					return userID;
				}
			}
		}
		return "";
	}
	
	/**
	 * 申请发言
	 * @return 结果
	 */
	public static ResultMessage SpeakAllow()
	{
		// Returns null when not in a channel or not connected; otherwise returns the server's
		// answer unchanged.
		if(_isTalking)
		{
			ClientConnection cc = GetCC();
			if(cc != null && cc.getIsConnected())
			{
				ResultMessage rm = cc.SpeakAllow(_curTalkID);
				if(rm.Result)
				{
					_isSpeakAllowed = true;
				}
				
				return rm;
			}
		}
		return null;
	}
	
	/**
	 * 释放发言权
	 */
	public static void SpeakRelease()
	{
			// Cleared before the connection check, so local state drops even when nothing can be
			// sent.
			_isSpeakAllowed = false;
			
			ClientConnection cc = GetCC();
			if(cc != null && cc.getIsConnected())
			{
				cc.SpeakRelease(_curTalkID);
				_isSpeakAllowed = false;
			}
	}

	/**
	 * 开始发言
	 */
	public static void StartSpeak()
	{
		// Capture resumes only after the server granted the floor; _isSpeaking also stops incoming
		// audio from playing.
		if (_isTalking && _isSpeakAllowed) 
		{
			_isSpeaking = true;
			_media.Continue();
		}
	}
	
	/**
	 * 停止发言
	 */
	public static void StopSpeak()
	{
		_isSpeaking = false;
		_media.Pause();
	}
	
	/**
	 * 获取SDK版本号
	 * @return 版本号
	 */
	public static String GetVersion()
	{
		return SDKVersion.Version;
	}
	
	/**
	 * 获取上次错误
	 * @return 上次错误
	 */
	private static Throwable GetLastError()
	{
		// Holds the last exception recorded by OnError.
		return _error;
	}
	
	/**
	 * 获取上次错误Stack
	 * @return 上次错误Stack
	 */
	private static String GetLastErrorStack()
	{
		return RuntimeExceptionEx.GetStackTraceString(_error);
	}
	//===================================
	//回调接口定义
	//===================================
	//回调接口
	public interface SDKCallbackInterface
	{
		void SDKEvent(SDKEventCode event, String message); 
		void SpeakStart(String userID);
		void SpeakStop(String userID);
	}
	
	public enum SDKEventCode
	{
		/**
         *连接建立
         */
        Connected(1),
        /**
         *连接断开
         */
        Disconnected(2),
		/**
		 *自动重连中
		 */
		AutoReconnecting(3),
		/**
		 *自动重连失败
		 */
		AutoReconnectFailure(4),
		/**
		 *自动重连成功
		 */
		AutoReconnectSuccess(5),
		/**
		 *连接超时
		 */
		Timeout(6),
        /**
         *未知错误
         */
        UnknowError(16),
		/**
		 *网络错误
		 */
		NetworkError(17),
		/**
		 *强制重登录
		 */
		Relogin(18);

		/**
		 * Numeric code exposed through getId; the values are not contiguous.
		 */
		private int id;

		SDKEventCode(int id) {
			this.id = id;
		}

		public int getId(){
			return id;
		}
	};
	
	//===================================
	//连接事件处理
	//===================================
	static class ConnectionEventHandle
	{
		/**
		 * Created once on the first disconnect and never reset, so one reconnect thread serves the
		 * process's lifetime.
		 */
		private Thread _threadCCReconnect = null;
		/**
		 * Set by Connect and CCReconnect, cleared by OnDisconnected; the reconnect loop retries
		 * while it is false.
		 */
		private boolean _isCCConnected = false;
		/**
		 * Monitor the reconnect thread waits on and OnDisconnected notifies.
		 */
		private Object _wait = new Object();
		
		private void SDKEvent(SDKEventCode event, String message)
		{
			SDKCallback.SDKEvent(event, message);
		}

		/**
		 * Only the single static instance in SDKInterface exists.
		 */
		private ConnectionEventHandle()
		{
			
		}
		
		public void OnDisconnected(EventArg<Object> eventObject)
		{
			synchronized (this)
			{
				// The lock keeps two disconnect events from starting two reconnect threads.
				if (_autoReconnectEnabled && _threadCCReconnect == null)
				{
					_threadCCReconnect = ThreadEx.GetThreadHandle(new CallBack(this, "CCReconnectThread"));
					_threadCCReconnect.start();
				}
			}
			
			// After a reconnect the client is logged in but not in any channel, so Enter must be
			// called again.
			_isCCConnected = false;
			_curTalkID = 0;
			_isTalking = false;
			_isSpeaking = false;
			_isSpeakAllowed = false;
			
			SDKEvent(SDKEventCode.Disconnected, "");
			
			if (_autoReconnectEnabled)
			{
				try
				{
					synchronized (_wait)
					{
						// Wakes the reconnect thread so it retries at once instead of waiting out
						// its one-second pause.
						_wait.notify();
					}
				}
				catch (Exception ex) {}
			}
		}

		public void OnError(EventArg<Exception> eventObject)
		{
			CLLog.Error(eventObject.e);
			// Stored for GetLastError before the callback runs.
			_error = eventObject.e;
			SDKEvent(SDKEventCode.NetworkError, eventObject.e.toString());
		}

		public void OnTimeout(EventArg<Object> eventObject)
		{
			SDKEvent(SDKEventCode.Timeout, "连接超时");
		}
		
		public void OnSignalReceived(EventArg<Packet> eventObject)
		{
			PBSignal sig = ((PBSignal)eventObject.e.Body);
			
			if (StringEx.equals(sig.SignalName, SignalNameKey.TalkSpeckAllow))
			{	
				// Only signals of type MSG trigger the speaker callbacks.
				if (sig.SignalType == PBSignalType.MSG.getValue())
				{
					String userID = sig.<String>GetJsonParam(String.class);
					// Buffered audio from the previous speaker is dropped before the new one
					// starts.
					_media.Clean();
					SDKCallback.SpeakStart(userID);
				}
			}
			else if (StringEx.equals(sig.SignalName, SignalNameKey.TalkSpeckRelease))
			{
				if (sig.SignalType == PBSignalType.MSG.getValue())
				{
					String userID = sig.<String>GetJsonParam(String.class);
					SDKCallback.SpeakStop(userID);
				}
			}
			else if (StringEx.equals(sig.SignalName, SignalNameKey.Relogin))
			{
				SDKEvent(SDKEventCode.Relogin, sig.Message);
			}
		}
		
		/**
		 * Each media packet goes straight to TalkMedia, which decides whether to play it.
		 */
		public Event.EventReceiver<Packet> MediaReceived = new Event.EventReceiver<Packet>(new IAction<EventArg<Packet>>(){

			@Override
			public void invoke(EventArg<Packet> arg)
			{
		        _media.PushInMedia((PBMedia) arg.e.Body);
			}
				
		});
		
		@SuppressWarnings("unused")
		public void CCReconnectThread()
		{
			// Retries about once a second while auto-reconnect is on and _isCCConnected is false. A
			// notify on _wait cuts the wait short.
			while (true)
			{
				if (_autoReconnectEnabled && !_isCCConnected)
				{
					try
					{
						CCReconnect();
					}
					catch (Throwable e)
					{
						try
						{
							// Errors thrown by the callback itself are ignored so the loop keeps
							// running.
							SDKEvent(SDKEventCode.AutoReconnectFailure, e.toString());
						}
						catch (Throwable ex) {}
					}
				}
				
				try {
					synchronized (_wait) {
						_wait.wait(1000);
					}
				} catch (InterruptedException e)
				{
				}
			}
		}
		
		private void CCReconnect()
		{
			// A socket that cannot connect ends this attempt silently; the loop tries again on its
			// next pass.
			StreamSocket ss = new StreamSocket();
			try
			{
				ss.connect(ServerIP, ServerPort);
			}
			catch (Throwable e)
			{
				return;
			}
			
			ClientConnection cc = new ClientConnection(ss, Timeout, LoginInfo);
			ResultMessage rm;
			try
			{
				rm = cc.Login(true);
			}
			catch (RuntimeException e)
			{
				// A login that throws is a failure too, and its connection is closed.
				cc.Close();
				throw e;
			}
			if (rm.Result)
			{
				// SetCC detaches the handler from the old connection before closing it, so that
				// close cannot run OnDisconnected and clear this flag again.
				_isCCConnected = true;
				SetCC(cc);
				SDKEvent(SDKEventCode.AutoReconnectSuccess, rm.Message);
			}
			else
			{
				cc.Close();
				cc.Disconnect();
				SDKEvent(SDKEventCode.AutoReconnectFailure, rm.Message);
			}
		}
	}
	
	
	/**
	 * Owns the microphone capturer and the player. Frames are sent or played only while the static
	 * talk flags allow it.
	 */
	static class TalkMedia
	{
		private MediaPlayer _mp = null;
		private MediaCapturer _mc = null;
		private AudioEncodeCfg _audioCfg = null;
		
		private AQueue<MediaFrame> _queue = new AQueue<MediaFrame>();
		
		/**
		 * Runs for each captured frame; a frame is sent only when the client is in a channel,
		 * holds the floor, is speaking and has a logged-in connection, and is dropped otherwise.
		 */
		private IAction<MediaFrame> OnMediaCaptured = new IAction<MediaFrame>()
		{

			@Override
			public void invoke(MediaFrame arg)
			{
				if (_isTalking && _isSpeakAllowed && _isSpeaking)
				{
					ClientConnection cc = GetCC();
					if(cc != null && cc.getIsConnected() && cc.getIsLogined())
					{
						PBMedia pb = new PBMedia(PBMediaChannel.Talk, arg);
						// Tagged with the logged-in user as sender and the current channel as
						// target.
						pb.From = cc.WSLoginInfo.UserID;
						pb.To = _curTalkID;
						cc.PushMedia(pb);	
					}
				}
			}
			
		};
		
		public void Init()
		{
			VideoEncodeCfg vCfg = new VideoEncodeCfg();
			AudioEncodeCfg aCfg = new AudioEncodeCfg();
			aCfg.frequency = 44100;
			// For example, bandwidth 4000 gives 32000, and bandwidth 0 gives 16000.
			aCfg.bitrate = _bandWidth>0?_bandWidth*8:8*2000;
			aCfg.channel = 1;
			aCfg.keyFrameRate = 50;
			
			aCfg.SetEncoder("AAC_");
			
			_mc = new MediaCapturer(vCfg, aCfg, OnMediaCaptured);
			// Audio only; no video is published.
			_mc.IsVideoPub = false;
			
			_mp = new MediaPlayer(null, true);
			_mp.Start();
			
			
			_mc.Start();
			
			// Capture is started and then paused at once, so the microphone is ready but nothing
			// is sent until Continue.
			_mc.Pause();
		}
		
		/**
		 * Rebuilds the capturer with the same settings and leaves it paused, even if the user was
		 * speaking; the player is left alone.
		 */
		public void Reset()
		{
			_mc.Stop();
			
			VideoEncodeCfg vCfg = new VideoEncodeCfg();
			AudioEncodeCfg aCfg = new AudioEncodeCfg();
			aCfg.frequency = 44100;
			aCfg.bitrate = _bandWidth>0?_bandWidth*8:8*2000;
			aCfg.channel = 1;
			aCfg.keyFrameRate = 50;
			
			aCfg.SetEncoder("AAC_");
			
			_mc = new MediaCapturer(vCfg, aCfg, OnMediaCaptured);
			_mc.IsVideoPub = false;	
			
			_mc.Start();
			_mc.Pause();
		}
		
		public void PushInMedia(PBMedia pb)
		{
			// Incoming audio is skipped while the local user speaks or is outside a channel.
			if (_isTalking && !_isSpeaking)
			{
				_mp.Received(pb.Frame);
			}
		}
		
		public void Pause(){
			_mc.Pause();
		}
		public void Continue()
		{
			_mc.Continue();
		}
		public void Clean()
		{
			_mp.Clean();
		}
		private TalkMedia()
		{
			
		}
	}

}
