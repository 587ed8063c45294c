package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import stubserver.WebDisk.User;

/**
 * Part of the replacement for the app maker's file-sharing server, which cannot be had here: the HTTPS requests
 * that the app's own code makes (not the pages its WebViews show). The code names these hosts, which a hosts file
 * points at this machine: www.appserver.example (word_block_list.jsp, MainTabNew), www.webhard.example
 * (memocnt.jsp, NetFileThread) and files.example (chkurl.jsp, DownloadItem, and the file it points to).
 */
final class WebPages {

	static final String FILE_HOST = "files.example";

	static HttpsServer start(StubServer server, int port, Path keystore, char[] password)
			throws IOException, GeneralSecurityException {
		KeyStore keys = KeyStore.getInstance(keystore.toFile(), password);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer web = HttpsServer.create(new InetSocketAddress(StubServer.HOST, port), 0);
		web.setHttpsConfigurator(new HttpsConfigurator(ssl));
		WebDisk disk = server.disk;

		// {"block_share_word":[...],"block_word_values":[...]} in EUC-KR
		web.createContext("/m_app/word_block_list.jsp", ex -> send(ex, "application/json; charset=euc-kr",
				("{\"block_share_word\":" + json(SampleData.SHARE_BLOCKED_WORDS) + ",\"block_word_values\":"
						+ json(SampleData.BANNED_WORDS) + "}").getBytes(Charset.forName("EUC-KR"))));

		// the number of unread messages of user_id (the login id)
		web.createContext("/m_app/memocnt.jsp", ex -> {
			int count;
			synchronized (disk) {
				User u = disk.users.get(query(ex).get("user_id"));
				count = u == null ? 0 : u.memos;
			}
			send(ex, "text/html; charset=euc-kr", String.valueOf(count).getBytes(StandardCharsets.US_ASCII));
		});

		// phy_file_name (file id) and user_id: one line, result_down:URL or result_error:NNN
		web.createContext("/downapp/chkurl.jsp", ex -> {
			Map<String, String> q = query(ex);
			String line;
			synchronized (disk) {
				line = server.webDownload(q.get("user_id"), q.get("phy_file_name"));
			}
			send(ex, "text/html; charset=euc-kr", (line + "\n").getBytes(StandardCharsets.US_ASCII));
		});

		// the file of a ticket from chkurl.jsp, whole or from the offset of "Range: bytes=N-"
		web.createContext("/downapp/down.jsp", ex -> {
			StubServer.Ticket t;
			Path file;
			synchronized (disk) {
				t = server.tickets.get(query(ex).get("st"));
				file = t == null || !disk.nodes.containsKey(t.node().id) ? null : disk.path(t.node());
			}
			if (file == null || !Files.isRegularFile(file)) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			long size = Files.size(file);
			String range = ex.getRequestHeaders().getFirst("Range");
			long from = range != null && range.matches("bytes=\\d+-.*") ? Long.parseLong(range.substring(6, range.indexOf('-'))) : 0;
			from = Math.min(from, size);
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
			if (range != null) {
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
			}
			ex.sendResponseHeaders(range != null ? 206 : 200, size - from == 0 ? -1 : size - from);
			try (FileChannel ch = FileChannel.open(file); InputStream in = Channels.newInputStream(ch.position(from));
					OutputStream out = ex.getResponseBody()) {
				in.transferTo(out);
			}
			synchronized (disk) {
				t.node().downloads.add(System.currentTimeMillis());
			}
		});

		web.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-https");
			t.setDaemon(true);
			return t;
		}));
		web.start();
		return web;
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String json(List<String> words) {
		return words.stream().map(w -> "\"" + w + "\"").collect(Collectors.joining(",", "[", "]"));
	}
}
