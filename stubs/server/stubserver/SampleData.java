package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import stubserver.WebDisk.Node;
import stubserver.WebDisk.User;

/**
 * Part of the replacement for the app maker's file-sharing server, which cannot be had here: the sample data. At
 * the first start it writes the web disks as real files (texts in UTF-8 and EUC-KR, PNG images, zips, PDFs) into
 * data/home; then it sets up the user table, friends, favourites and which files are shared, paid, blocked or for
 * adults. Every user starts without coins and without a flat-rate plan.
 */
final class SampleData {

	/** Names holding one of these are refused (block_word_values of word_block_list.jsp). */
	static final List<String> BANNED_WORDS = List.of("몰카", "도촬");
	/** Words the client reports along with a rename (block_share_word of word_block_list.jsp). */
	static final List<String> SHARE_BLOCKED_WORDS = List.of("무단배포", "불법공유");
	/** Files in each "many" folder: more than one page (1000 entries by default) of the client's list. */
	static final int MANY = 1050;

	static void users(WebDisk d) {
		User tester = d.user("tester", "test1234", true, "테스터", 3);
		User junior = d.user("junior", "junior1234", false, "주니어", 0);
		User friend1 = d.user("friend01", "friend1234", true, "김친구", 1);
		User friend2 = d.user("friend02", "friend1234", true, "이가족", 0);
		group(tester, "1", "그룹/친구", "friend01");
		group(tester, "2", "가족", "friend02");
		group(tester, "3", "회사");
		group(junior, "1", "그룹/친구", "friend01", "tester");
		group(friend1, "1", "그룹/친구", "tester", "junior");
		group(friend2, "1", "그룹/친구", "tester");
	}

	private static void group(User u, String id, String name, String... friends) {
		u.groups.put(id, name);
		u.friends.put(id, new ArrayList<>(List.of(friends)));
	}

	/** Marks files once the tree is read: owner/path, then "shared", "adult", "X" (blocked) or a price in coins. */
	static void mark(WebDisk d) {
		String[][] marks = {
				{"tester", "사진", "shared"},
				{"tester", "문서/저작권차단.txt", "X"},
				{"friend01", "공유자료", "shared"},
				{"friend01", "공유자료/유료강의.pdf", "30"},
				{"friend01", "공유자료/유료사진모음.zip", "50"},
				{"friend01", "성인자료", "shared"},
				{"friend01", "성인자료/성인인증.txt", "adult"},
				{"friend02", "가족사진", "shared"}};
		for (String[] m : marks) {
			Node n = d.find(m[0], m[1]);
			if (n == null) {
				continue;
			}
			switch (m[2]) {
				case "shared" -> n.shared = true;
				case "adult" -> n.adult = true;
				case "X" -> n.status = "X";
				default -> {
					n.status = "Y";
					n.price = Integer.parseInt(m[2]);
				}
			}
		}
		for (String path : List.of("공유자료/읽어보세요.txt", "공유자료/유료강의.pdf")) {
			Node n = d.find("friend01", path);
			if (n != null) {
				d.users.get("tester").jjim.add(n.id);
			}
		}
	}

