package stubserver;

import app.filelist.PacketBuffers;

import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import stubserver.WebDisk.Node;
import stubserver.WebDisk.Refused;
import stubserver.WebDisk.User;

/**
 * Replacement for the app maker's file-sharing server, which cannot be had here, written from what the app's
 * client threads send and expect (LoginThread, NetFileThread, FileSyncThread, FileListThread, DownloadThread).
 * One TCP port (13000 by default, on 127.0.0.1) serves both roles: the login server (1999 "L", 1002 / 9503, 4022,
 * 1117 and the pushed "1053" line) and the file server (1999 "S"/"D" and the list, change, friend and download
 * commands). Every message is a PacketBuffers header and a body of MS949 text; a reply echoes the request's header
 * and changes only nameBuf and flag ("A" done, "N" refused with the body as the message), and the session slots
 * in 1117. The HTTPS pages the app's own code reads are in WebPages; the data in WebDisk and SampleData.
 *
 * Start: StubServer.start(dataDir) in a test, or main(dataDir [port]). System properties: stub.host (127.0.0.1),
 * stub.httpsPort (443), stub.keystore (target/stub-server.jks) and stub.storepass (changeit) for the HTTPS side.
 */
public final class StubServer implements Closeable {

	static final String SEP = "\u00bf\u00be", RSEP = WebDisk.RSEP, CSEP = "\u00bf\u00bc";
	static final Charset MS949 = Charset.forName("MS949");
	/** The address the server binds to and hands out as the file server in 1117 (stub.host; another loopback address lets two runs share a machine). */
	static final String HOST = System.getProperty("stub.host", "127.0.0.1");
	static final String KICKED = "다른 기기에서 같은 아이디로 로그인하여 접속이 종료되었습니다.";

	/** A login of one user, made by 1117; a later login of the same id ends it (alive = false). */
	static final class Session {
		final User user;
		final String key;
		boolean alive = true;

		Session(User user, String key) {
			this.user = user;
			this.key = key;
		}
	}

	/** One client connection: a login connection has a user, a file-server connection a session. */
	static final class Conn {
		DataOutputStream out;
		User user;
		Session session;

		void push(String line) {
			try {
				synchronized (out) {
					out.write(line.getBytes(StandardCharsets.US_ASCII));
					out.flush();
				}
			} catch (IOException e) {
				// that connection is gone already
			}
		}
	}

	/** A download granted by 3001 or chkurl.jsp; its key is the saveKey / st= value. */
	record Ticket(User user, Node node) {
	}

	final WebDisk disk;
	private final ServerSocket listener;
	private final HttpsServer web;
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();
	private final Map<String, Session> sessions = new HashMap<>();
	final Map<String, Ticket> tickets = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	public static StubServer start(Path dataDir) throws IOException {
		return start(dataDir, 13000);
	}

