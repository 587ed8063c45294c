/*
 * Reads and writes the fixed header field by field in the order fields() returns, then sends the
 * body text as MS949 bytes.
 */
package app.filelist;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One message of the server protocol: a fixed header of nine fields, then a body of nameBuf bytes of MS949 text.
 * The same object is reused for every message on a connection: readFields overwrites every header field, and
 * the next request resends what its caller does not fill again.
 *
 * Header layout, 143 bytes, the same in both directions (ASCII values, left-aligned, NUL-padded):
 * <pre>
 * offset size field
 *      0    4 header      command code, 4 decimal digits
 *      4   32 dataBuf     user id
 *     36   32 keyBuf      session slot 1
 *     68   16 timeBuf     session slot 2
 *     84    8 statusBuf   session slot 3
 *     92    8 reservedBuf session slot 4
 *    100   32 checksumBuf session slot 5
 *    132   10 nameBuf     body length in bytes, decimal
 *    142    1 flag        reply result, 'A' = success
 * </pre>
 */
public class PacketBuffers {

	public byte[] header = new byte[4];
	public byte[] dataBuf = new byte[32];
	public byte[] keyBuf = new byte[32];
	public byte[] timeBuf = new byte[16];
	public byte[] statusBuf = new byte[8];
	public byte[] reservedBuf = new byte[8];
	public byte[] checksumBuf = new byte[32];
	public byte[] nameBuf = new byte[10];
	public byte[] flag = new byte[1];

	private byte[][] fields() {
		// This order is the wire order. A new array is built on each call, but it holds the same
		// buffers, so reads fill the public fields in place.
		return new byte[][] {header, dataBuf, keyBuf, timeBuf, statusBuf, reservedBuf, checksumBuf, nameBuf, flag};
	}

	public void writeFields(DataOutputStream out) throws IOException {
		for (byte[] field : fields()) {
			// Each buffer is written at its full length, 143 bytes in all, whatever values it
			// holds.
			out.write(field);
		}
		out.flush();
	}

	public void writeText(DataOutputStream out, String text) throws IOException {
		// nameBuf must already hold the byte length of this encoding, not the character count; in
		// MS949 a Hangul syllable takes two bytes.
		out.write(text.getBytes("MS949"));
		out.flush();
	}

	public void readFields(DataInputStream in) throws IOException {
		for (byte[] field : fields()) {
			// readFully blocks until each field is full and throws EOFException if the stream ends
			// mid-header.
			in.readFully(field);
		}
	}
}
