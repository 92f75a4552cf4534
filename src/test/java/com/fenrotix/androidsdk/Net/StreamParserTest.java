/*
 * Robolectric tests that run StreamParser and ClientConnection over a real loopback TCP
 * connection, with the test acting as the far end through the accepted socket. Parsed packets and
 * errors both go into one blocking queue. Each test polls that queue with a timeout to see what
 * was reported and in which order.
 */
package com.fenrotix.androidsdk.Net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenrotix.androidsdk.Media.MediaFrame;
import com.fenrotix.androidsdk.Model.WSModel;
import com.fenrotix.androidsdk.Net.Protocol.PBMedia;
import com.fenrotix.androidsdk.Net.Protocol.PBMediaChannel;
import com.fenrotix.androidsdk.Net.Protocol.PBSignal;
import com.fenrotix.androidsdk.Net.Protocol.Packet;
import com.fenrotix.androidsdk.Net.Protocol.PacketType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import SolbeMex.Utility.Event;
import SolbeMex.Utility.StreamSocket;

@RunWith(RobolectricTestRunner.class)
public class StreamParserTest {
	/**
	 * Both event receivers feed this queue, so one poll returns whichever came first, a Packet or
	 * an Exception.
	 */
	private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
	/**
	 * The server side of the latest connection, which the tests read from, write to or close.
	 */
	private Socket peer;

	private StreamParser connect(ServerSocket ss) throws Exception {
		StreamSocket sock = new StreamSocket();
		sock.connect(ss.getInetAddress().getHostAddress(), ss.getLocalPort());
		// accept succeeds after connect because the listener's backlog holds the pending
		// connection.
		peer = ss.accept();
		StreamParser sp = new StreamParser(sock);
		sp.Readed.add(new Event.EventReceiver<Packet>(e -> events.add(e.e)));
		sp.Error.add(new Event.EventReceiver<Exception>(e -> events.add(e.e)));
		// The receivers are added before Start, so an event raised right after starting is not
		// missed.
		sp.Start();
		return sp;
	}

	/** [int32 LE length][Packet bytes] both ways: a signal out, a media frame in, then the peer hangs up. */
	@Test
	public void packetsTravelInLengthPrefixedFramesAndAHangUpIsAnError() throws Exception {
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			StreamParser sp = connect(ss);
			PBSignal sig = PBSignal.CreateREQ("Login");
			sig.SetValue("名", "值");
			sp.SendPack(new Packet(1, 2, sig));
			DataInputStream in = new DataInputStream(peer.getInputStream());
			byte[] len = new byte[4];
			in.readFully(len);
			// The 4-byte length prefix is little-endian: the bytes 0x10, 0, 0, 0 announce a
			// 16-byte body.
			byte[] body = new byte[ByteBuffer.wrap(len).order(ByteOrder.LITTLE_ENDIAN).getInt()];
			in.readFully(body);
			// The body is parsed back with Packet itself, so this checks the framing and a round
			// trip of the kind, target, key and a non-ASCII value.
			Packet sent = new Packet(body);
			assertEquals(PacketType.Signal, sent.Kind);
			assertEquals(2, sent.To);
			assertEquals(sig.Key, ((PBSignal) sent.Body).Key);
			assertEquals("值", ((PBSignal) sent.Body).getValue("名"));

			byte[] media = new Packet(3, 4, new PBMedia(PBMediaChannel.Talk, new MediaFrame(1, 1, new byte[] {5, 6, 7}))).GetBytes();
			// The peer frames its packet the same way: a little-endian length, then the packet
			// bytes, in one write.
			peer.getOutputStream().write(ByteBuffer.allocate(4 + media.length).order(ByteOrder.LITTLE_ENDIAN)
					.putInt(media.length).put(media).array());
			// poll returns null after 5 s, so a missing packet shows up as a NullPointerException
			// on the next line.
			Packet got = (Packet) events.poll(5, TimeUnit.SECONDS);
			assertEquals(PacketType.Media, got.Kind);
			assertEquals(3, got.From);
			PBMedia pm = (PBMedia) got.Body;
			assertEquals(PBMediaChannel.Talk, pm.Channel);
			assertEquals(1, pm.Frame.nIsKeyFrame);
			assertArrayEquals(new byte[] {5, 6, 7}, pm.Frame.Data);

			// Closing the far end must reach the test as an Exception through Error.
			peer.close();
			assertTrue(events.poll(5, TimeUnit.SECONDS) instanceof Exception);
		}
	}

	/** Connection.Close stops the parser and then closes the socket: no Error may follow. */
	@Test
	public void stopThenCloseRaisesNoError() throws Exception {
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			StreamParser sp = connect(ss);
			// Stop comes before the far end closes, so the end of stream that follows must not be
			// reported. 500 ms with no event counts as a pass.
			sp.Stop();
			peer.close();
			assertNull(events.poll(500, TimeUnit.MILLISECONDS));
		}
	}

	/** A call on a connection that can no longer send throws, and leaves no reply listener behind. */
	@Test(timeout = 30000)
	public void aCallThatCannotSendLeavesNoListener() throws Exception {
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			StreamSocket sock = new StreamSocket();
			sock.connect(ss.getInetAddress().getHostAddress(), ss.getLocalPort());
			peer = ss.accept();
			ClientConnection cc = new ClientConnection(sock, 60, new WSModel.WSLoginInfo());
			// Close runs first so the connection can no longer send, and the listener count is
			// read after it so that only Call's effect is measured.
			cc.Close();
			int listeners = cc.Received.getHandleCount();
			try {
				// Call must throw a RuntimeException and remove any reply listener it added.
				cc.Call(new Packet(1, 0, PBSignal.CreateREQ("Login")));
				fail();
			} catch (RuntimeException expected) {
			}
			assertEquals(listeners, cc.Received.getHandleCount());
		}
	}
}
