/*
 * Base class for a packet connection over a StreamSocket. ResetSocket attaches a StreamParser
 * whose parsed packets flow into OnPacketReaded. That method records activity, raises Received,
 * then raises the Signal or Media event and calls the matching abstract hook; parser errors raise
 * Error and then call Disconnect. Call builds request and reply on top of this by sending a REQ
 * signal and listening on Received for a signal with the same key. A background thread raises
 * Timeout once no packet has arrived within the timeout span. Close shuts down without raising
 * events, while Disconnect tears down and raises Disconnected.
 */
package com.fenrotix.androidsdk.Net;

import SolbeMex.Utility.CallBack;
import SolbeMex.Utility.Console;
import SolbeMex.Utility.Event;
import SolbeMex.Utility.EventArg;
import SolbeMex.Utility.Ex.StringEx;
import SolbeMex.Utility.IAction;
import SolbeMex.Utility.RuntimeExceptionEx;
import SolbeMex.Utility.StreamSocket;
import SolbeMex.Utility.ThreadEx;
import SolbeMex.Utility.TimeUtil;
import SolbeMex.Utility.WaitResult;

import com.fenrotix.androidsdk.Net.Protocol.PBMedia;
import com.fenrotix.androidsdk.Net.Protocol.PBSignal;
import com.fenrotix.androidsdk.Net.Protocol.PBSignalType;
import com.fenrotix.androidsdk.Net.Protocol.Packet;
import com.fenrotix.androidsdk.Net.Protocol.PacketType;

import java.util.Date;

public abstract class Connection {
    /**
     * Refreshed only when a packet is received, never on send; the timeout checker thread reads
     * it.
     */
    private Date _lastActiveTime;

    /**
     * 套接字是否已连接上
     */
    private boolean _isConnected = false;

    /**
     * 超时检测线程
     */
    private Thread _checkTimeoutThread = null;

    /**
     * 超时间隔
     */
    protected int _timeoutSpan = 300;

    public StreamParser SParser;

    /**
     * 网络流Scoket
     */
    public StreamSocket Sock;

    /**
     * socket链接时的原始时间
     */
    public Date SockConnectTime = new Date(0);

    /***************************************************************************
     * 连接的一些事件
     **************************************************************************/
    public final Event<java.lang.Exception> Error = new Event<java.lang.Exception>();

    public final Event<java.lang.Object> Connected = new Event<java.lang.Object>();

    public final Event<java.lang.Object> Disconnected = new Event<java.lang.Object>();

    public final Event<Packet> Received = new Event<Packet>();

    public final Event<Packet> MediaReceived = new Event<Packet>();

    public final Event<Packet> SignalReceived = new Event<Packet>();

    public final Event<Object> Timeout = new Event<Object>();

    /***************************************************************************
     * 连接的一些事件响应方法（利于扩展）
     **************************************************************************/
    /**
     * 连接类，用于处理连接的创建和主动关闭，被动关闭由子类处理
     * 
     * 如发生异常中断，请使用Disconnect方法。否则使用Close方法
     * 
     * @param sock
     *            继承自StreamSocket的连接接口
     */
    public Connection(StreamSocket sock, int timeout) {
        // Must be set before ResetSocket starts the checker thread that reads it.
        this._timeoutSpan = timeout;
        ResetSocket(sock);
    }

    public void ResetSocket(StreamSocket sock) {
        this._isConnected = true;
        // Resetting the activity time gives the new socket a full timeout span before the checker
        // can fire.
        this._lastActiveTime = TimeUtil.GetCurrentUtilDate();

        this.SockConnectTime = new Date();
        this.Sock = sock;

        // The old parser is detached from both handlers before it stops, so late packets or errors
        // from the previous socket do not reach this connection.
        if (this.SParser != null) {
            this.SParser.Readed.remove(this.SParser_Readed);
            this.SParser.Error.remove(this, "SParser_Error");
            this.SParser.Stop();
            this.SParser = null;
        }
        // The old checker is stopped before a new one starts, so one thread watches the connection
        // at a time.
        ThreadEx.stop(this._checkTimeoutThread);
        this.SParser = new StreamParser(sock);
        this.SParser.Readed.add(this.SParser_Readed);
        this.SParser.Error.add(this, "SParser_Error");
        this.SParser.Start();
        this._checkTimeoutThread = ThreadEx.GetThreadHandle(new CallBack(this,
                "CheckTimeoutThread"), "网络通信状态检测线程");
        this._checkTimeoutThread.start();
    }

    /***************************************************************************
     * 方 法 关闭连接
     **************************************************************************/
    public void Close() {
        try {
            // Any failure during shutdown is swallowed, and the connected flag is cleared
            // regardless. Close raises no Disconnected event.
            ThreadEx.waitStop(this._checkTimeoutThread, 100);
            this.SParser.Stop();
            Sock.close();
        } catch (Exception ex) {

        }
        this._isConnected = false;
    }

    /**
     * 方 法 关闭连接
     */
    public void Disconnect() {
        // Clearing the flag lets the checker loop end. The handlers are removed before the socket
        // closes, so errors raised while it closes do not come back through SParser_Error into
        // another Disconnect.
        this._isConnected = false;
        ThreadEx.stop(this._checkTimeoutThread);

        SParser.Readed.remove(SParser_Readed);
        SParser.Error.remove(this, "SParser_Error");

        try {
            Sock.close();
        } catch (Exception ex) {
        }
        // Unlike Close, this raises Disconnected through the overridable hook.
        OnDisconnected();
    }

