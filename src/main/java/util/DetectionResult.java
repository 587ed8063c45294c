/*
 * Holds only the guessed name. The constructor is package-private, so results are made only inside
 * the util package. With SAMPLE_SIZE 4096 and MAX_BYTES 65536, a full sample takes at least 16
 * reads.
 */
package util;

/**
 * The charset CharsetDetector guessed, and the limits its callers pass it.
 */
public class DetectionResult {
	/** Lowest and highest value of both bytes of an EUC-KR (KS X 1001) character. */
	public static final int LOW_LIMIT = 0xA1;
	public static final int HIGH_LIMIT = 0xFE;
	/** Bytes asked of the stream in one read. */
	public static final int SAMPLE_SIZE = 4096;
	/** Fewest non-ASCII bytes a guess between multi-byte charsets is made from. */
	public static final int MIN_BYTES = 2;
	/** Most bytes looked at, from the start of the stream. */
	public static final int MAX_BYTES = 64 * 1024;

	/**
	 * Never null here; a detection that makes no guess returns null instead of a result.
	 */
	private final String charsetName;

	DetectionResult(String charsetName) {
		this.charsetName = charsetName;
	}

	/** A name that Charset.forName and InputStreamReader accept. */
	public String getCharsetName() {
		return charsetName;
	}
}
