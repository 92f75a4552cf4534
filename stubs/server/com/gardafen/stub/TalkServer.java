/*
 * A stand-in of the voice SDK's talk server (raw TCP) for running here; the real one is not available.
 * Frames are [int32 little-endian N][N bytes of Packet.GetBytes()]; signals are PBSignal JSON.
 * It keeps the open channels, the members of each, the floor and the logged-in accounts as state.
 */
package com.gardafen.stub;

import com.fenrotix.androidsdk.Model.MSModel;
import com.fenrotix.androidsdk.Model.WSModel;
import com.fenrotix.androidsdk.Net.Protocol.PBSignal;
import com.fenrotix.androidsdk.Net.Protocol.PBSignalType;
import com.fenrotix.androidsdk.Net.Protocol.Packet;
import com.fenrotix.androidsdk.Net.Protocol.PacketType;
import com.fenrotix.androidsdk.Net.Protocol.SignalNameKey;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class TalkServer {
	private final ServerSocket server;
	private final Object lock = new Object(); // guards everything below
	private final Map<Integer, Channel> channels = new HashMap<>();
	private final Map<Integer, Member> logins = new HashMap<>();

	public TalkServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(this::accept, "talk-accept");
	}

	public int port() {
		return server.getLocalPort();
	}

	/** Opens a talk channel so that members may enter it. */
	public void open(int talkId) {
		synchronized (lock) {
			channels.putIfAbsent(talkId, new Channel(talkId));
		}
	}

	public boolean isOpen(int talkId) {
		synchronized (lock) {
			return channels.containsKey(talkId);
		}
	}

	/** The members of a channel: user id → account, in order of entry. */
	public Map<Integer, String> members(int talkId) {
		Map<Integer, String> ms = new LinkedHashMap<>();
		synchronized (lock) {
			Channel ch = channels.get(talkId);
			if (ch != null) for (Member m : ch.members) ms.put(m.userId, m.account);
		}
		return ms;
	}

	public void close() throws IOException {
		server.close();
	}

	private static class Channel {
		final int id;
		final Set<Member> members = new LinkedHashSet<>();
		Member speaker;

		Channel(int id) {
			this.id = id;
		}
	}

	private class Member {
		final Socket sock;
		int userId;
		String account;
		boolean logined;
		Channel channel;

		Member(Socket sock) {
			this.sock = sock;
		}

		void send(PBSignal sig) {
			send(new Packet(0, 0, sig).GetBytes());
		}

		/** A peer that cannot take the frame is dropped by its own reader. */
		void send(byte[] packet) {
			try {
				synchronized (this) {
					writeFrame(sock.getOutputStream(), packet);
				}
			} catch (IOException e) {
				closeQuietly(sock);
			}
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				s.setTcpNoDelay(true);
				Member m = new Member(s);
				daemon(() -> serve(m), "talk-member");
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Member m) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(m.sock.getInputStream()));
			while (true) {
				byte[] pack = readFrame(in);
				if (pack[1] == PacketType.Media.getValue()) {
					relay(m, pack);
				} else if (pack[1] == PacketType.Signal.getValue()) {
					onSignal(m, new PBSignal(Arrays.copyOfRange(pack, 10, pack.length)));
				}
			}
		} catch (IOException | RuntimeException e) {
			// end of stream, a broken frame or bad signal text: the connection ends
		} finally {
			synchronized (lock) {
				leave(m);
				logins.remove(m.userId, m);
			}
			closeQuietly(m.sock);
		}
	}

	/** Media goes unchanged to the other members, and only from the one holding the floor. */
	private void relay(Member m, byte[] pack) {
		synchronized (lock) {
			Channel ch = m.channel;
			if (ch != null && ch.speaker == m) {
				for (Member o : ch.members) {
					if (o != m) o.send(pack);
				}
			}
		}
	}

	private void onSignal(Member m, PBSignal sig) {
		boolean req = sig.SignalType == PBSignalType.REQ.getValue();
		String name = sig.SignalName;
		synchronized (lock) {
			if (SignalNameKey.Login.equals(name) && req) {
				login(m, sig);
			} else if (!m.logined) {
				if (req) m.send(PBSignal.CreateACK(sig, false, "未登录", new HashMap<String, Object>()));
			} else if (SignalNameKey.Heart.equals(name)) {
				m.send(PBSignal.CreateMSG(SignalNameKey.Heart, new MSModel.MSKeepALiveR()));
			} else if (SignalNameKey.TalkLeave.equals(name)) {
				leave(m);
			} else if (SignalNameKey.TalkSpeckRelease.equals(name)) {
				if (m.channel != null && m.channel.speaker == m) release(m.channel);
			} else if (req) {
				WSModel.WSTalkInfo ti = sig.GetJsonParam(WSModel.WSTalkInfo.class);
				m.send(talkRequest(m, sig, ti == null ? 0 : ti.TalkID));
			}
		}
	}

	/** A second login of the same user takes over: the older connection is told and logged out. */
	private void login(Member m, PBSignal sig) {
		MSModel.MSLoginR lr = sig.GetJsonParam(MSModel.MSLoginR.class);
		if (lr == null || lr.UserID == 0) {
			m.send(PBSignal.CreateACK(sig, false, "登录信息错误", new HashMap<String, Object>()));
			return;
		}
		Member old = logins.put(lr.UserID, m);
		if (old != null && old != m) {
			leave(old);
			old.logined = false;
			old.send(PBSignal.CreateMSG(SignalNameKey.Relogin, "账号在其他终端登录", new HashMap<String, Object>()));
		}
		m.userId = lr.UserID;
		m.account = lr.Account;
		m.logined = true;
		m.send(PBSignal.CreateACK(sig, true, null, new HashMap<String, Object>()));
	}

	private PBSignal talkRequest(Member m, PBSignal sig, int talkId) {
		String name = sig.SignalName;
		if (SignalNameKey.TalkEnter.equals(name)) {
			Channel ch = channels.get(talkId);
			if (ch == null) return fail(sig, "对讲通道未开通");
			if (m.channel == ch) return fail(sig, "当前状态已进入对讲通道");
			leave(m);
			ch.members.add(m);
			m.channel = ch;
			return PBSignal.CreateACK(sig, true, null, new HashMap<String, Object>());
		}
		Channel ch = m.channel;
		if (!SignalNameKey.TalkTest.equals(name) && !SignalNameKey.TalkSpeckAllow.equals(name))
			return fail(sig, "未支持的信令");
		if (ch == null || ch.id != talkId) return fail(sig, "未进入对讲通道");
		if (SignalNameKey.TalkTest.equals(name))
			return PBSignal.CreateACK(sig, true, null, ch.speaker == null ? "" : String.valueOf(ch.speaker.userId));
		if (ch.speaker != null && ch.speaker != m) return fail(sig, "当前有人发言");
		ch.speaker = m;
		tellOthers(ch, m, PBSignal.CreateMSG(SignalNameKey.TalkSpeckAllow, (Object) String.valueOf(m.userId)));
		return PBSignal.CreateACK(sig, true, null, new HashMap<String, Object>());
	}

	private static PBSignal fail(PBSignal sig, String message) {
		return PBSignal.CreateACK(sig, false, message, new HashMap<String, Object>());
	}

	private void leave(Member m) {
		Channel ch = m.channel;
		if (ch == null) return;
		if (ch.speaker == m) release(ch);
		ch.members.remove(m);
		m.channel = null;
	}

	private void release(Channel ch) {
		Member speaker = ch.speaker;
		ch.speaker = null;
		tellOthers(ch, speaker, PBSignal.CreateMSG(SignalNameKey.TalkSpeckRelease, (Object) String.valueOf(speaker.userId)));
	}

	private static void tellOthers(Channel ch, Member speaker, PBSignal msg) {
		byte[] pack = new Packet(0, 0, msg).GetBytes();
		for (Member o : ch.members) {
			if (o != speaker) o.send(pack);
		}
	}

	public static byte[] readFrame(DataInputStream in) throws IOException {
		int n = Integer.reverseBytes(in.readInt());
		if (n < 10 || n > (1 << 24)) throw new IOException("bad frame length " + n);
		byte[] pack = new byte[n];
		in.readFully(pack);
		return pack;
	}

	public static void writeFrame(OutputStream out, byte[] packet) throws IOException {
		ByteBuffer bb = ByteBuffer.allocate(4 + packet.length).order(ByteOrder.LITTLE_ENDIAN);
		bb.putInt(packet.length).put(packet);
		out.write(bb.array());
		out.flush();
	}

	private static void closeQuietly(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}

	static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}
}
