/*
 * Client side of the media-server signalling protocol, built on Connection. Each operation wraps a
 * small request object in a signal packet sent from the login user ID to destination 0. Requests
 * go through Call and wait for a reply, while leave, release and heartbeats are one-way messages
 * sent with Send. A successful Login starts a heartbeat thread that runs while both the logged-in
 * and connected flags are set; Close and a disconnect clear those flags. Incoming signals are
 * routed by type to ACK, REQ and MSG hooks that subclasses can fill.
 */
package com.fenrotix.androidsdk.Net;

import SolbeMex.Utility.CallBack;
import SolbeMex.Utility.StreamSocket;
import SolbeMex.Utility.ThreadEx;

import android.annotation.SuppressLint;

import com.fenrotix.androidsdk.Model.MSModel;
import com.fenrotix.androidsdk.Model.ResultMessage;
import com.fenrotix.androidsdk.Model.WSModel;
import com.fenrotix.androidsdk.Net.Protocol.PBMedia;
import com.fenrotix.androidsdk.Net.Protocol.PBSignal;
import com.fenrotix.androidsdk.Net.Protocol.PBSignalType;
import com.fenrotix.androidsdk.Net.Protocol.Packet;
import com.fenrotix.androidsdk.Net.Protocol.SignalNameKey;

/// 连接类，用于处理连接的创建和主动关闭，被动关闭由子类处理
/// 
/// 如发生异常中断，请使用Disconnect方法。否则使用Close方法
/// 

/**
 * 连接 功能：登录成功后自动按周期发送心跳信号，心跳周期由超时秒数决定
 */
@SuppressLint("NewApi")
public class ClientConnection extends Connection {
    private Object _cmdLock = new Object();
    private boolean _connected = false;
    private Thread _heartThread;
    private boolean _isLogined = false;

    public WSModel.WSLoginInfo WSLoginInfo;
    /**
     * Timeout in seconds; the constructor overwrites the default of 30, and the value sets the
     * heartbeat period.
     */
    private int _timeOut = 30;
    private String _pwd;

    /**
     * The socket is taken as already open, so the connection starts connected but not logged in.
     */
    public ClientConnection(StreamSocket sock, int timeout,
            WSModel.WSLoginInfo wSLoginInfo) {
        super(sock, timeout);
        this._timeOut = timeout;
        this._connected = true;
        this.WSLoginInfo = wSLoginInfo;
    }

    public final boolean getIsConnected() {
        return _connected;
    }

    public final boolean getIsLogined() {
        return _isLogined;
    }

    /***************************************************************************
     * 方法 关闭连接
     **************************************************************************/
    @Override
    public void Close() {
        super.Close();
        ThreadEx.waitStop(_heartThread, 100);
        this._isLogined = false;
        this._connected = false;
    }

    /**
     * 登入
     * 
     * @param relogin 是否重复登录
     * @return 登录结果
     */
    public ResultMessage Login(boolean relogin) {
        MSModel.MSLoginR jp = new MSModel.MSLoginR();
        jp.Account = WSLoginInfo.Account;
        jp.Password = WSLoginInfo.Password;
        jp.Name = WSLoginInfo.Name;
        jp.Relogin = relogin;
        // Terminal 1 marks this client as a phone in the login request.
        jp.Terminal = 1;
        jp.UserID = WSLoginInfo.UserID;
        // The sender is the user ID from the login info and the destination is 0, as in every
        // signal this class builds.
        Packet pack = new Packet(WSLoginInfo.UserID, 0, PBSignal.CreateREQ(
                SignalNameKey.Login, jp));
        Packet back = Call(pack);
        // 网络超时
        if (back == null) {
            return new ResultMessage(false, "登录流媒体服务器超时");
        }
        // Call only completes on a Signal packet whose key matches the request, so the body cast
        // holds.
        ResultMessage rm = ((PBSignal) back.Body).ToResultMessage();
        // The logged-in flag is set before the thread starts because HeartThread exits at once
        // when the flag is false.
        if (rm.Result) {
            _isLogined = true;
            _heartThread = ThreadEx.GetThreadHandle(new CallBack(this,
                    "HeartThread"));
            _heartThread.start();
        }
        return rm;
    }

    /**
     * 进入通道
     * 
     * @param talkId
     *            通道ID
     * @return 进入结果
     */
    public ResultMessage Enter(int talkId) {
        WSModel.WSTalkInfo ti = new WSModel.WSTalkInfo();
        ti.TalkID = talkId;
        Packet pack = new Packet(WSLoginInfo.UserID, 0, PBSignal.CreateREQ(
                SignalNameKey.TalkEnter, ti));
        Packet back = Call(pack);
        // 网络超时
        if (back == null) {
            return new ResultMessage(false, "加入对进通道失败");
        }
        return ((PBSignal) back.Body).ToResultMessage();
    }

    /**
     * 离开
     * 
     * @param talkId
     *            通道ID
     */
    public void Leave(int talkId) {
        WSModel.WSTalkInfo ti = new WSModel.WSTalkInfo();
        ti.TalkID = talkId;
        // Sent as a one-way message, so the caller gets no confirmation that the server handled
        // the leave.
        Packet pack = new Packet(WSLoginInfo.UserID, 0, PBSignal.CreateMSG(
                SignalNameKey.TalkLeave, ti));
        Send(pack);
    }

