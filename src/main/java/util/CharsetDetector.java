/*
 * detect first reads at most maxBytes from the stream, asking for at most sampleSize bytes per
 * read. It then restores or closes the stream before any analysis. The sample is tested in a fixed
 * order: byte order marks, the count of non-ASCII bytes, countUtf8Errors, then countEucKrPairs.
 * The first test that decides returns its result, so a UTF-8 mark wins even if the rest is not
 * UTF-8.
 */
package util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Guesses the charset of a text from its first bytes: a byte order mark gives UTF-8 or UTF-16;
 * otherwise the sample is UTF-8 when all its non-ASCII bytes form valid UTF-8 sequences, EUC-KR
 * when most of them pair up within lowLimit..highLimit, and ISO-8859-1 when neither. A text that
 * ends inside the sample with no byte above 0x7F is US-ASCII. Too few non-ASCII bytes give no
 * guess (null), and the caller picks its own default.
 * The stream, a FileInputStream, is put back where it was, so the reader that follows gets every
 * byte, unless closeStream asks for it to be closed.
 */
public class CharsetDetector {
	private final InputStream in;
	private final boolean closeStream;
	private final int lowLimit;
	private final int highLimit;
	private final int sampleSize;
	private final int minBytes;
	private final int maxBytes;

	public CharsetDetector(InputStream in, boolean closeStream, int lowLimit, int highLimit,
			int sampleSize, int minBytes, int maxBytes) {
		this.in = in;
		this.closeStream = closeStream;
		this.lowLimit = lowLimit;
		this.highLimit = highLimit;
		this.sampleSize = sampleSize;
		this.minBytes = minBytes;
		this.maxBytes = maxBytes;
	}

	public DetectionResult detect() throws IOException {
		// The cast requires a FileInputStream; its channel position marks where reading started.
		long start = ((FileInputStream) in).getChannel().position();

		byte[] sample = new byte[maxBytes];
		int n = 0;
		int read = 0;
		// Loops because one read may return fewer bytes than asked. Stops when maxBytes are in or
		// the stream ends.
		while (n < maxBytes && (read = in.read(sample, n, Math.min(sampleSize, maxBytes - n))) > 0) {
			n += read;
		}
		// True only when a read returned -1, meaning the text ended inside the sample. A sample
		// that filled all maxBytes leaves it false.
		boolean ended = read < 0;

		// Restored before analysis, so the caller's next read starts at the first byte, byte order
		// mark included.
		if (closeStream) in.close();
		else ((FileInputStream) in).getChannel().position(start);

		if (n >= 3 && (sample[0] & 0xFF) == 0xEF && (sample[1] & 0xFF) == 0xBB && (sample[2] & 0xFF) == 0xBF)
			return new DetectionResult("UTF-8");
		// Java's UTF-16 decoder reads the mark itself and takes its byte order from it.
		if (n >= 2 && ((sample[0] & 0xFF) == 0xFE && (sample[1] & 0xFF) == 0xFF
				|| (sample[0] & 0xFF) == 0xFF && (sample[1] & 0xFF) == 0xFE))
			return new DetectionResult("UTF-16");

		int high = 0;
		for (int i = 0; i < n; i++) {
			if ((sample[i] & 0xFF) >= 0x80) high++;
		}
		// When the sample filled up with ASCII only, the unseen rest could still hold anything, so
		// no guess is made.
		if (high == 0) return ended ? new DetectionResult("US-ASCII") : null;
		if (high < minBytes) return null;

		// Any invalid or broken sequence rules out UTF-8. A sample cut inside a sequence still
		// passes when more text follows.
		if (countUtf8Errors(sample, n, ended) == 0) return new DetectionResult("UTF-8");
		// Each EUC-KR pair holds two of the non-ASCII bytes.
		if (countEucKrPairs(sample, n) * 2 * 2 >= high) return new DetectionResult("EUC-KR");
		// Example: 10 non-ASCII bytes forming 3 in-range pairs give 3*2*2 = 12 >= 10, so EUC-KR.
		// With 2 pairs, 8 < 10, so the result is ISO-8859-1, which decodes any byte.
		return new DetectionResult("ISO-8859-1");
	}

	/**
	 * Counts bytes that start no valid UTF-8 sequence and sequences broken off early. A sequence
	 * cut by the end of the sample counts only when the text itself ends there.
	 */
	private int countUtf8Errors(byte[] s, int n, boolean ended) {
		int errors = 0;
		int i = 0;
		while (i < n) {
			int b = s[i] & 0xFF;
			// Maps the lead byte to a sequence length: 0xC2..0xDF start two bytes, 0xE0..0xEF
			// three, and 0xF0..0xF4 four. Lone continuation bytes 0x80..0xBF, 0xC0, 0xC1 and 0xF5
			// and up give 0.
			int length = b < 0x80 ? 1 : b >= 0xC2 && b <= 0xDF ? 2 : b >= 0xE0 && b <= 0xEF ? 3
					: b >= 0xF0 && b <= 0xF4 ? 4 : 0;
			if (length == 0) {
				errors++;
				i++;
				continue;
			}
			int j = 1;
			while (j < length && i + j < n && (s[i + j] & 0xC0) == 0x80) j++;
			// For C3 A9, j reaches 2 and there is no error. For C3 41, j stops at 1, one error is
			// counted, and i moves to 41, which is then read on its own.
			if (j < length && (i + j < n || ended)) errors++;
			i += j;
		}
		return errors;
	}

	private int countEucKrPairs(byte[] s, int n) {
		int pairs = 0;
		int i = 0;
		while (i < n) {
			// Pairs are taken greedily from the left without overlap, so three in-range bytes in a
			// row count as one pair.
			if (i + 1 < n && inRange(s[i] & 0xFF) && inRange(s[i + 1] & 0xFF)) {
				pairs++;
				i += 2;
			} else {
				i++;
			}
		}
		return pairs;
	}

	private boolean inRange(int b) {
		return b >= lowLimit && b <= highLimit;
	}
}
