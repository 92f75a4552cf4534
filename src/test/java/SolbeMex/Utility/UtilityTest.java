/*
 * JUnit tests for utility classes: a blocking byte stream, a map, tasks, a socket listener, an
 * object pool, time spans and formats, XML parsing, and file and array helpers. The tests work
 * through public calls and use reflection only to inspect the pool's used list. File tests write
 * inside a temporary folder that the rule deletes after each test. One test writes to the working
 * directory and deletes its own file. heldOpen reads /proc/self/fd, so that check depends on
 * Linux.
 */
package SolbeMex.Utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

import SolbeMex.Utility.Ex.FunEx;

public class UtilityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * newFile throws if the name already exists in the folder, so each test asks for a name only
	 * once.
	 */
	private File file(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	private static String text(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	// IOStream

	@Test(timeout = 5000)
	public void ioStreamReadWaitsForLaterWrite() throws Exception {
		// The writer waits 100 ms, so Read(2) starts on an empty stream and must block until the
		// bytes arrive; the timeout catches a Read that never returns.
		final IOStream s = new IOStream();
		Thread writer = new Thread(new Runnable() {
			public void run() {
				ThreadEx.sleep(100);
				s.Write(new byte[] {1, 2});
			}
		});
		writer.start();
		assertArrayEquals(new byte[] {1, 2}, s.Read(2));
	}

	@Test(timeout = 5000)
	public void ioStreamCloseDropsBufferedBytes() {
		IOStream s = new IOStream();
		s.Write(new byte[] {1, 2, 3});
		// The second round checks that Close after a partial Read also drops the rest, so the next
		// Read sees only the byte written afterwards.
		s.Close();
		assertEquals(0, s.Size());
		s.Write(new byte[] {1, 2, 3});
		s.Read(1);
		s.Close();
		s.Write(new byte[] {9});
		assertArrayEquals(new byte[] {9}, s.Read(1));
	}

	// MapEx

	@Test
	public void mapExGetAndRemoveAfterNullKey() {
		MapEx<Integer, String> m = new MapEx<Integer, String>();
		// Storing a null key first checks that Get and Remove on a later key still work.
		m.Set(null, "none");
		m.Set(1, "one");
		assertEquals("one", m.Get(1));
		m.Remove(1);
		assertFalse(m.HasKey(1));
	}

	// Task, SocketService

	@Test(timeout = 5000)
	public void taskWaitReturnsWhenCallbackThrows() {
		Task t = new Task(new ICallback() {
			public void invoke() {
				throw new IllegalStateException("callback failed");
			}
		});
		// The callback throws, and Wait must still return within the 5 s timeout.
		t.Start();
		t.Wait();
	}

	@Test(timeout = 5000, expected = ConnectException.class)
	public void socketServiceStopAcceptClosesPort() throws Exception {
		// Binding port 0 and closing it finds a free port. After StopAccept, a connection to that
		// port is expected to be refused with ConnectException.
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		SocketService svc = new SocketService(port);
		svc.StartAccept();
		svc.StopAccept();
		new Socket("127.0.0.1", port).close();
	}

	// ObjectPool

	@Test
	public void objectPoolRecordsHandedOutItem() throws Exception {
		ObjectPool<String> pool = new ObjectPool<String>(new String[] {"a"});
		pool.AllowItem();
		// _listUsed is read by reflection: one AllowItem should leave exactly one entry in it.
		Field used = ObjectPool.class.getDeclaredField("_listUsed");
		used.setAccessible(true);
		assertEquals(1, ((List<?>) used.get(pool)).size());
	}

	// TimeSpan, TimeUtil

	@Test
	public void timeSpanLongSpanKeepsSeconds() {
		// 200 days plus 1000 ms must still report a seconds component of 1.
		assertEquals(1, new TimeSpan(200L * 24 * 3600 * 1000 + 1000).getSecond());
	}

	@Test
	public void timeSpanNegativeShortString() {
		// 3,725,000 ms is 1 h 2 min 5 s, so the negative span prints with its sign in front.
		assertEquals("-01:02:05", new TimeSpan(-3725000).ToShortString());
	}

	@Test
	public void timeUtilNanosecondFormatRoundTrips() {
		// The instant has a millisecond part of 123, so the round trip passes only if the pattern
		// keeps milliseconds.
		Date d = new Date(1577934245123L);
		assertEquals(d, TimeUtil.ToDate(TimeUtil.ToString(d, TimeUtil.YYYY_NANOSECOND), TimeUtil.YYYY_NANOSECOND));
	}

	// XMLHelper

	@Test
	public void xmlParseKeepsTextUnderDeclaredEncoding() {
		Document doc = XMLHelper.Parse("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a>caf\u00e9</a>");
		assertEquals("caf\u00e9", doc.getDocumentElement().getTextContent());
	}

	// FunEx

	@Test
	public void funExArrayResizeUsesOffset() {
		// Offset 1 with length 2 picks the elements 2 and 3 from 1,2,3,4, for both byte and short
		// arrays.
		assertArrayEquals(new byte[] {2, 3}, FunEx.ArrayResize(new byte[] {1, 2, 3, 4}, 1, 2));
		assertArrayEquals(new short[] {2, 3}, FunEx.ArrayResize(new short[] {1, 2, 3, 4}, 1, 2));
	}

	@Test
	public void funExCopyWithoutRewriteKeepsTarget() throws Exception {
		File to = file("to.txt", "old");
		FunEx.copyfile(file("from.txt", "new"), to, false);
		assertEquals("old", text(to));
	}

	@Test
	public void funExCopyToBareFileName() throws Exception {
		// A bare relative name has a null parent in java.io.File, and that is the case this test
		// exercises; the file is created in the working directory and deleted in finally.
		File to = new File("UtilityTest-" + System.nanoTime() + ".tmp");
		try {
			FunEx.copyfile(file("from.txt", "data"), to, true);
			assertEquals("data", text(to));
		} finally {
			to.delete();
		}
	}

	@Test
	public void funExCopyFailureClosesSource() throws Exception {
		File from = file("from.txt", "data");
		File to = tmp.newFolder("to");
		// The file inside makes the target a non-empty folder, so the copy is expected to throw.
		new FileOutputStream(new File(to, "inside")).close();
		try {
			FunEx.copyfile(from, to, true);
			fail("copy onto a folder succeeded");
		} catch (RuntimeException e) {
			assertFalse(heldOpen(from));
		}
	}

	/** Whether this process holds the file open: each of its descriptors links to the file it holds. */
	private static boolean heldOpen(File file) throws IOException {
		// Resolving to the real path matters because the descriptor links point at resolved paths.
		Path path = file.toPath().toRealPath();
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				// A descriptor that closes between listing and reading throws, and the catch skips
				// it.
				if (Files.readSymbolicLink(fd.toPath()).equals(path)) {
					return true;
				}
			} catch (IOException closedMeanwhile) {
			}
		}
		return false;
	}
}
