package com.xk72.proxy.io;

import static org.junit.Assert.assertEquals;

import com.xk72.proxy.ProxyTestSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

/**
 * The body codings the proxy reads and writes: chunked transfer coding and the compress content
 * coding.
 */
public class BodyStreamsTest {

	@Test
	public void chunkedBodyEndsAfterItsTrailerAndLeavesTheRest() throws Exception {
		// The chunk extension ";ext=1" is skipped, and the trailer line is consumed with the final
		// empty line.
		InputStream in = new ByteArrayInputStream("5;ext=1\r\nhello\r\n7\r\n, world\r\n0\r\nTrailer: x\r\n\r\nNEXT".getBytes("ISO-8859-1"));
		assertEquals("hello, world", new String(ProxyTestSupport.readAll(new ChunkedInputStream(in)), "ISO-8859-1"));
		// The decoder must stop right after the body's last CRLF. Reading further would swallow
		// the next message on a kept-alive connection.
		assertEquals("NEXT", new String(ProxyTestSupport.readAll(in), "ISO-8859-1"));
	}

	@Test
	public void chunkedOutputReadsBack() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ChunkedOutputStream out = new ChunkedOutputStream(bytes);
		out.write("abc".getBytes("ISO-8859-1"));
		// An empty write adds no chunk. A zero-size chunk would end the body early.
		out.write(new byte[0]);
		out.write("defg".getBytes("ISO-8859-1"));
		out.close();
		// close() appends the terminating zero chunk and the empty trailer.
		assertEquals("3\r\nabc\r\n4\r\ndefg\r\n0\r\n\r\n", new String(bytes.toByteArray(), "ISO-8859-1"));
	}

	/**
	 * "abababab" as the compress tool writes it: codes a, b, ab, aba (a code used as soon as it
	 * is made) and b.
	 */
	@Test
	public void compressBodyDecodes() throws Exception {
		byte[] compressed = { (byte) 0x1f, (byte) 0x9d, (byte) 0x90, (byte) 0x61, (byte) 0xc4, (byte) 0x04, (byte) 0x1c, (byte) 0x28, (byte) 0x06 };
		assertEquals("abababab", new String(ProxyTestSupport.readAll(new CompressInputStream(new ByteArrayInputStream(compressed))), "ISO-8859-1"));
	}
}
