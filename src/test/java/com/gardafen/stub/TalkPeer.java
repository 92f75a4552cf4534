/*
 * Acts as a second client of the talk server: it connects over loopback, logs in as the given user
 * id with Relogin set, and then sends requests, one-way messages and raw media packets. A daemon
 * reader thread puts incoming media packets on the public media queue and parses every other
 * packet into a signal list. await scans that list under the object's monitor and is woken on each
 * arrival. call sends a REQ and blocks until the ACK with the same Key arrives.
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
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;

/** Test helper: another member of a talk channel, on its own connection to the talk server. */
public class TalkPeer implements Closeable {
	private final int userId;
	private final List<PBSignal> signals = new ArrayList<>();
	/**
	 * Whole media packets as received, header included, in arrival order; tests check it to see
	 * that audio was relayed to this peer.
	 */
	public final LinkedBlockingQueue<byte[]> media = new LinkedBlockingQueue<>();
	private final Socket sock;

	public TalkPeer(int port, int userId) throws IOException, InterruptedException {
		this.userId = userId;
		sock = new Socket(InetAddress.getLoopbackAddress(), port);
		// The reader starts before the login request is sent, so the login ACK is already being
		// collected when call begins waiting for it.
		TalkServer.daemon(this::read, "talk-peer");
		MSModel.MSLoginR login = new MSModel.MSLoginR();
		login.UserID = userId;
		login.Account = String.valueOf(userId);
		login.Relogin = true;
		call(SignalNameKey.Login, login);
	}

	/** Sends a request and returns whether the server's answer was true. */
	private boolean call(String name, Object model) throws IOException, InterruptedException {
		PBSignal req = PBSignal.CreateREQ(name, model);
		send(req);
		// Signals that don't match, such as broadcast MSGs, stay in the list for a later await. A
		// missing ACK ends in await's AssertionError rather than in false.
		return await(s -> s.SignalType == PBSignalType.ACK.getValue() && req.Key.equals(s.Key)).Result;
	}

	public boolean talk(String name, int talkId) throws IOException, InterruptedException {
		return call(name, talkInfo(talkId));
	}

	public void message(String name, int talkId) throws IOException {
		send(PBSignal.CreateMSG(name, talkInfo(talkId)));
	}

	/** Sends one media packet: channel Talk, part Complete, then the frame's bytes. */
	public void media(int talkId, byte[] frame) throws IOException {
		// The header is 12 bytes: two single bytes, then the user id and talk id as 4-byte
		// little-endian ints, then two more single bytes. A 300-byte frame therefore gives a
		// 312-byte packet.
		ByteBuffer bb = ByteBuffer.allocate(12 + frame.length).order(ByteOrder.LITTLE_ENDIAN);
		bb.put((byte) 0).put((byte) PacketType.Media.getValue()).putInt(userId).putInt(talkId);
		bb.put((byte) 7).put((byte) 0).put(frame);
		TalkServer.writeFrame(sock.getOutputStream(), bb.array());
	}

	/** Takes the first signal received matching the test, waiting up to 20 s. */
	private synchronized PBSignal await(Predicate<PBSignal> test) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		// wait releases the monitor so that received can add a signal. Each wake-up rescans the
		// whole list, and the loop gives up once the 20 s deadline passes.
		for (long now; (now = System.currentTimeMillis()) < end; wait(end - now)) {
			for (PBSignal s : signals) {
				if (test.test(s)) {
					// Removing the match hands each signal to at most one await; returning at once
					// avoids iterating the list after the change.
					signals.remove(s);
					return s;
				}
			}
		}
		throw new AssertionError("no such signal from the talk server");
	}

	public PBSignal awaitMessage(String name) throws InterruptedException {
		return await(s -> s.SignalType == PBSignalType.MSG.getValue() && name.equals(s.SignalName));
	}

	private static WSModel.WSTalkInfo talkInfo(int talkId) {
		WSModel.WSTalkInfo ti = new WSModel.WSTalkInfo();
		ti.TalkID = talkId;
		return ti;
	}

	private synchronized void send(PBSignal sig) throws IOException {
		TalkServer.writeFrame(sock.getOutputStream(), new Packet(userId, 0, sig).GetBytes());
	}

	private void read() {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
			while (true) {
				byte[] pack = TalkServer.readFrame(in);
				// Byte 1 holds the packet type, as media writes it. Any other packet is parsed as
				// a signal from the bytes after its first 10.
				if (pack[1] == PacketType.Media.getValue()) media.add(pack);
				else received(new PBSignal(Arrays.copyOfRange(pack, 10, pack.length)));
			}
		} catch (IOException e) {
			// closed
		}
	}

	private synchronized void received(PBSignal s) {
		signals.add(s);
		notifyAll();
	}

	@Override
	public void close() throws IOException {
		// Closing the socket makes the reader's blocking read throw, which ends its thread.
		sock.close();
	}
}