	static void write(Path home) throws IOException {
		Path t = home.resolve("tester");
		text(t.resolve("문서/안내.txt"), StandardCharsets.UTF_8,
				"웹하드 사용 안내\n\n폴더를 누르면 안으로 들어갑니다.\n파일을 길게 누르면 이름 변경, 이동, 삭제를 할 수 있습니다.\n");
		text(t.resolve("문서/옛날문서.txt"), Charset.forName("EUC-KR"),
				"이 문서는 EUC-KR로 저장되었습니다.\n한글 문서 보기 시험용입니다.\n가나다라마바사아자차카타파하\n");
		text(t.resolve("문서/readme.txt"), StandardCharsets.US_ASCII, "A plain ASCII text file.\n");
		text(t.resolve("문서/저작권차단.txt"), StandardCharsets.UTF_8, "저작권 보호로 다운로드가 막힌 파일입니다.\n");
		write(t.resolve("문서/보고서.pdf"), pdf("Report", 3));
		write(t.resolve("사진/풍경.png"), png(0));
		write(t.resolve("사진/노을.png"), png(1));
		write(t.resolve("사진/여행/바다.png"), png(2));
		zip(t.resolve("압축파일/만화.zip"), "01.png", png(3), "02.png", png(4), "03.png", png(5), "04.png", png(6),
				"05.png", png(7));
		zip(t.resolve("압축파일/문서모음.zip"), "하나.txt", "첫 번째 문서\n".getBytes(StandardCharsets.UTF_8),
				"둘.txt", "두 번째 문서\n".getBytes(StandardCharsets.UTF_8));
		many(t.resolve("많은파일"));
		Files.createDirectories(t.resolve("빈폴더"));

		text(home.resolve("junior/내문서/첫파일.txt"), StandardCharsets.UTF_8, "주니어의 첫 파일\n");

		Path f = home.resolve("friend01");
		text(f.resolve("공유자료/읽어보세요.txt"), StandardCharsets.UTF_8, "친구와 함께 보는 공유 자료입니다.\n");
		write(f.resolve("공유자료/그림/하늘.png"), png(8));
		write(f.resolve("공유자료/유료강의.pdf"), pdf("Lecture", 4));
		zip(f.resolve("공유자료/유료사진모음.zip"), "01.png", png(9), "02.png", png(10));
		many(f.resolve("공유자료/목록"));
		text(f.resolve("성인자료/성인인증.txt"), StandardCharsets.UTF_8, "성인 인증을 받은 사용자만 받을 수 있는 자료입니다.\n");
		text(f.resolve("비공개/메모.txt"), StandardCharsets.UTF_8, "공유하지 않는 폴더의 메모\n");

		Path g = home.resolve("friend02");
		write(g.resolve("가족사진/가족.png"), png(11));
		zip(g.resolve("가족사진/앨범.zip"), "01.png", png(12), "02.png", png(13), "03.png", png(14));
	}

	private static void many(Path dir) throws IOException {
		for (int i = 1; i <= MANY; i++) {
			text(dir.resolve(String.format("목록_%04d.txt", i)), StandardCharsets.UTF_8, "목록 파일 " + i + "\n");
		}
	}

	private static void text(Path p, Charset charset, String s) throws IOException {
		write(p, s.getBytes(charset));
	}

	private static void write(Path p, byte[] data) throws IOException {
		Files.createDirectories(p.getParent());
		Files.write(p, data);
	}

	private static void zip(Path p, Object... entries) throws IOException {
		Files.createDirectories(p.getParent());
		try (OutputStream out = Files.newOutputStream(p); ZipOutputStream zip = new ZipOutputStream(out)) {
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry((String) entries[i]));
				zip.write((byte[]) entries[i + 1]);
				zip.closeEntry();
			}
		}
	}

	/** A 240x160 picture: a gradient with stripes, different for each seed. */
	static byte[] png(int seed) throws IOException {
		BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				int r = (x + seed * 40) % 256;
				int g = (y * 3 / 2 + seed * 70) % 256;
				int b = ((x / 20 + y / 20 + seed) % 2) * 160 + 40;
				img.setRGB(x, y, (r << 16) | (g << 8) | b);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** A minimal valid PDF: one line of text on each A4 page. */
	static byte[] pdf(String title, int pages) {
		List<String> objects = new ArrayList<>();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages; i++) {
			kids.append(4 + 2 * i).append(" 0 R ");
		}
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages + " >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		for (int i = 0; i < pages; i++) {
			String content = "BT /F1 24 Tf 72 760 Td (" + title + " - page " + (i + 1) + " of " + pages + ") Tj ET";
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ (5 + 2 * i) + " 0 R >>");
			objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
		}
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<>();
		for (int i = 0; i < objects.size(); i++) {
			offsets.add(pdf.length());
			pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format("%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.US_ASCII);
	}
}
