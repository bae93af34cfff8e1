/*
 * Serves one file over HTTP. start opens a server socket, and run accepts connections on its own
 * thread, handing each one to a new thread in processRequest. processRequest parses the request
 * line and any Range header, then streams bytes through sendFile. Call init and setToMediaProxy
 * before start, because start reads startProgress and each request reads the mode. The read
 * position, byte counter and client list are shared between these threads, and stop closes the
 * server socket and every open client to end them.
 */
package com.daldemex.player.helper;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lokaler HTTP-Proxy, der eine Datei an den MediaPlayer bzw. an das Chromecast-Gerät ausliefert.
 * 
 * Radio (default): the file is a download that is still being written. It is served from the
 * start position on and read on while it grows; when it has not grown for 10 s the answer ends.
 * Media (setToMediaProxy): the file is complete. It is served with its length and answers the
 * byte ranges the player asks for.
 * 
 * The request path is ignored. The port is chosen by the system on start(); it listens on all
 * interfaces, because the cast device reaches it through the wifi address.
 */
public class StreamProxy implements Runnable {

	/**
	 * Matches a single range such as "bytes=500-" or "bytes=500-999". A suffix form like
	 * "bytes=-500" does not match, so that request is answered as a plain 200.
	 */
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
	// Wartezeit, wenn die Datei (noch) nicht weiter gewachsen ist
	private static final int READ_WAIT = 500;
	// 20 x 500 ms ohne neue Daten: der Download ist zu Ende
	private static final int MAX_EMPTY_READS = 20;

	private File file;
	private Context context;
	private long startProgress = 0;
	private long startOffset = 0;
	private boolean isMediaProxy = false;
	private ServerSocket serverSocket;
	private int port = 0;
	/**
	 * These flags are volatile because start and stop run on the caller's thread while run and
	 * sendFile poll them on proxy threads.
	 */
	private volatile boolean isRunning = false;
	private volatile boolean readStop = false;
	private volatile long readPosition = 0;
	/**
	 * Guarded by this, because several client threads add to it at the same time.
	 */
	private long totalReadBytes = 0;
	/**
	 * Guarded by this. stop closes each socket here, so blocked reads and writes in processRequest
	 * fail and their threads end.
	 */
	private List<Socket> clients = new ArrayList<Socket>();

	public StreamProxy(File file, Context context) {
		this.file = file;
		this.context = context;
	}

	/**
	 * Start position in thousandths of the file: 0 is the beginning, 990 is just before the end of
	 * a running download.
	 */
	public void init(long startProgress) {
		this.startProgress = startProgress;
	}

	/**
	 * The file is complete (a local media file), not a running download.
	 */
	public void setToMediaProxy() {
		isMediaProxy = true;
	}

	public void start() {
		try {
			// Port 0 lets the system pick a free port. getPort returns 0 until this succeeds, and
			// after a failure the accept thread never starts.
			serverSocket = new ServerSocket(0);
			port = serverSocket.getLocalPort();
		} catch (IOException e) {
			Helper.sendException(context, e);
			return;
		}
		// Dividing before multiplying keeps the product small. For example, a 1,234,567-byte file
		// at 990 gives 1,234 * 990 = 1,221,660, which is slightly before the exact fraction.
		startOffset = (file.length() / 1000) * startProgress;
		readPosition = startOffset;
		isRunning = true;
		Thread thread = new Thread(this, "StreamProxy");
		thread.start();
	}

