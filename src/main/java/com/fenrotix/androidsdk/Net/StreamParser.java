package com.fenrotix.androidsdk.Net;

import SolbeMex.Utility.Event;
import SolbeMex.Utility.RuntimeExceptionEx;
import SolbeMex.Utility.StreamSocket;
import SolbeMex.Utility.ThreadEx;

import com.fenrotix.androidsdk.Module.CLLog;
import com.fenrotix.androidsdk.Net.Protocol.Packet;

/**
 * Frames packets on the socket stream: each frame is a little-endian int32 length N followed by
 * the N bytes of Packet.GetBytes().
 */
public class StreamParser
{
	public final Event<Packet> Readed = new Event<Packet>();

	// Raised once when the stream fails (read error, end of stream); never after Stop.
	public final Event<Exception> Error = new Event<Exception>();

	private final StreamSocket _sock;
	private final Object _sendLock = new Object();
	private volatile boolean _running = false;
	private Thread _readThread = null;

	public StreamParser(StreamSocket sock)
	{
		_sock = sock;
	}

	public void Start()
	{
		_running = true;
		_readThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				ReadThread();
			}
		}, "网络流解析线程");
		_readThread.start();
	}

	/**
	 * Ends the read loop. The socket is left to its owner; a read it breaks off raises no Error.
	 */
	public void Stop()
	{
		_running = false;
		ThreadEx.stop(_readThread);
	}

	private void ReadThread()
	{
		while (_running)
		{
			byte[] bs;
			try
			{
				int len = _sock.readInt();
				if (len < 10)
					throw new java.io.IOException("封包长度错误:" + len);
				bs = _sock.readFully(len);
			}
			catch (Exception ex)
			{
				if (_running)
				{
					_running = false;
					Error.Trigger(this, ex);
				}
				return;
			}
			// A packet that fails to parse or to be handled is logged; the framing stays intact.
			try
			{
				Readed.Trigger(this, new Packet(bs));
			}
			catch (Exception ex)
			{
				CLLog.Error(ex);
			}
		}
	}

	/**
	 * Writes one whole frame; callers on several threads never interleave.
	 */
	public void SendPack(Packet pack)
	{
		byte[] body = pack.GetBytes();
		byte[] frame = new byte[body.length + 4];
		int n = body.length;
		frame[0] = (byte) n;
		frame[1] = (byte) (n >> 8);
		frame[2] = (byte) (n >> 16);
		frame[3] = (byte) (n >> 24);
		System.arraycopy(body, 0, frame, 4, n);
		synchronized (_sendLock)
		{
			try
			{
				_sock.write(frame);
				_sock.flush();
			}
			catch (java.io.IOException ex)
			{
				throw RuntimeExceptionEx.Create(ex);
			}
		}
	}
}
