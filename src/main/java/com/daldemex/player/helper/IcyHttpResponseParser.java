/*
 * Parses the head of an HTTP response and also accepts status lines from streaming servers that
 * start with "ICY", by rewriting them to "HTTP/1.0" before the inherited line parser sees them.
 * parseHead reads one line at a time into a char buffer and skips lines that have no protocol
 * version. It builds the response from the first status line it finds, using the factory passed to
 * the constructor.
 */
package com.daldemex.player.helper;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponseFactory;
import org.apache.http.NoHttpResponseException;
import org.apache.http.ProtocolException;
import org.apache.http.StatusLine;
import org.apache.http.impl.conn.DefaultResponseParser;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.message.LineParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.params.HttpParams;
import org.apache.http.util.CharArrayBuffer;

/**
 * an basic response parser for HTTP
 * that also accepts "ICY" status lines of streaming servers
 *
 */
@SuppressWarnings("deprecation")
public class IcyHttpResponseParser extends DefaultResponseParser {
    /**
     * Upper bound on leading lines without a protocol version that parseHead skips before it
     * throws a ProtocolException.
     */
    private int icyMaxGarbageLines = 1000;
    private final HttpResponseFactory icyResponseFactory;
    /**
     * Replaced for each line read with a buffer that holds the rewritten text, so its capacity
     * grows to fit the longest line.
     */
    private CharArrayBuffer icyLineBuf;

    public IcyHttpResponseParser(SessionInputBuffer buffer, LineParser parser, HttpResponseFactory responseFactory, HttpParams params) {
        super(buffer, parser, responseFactory, params);
        this.icyLineBuf = new CharArrayBuffer(128);
        this.icyResponseFactory = responseFactory;
    }

    @Override
    protected HttpMessage parseHead(SessionInputBuffer sessionBuffer)
            throws IOException, HttpException {
        int count= 0;
        do {
            this.icyLineBuf.clear();
            final int i = sessionBuffer.readLine(this.icyLineBuf);
            // The line is copied to a String so the prefix can be replaced. Any line containing
            // "ICY " has every "ICY" replaced, so "ICY 200 OK" becomes "HTTP/1.0 200 OK".
            String tmp=this.icyLineBuf.substring(0, this.icyLineBuf.length());
            // turn an "ICY 200 OK" status line into one the HTTP line parser understands
            if(tmp.contains("ICY "))
                tmp = tmp.replace("ICY", "HTTP/1.0");
            // A new buffer is needed because the rewritten line is five characters longer than the
            // one read. The chars are copied in and the length is set, so the parser sees exactly
            // the rewritten text.
            this.icyLineBuf = new CharArrayBuffer(Math.max(128, tmp.length()));
            System.arraycopy(tmp.toCharArray(), 0, this.icyLineBuf.buffer(), 0, tmp.length());
            this.icyLineBuf.setLength(tmp.length());
            // End of stream before the first line means the server sent nothing at all.
            if (i == -1 && count == 0)
            {
                throw new NoHttpResponseException("The target server failed to respond");
            }
            final ParserCursor cursor = new ParserCursor(0, this.icyLineBuf.length());
            if (this.lineParser.hasProtocolVersion(this.icyLineBuf, cursor))
            {
                final StatusLine statusline = this.lineParser.parseStatusLine(this.icyLineBuf, cursor);
                return this.icyResponseFactory.newHttpResponse(statusline, null);
            }
            // Count starts at 0 and the check happens before the increment, so up to 1001 lines
            // are read before giving up. End of stream after non-status lines also ends here.
            if (i == -1 || count >= this.icyMaxGarbageLines)
            {
                throw new ProtocolException("The server failed to respond with a valid HTTP response");
            }
            count++;
        } while(true);
    }
}