	public static StubServer start(Path dataDir, int port) throws IOException {
		return new StubServer(dataDir, port);
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: StubServer DATA_DIR [PORT]");
			System.exit(2);
		}
		start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 13000);
		System.out.println("stub server on " + HOST + ", data in " + args[0]);
		Thread.currentThread().join();
	}

	private StubServer(Path dataDir, int port) throws IOException {
		disk = new WebDisk(dataDir);
		listener = new ServerSocket();
		listener.setReuseAddress(true);
		listener.bind(new InetSocketAddress(HOST, port));
		try {
			web = WebPages.start(this, Integer.getInteger("stub.httpsPort", 443),
					Path.of(System.getProperty("stub.keystore", "target/stub-server.jks")),
					System.getProperty("stub.storepass", "changeit").toCharArray());
		} catch (IOException | GeneralSecurityException | RuntimeException e) {
			listener.close();
			throw new IOException("HTTPS side did not start: " + e, e);
		}
		Thread t = new Thread(this::accept, "stub-server");
		t.setDaemon(true);
		t.start();
	}

	@Override
	public void close() throws IOException {
		listener.close();
		web.stop(0);
		for (Socket s : open) {
			s.close();
		}
	}

	// ---- what a test may do with the server's records ----

	/** The id of a file or folder, by its owner and its path below the owner's web disk, e.g. ("tester", "문서/안내.txt"). */
	public String fileId(String owner, String relativePath) {
		synchronized (disk) {
			Node n = disk.find(owner, relativePath);
			return n == null ? null : n.id;
		}
	}

	/** The only way a user gets coins: adds n coins, valid for a year. */
	public void grantCoins(String user, int n) {
		synchronized (disk) {
			User u = disk.users.get(user);
			u.coins += n;
			u.coinExpiry = LocalDate.now().plusYears(1).format(WebDisk.DAY);
		}
	}

	public int coins(String user) {
		synchronized (disk) {
			return disk.users.get(user).coins;
		}
	}

	/** Gives a user a flat-rate plan running until the given day (yyyyMMdd). */
	public void grantPlan(String user, String endDay) {
		synchronized (disk) {
			disk.users.get(user).planEnd = endDay;
		}
	}

	// ---- the connection ----

	private void accept() {
		while (!listener.isClosed()) {
			try {
				Socket s = listener.accept();
				open.add(s);
				Thread t = new Thread(() -> serve(s), "stub-connection");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket s) {
		Conn c = new Conn();
		try (s) {
			// file-server connections that go quiet are dropped; login connections stay (see 1999 "L")
			s.setSoTimeout(120000);
			s.setTcpNoDelay(true);
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			c.out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			while (true) {
				PacketBuffers p = new PacketBuffers();
				p.readFields(in);
				String cmd = text(p.header);
				String length = text(p.nameBuf);
				byte[] b = new byte[length.isEmpty() ? 0 : Integer.parseInt(length)];
				in.readFully(b);
				String body = new String(b, MS949);
				if (cmd.equals("1999") && body.equals("L")) {
					s.setSoTimeout(0);
				}
				if (cmd.equals("3102")) {
					download(c, p, body, in);
					return;
				}
				String flag = "A";
				String reply;
				try {
					synchronized (disk) {
						reply = handle(c, p, cmd, body);
					}
				} catch (Refused e) {
					flag = "N";
					reply = e.getMessage();
				} catch (RuntimeException e) {
					flag = "N";
					reply = "잘못된 요청입니다. (" + cmd + ")";
				}
				send(c, p, flag, reply);
			}
		} catch (IOException | RuntimeException e) {
			// the client went away or sent something that is not a packet
		} finally {
			open.remove(s);
		}
	}

	private static void send(Conn c, PacketBuffers p, String flag, String reply) throws IOException {
		put(p.flag, flag);
		put(p.nameBuf, String.valueOf(reply.getBytes(MS949).length));
		// header and body leave in one write
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(packet);
		p.writeFields(out);
		p.writeText(out, reply);
		synchronized (c.out) {
			packet.writeTo(c.out);
			c.out.flush();
		}
	}

	static String text(byte[] field) {
		int n = 0;
		while (n < field.length && field[n] != 0) {
			n++;
		}
		return new String(field, 0, n, StandardCharsets.ISO_8859_1).trim();
	}

	static void put(byte[] field, String value) {
		Arrays.fill(field, (byte) 0);
		byte[] b = value.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(b, 0, field, 0, Math.min(b.length, field.length));
	}

	static String sha256(String s) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private String newKey() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		return HexFormat.of().formatHex(b);
	}

	// ---- the commands ----

	private String handle(Conn c, PacketBuffers p, String cmd, String body) {
		String[] fields = body.split(SEP, -1);
		switch (cmd) {
			case "1999":
				return handshake(c, p, body);
			case "1002":
				return login(c, text(p.dataBuf), fields[0]);
			case "9503":
				// body: login id, password hash, client version, mode 00..03
				return "0" + SEP + login(c, text(p.dataBuf), fields[1]);
			case "4022":
				return account(loggedIn(c));
			case "1117":
				return session(loggedIn(c), p);
			default:
		}
		if (c.session == null) {
			throw new Refused("로그인 후 이용해 주세요.");
		}
		User u = c.session.user;
		switch (cmd) {
			case "1211":
				return offsetPage(disk.folders(disk.folder(u, fields[0])), num(fields[1]), num(fields[2]), WebDisk::folder4);
			case "1429":
				return offsetPage(disk.files(disk.folder(u, fields[0])), num(fields[1]), num(fields[2]), disk::file11);
			case "9521":
				return page(disk.folders(disk.folder(u, fields[0])), n -> n.name, fields[2], num(fields[1]), WebDisk::folder5);
			case "9514":
				return page(disk.files(disk.folder(u, fields[0])), n -> n.name, fields[2], num(fields[1]), disk::file11);
			case "1710":
				return WebDisk.JJIM;
			case "1719":
				return disk.jjim(u).size() + SEP + "0";
			case "1712":
				return offsetPage(disk.jjim(u), num(fields[2]), num(fields[3]), disk::file11);
			case "1714":
				return u.jjim.remove(fields[0]) ? "1" : "0";
			case "1320":
				return WebDisk.TRASH;
			case "1328":
				return String.valueOf(trash(u, fields[0]).kids.size());
			case "9519": {
				// trash id, "O" folders / "F" files, then the cursor: name and id of the last item sent
				boolean folders = fields[1].equals("O");
				List<Node> items = trash(u, fields[0]).kids.stream().filter(n -> n.dir == folders).toList();
				return page(items, n -> n.name + "\0" + n.id, fields[2] + "\0" + fields[3], num(fields[4]),
						folders ? WebDisk::folder4 : disk::file11);
			}
			case "1321": {
				// login key, id, "O" folder / "F" file
				Node n = disk.mine(u, fields[1]);
				disk.relocate(n, u.trash, n.name);
				return n.id;
			}
			case "1324":
				disk.delete(disk.trashed(u, fields[0]));
				return fields[0];
			case "1323":
				for (Node n : new ArrayList<>(trash(u, fields[0]).kids)) {
					disk.delete(n);
				}
				return fields[0];
			case "1325":
				return restore(u, disk.trashed(u, fields[0]), fields[1]);
			case "9518":
				return move(u, fields);
			case "9515":
			case "9516":
				return rename(u, cmd.equals("9515"), fields);
			case "1431":
				return detail(u, fields[0]);
			case "1427":
				// download reservations are made on the web pages; none exist here
				return "0";
			case "1040":
				return disk.nodes.containsKey(fields[1]) ? "1" : "0";
			case "9506": {
				List<Map.Entry<String, String>> groups = u.groups.entrySet().stream().filter(e -> !e.getKey().equals("1")).toList();
				return page(groups, Map.Entry::getValue, fields[1], num(fields[2]), e -> e.getKey() + RSEP + e.getValue());
			}
			case "9507": {
				List<String> friends = u.friends.get(fields[1]);
				if (friends == null) {
					throw new Refused("그룹 정보가 없습니다.");
				}
				return page(friends, f -> f, fields[2], num(fields[3]), f -> f + RSEP + disk.users.get(f).name);
			}
			case "9508": {
				if (!disk.isFriend(u, fields[0])) {
					throw new Refused("친구 정보가 없습니다.");
				}
				List<Node> top = disk.folders(disk.users.get(fields[0]).home).stream().filter(n -> n.shared).toList();
				return page(top, n -> n.name, fields[2], num(fields[1]), WebDisk::folder4);
			}
			case "9509":
				return page(disk.folders(disk.friendFolder(u, fields[0], fields[1])), n -> n.name, fields[3], num(fields[2]), WebDisk::folder4);
			case "9510":
				return page(disk.files(disk.friendFolder(u, fields[0], fields[1])), n -> n.name, fields[3], num(fields[2]), disk::file11);
			case "1453":
				// user id, file id: 0 ok, 1 gone, 2 blocked, 3 adult file for an uncertified user
				return check(u, fields[1]);
			case "3031":
				return check(u, fields[0]).equals("0") ? "Y" : "N";
			case "3001": {
				if (!check(u, fields[0]).equals("0")) {
					throw new Refused("다운로드할 수 없는 파일입니다.");
				}
				Node n = disk.nodes.get(fields[0]);
				String size = disk.size(n);
				// saveKey, -, size (the client reads it as a float), data server, file id, size, -
				return String.join(SEP, ticket(u, n), "0", size, HOST, n.id, size, "0");
			}
			case "3016":
				// no content-provider terms for any file here: [1] not "0" sends the client to the plain download
				return "0" + SEP + "1";
			case "3017":
				return "0";
			case "3103": {
				Ticket t = tickets.get(fields[1]);
				if (t == null || t.user() != u) {
					throw new Refused("다운로드 정보가 없습니다.");
				}
				return "0";
			}
			default:
				throw new Refused("지원하지 않는 명령입니다. (" + cmd + ")");
		}
	}

	private String handshake(Conn c, PacketBuffers p, String body) {
		if (body.equals("L")) {
			return "";
		}
		Session s = sessions.get(text(p.keyBuf));
		if (s == null || !s.user.id.equals(text(p.dataBuf))) {
			throw new Refused("접속 정보가 올바르지 않습니다. 다시 로그인해 주세요.");
		}
		// a data connection ("D") of an ended session is let in, so that 3102 can tell the client why
		if (!s.alive && !body.equals("D")) {
			throw new Refused(KICKED);
		}
		c.session = s;
		return "";
	}

	/** Checks id and password hash; a login ends the user's earlier one, whose connection gets "1053". */
	private String login(Conn c, String id, String hash) {
		User u = disk.users.get(id);
		if (u == null) {
			throw new Refused("등록되지 않은 아이디입니다.");
		}
		if (!u.hash.equalsIgnoreCase(hash)) {
			throw new Refused("비밀번호가 일치하지 않습니다.");
		}
		if (c.user != null && c.user != u && c.user.login == c) {
			c.user.login = null;
		}
		Conn old = u.login;
		u.login = c;
		c.user = u;
		if (u.session != null) {
			u.session.alive = false;
		}
		if (old != null && old != c) {
			old.push("1053\r\n");
		}
		return u.id;
	}

	private static User loggedIn(Conn c) {
		if (c.user == null) {
			throw new Refused("로그인 후 이용해 주세요.");
		}
		if (c.user.login != c) {
			throw new Refused(KICKED);
		}
		return c.user;
	}

	/** 4022: -, plan end, time, today, number of coin records, coins CSEP coin expiry. */
	private static String account(User u) {
		String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("HHmmss"));
		return String.join(SEP, u.id, u.planEnd, time, WebDisk.today(), u.coins > 0 ? "1" : "0",
				u.coins + CSEP + u.coinExpiry);
	}

	/** 1117: a new session in the header's slots; "A" in status and reserved marks an adult-certified user. */
	private String session(User u, PacketBuffers p) {
		Session s = new Session(u, newKey());
		sessions.put(s.key, s);
		u.session = s;
		String certified = u.adult ? "A" : "N";
		put(p.keyBuf, s.key);
		put(p.timeBuf, LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
		put(p.statusBuf, certified);
		put(p.reservedBuf, certified);
		put(p.checksumBuf, sha256(u.id + s.key).substring(0, 32));
		return "1" + SEP + HOST;
	}

	private Node trash(User u, String id) {
		if (!id.equals(WebDisk.TRASH)) {
			throw new Refused("휴지통 정보가 없습니다.");
		}
		return u.trash;
	}

	private String restore(User u, Node n, String destId) {
		Node dest = disk.folder(u, destId);
		if (disk.nameTaken(dest, n.name)) {
			return "1";
		}
		disk.relocate(n, dest, n.name);
		return n.id;
	}

	/** 9518: "M", "N" (keep what is there), user id, "O"/"F", id, destination: "0" moved, "1"... name taken, "2" not possible. */
	private String move(User u, String[] fields) {
		if (!fields[0].equals("M")) {
			throw new Refused("지원하지 않는 작업입니다.");
		}
		Node n = disk.mine(u, fields[4]);
		Node dest = disk.folder(u, fields[5]);
		for (Node d = dest; d != null; d = d.parent) {
			if (d == n) {
				return "2";
			}
		}
		if (disk.nameTaken(dest, n.name)) {
			return "1" + SEP + "같은 이름의 폴더/파일이 이미 있습니다.";
		}
		disk.relocate(n, dest, n.name);
		return "0";
	}

	/** 9515 folder / 9516 file: id, old name, new name, the filter words found by the client ("null" if none). */
	private String rename(User u, boolean folder, String[] fields) {
		Node n = disk.mine(u, fields[0]);
		String name = fields[2].trim();
		if (n.dir != folder || !n.name.equals(fields[1])) {
			throw new Refused("해당 파일 정보가 없습니다.");
		}
		if (name.isEmpty() || name.matches(".*[\\\\/:*?\"<>|].*")) {
			throw new Refused("사용할 수 없는 이름입니다.");
		}
		String plain = name.replace(" ", "").toLowerCase();
		for (String word : SampleData.BANNED_WORDS) {
			if (plain.contains(word.toLowerCase())) {
				throw new Refused("사용금지단어가 포함된 이름입니다 : " + word);
			}
		}
		if (disk.nameTaken(n.parent, name)) {
			throw new Refused("같은 이름의 폴더/파일이 이미 있습니다.");
		}
		disk.relocate(n, n.parent, name);
		return n.id;
	}

	/** 1431: 25 fields; the client skips [2]. */
	private String detail(User u, String id) {
		Node n = disk.nodes.get(id);
		if (n == null || !disk.canRead(u, n)) {
			throw new Refused("해당 파일 정보가 없습니다.");
		}
		String size = disk.size(n);
		List<String> v = new ArrayList<>(List.of(n.id, n.name, "0", size, size, disk.folderPath(n),
				disk.path(n).toFile().exists() ? "Y" : "N", String.valueOf(disk.recentDownloads(n)), disk.date(n),
				n.owner, n.status, String.valueOf(n.price), n.owner));
		while (v.size() < 25) {
			v.add("0");
		}
		return String.join(SEP, v);
	}

	/** "0" when u may download the file, "1" gone, "2" blocked ("X"), "3" adult file and u not certified. */
	String check(User u, String id) {
		Node n = disk.nodes.get(id);
		if (n == null || n.dir || !disk.canRead(u, n)) {
			return "1";
		}
		if (n.status.equals("X")) {
			return "2";
		}
		return n.adult && !u.adult ? "3" : "0";
	}

	String ticket(User u, Node n) {
		String key = newKey();
		tickets.put(key, new Ticket(u, n));
		return key;
	}

	/**
	 * 3102 on the data connection: ip2, size, client info, bytes the client has, saveKey. The reply is "A" "0" and
	 * then, after the client's "64", the raw bytes of the file from that offset, and the connection is closed; a
	 * refusal is "N" with its text.
	 */
	private void download(Conn c, PacketBuffers p, String body, DataInputStream in) throws IOException {
		String[] fields = body.split(SEP, -1);
		Ticket t;
		Path file = null;
		long from = 0;
		String reply;
		synchronized (disk) {
			t = fields.length > 4 ? tickets.get(fields[4]) : null;
			if (c.session == null || t == null || t.user() != c.session.user) {
				reply = "다운로드 정보가 없습니다.";
			} else if (!c.session.alive) {
				reply = "아이디 중복 로그인으로 다운로드가 중지되었습니다.";
			} else if (!disk.nodes.containsKey(t.node().id)) {
				reply = "삭제된 파일입니다.";
			} else {
				String refused = disk.pay(t.user(), t.node());
				reply = refused != null ? refused : "0";
				file = disk.path(t.node());
				from = fields[3].trim().matches("\\d+") ? Long.parseLong(fields[3].trim()) : 0;
			}
		}
		if (file == null || !reply.equals("0")) {
			// a refusal goes with "N" and its text; the client sends no "64" then
			send(c, p, "N", reply);
			return;
		}
		send(c, p, "A", reply);
		in.readFully(new byte[2]);
		try (FileChannel ch = FileChannel.open(file); InputStream data = Channels.newInputStream(ch.position(from))) {
			data.transferTo(c.out);
			c.out.flush();
		}
		synchronized (disk) {
			t.node().downloads.add(System.currentTimeMillis());
		}
	}

	/** For chkurl.jsp: the line the app reads, "result_down:URL" or "result_error:NNN". */
	String webDownload(String userId, String fileId) {
		User u = disk.users.get(userId);
		if (u == null) {
			return "result_error:003";
		}
		String check = check(u, fileId);
		if (!check.equals("0")) {
			return check.equals("3") ? "result_error:005" : "result_error:006";
		}
		Node n = disk.nodes.get(fileId);
		if (disk.pay(u, n) != null) {
			return "result_error:004";
		}
		return "result_down:https://" + WebPages.FILE_HOST + "/downapp/down.jsp?st=" + ticket(u, n);
	}

	// ---- pages of lists ----

	private static int num(String s) {
		return Integer.parseInt(s.trim());
	}

	/** Cursor paging: more ("Y"/"N") SEP count SEP records, the items after the cursor in key order. */
	static <T> String page(List<T> all, Function<T, String> key, String cursor, int count, Function<T, String> record) {
		List<T> rest = new ArrayList<>(all.stream().filter(x -> key.apply(x).compareTo(cursor) > 0).toList());
		rest.sort(Comparator.comparing(key));
		int n = Math.min(count > 0 ? count : 100, rest.size());
		StringBuilder b = new StringBuilder(rest.size() > n ? "Y" : "N").append(SEP).append(n);
		for (T x : rest.subList(0, n)) {
			b.append(SEP).append(record.apply(x));
		}
		return b.toString();
	}

	/** Offset paging: count SEP records. */
	static String offsetPage(List<Node> all, int offset, int count, Function<Node, String> record) {
		List<Node> page = all.subList(Math.min(offset, all.size()), Math.min(offset + count, all.size()));
		StringBuilder b = new StringBuilder().append(page.size());
		for (Node x : page) {
			b.append(SEP).append(record.apply(x));
		}
		return b.toString();
	}
}
