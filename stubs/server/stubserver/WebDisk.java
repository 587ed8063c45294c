package stubserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Part of the replacement for the app maker's file-sharing server, which cannot be had here: the data it serves.
 * Every user's web disk is a real folder, data/home/USER, and its trash is data/trash/USER/SLOT/NAME. The tree is
 * read from disk at start, kept in memory with an id per folder and file, and every change (trash, restore, move,
 * rename, delete) is made on disk and in memory together. Users, friends, favourites (jjim) and purchases live in
 * memory only. Callers hold the lock of this object.
 */
final class WebDisk {

	static final String JJIM = "J", TRASH = "T";
	static final String RSEP = "\u00bf\u00bd";
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

	/** A refused request: the message goes back to the client with flag "N". */
	static final class Refused extends RuntimeException {
		Refused(String message) {
			super(message);
		}
	}

	static final class User {
		final String id, name, hash;
		final boolean adult;
		int memos, coins;
		String coinExpiry = "00000000", planEnd = "00000000";
		final Set<String> bought = new HashSet<>();
		final List<String> jjim = new ArrayList<>();
		/** group id to name; "1" is the top group, which holds the other groups. */
		final Map<String, String> groups = new LinkedHashMap<>();
		final Map<String, List<String>> friends = new HashMap<>();
		Node home, trash;
		StubServer.Session session;
		StubServer.Conn login;

		User(String id, String name, String hash, boolean adult) {
			this.id = id;
			this.name = name;
			this.hash = hash;
			this.adult = adult;
		}
	}

	static final class Node {
		final String id, owner;
		final boolean dir;
		String name, slot, status = "N";
		Node parent;
		boolean shared, adult, bin;
		int price;
		Path base;
		final List<Node> kids = new ArrayList<>();
		final List<Long> downloads = new ArrayList<>();

		Node(String id, String name, String owner, boolean dir) {
			this.id = id;
			this.name = name;
			this.owner = owner;
			this.dir = dir;
		}
	}

	final Path home, trash;
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Node> nodes = new HashMap<>();
	private int next = 1000;

	WebDisk(Path data) throws IOException {
		home = data.resolve("home");
		trash = data.resolve("trash");
		if (!Files.isDirectory(home)) {
			SampleData.write(home);
		}
		SampleData.users(this);
		for (User u : users.values()) {
			u.home = root(home.resolve(u.id), u, "0");
			u.trash = root(trash.resolve(u.id), u, TRASH);
		}
		SampleData.mark(this);
	}

	User user(String id, String password, boolean adult, String name, int memos) {
		User u = new User(id, name, StubServer.sha256(password), adult);
		u.memos = memos;
		users.put(id, u);
		return u;
	}

	private Node root(Path dir, User u, String id) throws IOException {
		Files.createDirectories(dir);
		Node r = new Node(id, "", u.id, true);
		r.base = dir;
		r.bin = id.equals(TRASH);
		for (Path p : sorted(dir)) {
			if (r.bin) {
				for (Path q : sorted(p)) {
					add(r, q, u).slot = p.getFileName().toString();
				}
			} else {
				add(r, p, u);
			}
		}
		return r;
	}

	private Node add(Node parent, Path p, User u) throws IOException {
		Node n = new Node(String.valueOf(next++), p.getFileName().toString(), u.id, Files.isDirectory(p));
		n.parent = parent;
		parent.kids.add(n);
		nodes.put(n.id, n);
		if (n.dir) {
			for (Path c : sorted(p)) {
				add(n, c, u);
			}
		}
		return n;
	}

	private static List<Path> sorted(Path dir) throws IOException {
		try (Stream<Path> s = Files.list(dir)) {
			return s.sorted().toList();
		}
	}

	Path path(Node n) {
		if (n.parent == null) {
			return n.base;
		}
		Path p = path(n.parent);
		return n.parent.bin ? p.resolve(n.slot).resolve(n.name) : p.resolve(n.name);
	}

	/** The node at a path below its owner's home, such as "사진/여행"; null when there is none. */
	Node find(String owner, String relative) {
		Node n = users.get(owner).home;
		for (String name : relative.split("/")) {
			n = n.kids.stream().filter(k -> k.name.equals(name)).findFirst().orElse(null);
			if (n == null) {
				return null;
			}
		}
		return n;
	}

	private static Node top(Node n) {
		while (n.parent != null && n.parent.parent != null) {
			n = n.parent;
		}
		return n;
	}

	boolean inTrash(Node n) {
		while (n.parent != null) {
			n = n.parent;
		}
		return n.bin;
	}

	boolean isFriend(User u, String friendId) {
		return u.friends.values().stream().anyMatch(l -> l.contains(friendId));
	}

	/** Inside a top folder that its owner shares, and the owner is a friend of u. */
	boolean sharedWith(User u, Node n) {
		return !n.owner.equals(u.id) && isFriend(u, n.owner) && !inTrash(n) && top(n).shared;
	}

	boolean canRead(User u, Node n) {
		return !inTrash(n) && (n.owner.equals(u.id) || u.jjim.contains(n.id) || sharedWith(u, n));
	}

