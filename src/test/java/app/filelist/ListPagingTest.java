package app.filelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.download.ItemType;
import app.util.LogWriter;

import com.belneTra.FriendTabActivity;
import com.belneTra.MyfolderActivity;
import com.belneTra.NetFileApp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import netfile.client.FileListThread;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * What the tabs' own tests do not reach in the list paging of NetFileThread (My Folder) and FileListThread (friends),
 * and in the connections they leave behind, driven by their request methods as the tabs do, against the stub server
 * (for records it never sends, a scripted socket); the tabs' handlers catch what they post.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ListPagingTest {

	/**
	 * As the fake replies are built, S splits a reply into a leading "N", a record count and the
	 * records, and R splits a record's fields.
	 */
	private static final String S = "\u00bf\u00be", R = "\u00bf\u00bd";
	/**
	 * Static so the anonymous Handler can reach it; setUp clears it so no message from an earlier
	 * test is taken by this one's next.
	 */
	private static final BlockingQueue<Message> posted = new LinkedBlockingQueue<>();

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	@Before
	public void setUp() {
		posted.clear();
		// Handler's send and post methods all end in sendMessageAtTime, so overriding it catches
		// every message without the main looper running; add's true is reported as a sent message.
		Handler catcher = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				return posted.add(msg);
			}
		};
		// Fresh activities with the catcher in their handler fields, set before any thread starts.
		MyfolderActivity.instance = new MyfolderActivity();
		MyfolderActivity.instance.messageHandler = catcher;
		FriendTabActivity.instance = new FriendTabActivity();
		FriendTabActivity.instance.handler = catcher;
		NetFileApp.logger = new LogWriter(RuntimeEnvironment.getApplication());
		NetFileApp.fileServerHost = "127.0.0.1";
		NetFileApp.loginId = "tester";
		NetFileApp.listViewCount = 1000; // the list count setting's default
	}

	@Test
	public void aRefusedListEndsThePagingWithTheServersMessage() throws Exception {
		try (StubServer server = StubServer.start(data.getRoot().toPath())) {
			// The threads are built after this, since they send NetFileApp.loginSession.
			NetFileApp.loginSession = login("tester", "test1234");
			NetFileThread files = new NetFileThread(NetFileApp.enteredId);
			FileListThread friends = new FileListThread(NetFileApp.enteredId);
			files.start();
			friends.start();
			try {
				// My Folder: a file is no folder
				files.requestNewList(server.fileId("tester", "문서/안내.txt"), ItemType.TYPE_MYFOLDER);
				// A refused list posts the server's message once for each of the two requests.
				assertEquals("폴더 정보가 없습니다.", next(3300).obj); // 9521
				assertEquals("폴더 정보가 없습니다.", next(3300).obj); // 9514
				// The paging still ends with a page message: an empty list and arg2 0.
				page(30030, 0, 0);
				// friends: a folder the friend does not share
				friends.requestFolderList("friend01", "", server.fileId("friend01", "비공개"), "");
				assertEquals("공유 폴더 정보가 없습니다.", next(3300).obj); // 9509
				assertEquals("공유 폴더 정보가 없습니다.", next(3300).obj); // 9510
				page(6505, 0, 0);
			} finally {
				files.stopRunning();
				friends.stopRunning();
			}
		}
	}

	@Test
	public void recordsOfAnotherFieldCountAreSkipped() throws Exception {
		// The fake server never reads the session fields, so no login is needed.
		NetFileApp.loginSession = new FileInfo("key", "time", "N", "N", "sum", "127.0.0.1", "", "");
		// An 11-field file record, reused in both threads' file replies.
		String file = String.join(R, "0", "21", "가.txt", "1234", "1234", "N", "20240101", "friend01", "0", "0", "0");
		try (ServerSocket fake = fake("", // 1999, then for NetFileThread: 9521 folders of 5 fields (with kind) or 4,
				// 9514 files of 11
				"N" + S + "3" + S + String.join(R, "0", "11", "0", "S", "공유") + S + String.join(R, "0", "12", "0", "일반")
						+ S + String.join(R, "0", "13", "깨짐"),
				"N" + S + "2" + S + file + S + String.join(R, "0", "22", "짧음.txt", "5"),
				"", // 1999, then for FileListThread: 9509 folders of 4 fields, 9510 files of 11
				"N" + S + "2" + S + String.join(R, "0", "31", "0", "그림") + S + String.join(R, "0", "32", "0", "x", "긴것"),
				"N" + S + "2" + S + file + S + String.join(R, "0", "42", "짧음.txt", "5"))) {
			NetFileThread files = new NetFileThread(NetFileApp.enteredId);
			FileListThread friends = new FileListThread(NetFileApp.enteredId);
			files.start();
			friends.start();
			try {
				files.requestNewList("77", ItemType.TYPE_MYFOLDER);
				// Trace: folder 11 has 5 fields and 12 has 4, so both stay while 13 with 3 is
				// dropped; file 21 has 11 fields and 22 only 4, so the page holds 11, 12, 21 with
				// arg2 0.
				List<SessionInfo> mine = page(30030, 3, 0);
				assertEquals("11,12,21", ids(mine));
				assertEquals(3, mine.get(0).getIndex()); // kind "S"
				assertEquals("1234", mine.get(2).getCurrent()); // size
				friends.requestFolderList("friend01", "", "77", "");
				// Friends' folders keep 4 fields only: 31 stays, 32 with 5 is dropped; of the
				// files 21 stays and 42 is dropped.
				assertEquals("31,21", ids(page(6505, 2, 0)));
			} finally {
				files.stopRunning();
				friends.stopRunning();
			}
		}
	}

	@Test
	public void aDeleteForGoodClosesItsConnection() throws Exception {
		NetFileApp.loginSession = new FileInfo("key", "time", "N", "N", "sum", "127.0.0.1", "", "");
		// A bare socket on the stub server's port, so the test itself sees whether the client
		// closes after the delete.
		try (ServerSocket server = new ServerSocket()) {
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress("127.0.0.1", 13000));
			NetFileThread files = new NetFileThread(NetFileApp.enteredId);
			files.start();
			try {
				files.requestDeleteTrashItems(new ArrayList<>(List.of(new SessionInfo("21", "가.txt", "5", "5", "N", "", "tester",
						false, "", ItemType.TYPE_TRASH, "T", true, 0))));
				try (Socket s = server.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					DataOutputStream out = new DataOutputStream(s.getOutputStream());
					PacketBuffers p = new PacketBuffers();
					// Each request is read whole and answered with flag 'A'.
					for (String body : List.of("", "21")) { // 1999, 1324
						read(p, in);
						p.flag[0] = 'A';
						write(p, out, body);
					}
					// read returns -1 only at end of stream, so this holds once the thread has
					// closed its side; the timeout turns a connection left open into a
					// SocketTimeoutException instead of a hang.
					s.setSoTimeout(10000);
					assertEquals(-1, in.read());
				}
				// After closing, the thread posts 31051 with arg1 1, then 31052.
				assertEquals(1, next(31051).arg1);
				next(31052);
			} finally {
				files.stopRunning();
			}
		}
	}

	private static Message next(int what) throws InterruptedException {
		// Up to 60 seconds per message; a null from poll fails with the expected what in its text.
		Message m = posted.poll(60, TimeUnit.SECONDS);
		assertNotNull("no message " + what, m);
		assertEquals(what, m.what);
		return m;
	}

	/** The next message: a list of size items, and arg2 1 while more pages are left. */
	@SuppressWarnings("unchecked")
	private static <T> List<T> page(int what, int size, int more) throws InterruptedException {
		Message m = next(what);
		// obj is cast unchecked, so a wrong element type fails only where the caller uses an
		// element.
		assertEquals(size, ((List<?>) m.obj).size());
		assertEquals(more, m.arg2);
		return (List<T>) m.obj;
	}

	private static String ids(List<SessionInfo> items) {
		return items.stream().map(SessionInfo::getId).collect(Collectors.joining(","));
	}

	/** Logs in as LoginThread does (1002, 1117) and returns the session the threads send. */
	private static FileInfo login(String id, String password) throws Exception {
		// Port 13000, the port the threads are also answered on.
		try (Socket s = new Socket("127.0.0.1", 13000)) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			PacketBuffers p = new PacketBuffers();
			put(p.header, "1002");
			put(p.dataBuf, id);
			// The password goes as the lowercase hex of its UTF-8 SHA-256 digest, with the id in
			// dataBuf.
			write(p, out, HexFormat.of().formatHex(
					MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))));
			// put clears only the header, so the 1117 request carries the other fields the 1002
			// reply filled in.
			read(p, in);
			put(p.header, "1117");
			write(p, out, "");
			read(p, in);
			assertEquals('A', p.flag[0]);
			// The session is the 1117 reply's key, time, status, reserved and checksum fields.
			return new FileInfo(text(p.keyBuf), text(p.timeBuf), text(p.statusBuf), text(p.reservedBuf),
					text(p.checksumBuf), "127.0.0.1", "", "");
		}
	}

	/** On the stub server's port: answers each request, over its connections, with the next body. */
	private static ServerSocket fake(String... bodies) throws IOException {
		ServerSocket socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress("127.0.0.1", 13000));
		Queue<String> replies = new ArrayDeque<>(Arrays.asList(bodies));
		// One connection at a time: each is answered from the shared queue until it empties or a
		// read fails as the client closes, and the IOException moves on to the next accept.
		// Closing the ServerSocket makes accept throw and, with isClosed now true, ends the loop.
		Thread t = new Thread(() -> {
			while (!socket.isClosed()) {
				try (Socket s = socket.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					DataOutputStream out = new DataOutputStream(s.getOutputStream());
					PacketBuffers p = new PacketBuffers();
					// Bodies are taken in order across connections, so the threads' requests must
					// arrive in the order the bodies are listed.
					while (!replies.isEmpty()) {
						read(p, in);
						p.flag[0] = 'A';
						write(p, out, replies.remove());
					}
				} catch (IOException e) {
					// that client is done
				}
			}
		});
		// Daemon, so a thread blocked in accept does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return socket;
	}

	private static void read(PacketBuffers p, DataInputStream in) throws IOException {
		p.readFields(in);
		// Skips the body whose length nameBuf gives, so the next read starts at a header; its
		// content is not checked.
		in.readFully(new byte[Integer.parseInt(text(p.nameBuf))]);
	}

	private static void write(PacketBuffers p, DataOutputStream out, String body) throws IOException {
		// The length is the MS949 byte count, not the char count: a Hangul syllable takes 2 bytes,
		// so "가.txt" counts 6.
		put(p.nameBuf, String.valueOf(body.getBytes("MS949").length));
		p.writeFields(out);
		p.writeText(out, body);
	}

	private static void put(byte[] field, String value) {
		// Zeroing first keeps a shorter value from leaving the tail of a longer earlier one; a
		// value longer than the field makes arraycopy throw.
		Arrays.fill(field, (byte) 0);
		byte[] b = value.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(b, 0, field, 0, b.length);
	}

	private static String text(byte[] field) {
		// trim strips every char up to U+0020, so it removes the zero padding as well as spaces.
		return new String(field, StandardCharsets.US_ASCII).trim();
	}
}
