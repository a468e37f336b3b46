/*
 * Tests ProtoInputStream, an InputStream over a protobuf message that also carries its parser. The
 * bytes it yields must equal toByteArray whether the message is read whole, byte by byte, in
 * three-byte pieces or drained into an OutputStream. Once the whole message has been read, read
 * returns -1 and getMessage throws IllegalStateException.
 */
package app.protobuf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.protobuf.StringValue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class ProtoInputStreamTest {
	private final StringValue message = StringValue.of("streamed message");
	private final byte[] bytes = message.toByteArray();

	private ProtoInputStream stream() {
		return new ProtoInputStream(message, StringValue.parser());
	}

	@Test
	public void readsTheMessageWholeBytewiseOrInPieces() throws Exception {
		ProtoInputStream whole = stream();
		assertEquals(bytes.length, whole.available());
		byte[] buffer = new byte[bytes.length];
		assertEquals(bytes.length, whole.read(buffer, 0, buffer.length));
		assertEquals(message, whole.getParser().parseFrom(buffer));
		assertEquals(-1, whole.read(buffer, 0, buffer.length));
		assertEquals(0, whole.available());
		assertThrows(IllegalStateException.class, whole::getMessage);

		ProtoInputStream bytewise = stream();
		// read returns 0 to 255, so the cast back to byte is needed to compare with a signed byte.
		assertEquals(bytes[0], (byte) bytewise.read());
		assertEquals(bytes.length - 1, bytewise.available());

		ProtoInputStream pieces = stream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] small = new byte[3];
		for (int n; (n = pieces.read(small, 0, small.length)) != -1; ) {
			// The last read may fill fewer than three bytes, so only n are copied.
			out.write(small, 0, n);
		}
		assertArrayEquals(bytes, out.toByteArray());
	}

	@Test
	public void drainsIntoAStream() throws Exception {
		ProtoInputStream drained = stream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(bytes.length, drained.drainTo(out));
		assertArrayEquals(bytes, out.toByteArray());
		assertEquals(-1, drained.read());

		ProtoInputStream started = stream();
		started.read();
		out.reset();
		// After one byte was consumed, drainTo writes and counts only the rest, and prepending
		// that byte must rebuild the message.
		assertEquals(bytes.length - 1, started.drainTo(out));
		assertEquals(message, StringValue.parseFrom(concat(bytes[0], out.toByteArray())));
	}

	private static byte[] concat(byte first, byte[] rest) {
		byte[] all = new byte[rest.length + 1];
		all[0] = first;
		System.arraycopy(rest, 0, all, 1, rest.length);
		return all;
	}

	@Test
	public void anEmptyMessageEndsAtOnce() throws Exception {
		// The default StringValue serializes to no bytes, so the stream is at its end before any
		// read.
		ProtoInputStream empty = new ProtoInputStream(StringValue.getDefaultInstance(), StringValue.parser());
		assertEquals(0, empty.available());
		assertEquals(-1, empty.read(new byte[4], 0, 4));
	}
}
