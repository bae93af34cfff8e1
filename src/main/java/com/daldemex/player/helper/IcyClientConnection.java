/*
 * An Apache HTTP client connection that parses responses with IcyHttpResponseParser instead of the
 * default parser, so that server status lines that are not standard HTTP can still be read.
 */
package com.daldemex.player.helper;

import org.apache.http.HttpResponseFactory;
import org.apache.http.impl.conn.DefaultClientConnection;
import org.apache.http.io.HttpMessageParser;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.message.BasicLineParser;
import org.apache.http.params.HttpParams;

public class IcyClientConnection extends DefaultClientConnection {

	@Override
	protected HttpMessageParser createResponseParser(
			SessionInputBuffer buffer, HttpResponseFactory responseFactory,
			HttpParams params) {
		// Called by the base connection when it sets up, so every response on this connection goes
		// through the custom parser.
		return new IcyHttpResponseParser(buffer, new BasicLineParser(),
				responseFactory, params);
	}

}
