/*
 * Feeds raw bytes through an in-memory session buffer into IcyHttpResponseParser. It checks that
 * an ICY status line is read as an ordinary HTTP status with the headers after it, and that an
 * answer with no status line fails.
 */
package com.daldemex.player.helper;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.io.AbstractSessionInputBuffer;
import org.apache.http.message.BasicLineParser;
import org.apache.http.params.BasicHttpParams;
import org.junit.Test;

/** A streaming server's "ICY 200 OK" answer is read as an HTTP response (J4). */
public class IcyHttpResponseParserTest {

	private static HttpResponse parse(String answer) throws Exception {
		AbstractSessionInputBuffer buffer = new AbstractSessionInputBuffer() {
			{
				// ISO-8859-1 maps each character to one byte; 64 is the buffer size.
				init(new ByteArrayInputStream(answer.getBytes("ISO-8859-1")), 64, new BasicHttpParams());
			}

			// Always true, so the parser never waits on a timeout for bytes that are already in
			// memory.
			public boolean isDataAvailable(int timeout) {
				return true;
			}
		};
		return (HttpResponse) new IcyHttpResponseParser(buffer, new BasicLineParser(),
				new DefaultHttpResponseFactory(), new BasicHttpParams()).parse();
	}

	@Test
	public void icyStatusLineAfterGarbageBecomesHttpResponseWithHeaders() throws Exception {
		// The garbage line before the status line must be skipped.
		HttpResponse response = parse("garbage\r\nICY 200 OK\r\nicy-metaint: 16000\r\nicy-name: Test\r\n\r\n");
		assertEquals(200, response.getStatusLine().getStatusCode());
		assertEquals("16000", response.getFirstHeader("icy-metaint").getValue());
	}

	@Test(expected = ProtocolException.class)
	public void answerWithoutStatusLineIsRejected() throws Exception {
		parse("no status\r\n");
	}
}