	public void stop() {
		// Clearing isRunning ends the sendFile and accept loops. Closing the server socket then
		// wakes the blocked accept so run can see the flag.
		isRunning = false;
		readStop = true;
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			// do nothing
		}
		synchronized (this) {
			for (Socket client : clients) {
				try {
					client.close();
				} catch (IOException e) {
					// do nothing
				}
			}
		}
	}

	public int getPort() {
		return port;
	}

	/**
	 * Read position in thousandths of the current file size.
	 */
	public int getProgress() {
		long size = file.length();
		if (size <= 0) {
			return 0;
		}
		// readPosition counts bytes from the file start, so 500,000 of 2,000,000 gives 250. In
		// radio mode the file keeps growing, so this value can fall as the size rises.
		return (int) (readPosition * 1000 / size);
	}

	/**
	 * True when a player read from the proxy and no player is reading any more, or after stop().
	 */
	public boolean isReadStop() {
		return readStop;
	}

	public long getFileSize() {
		return file.length();
	}

	public synchronized long getTotalReadBytes() {
		return totalReadBytes;
	}

	@Override
	public void run() {
		while (isRunning) {
			try {
				// Each connection gets its own thread, so a HEAD probe and a range request from
				// the same player can run side by side.
				final Socket client = serverSocket.accept();
				new Thread() {
					public void run() {
						processRequest(client);
					}
				}.start();
			} catch (IOException e) {
				// stop() closes the server socket, which ends accept()
			}
		}
	}

	private void processRequest(Socket client) {
		synchronized (this) {
			clients.add(client);
			// A new reader clears readStop. It is set again only when the last client leaves, in
			// the finally block.
			readStop = false;
		}
		try {
			// The timeout applies to reads, so a player that connects and never sends its headers
			// ends with an exception after 10 s.
			client.setSoTimeout(10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
			String requestLine = in.readLine();
			if (requestLine == null) {
				return;
			}
			boolean isHead = requestLine.startsWith("HEAD");
			boolean isRange = false;
			long rangeStart = 0;
			long rangeEnd = -1;
			String line;
			while ((line = in.readLine()) != null && line.length() > 0) {
				if (line.toLowerCase(Locale.US).startsWith("range:")) {
					Matcher m = RANGE.matcher(line);
					if (m.find()) {
						isRange = true;
						rangeStart = Long.parseLong(m.group(1));
						if (m.group(2).length() > 0) {
							rangeEnd = Long.parseLong(m.group(2));
						}
					}
				}
			}
			OutputStream out = client.getOutputStream();
			if (isMediaProxy) {
				// Lengths and ranges count from startOffset. A proxy started at 500 of 1000
				// therefore presents the second half of the file as the whole resource.
				long length = file.length() - startOffset;
				// An open or too-large end is cut to the last byte. For example, length 1000 with
				// "bytes=200-" gives rangeEnd 999 and count 800.
				if (rangeEnd < 0 || rangeEnd >= length) {
					rangeEnd = length - 1;
				}
				// A start at or past the end gets 416 with the total length and no body.
				if (rangeStart >= length) {
					out.write(("HTTP/1.1 416 Requested Range Not Satisfiable\r\n"
							+ "Content-Range: bytes */" + length + "\r\n"
							+ "Connection: close\r\n\r\n").getBytes("ISO-8859-1"));
					return;
				}
				long count = rangeEnd - rangeStart + 1;
				String header = (isRange ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n")
						+ "Content-Type: audio/mpeg\r\n"
						+ "Accept-Ranges: bytes\r\n"
						+ "Content-Length: " + count + "\r\n"
						+ (isRange ? "Content-Range: bytes " + rangeStart + "-" + rangeEnd + "/" + length + "\r\n" : "")
						+ "Connection: close\r\n\r\n";
				out.write(header.getBytes("ISO-8859-1"));
				if (!isHead) {
					sendFile(startOffset + rangeStart, count, out);
				}
			} else {
				// Laufender Download: ohne Länge, bis die Datei nicht mehr wächst
				out.write(("HTTP/1.0 200 OK\r\n"
						+ "Content-Type: audio/mpeg\r\n"
						+ "Connection: close\r\n\r\n").getBytes("ISO-8859-1"));
				if (!isHead) {
					// count -1 tells sendFile to follow the growing file. The answer has no
					// length, so closing the connection marks the end.
					sendFile(startOffset, -1, out);
				}
			}
			out.flush();
		} catch (Exception e) {
			// the player closed the connection
			Log.i("StreamProxy", "connection ended: " + e);
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				// do nothing
			}
			synchronized (this) {
				// Removal and the readStop update happen under the same lock as the add in
				// processRequest, so the flag always matches whether any client is left.
				clients.remove(client);
				if (clients.isEmpty()) {
					readStop = true;
				}
			}
		}
	}

	/**
	 * Sends count bytes from position; count -1 reads on while the file grows.
	 */
	private void sendFile(long position, long count, OutputStream out) throws IOException, InterruptedException {
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			raf.seek(position);
			byte[] buf = new byte[8192];
			int emptyReads = 0;
			// The loop ends when the proxy is stopped, when count bytes have been sent, or after
			// 20 empty reads in a row, which is 10 s without growth.
			while (isRunning && count != 0 && emptyReads < MAX_EMPTY_READS) {
				int len = count < 0 ? buf.length : (int) Math.min(buf.length, count);
				int read = raf.read(buf, 0, len);
				if (read <= 0) {
					// With a fixed count, a short read means the range cannot be filled, so the
					// loop stops instead of waiting.
					if (count > 0) {
						break;
					}
					emptyReads++;
					Thread.sleep(READ_WAIT);
					continue;
				}
				emptyReads = 0;
				out.write(buf, 0, read);
				position += read;
				// Every client thread writes this, so with several clients the last writer wins.
				readPosition = position;
				synchronized (this) {
					totalReadBytes += read;
				}
				if (count > 0) {
					count -= read;
				}
			}
		} finally {
			raf.close();
		}
	}
}