	/** One of u's folders outside the trash; "0" is the top of the web disk. */
	Node folder(User u, String id) {
		Node n = id.equals("0") ? u.home : mine(u, id);
		if (!n.dir) {
			throw new Refused("폴더 정보가 없습니다.");
		}
		return n;
	}

	Node mine(User u, String id) {
		Node n = nodes.get(id);
		if (n == null || !n.owner.equals(u.id) || inTrash(n)) {
			throw new Refused("해당 파일 정보가 없습니다.");
		}
		return n;
	}

	Node trashed(User u, String id) {
		Node n = nodes.get(id);
		if (n == null || n.parent != u.trash) {
			throw new Refused("휴지통에 해당 파일이 없습니다.");
		}
		return n;
	}

	/** A folder of a friend's shared part, as u sees it. */
	Node friendFolder(User u, String friendId, String id) {
		Node n = nodes.get(id);
		if (n == null || !n.dir || !n.owner.equals(friendId) || !sharedWith(u, n)) {
			throw new Refused("공유 폴더 정보가 없습니다.");
		}
		return n;
	}

	List<Node> folders(Node dir) {
		return dir.kids.stream().filter(n -> n.dir).sorted(Comparator.comparing(n -> n.name)).toList();
	}

	List<Node> files(Node dir) {
		return dir.kids.stream().filter(n -> !n.dir).sorted(Comparator.comparing(n -> n.name)).toList();
	}

	List<Node> jjim(User u) {
		List<Node> list = new ArrayList<>();
		for (String id : u.jjim) {
			Node n = nodes.get(id);
			if (n != null && !inTrash(n)) {
				list.add(n);
			}
		}
		return list;
	}

	static String folder4(Node n) {
		return "0" + RSEP + n.id + RSEP + "0" + RSEP + n.name;
	}

	/** Kind "S" for a top folder that is shared with friends (a linked folder to the client), "N" (plain, kind 0) for any other. */
	static String folder5(Node n) {
		return "0" + RSEP + n.id + RSEP + "0" + RSEP + (n.shared ? "S" : "N") + RSEP + n.name;
	}

	String file11(Node n) {
		String size = size(n);
		return String.join(RSEP, "0", n.id, n.name, size, size, n.status, date(n), n.owner, String.valueOf(n.price), "0", "0");
	}

	String size(Node n) {
		try {
			return String.valueOf(n.dir ? 0 : Files.size(path(n)));
		} catch (IOException e) {
			return "0";
		}
	}

	String date(Node n) {
		try {
			return DAY.format(Files.getLastModifiedTime(path(n)).toInstant().atZone(ZoneId.systemDefault()));
		} catch (IOException e) {
			return today();
		}
	}

	/** The folder a node lies in, from its owner's top, e.g. "/사진/여행". */
	String folderPath(Node n) {
		StringBuilder b = new StringBuilder();
		for (Node p = n.parent; p != null && p.parent != null; p = p.parent) {
			b.insert(0, "/" + p.name);
		}
		return b.length() == 0 ? "/" : b.toString();
	}

	int recentDownloads(Node n) {
		long since = System.currentTimeMillis() - 30L * 24 * 3600 * 1000;
		return (int) n.downloads.stream().filter(t -> t >= since).count();
	}

	static String today() {
		return LocalDate.now().format(DAY);
	}

	/** Null when u may take the file (free, bought before, a running plan, or coins enough, which are then spent). */
	String pay(User u, Node n) {
		if (n.price == 0 || u.bought.contains(n.id) || u.planEnd.compareTo(today()) >= 0) {
			return null;
		}
		if (u.coins < n.price || u.coinExpiry.compareTo(today()) < 0) {
			return "코인이 부족합니다. 충전이 필요합니다.";
		}
		u.coins -= n.price;
		u.bought.add(n.id);
		return null;
	}

	boolean nameTaken(Node dir, String name) {
		return dir.kids.stream().anyMatch(k -> k.name.equals(name));
	}

	/** Moves a node under another folder (or into the trash) with the given name, on disk first. */
	void relocate(Node n, Node to, String name) {
		try {
			Path from = path(n);
			String slot = to.bin ? n.id + "-" + System.currentTimeMillis() : null;
			Path dest = to.bin ? path(to).resolve(slot).resolve(name) : path(to).resolve(name);
			Files.createDirectories(dest.getParent());
			Files.move(from, dest);
			if (n.parent.bin) {
				Files.delete(from.getParent());
			}
			n.parent.kids.remove(n);
			n.parent = to;
			n.name = name;
			n.slot = slot;
			to.kids.add(n);
		} catch (IOException e) {
			throw new Refused("파일을 옮기지 못했습니다. " + e.getMessage());
		}
	}

	/** Deletes a trashed item for good, on disk and in memory. */
	void delete(Node n) {
		Path p = path(n);
		try (Stream<Path> s = Files.walk(p)) {
			for (Path q : s.sorted(Comparator.reverseOrder()).toList()) {
				Files.delete(q);
			}
			if (n.parent.bin) {
				Files.delete(p.getParent());
			}
		} catch (IOException e) {
			throw new Refused("파일을 지우지 못했습니다. " + e.getMessage());
		}
		n.parent.kids.remove(n);
		forget(n);
	}

	private void forget(Node n) {
		nodes.remove(n.id);
		for (Node k : n.kids) {
			forget(k);
		}
	}
}