    /**
     * 请发言权
     * 
     * @param talkId
     *            通道ID
     */
    public ResultMessage SpeakAllow(int talkId) {
        WSModel.WSTalkInfo ti = new WSModel.WSTalkInfo();
        ti.TalkID = talkId;
        // Request for the floor in the channel; the reply's result tells whether it was granted.
        Packet pack = new Packet(WSLoginInfo.UserID, 0, PBSignal.CreateREQ(
                SignalNameKey.TalkSpeckAllow, ti));
        Packet back = Call(pack);
        // 网络超时
        if (back == null) {
            return new ResultMessage(false, "请求发言失败");
        }
        return ((PBSignal) back.Body).ToResultMessage();
    }

    /**
     * 释放发言权
     * 
     * @param talkId
     *            通道ID
     */
    public void SpeakRelease(int talkId) {
        WSModel.WSTalkInfo ti = new WSModel.WSTalkInfo();
        ti.TalkID = talkId;
        Packet pack = new Packet(WSLoginInfo.UserID, 0, PBSignal.CreateMSG(
                SignalNameKey.TalkSpeckRelease, ti));
        Send(pack);
    }

    /**
     * 对讲通道的通信测试
     * 
     * @param talkId
     *            通道ID
     */
    public ResultMessage TalkTest(int talkId) {
        WSModel.WSTalkInfo ti = new WSModel.WSTalkInfo();
        ti.TalkID = talkId;
        Packet pack = new Packet(WSLoginInfo.UserID, 0, PBSignal.CreateREQ(
                SignalNameKey.TalkTest, ti));
        Packet back = Call(pack);
        // 网络超时
        if (back == null) {
            return new ResultMessage(false, "通信失败");
        }
        return ((PBSignal) back.Body).ToResultMessage();
    }

    /**
     * 发送通道心跳信号
     * 
     * @param talkId
     *            通道ID
     */
    public void TalkHeart(int talkId) {
        MSModel.MSKeepALiveR jp = new MSModel.MSKeepALiveR();
        // Uses the empty keep-alive body under the channel heartbeat key.
        Packet pack = new Packet(WSLoginInfo.UserID, 0, PBSignal.CreateMSG(
                SignalNameKey.TalkHeart, jp));
        Send(pack);
    }

    /**
     * 发送媒体数据包
     * 
     * @param pb
     *            需要发送的媒体包
     */
    public void PushMedia(PBMedia pb) {
        // Media packets take their sender and receiver IDs from the media body rather than from
        // the login info.
        Packet pack = new Packet(pb.From, pb.To, pb);
        Send(pack);
    }

    /**
     * Empty hooks for subclasses; OnSignal calls the one matching each incoming signal's type.
     */
    protected void OnACK(PBSignal pb) {

    }

    protected void OnREQ(PBSignal pb) {

    }

    protected void OnMSG(PBSignal pb) {

    }

    @Override
    protected void OnMedia(PBMedia pb) {

    }

    @Override
    protected void OnPacketReaded(Packet pack) {
        super.OnPacketReaded(pack);
    }

    /***************************************************************************
     * 方法 心跳线程
     **************************************************************************/
    public final void HeartThread() {
        // Count starts at 0, so the first heartbeat is sent on the first 100 ms tick.
        int count = 0;
        while (_isLogined && _connected) {
            ThreadEx.sleep(100);
            if (count-- <= 0) {
                Heart();
                // Because the test happens before the decrement, a heartbeat goes out every count
                // + 1 ticks. With the default 30 s timeout, count becomes 30*1000/5/100 = 60,
                // giving a heartbeat about every 6.1 s. A timeout of 0 gives 0 and a heartbeat on
                // every tick.
                count = ((this._timeOut) * 1000 / 5) / 100;
                // 1/5超时时间发送一次心跳包
            }
        }
    }

    /**
     * 发送心跳数据包
     */
    public final void Heart() {
        // A one-way message; it keeps the server informed, while this side's activity time in
        // Connection is refreshed only by received packets.
        MSModel.MSKeepALiveR jp = new MSModel.MSKeepALiveR();
        Packet pack = new Packet(WSLoginInfo.UserID, 0, PBSignal.CreateMSG(
                SignalNameKey.Heart, jp));
        Send(pack);
    }

    /***************************************************************************
     * 方法 通信服务器连接断开事件
     **************************************************************************/
    @Override
    protected void OnDisconnected() {
        // Flags are cleared first so the heartbeat loop ends; the thread then gets up to 200 ms to
        // stop before Connection raises Disconnected.
        this._isLogined = false;
        this._connected = false;
        ThreadEx.waitStop(_heartThread, 200);
        super.OnDisconnected();
    }

    /**
     * 按信号类型分发收到的信令
     */
    @Override
    protected void OnSignal(PBSignal pb) {
        // The checks are independent, and a signal of any other type is ignored.
        if (pb.SignalType == (byte) PBSignalType.ACK.getValue()) {
            OnACK(pb);
        }
        if (pb.SignalType == (byte) PBSignalType.REQ.getValue()) {
            OnREQ(pb);
        }
        if (pb.SignalType == (byte) PBSignalType.MSG.getValue()) {
            OnMSG(pb);
        }
    }
}