    /**
     * 触发：已经连接上服务器触发事件
     */
    protected void OnConnected() {
        Connected.Trigger(this, null);
    }

    /***************************************************************************
     * 断开连接触发服务器断开连接时触发
     **************************************************************************/
    protected void OnDisconnected() {
        Disconnected.Trigger(this, null);
    }

    protected void OnError(java.lang.Exception e) {
        _DebugEx.Trace("Connection", String.format("OnError:%1$s", e.getMessage()));
        Error.Trigger(this, e);
    }

    protected void OnTimeout() {
        Timeout.Trigger(this, new Object());
    }

    protected abstract void OnMedia(PBMedia pb);

    protected abstract void OnSignal(PBSignal pb);

    /**
     * 连接收到消息
     * 
     * @param pack
     *            网络数据包
     */
    protected void OnPacketReaded(Packet pack) {
        // Activity is recorded before any handler runs, so any packet, whatever its kind,
        // postpones the timeout.
        _lastActiveTime = TimeUtil.GetCurrentUtilDate();
        // Received fires first for every packet, and Call listens for replies on this event.
        Received.Trigger(this, pack);

        if (pack.Kind == PacketType.Signal) {
            SignalReceived.Trigger(this, pack);
            PBSignal pb = (PBSignal) pack.Body;
            OnSignal(pb);
        }
        else if (pack.Kind == PacketType.Media) {
            MediaReceived.Trigger(this, pack);
            PBMedia pb = (PBMedia) pack.Body;
            OnMedia(pb);
        }
        else {
            // Any kind other than Signal or Media throws after Received has already fired.
            throw new RuntimeExceptionEx("未支持的封包类型");
        }
    }

    /**
     * Kept in a field so the same receiver instance can be removed in ResetSocket and Disconnect.
     */
    private Event.EventReceiver<Packet> SParser_Readed = new Event.EventReceiver<Packet>(
            new IAction<EventArg<Packet>>() {
                @Override
                public void invoke(EventArg<Packet> obj) {
                    OnPacketReaded(obj.e);
                }
            });

    /**
     * 流解析器，处理异常
     */
    public void SParser_Error(EventArg<java.lang.Exception> arg) {
        // Every parser error is reported first and then ends the connection through Disconnect.
        OnError(arg.e);
        Disconnect();
    }

    /**
     * 发送消息
     * 
     * @param pack
     *            网络数据包
     */
    public void Send(Packet pack) {
        this.SParser.SendPack(pack);
    }

    /**
     * 发送消息，消息请求
     * 
     * @param pack
     *            网络数据包
     * @return 返回应答包，超时返回null
     */
    public Packet Call(Packet pack) {
        // Only REQ signals are accepted; anything else throws before anything is sent.
        if (pack.Kind != PacketType.Signal) {
            throw new RuntimeExceptionEx("包类型错误");
        }

        final PBSignal body = (PBSignal) pack.Body;
        if (body.SignalType != (byte) PBSignalType.REQ.getValue()) {
            throw new RuntimeExceptionEx("包类型错误");
        }

        // The handler is registered before sending so that a fast reply cannot be missed.
        final WaitResult<Packet> wr = new WaitResult<Packet>();
        Event.EventReceiver<Packet> handle = new Event.EventReceiver<Packet>(
                new IAction<EventArg<Packet>>() {
                    @Override
                    public void invoke(EventArg<Packet> obj) {
                        if (obj.e.Kind == PacketType.Signal) {
                            // Matching is by Key alone, so any incoming signal with the same key,
                            // whatever its type, completes the wait.
                            if (StringEx.equals(
                                    ((PBSignal) obj.e.Body).Key,
                                    body.Key)) {
                                wr.Finish(obj.e);
                            }
                        }
                    }
                });
        Received.add(handle);
        try {
            Send(pack);
            // Timeout is multiplied by 1000; for example, a value of 10 gives 10000.
            wr.Wait(body.Timeout * 1000);
        } finally {
            // Removed whether a reply came, none came or the send threw, so handlers do not pile
            // up on Received.
            Received.remove(handle);
        }
        // Stays null when no matching reply arrived in time.
        return wr.Result;
    }

    /***************************************************************************
     * 方 法 检测网络状态
     **************************************************************************/
    public void CheckTimeoutThread() {
        while (this._isConnected) {
            // The deadline is the last activity time plus _timeoutSpan seconds; for example, a
            // span of 30 puts it 30 s after the last received packet.
            Date timeOut = TimeUtil.AddSeconds(this._lastActiveTime, _timeoutSpan);
            Date nowDate = TimeUtil.GetCurrentUtilDate();
            if (TimeUtil.XYTime(timeOut, nowDate)) {
                Console.d("timeOut",
                        String.format("t1:%s  t2:%s", this._lastActiveTime.toString(),
                                nowDate.toString()));
                // Timeout fires once and the loop exits. The thread does not close the connection
                // itself; only ResetSocket starts a new checker.
                OnTimeout();
                break;
            } else {
                // Rechecks once per second while the connected flag is set.
                ThreadEx.sleep(1000);
            }
        }
    }
}
