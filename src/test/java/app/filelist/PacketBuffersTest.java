/*
 * Checks PacketBuffers' wire format by writing every header field and an MS949 body into memory
 * and reading them back, and checks FileNetUtils.fillBytes on Korean text. The round trip uses
 * writeFields then writeText to send, readFields then a readFully of nameBuf's length to receive,
 * the same order the list threads' tests use.
 */
package app.filelist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.util.FileNetUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class PacketBuffersTest {

	@Test
	public void headerAndKoreanBodyComeBackFieldForField() throws IOException {
		// The Korean text makes the body's MS949 byte count differ from its char count, so the
		// length field is tested in bytes.
		String body = "내 웹하드" + "\u00bf\u00be" + "문서/안내.txt";
		byte[] bodyBytes = body.getBytes("MS949");
		PacketBuffers sent = new PacketBuffers();
		byte[][] fields = {sent.header, sent.dataBuf, sent.keyBuf, sent.timeBuf, sent.statusBuf, sent.reservedBuf,
				sent.checksumBuf, sent.nameBuf, sent.flag};
		String[] values = {"1431", "tester", "0123456789abcdef0123456789abcdef", "20240101123000", "A", "N",
				"fedcba9876543210fedcba9876543210", String.valueOf(bodyBytes.length), "A"};
		// Each value is copied into the start of its field, leaving the rest zero.
		for (int i = 0; i < fields.length; i++) {
			byte[] b = values[i].getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(b, 0, fields[i], 0, b.length);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		sent.writeFields(out);
		sent.writeText(out, body);
		byte[] wire = bytes.toByteArray();

		// 143-byte header as the class comment lays it out: the body length at 132, the one-byte flag at 142
		assertEquals(143 + bodyBytes.length, wire.length);
		assertEquals("1431", new String(wire, 0, 4, StandardCharsets.US_ASCII));
		// Ten bytes from offset 132 hold the length as ASCII digits; trim removes their padding.
		assertEquals(String.valueOf(bodyBytes.length), new String(wire, 132, 10, StandardCharsets.US_ASCII).trim());
		assertEquals('A', wire[142]);

		PacketBuffers read = new PacketBuffers();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(wire));
		read.readFields(in);
		byte[][] got = {read.header, read.dataBuf, read.keyBuf, read.timeBuf, read.statusBuf, read.reservedBuf,
				read.checksumBuf, read.nameBuf, read.flag};
		for (int i = 0; i < fields.length; i++) {
			// assertArrayEquals compares whole arrays, so the padding must come back too.
			assertArrayEquals(values[i], fields[i], got[i]);
		}
		// The body length comes from the header just read, not from the length known to the test.
		byte[] text = new byte[Integer.parseInt(new String(read.nameBuf, StandardCharsets.US_ASCII).trim())];
		in.readFully(text);
		assertEquals(body, new String(text, "MS949"));
		// -1 shows the fields and body together consumed exactly the bytes written.
		assertEquals(-1, in.read());
	}

	@Test
	public void fillBytesCopiesEveryByteOfKoreanText() {
		byte[] field = new byte[20];
		FileNetUtils.fillBytes(field, "내 웹하드");
		// getBytes() uses the default charset, so the expectation is the whole encoded text
		// followed by zeros up to 20 bytes.
		assertArrayEquals(Arrays.copyOf("내 웹하드".getBytes(), 20), field);
	}
}
