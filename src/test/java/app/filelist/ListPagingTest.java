package app.filelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import netfile.client.FileListThread;
import netfile.client.FriendItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The list paging of NetFileThread (My Folder) and FileListThread (friends), driven through their request methods as
 * the tabs do, against the stub server (or, for records the server never sends, a scripted socket on its port). The
 * lists they post to the tabs' handlers are caught where the handlers would take them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ListPagingTest {

	private static final String S = "\u00bf\u00be", R = "\u00bf\u00bd";
	private static final BlockingQueue<Message> posted = new LinkedBlockingQueue<>();
	private static Path data;

	@Before
	public void setUp() throws IOException {
		System.setProperty("netfile.login.fallbackHost", "127.0.0.1");
		if (data == null) {
			data = Files.createTempDirectory("stub-data");
		}
		posted.clear();
		Handler catcher = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				return posted.add(msg);
			}
		};
		MyfolderActivity.instance = new MyfolderActivity();
		MyfolderActivity.instance.messageHandler = catcher;
		FriendTabActivity.instance = new FriendTabActivity();
		FriendTabActivity.instance.handler = catcher;
		NetFileApp.logger = new LogWriter(RuntimeEnvironment.getApplication());
		NetFileApp.lastUrl = "127.0.0.1";
		NetFileApp.lastStatus = "tester";
		NetFileApp.maxConnections = 1000; // the list count setting's default
	}

	@Test
	public void myFolderPagesByOffsetAndCursorAndEndsOnRefusal() throws Exception {
		try (StubServer server = StubServer.start(data)) {
			NetFileApp.pendingDialogA = login("tester", "test1234");
			String many = server.fileId("tester", "많은파일"); // 1050 files
			NetFileThread thread = new NetFileThread(NetFileApp.downloadName);
			thread.start();
			try {
				// offset pages of 100 (1211 folders, 1429 files) are asked for until a short one
				thread.requestMyFolder(many);
				List<SessionInfo> all = list(next(30030));
				assertEquals(1050, all.size());
				assertEquals("목록_1050.txt", all.get(1049).getName());
				// cursor pages (9521, 9514) up to the list count, then load-more goes on after the last name
				idle(thread);
				thread.requestNewList(many, ItemType.TYPE_MYFOLDER);
				Message first = next(30030);
				assertEquals(1000, list(first).size());
				assertEquals(1, first.arg2);
				idle(thread);
				thread.requestLoadMore();
				Message rest = next(30031);
				assertEquals(50, list(rest).size());
				assertEquals("목록_1001.txt", ((SessionInfo) list(rest).get(0)).getName());
				assertEquals(0, rest.arg2);
				// a refused page (a file is no folder) ends the paging with the server's message
				idle(thread);
				thread.requestNewList(server.fileId("tester", "문서/안내.txt"), ItemType.TYPE_MYFOLDER);
				assertEquals("폴더 정보가 없습니다.", next(3300).obj);
				assertEquals("폴더 정보가 없습니다.", next(3300).obj);
				Message end = next(30030);
				assertEquals(0, list(end).size());
				assertEquals(0, end.arg2);
			} finally {
				thread.stopRunning();
			}
		}
	}

	@Test
	public void friendTabReadsGroupsAndPagesSharedFoldersAndEndsOnRefusal() throws Exception {
		try (StubServer server = StubServer.start(data)) {
			NetFileApp.pendingDialogA = login("tester", "test1234");
			FileListThread thread = new FileListThread(NetFileApp.downloadName);
			thread.start();
			try {
				// the root group "1": the other groups (9506), then the root group's friends (9507)
				thread.requestGroupList("", "1", "");
				Message groups = next(6501);
				List<FriendItem> rows = list(groups);
				assertEquals("TYPE_GROUP:2가족,TYPE_GROUP:3회사,TYPE_LIST:friend01", rows.stream()
						.map(f -> f.getType() + ":" + f.getGroupId() + f.getName() + f.getFriendId())
						.collect(Collectors.joining(",")));
				assertEquals(0, groups.arg2);
				// a friend's shared folder: folders (9509), then files (9510) by cursor up to the list count
				idle(thread);
				thread.requestFolderList("friend01", "", server.fileId("friend01", "공유자료/목록"), "");
				Message first = next(6505);
				assertEquals(1000, list(first).size());
				assertEquals(1, first.arg2);
				idle(thread);
				thread.requestFolderListRefresh();
				Message rest = next(6506);
				assertEquals(50, list(rest).size());
				assertEquals("목록_1001.txt", ((SessionInfo) list(rest).get(0)).getName());
				assertEquals(0, rest.arg2);
				// a folder the friend does not share is refused: the paging ends with the message
				idle(thread);
				thread.requestFolderList("friend01", "", server.fileId("friend01", "비공개"), "");
				assertEquals("공유 폴더 정보가 없습니다.", next(3300).obj);
				assertEquals("공유 폴더 정보가 없습니다.", next(3300).obj);
				Message end = next(6505);
				assertEquals(0, list(end).size());
				assertEquals(0, end.arg2);
			} finally {
				thread.stopRunning();
			}
		}
	}

	@Test
	public void recordsOfAnotherFieldCountAreSkipped() throws Exception {
		NetFileApp.pendingDialogA = new FileInfo("key", "time", "N", "N", "sum", "127.0.0.1", "", "");
		String file = String.join(R, "0", "21", "가.txt", "1234", "1234", "N", "20240101", "friend01", "0", "0", "0");
		try (ServerSocket fake = fake("",
				// NetFileThread: 9521 folders of 5 fields (with kind) or 4, then 9514 files of 11
				"N" + S + "3" + S + String.join(R, "0", "11", "0", "S", "공유") + S + String.join(R, "0", "12", "0", "일반")
						+ S + String.join(R, "0", "13", "깨짐"),
				"N" + S + "2" + S + file + S + String.join(R, "0", "22", "짧음.txt", "5"),
				// FileListThread: 9509 folders of 4 fields, then 9510 files of 11
				"",
				"N" + S + "2" + S + String.join(R, "0", "31", "0", "그림") + S + String.join(R, "0", "32", "0", "x", "긴것"),
				"N" + S + "2" + S + file + S + String.join(R, "0", "42", "짧음.txt", "5"))) {
			NetFileThread files = new NetFileThread(NetFileApp.downloadName);
			FileListThread friends = new FileListThread(NetFileApp.downloadName);
			files.start();
			friends.start();
			try {
				files.requestNewList("77", ItemType.TYPE_MYFOLDER);
				List<SessionInfo> mine = list(next(30030));
				assertEquals("11,12,21", ids(mine));
				assertEquals(3, mine.get(0).getIndex()); // kind "S"
				assertTrue(mine.get(1).isFolder());
				assertFalse(mine.get(2).isFolder());
				assertEquals("1234", mine.get(2).getCurrent());
				friends.requestFolderList("friend01", "", "77", "");
				assertEquals("31,21", ids(list(next(6505))));
			} finally {
				files.stopRunning();
				friends.stopRunning();
			}
		}
	}

	private static Message next(int what) throws InterruptedException {
		Message m = posted.poll(60, TimeUnit.SECONDS);
		assertNotNull("no message " + what, m);
		assertEquals(what, m.what);
		return m;
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> list(Message m) {
		return (List<T>) m.obj;
	}

	private static String ids(List<SessionInfo> items) {
		return items.stream().map(SessionInfo::getId).collect(Collectors.joining(","));
	}

	private static void idle(NetFileThread t) throws InterruptedException {
		while (t.getRequest2() != 0) {
			Thread.sleep(20);
		}
	}

	private static void idle(FileListThread t) throws InterruptedException {
		while (t.getStateCode() != 0) {
			Thread.sleep(20);
		}
	}

	/** Logs in as LoginThread does (1002, then 1117 for the session) and returns the session the threads send. */
	private static FileInfo login(String id, String password) throws Exception {
		try (Socket s = new Socket("127.0.0.1", 13000)) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			PacketBuffers p = new PacketBuffers();
			put(p.header, "1002");
			put(p.dataBuf, id);
			write(p, out, HexFormat.of().formatHex(
					MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))));
			read(p, in);
			put(p.header, "1117");
			write(p, out, "");
			read(p, in);
			assertEquals('A', p.flag[0]);
			return new FileInfo(text(p.keyBuf), text(p.timeBuf), text(p.statusBuf), text(p.reservedBuf),
					text(p.checksumBuf), "127.0.0.1", "", "");
		}
	}

	/** A server on the stub server's port that answers each request, over its connections, with the next body. */
	private static ServerSocket fake(String... bodies) throws IOException {
		ServerSocket socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress("127.0.0.1", 13000));
		Queue<String> replies = new ArrayDeque<>(Arrays.asList(bodies));
		Thread t = new Thread(() -> {
			while (!socket.isClosed()) {
				try (Socket s = socket.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					DataOutputStream out = new DataOutputStream(s.getOutputStream());
					PacketBuffers p = new PacketBuffers();
					while (!replies.isEmpty()) {
						read(p, in);
						p.flag[0] = 'A';
						write(p, out, replies.remove());
					}
				} catch (IOException e) {
					// the client closed this connection; the next one gets the next bodies
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return socket;
	}

	private static String read(PacketBuffers p, DataInputStream in) throws IOException {
		p.readFields(in);
		byte[] body = new byte[Integer.parseInt(text(p.nameBuf))];
		in.readFully(body);
		return new String(body, "MS949");
	}

	private static void write(PacketBuffers p, DataOutputStream out, String body) throws IOException {
		put(p.nameBuf, String.valueOf(body.getBytes("MS949").length));
		p.writeFields(out);
		p.writeText(out, body);
	}

	private static void put(byte[] field, String value) {
		Arrays.fill(field, (byte) 0);
		byte[] b = value.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(b, 0, field, 0, b.length);
	}

	private static String text(byte[] field) {
		return new String(field, StandardCharsets.US_ASCII).trim();
	}
}
