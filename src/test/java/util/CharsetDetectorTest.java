/*
 * detect() writes the bytes to a temporary file and runs CharsetDetector on a FileInputStream over
 * it with DetectionResult's default limits. It then checks that the stream still yields every
 * byte, so detection must leave the stream where it started. The cases cover long UTF-8, UTF-16
 * with a byte-order mark, plain ASCII, Latin-1 accents, and a text with too few non-ASCII bytes to
 * decide.
 */
package util;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_16LE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

/** The charset choices TextviewActivity reads a text file with, on the FileInputStream it then reads on. */
public class CharsetDetectorTest {

	private static String detect(byte[] bytes) throws IOException {
		File file = File.createTempFile("text", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), bytes);
		try (FileInputStream in = new FileInputStream(file)) {
			DetectionResult result = new CharsetDetector(in, false, DetectionResult.LOW_LIMIT, DetectionResult.HIGH_LIMIT,
					DetectionResult.SAMPLE_SIZE, DetectionResult.MIN_BYTES, DetectionResult.MAX_BYTES).detect();
			assertArrayEquals("the reader that follows gets every byte", bytes, in.readAllBytes());
			// A null result is passed on so the last case can assert that no charset was chosen.
			return result == null ? null : result.getCharsetName();
		}
	}

	@Test
	public void choosesTheCharsetOfKoreanAndOtherTexts() throws IOException {
		// UTF-8 and EUC-KR are ViewersTest's, through the text viewer
		String korean = "안녕하세요. 한글 문서입니다.\n";
		assertEquals("a character cut by the end of the sample is no error", "UTF-8", detect(("ab" + "가".repeat(30000)).getBytes(UTF_8)));
		// U+FEFF encoded as UTF-16LE puts the bytes FF FE first; the expected name is UTF-16, not
		// UTF-16LE.
		assertEquals("UTF-16", detect(("\uFEFF" + korean).getBytes(UTF_16LE)));
		assertEquals("US-ASCII", detect("plain text\n".getBytes(UTF_8)));
		assertEquals("ISO-8859-1", detect("crème brûlée".getBytes(ISO_8859_1)));
		assertNull("too few non-ASCII bytes: the viewer's own default (EUC-KR) applies", detect("café".getBytes(ISO_8859_1)));
	}
}
