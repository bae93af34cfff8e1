/*
 * Stand-in for the outside servers the player reaches for media; not a part of the player, it runs
 * on the JVM for tests and host runs only. It listens on 127.0.0.1 and answers from the MP3 files
 * (their ID3 tags) and the image files of one folder:
 *  - an Ampache server: the XML API at server/xml.server.php (handshake with the user and password
 *    it was started with, songs, albums, artists) as ampache/RestClient and ampache/service/ApiService
 *    call it, a stream address per song (play/index.php) and the album art (image.php);
 *  - an internet radio station for media/InternetRadioService: radio/<song id> streams that song's
 *    MP3 in a loop, as an ICY stream with StreamTitle metadata when the request asks for it
 *    (Icy-MetaData: 1), and radio/<song id>.m3u / .pls are playlists pointing at that stream;
 *  - the MusicBrainz web service ws/2 (JSON search of recording, release-group and release, ids made
 *    from the tags) and the Cover Art Archive (release/<mbid>/front, release-group/<mbid>/front), as
 *    helper/LoadingMusicBrainz and helper/MusicBrainzHelper reach them.
 * Start: java -cp <test class path> standin.AmpacheStandIn <port> <folder> <user> <password>
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Indexes one folder once in scan() into in-memory track, album and artist lists, then answers
 * every connection on a daemon thread: serve() parses the request line and headers, handle() picks
 * a handler by path, and each answer closes the connection, so unlike the keep-alive servers it
 * imitates, every request needs a new connection. Ids are list positions plus one, and only scan()
 * fills the lists, so files added later stay unseen until a restart. A handshake puts a session
 * token in a shared map, and each authorised songs, albums or artists call pushes that session's
 * expiry an hour on.
 */
public class AmpacheStandIn {

	/** audio bytes between two ICY metadata blocks */
	private static final int METAINT = 8192;
	/** bytes sent at once on connect (as a radio server's burst-on-connect); the rest in real time */
	private static final int BURST = 256 * 1024;
	/** an Ampache session lasts an hour after its last use */
	private static final long SESSION_LENGTH = 3600 * 1000L;
	private static final Set<String> ID_FIELDS = Set.of("reid", "rgid", "rid", "arid");

	static class Artist {
		int id;
		String name;
		String mbid;
		long modified;
		List<Album> albums = new ArrayList<>();
		List<Track> tracks = new ArrayList<>();
	}

	static class Album {
		int id;
		String name;
		Artist artist;
		int year;
		File image;
		String releaseMbid;
		String groupMbid;
		long modified;
		List<Track> tracks = new ArrayList<>();
	}

	static class Track {
		int id;
		Id3 tag;
		Album album;
		Artist artist;
		String mbid;
		long modified;
	}

	private final File folder;
	private final String user;
	private final String password;
	private final List<Track> tracks = new ArrayList<>();
	private final List<Album> albums = new ArrayList<>();
	private final List<Artist> artists = new ArrayList<>();
	private final Map<String, Long> sessions = new ConcurrentHashMap<>();
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "AmpacheStandIn");
		t.setDaemon(true);
		return t;
	});
	private ServerSocket serverSocket;

	private AmpacheStandIn(File folder, String user, String password) {
		this.folder = folder;
		this.user = user;
		this.password = password;
	}

	/**
	 * Reads the folder and listens on 127.0.0.1:port (0 takes a free port, see getPort()).
	 */
	public static AmpacheStandIn start(int port, File folder, String user, String password) throws IOException {
		AmpacheStandIn server = new AmpacheStandIn(folder, user, password);
		server.scan();
		server.serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		server.pool.execute(server::acceptLoop);
		log("listening on 127.0.0.1:" + server.getPort() + ", " + server.tracks.size() + " songs, "
				+ server.albums.size() + " albums, " + server.artists.size() + " artists from " + folder);
		return server;
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			// already closed
		}
		for (Socket s : open) {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.err.println("usage: AmpacheStandIn <port> <mp3 folder> <user> <password>");
			System.exit(2);
		}
		start(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3]);
		while (true) {
			Thread.sleep(Long.MAX_VALUE);
		}
	}

	private static void log(String line) {
		System.out.println("[AmpacheStandIn] " + line);
	}

	// ---------------------------------------------------------------- the folder

	private void scan() throws IOException {
		List<File> mp3s;
		List<File> images;
		try (Stream<Path> walk = Files.walk(folder.toPath())) {
			List<File> all = walk.filter(Files::isRegularFile).map(Path::toFile).sorted().collect(Collectors.toList());
			mp3s = all.stream().filter(f -> f.getName().toLowerCase(Locale.ROOT).endsWith(".mp3")).collect(Collectors.toList());
			images = all.stream().filter(f -> f.getName().toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png)")).collect(Collectors.toList());
		}
		Map<String, Artist> artistMap = new LinkedHashMap<>();
		Map<String, Album> albumMap = new LinkedHashMap<>();
		for (File f : mp3s) {
			Track t = new Track();
			t.tag = Id3.read(f);
			t.id = tracks.size() + 1;
			t.modified = f.lastModified();
			t.artist = artistMap.computeIfAbsent(t.tag.artist.toLowerCase(Locale.ROOT), k -> {
				Artist a = new Artist();
				a.id = artistMap.size() + 1;
				a.name = t.tag.artist;
				a.mbid = mbid("artist", a.name);
				artists.add(a);
				return a;
			});
			t.album = albumMap.computeIfAbsent(t.artist.id + "\0" + t.tag.album.toLowerCase(Locale.ROOT), k -> {
				Album al = new Album();
				al.id = albumMap.size() + 1;
				al.name = t.tag.album;
				al.artist = t.artist;
				al.releaseMbid = mbid("release", al.artist.name, al.name);
				al.groupMbid = mbid("release-group", al.artist.name, al.name);
				al.image = image(images, al.name, f.getParentFile());
				albums.add(al);
				t.artist.albums.add(al);
				return al;
			});
			t.mbid = mbid("recording", t.artist.name, t.tag.title);
			if (t.album.year == 0) t.album.year = t.tag.year;
			t.album.tracks.add(t);
			t.artist.tracks.add(t);
			t.album.modified = Math.max(t.album.modified, t.modified);
			t.artist.modified = Math.max(t.artist.modified, t.modified);
			tracks.add(t);
		}
	}

	/**
	 * The cover of an album: an image named like the album, else cover/folder/front in the album's
	 * directory, else the only image of the folder.
	 */
	private static File image(List<File> images, String album, File dir) {
		for (File f : images) {
			if (words(baseName(f)).equals(words(album))) return f;
		}
		for (File f : images) {
			if (f.getParentFile().equals(dir) && baseName(f).toLowerCase(Locale.ROOT).matches("cover|folder|front")) return f;
		}
		return images.size() == 1 ? images.get(0) : null;
	}

	private static String baseName(File f) {
		String n = f.getName();
		return n.substring(0, n.lastIndexOf('.'));
	}

	/** a MusicBrainz-style id (name-based UUID) made from the tags */
	private static String mbid(String... parts) {
		// Unlike real MusicBrainz ids, these follow from the lower-cased names alone, so a restart
		// gives the same ids, and one title by one artist gets one recording id on every album it
		// is on.
		return UUID.nameUUIDFromBytes(String.join("\0", parts).toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8)).toString();
	}

	// ---------------------------------------------------------------- HTTP

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				Socket s = serverSocket.accept();
				open.add(s);
				pool.execute(() -> serve(s));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void serve(Socket s) {
		try {
			s.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			String requestLine = readLine(in);
			if (requestLine == null || requestLine.split(" ").length < 2) return;
			Map<String, String> headers = new HashMap<>();
			String line;
			while ((line = readLine(in)) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
			}
			String[] parts = requestLine.split(" ");
			String target = parts[1].replaceFirst("^https?://[^/]+", "");
			String path = target;
			String query = "";
			int q = target.indexOf('?');
			if (q >= 0) {
				path = target.substring(0, q);
				query = target.substring(q + 1);
			}
			path = URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
			String host = headers.getOrDefault("host", "127.0.0.1:" + getPort());
			OutputStream out = new BufferedOutputStream(s.getOutputStream(), 16384);
			handle(parts[0], path, params(query), headers, "http://" + host, out);
			out.flush();
		} catch (IOException | InterruptedException e) {
			// the player closed the connection, or stop()
		} finally {
			open.remove(s);
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private void handle(String method, String path, Map<String, String> p, Map<String, String> headers, String base, OutputStream out)
			throws IOException, InterruptedException {
		boolean head = "HEAD".equals(method);
		String[] seg = path.replaceAll("^/+|/+$", "").split("/");
		if (path.equals("/server/xml.server.php")) {
			ampache(p, base, out);
		} else if (path.equals("/play/index.php")) {
			play(p, headers, out, head);
		} else if (path.equals("/image.php")) {
			Album al = album(p.get("object_id"));
			log("image object_id=" + p.get("object_id") + (al != null && al.image != null ? " -> " + al.image.getName() : " -> none"));
			sendImage(al, out, head);
		} else if (seg.length == 2 && seg[0].equals("radio")) {
			radio(seg[1], headers, base, out, head);
		} else if (seg.length == 3 && seg[0].equals("ws") && seg[1].equals("2")) {
			musicBrainz(seg[2], p, out);
		} else if (seg.length == 3 && (seg[0].equals("release") || seg[0].equals("release-group")) && seg[2].matches("front(-\\d+)?")) {
			// The Cover Art Archive redirects these addresses to the image and serves front-250
			// and the like as smaller thumbnails; here the full image itself comes back with 200
			// for any size suffix, or 404 when the album has no cover.
			Album found = null;
			for (Album al : albums) {
				if (seg[1].equalsIgnoreCase(seg[0].equals("release") ? al.releaseMbid : al.groupMbid)) found = al;
			}
			log("cover art " + seg[0] + " " + seg[1] + (found != null && found.image != null ? " -> " + found.image.getName() : " -> 404"));
			sendImage(found, out, head);
		} else {
			log(method + " " + path + " -> 404");
			send(out, 404, "Not Found", "text/plain", "not found".getBytes(StandardCharsets.UTF_8), head);
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') b.write(c);
		}
		return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
	}

	private static Map<String, String> params(String query) {
		Map<String, String> p = new HashMap<>();
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			p.putIfAbsent(k, v);
		}
		return p;
	}

	private static void send(OutputStream out, int code, String reason, String type, byte[] body, boolean head) throws IOException {
		out.write(("HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		if (!head) out.write(body);
	}

	private static void sendImage(Album al, OutputStream out, boolean head) throws IOException {
		if (al == null || al.image == null) {
			send(out, 404, "Not Found", "text/plain", "no image".getBytes(StandardCharsets.UTF_8), head);
			return;
		}
		String type = al.image.getName().toLowerCase(Locale.ROOT).endsWith(".png") ? "image/png" : "image/jpeg";
		send(out, 200, "OK", type, Files.readAllBytes(al.image.toPath()), head);
	}

	// ---------------------------------------------------------------- Ampache XML API

	private void ampache(Map<String, String> p, String base, OutputStream out) throws IOException {
		String action = p.getOrDefault("action", "");
		if (action.equals("handshake")) {
			handshake(p, out);
			return;
		}
		// Only the handshake and these three list actions exist; any other Ampache action, ping
		// included, gets error 405 here, while a real Ampache server answers many more.
		if (!Arrays.asList("songs", "albums", "artists").contains(action)) {
			log("ampache " + action + " -> 405 invalid request");
			ampacheError(out, 405, "Invalid Request");
			return;
		}
		String auth = p.get("auth");
		Long expires = auth == null ? null : sessions.get(auth);
		if (expires == null || expires < System.currentTimeMillis()) {
			log("ampache " + action + " auth=" + auth + " -> 401 session expired");
			ampacheError(out, 401, "Session Expired");
			return;
		}
		sessions.put(auth, System.currentTimeMillis() + SESSION_LENGTH);
		long since = parseUpdate(p.get("update"));
		int offset = number(p.get("offset"), 0);
		int limit = number(p.get("limit"), 0);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<root>\n");
		int count = 0;
		if (action.equals("songs")) {
			for (Track t : page(tracks.stream().filter(t -> t.modified > since).collect(Collectors.toList()), offset, limit)) {
				xml.append("<song id=\"").append(t.id).append("\">\n")
						.append("\t<title>").append(cdata(t.tag.title)).append("</title>\n")
						.append("\t<artist id=\"").append(t.artist.id).append("\">").append(cdata(t.artist.name)).append("</artist>\n")
						.append("\t<album id=\"").append(t.album.id).append("\">").append(cdata(t.album.name)).append("</album>\n")
						.append("\t<track>").append(t.tag.track).append("</track>\n")
						.append("\t<time>").append(t.tag.seconds()).append("</time>\n")
						.append("\t<url>").append(cdata(base + "/play/index.php?ssid=" + auth + "&oid=" + t.id + "&uid=1&name="
								+ java.net.URLEncoder.encode(t.tag.file.getName(), StandardCharsets.UTF_8))).append("</url>\n")
						.append("\t<size>").append(t.tag.file.length()).append("</size>\n");
				appendArt(xml, t.album, base, auth);
				xml.append("\t<preciserating>0</preciserating>\n\t<rating>0</rating>\n</song>\n");
				count++;
			}
		} else if (action.equals("albums")) {
			for (Album al : page(albums.stream().filter(a -> a.modified > since).collect(Collectors.toList()), offset, limit)) {
				xml.append("<album id=\"").append(al.id).append("\">\n")
						.append("\t<name>").append(cdata(al.name)).append("</name>\n")
						.append("\t<artist id=\"").append(al.artist.id).append("\">").append(cdata(al.artist.name)).append("</artist>\n")
						.append("\t<year>").append(al.year).append("</year>\n")
						.append("\t<tracks>").append(al.tracks.size()).append("</tracks>\n")
						.append("\t<disk>1</disk>\n");
				appendArt(xml, al, base, auth);
				xml.append("\t<preciserating>0</preciserating>\n\t<rating>0</rating>\n</album>\n");
				count++;
			}
		} else {
			for (Artist a : page(artists.stream().filter(a -> a.modified > since).collect(Collectors.toList()), offset, limit)) {
				xml.append("<artist id=\"").append(a.id).append("\">\n")
						.append("\t<name>").append(cdata(a.name)).append("</name>\n")
						.append("\t<albums>").append(a.albums.size()).append("</albums>\n")
						.append("\t<songs>").append(a.tracks.size()).append("</songs>\n")
						.append("\t<preciserating>0</preciserating>\n\t<rating>0</rating>\n</artist>\n");
				count++;
			}
		}
		xml.append("</root>\n");
		log("ampache " + action + " update=" + p.get("update") + " offset=" + offset + " limit=" + limit + " -> " + count + " " + action);
		send(out, 200, "OK", "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8), false);
	}

	/**
	 * passphrase = sha256(timestamp + sha256(password)), the timestamp within half an hour of now.
	 */
	private void handshake(Map<String, String> p, OutputStream out) throws IOException {
		String ts = p.getOrDefault("timestamp", "");
		long now = System.currentTimeMillis() / 1000;
		long time = number(ts, 0);
		if (Math.abs(now - time) > 1800) {
			log("ampache handshake user=" + p.get("user") + " timestamp=" + ts + " -> 401 timestamp out of range");
			ampacheError(out, 401, "Error Invalid Handshake - Timestamp out of range");
			return;
		}
		if (!user.equals(p.get("user")) || !sha256(ts + sha256(password)).equals(p.get("auth"))) {
			log("ampache handshake user=" + p.get("user") + " -> 401 wrong user or password");
			ampacheError(out, 401, "Error Invalid Handshake - Incorrect username or password");
			return;
		}
		byte[] random = new byte[16];
		new SecureRandom().nextBytes(random);
		String token = hex(random);
		sessions.put(token, System.currentTimeMillis() + SESSION_LENGTH);
		long latest = tracks.stream().mapToLong(t -> t.modified).max().orElse(0);
		// Unlike a real Ampache server, the api version is fixed, update, add and clean all carry
		// the newest file's modification time, and playlists is always 0.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<root>\n"
				+ "\t<auth>" + cdata(token) + "</auth>\n"
				+ "\t<api>" + cdata("350001") + "</api>\n"
				+ "\t<session_expire>" + cdata(iso(System.currentTimeMillis() + SESSION_LENGTH)) + "</session_expire>\n"
				+ "\t<update>" + cdata(iso(latest)) + "</update>\n"
				+ "\t<add>" + cdata(iso(latest)) + "</add>\n"
				+ "\t<clean>" + cdata(iso(latest)) + "</clean>\n"
				+ "\t<songs>" + tracks.size() + "</songs>\n"
				+ "\t<albums>" + albums.size() + "</albums>\n"
				+ "\t<artists>" + artists.size() + "</artists>\n"
				+ "\t<playlists>0</playlists>\n"
				+ "</root>\n";
		log("ampache handshake user=" + user + " -> session " + token);
		send(out, 200, "OK", "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8), false);
	}

	private static void appendArt(StringBuilder xml, Album al, String base, String auth) {
		if (al.image != null) {
			xml.append("\t<art>").append(cdata(base + "/image.php?object_id=" + al.id + "&object_type=album&auth=" + auth)).append("</art>\n");
		}
	}

	private static void ampacheError(OutputStream out, int code, String message) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<root>\n\t<error code=\"" + code + "\">" + cdata(message) + "</error>\n</root>\n";
		send(out, code == 401 ? 401 : 400, code == 401 ? "Unauthorized" : "Bad Request", "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8), false);
	}

	private static <T> List<T> page(List<T> list, int offset, int limit) {
		int from = Math.min(Math.max(offset, 0), list.size());
		int to = limit > 0 ? Math.min(from + limit, list.size()) : list.size();
		return list.subList(from, to);
	}

	/** the "update" date of the player ("yyyy-MM-dd'T'HH:mm:ss.SSSZ") or ISO 8601; none gives 0 */
	private static long parseUpdate(String update) {
		if (update == null || update.isEmpty()) return 0;
		String s = update.replace(' ', '+');
		for (String pattern : new String[] { "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd" }) {
			try {
				return new SimpleDateFormat(pattern, Locale.ROOT).parse(s).getTime();
			} catch (ParseException e) {
				// next pattern
			}
		}
		return 0;
	}

	private Album album(String id) {
		int n = number(id, 0);
		return n > 0 && n <= albums.size() ? albums.get(n - 1) : null;
	}

	private Track track(String id) {
		int n = number(id, 0);
		return n > 0 && n <= tracks.size() ? tracks.get(n - 1) : null;
	}

	/** the song's file, from a Range header on as asked */
	private void play(Map<String, String> p, Map<String, String> headers, OutputStream out, boolean head) throws IOException {
		Long expires = p.get("ssid") == null ? null : sessions.get(p.get("ssid"));
		Track t = track(p.get("oid"));
		if (expires == null || expires < System.currentTimeMillis()) {
			log("play oid=" + p.get("oid") + " ssid=" + p.get("ssid") + " -> 401 session expired");
			ampacheError(out, 401, "Session Expired");
			return;
		}
		if (t == null) {
			log("play oid=" + p.get("oid") + " -> 404");
			send(out, 404, "Not Found", "text/plain", "no such song".getBytes(StandardCharsets.UTF_8), head);
			return;
		}
		long length = t.tag.file.length();
		long from = 0;
		long to = length - 1;
		String range = headers.get("range");
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring(6).split("-", -1);
			from = r[0].isEmpty() ? Math.max(0, length - number(r[1], 0)) : Long.parseLong(r[0].trim());
			if (!r[0].isEmpty() && !r[1].isEmpty()) to = Math.min(to, Long.parseLong(r[1].trim()));
		}
		if (from > to) {
			out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + length + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
					.getBytes(StandardCharsets.ISO_8859_1));
			return;
		}
		log("play oid=" + t.id + " " + t.tag.file.getName() + " bytes " + from + "-" + to + "/" + length);
		StringBuilder h = new StringBuilder(range != null ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
		h.append("Content-Type: audio/mpeg\r\nAccept-Ranges: bytes\r\nContent-Length: ").append(to - from + 1).append("\r\n");
		if (range != null) h.append("Content-Range: bytes ").append(from).append('-').append(to).append('/').append(length).append("\r\n");
		h.append("Connection: close\r\n\r\n");
		out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
		if (head) return;
		try (RandomAccessFile raf = new RandomAccessFile(t.tag.file, "r")) {
			raf.seek(from);
			byte[] buf = new byte[16384];
			long left = to - from + 1;
			while (left > 0) {
				int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
				if (n < 0) break;
				out.write(buf, 0, n);
				left -= n;
			}
		}
	}

	// ---------------------------------------------------------------- radio

	private void radio(String name, Map<String, String> headers, String base, OutputStream out, boolean head)
			throws IOException, InterruptedException {
		String id = name.replaceFirst("\\.(m3u|pls)$", "");
		Track t = track(id);
		if (t == null || t.tag.audioEnd <= t.tag.audioStart) {
			log("radio " + name + " -> 404");
			send(out, 404, "Not Found", "text/plain", "no such station".getBytes(StandardCharsets.UTF_8), head);
			return;
		}
		String streamTitle = t.artist.name + " - " + t.tag.title;
		String streamUrl = base + "/radio/" + t.id;
		if (name.endsWith(".m3u")) {
			log("radio playlist " + name + " -> " + streamUrl);
			send(out, 200, "OK", "audio/x-mpegurl", ("#EXTM3U\r\n#EXTINF:-1," + streamTitle + "\r\n" + streamUrl + "\r\n").getBytes(StandardCharsets.UTF_8), head);
			return;
		}
		if (name.endsWith(".pls")) {
			log("radio playlist " + name + " -> " + streamUrl);
			send(out, 200, "OK", "audio/x-scpls", ("[playlist]\r\nNumberOfEntries=1\r\nFile1=" + streamUrl + "\r\nTitle1=" + streamTitle
					+ "\r\nLength1=-1\r\nVersion=2\r\n").getBytes(StandardCharsets.UTF_8), head);
			return;
		}
		boolean meta = "1".equals(headers.get("icy-metadata"));
		int kbit = t.tag.bitrate > 0 ? t.tag.bitrate : 128;
		StringBuilder h = new StringBuilder(meta ? "ICY 200 OK\r\n" : "HTTP/1.0 200 OK\r\n");
		h.append("Content-Type: audio/mpeg\r\n")
				.append("icy-name: ").append(t.album.name).append("\r\n")
				.append("icy-br: ").append(kbit).append("\r\n");
		if (meta) h.append("icy-metaint: ").append(METAINT).append("\r\n");
		h.append("Connection: close\r\n\r\n");
		out.write(h.toString().getBytes(StandardCharsets.UTF_8));
		log("radio stream " + t.id + (meta ? " with StreamTitle '" + streamTitle + "'" : " without metadata"));
		if (head) return;
		byte[] audio = new byte[(int) (t.tag.audioEnd - t.tag.audioStart)];
		try (RandomAccessFile raf = new RandomAccessFile(t.tag.file, "r")) {
			raf.seek(t.tag.audioStart);
			raf.readFully(audio);
		}
		// A real station's StreamTitle follows what is playing; here every metadata block repeats
		// this one title, while the bytes of the same song from audioStart to audioEnd loop
		// without end until the player disconnects.
		byte[] metaBlock = meta ? icyMeta("StreamTitle='" + streamTitle + "';") : null;
		long bytesPerSecond = kbit * 1000L / 8;
		long start = System.currentTimeMillis();
		long sent = 0;
		int pos = 0;
		int untilMeta = METAINT;
		// the song in a loop until the player hangs up
		while (true) {
			int n = Math.min(4096, audio.length - pos);
			if (meta) n = Math.min(n, untilMeta);
			out.write(audio, pos, n);
			pos = (pos + n) % audio.length;
			sent += n;
			if (meta) {
				untilMeta -= n;
				if (untilMeta == 0) {
					out.write(metaBlock);
					untilMeta = METAINT;
				}
			}
			if (sent > BURST) {
				long wait = start + (sent - BURST) * 1000 / bytesPerSecond - System.currentTimeMillis();
				if (wait > 0) {
					out.flush();
					Thread.sleep(wait);
				}
			}
		}
	}

	/** one ICY metadata block: a length byte (in 16 byte units) and the text padded with zeros */
	private static byte[] icyMeta(String text) {
		byte[] t = text.getBytes(StandardCharsets.UTF_8);
		int blocks = Math.min(255, (t.length + 15) / 16);
		byte[] b = new byte[1 + blocks * 16];
		b[0] = (byte) blocks;
		System.arraycopy(t, 0, b, 1, Math.min(t.length, blocks * 16));
		return b;
	}

	// ---------------------------------------------------------------- MusicBrainz ws/2 and Cover Art Archive

	private void musicBrainz(String entity, Map<String, String> p, OutputStream out) throws IOException {
		String query = p.getOrDefault("query", "");
		// a term the client sent already encoded arrives encoded once more
		if (query.matches(".*%[0-9A-Fa-f]{2}.*") || (query.indexOf(' ') < 0 && query.indexOf('+') >= 0)) {
			query = URLDecoder.decode(query, StandardCharsets.UTF_8);
		}
		// Matching is simpler than the Lucene-syntax search MusicBrainz runs, and it ranks hits
		// differently: a part without a field scores the share of its words found in title plus
		// artist, a field part scores all or nothing, and the score is the mean over parts. For
		// example, "abbey road" against the album Abbey Road by The Beatles gives 100, and "abbey
		// roads" gives 50.
		List<Clause> clauses = Clause.parse(query);
		int limit = Math.min(100, number(p.get("limit"), 25));
		int offset = number(p.get("offset"), 0);
		String key;
		List<JsonObject> hits = new ArrayList<>();
		Map<JsonObject, Integer> scores = new IdentityHashMap<>();
		if (entity.equals("recording")) {
			key = "recordings";
			for (Track t : tracks) {
				Map<String, String> f = new HashMap<>();
				f.put("", t.tag.title + " " + t.artist.name);
				f.put("recording", t.tag.title);
				f.put("artist", t.artist.name);
				f.put("artistname", t.artist.name);
				f.put("release", t.album.name);
				f.put("rid", t.mbid);
				f.put("reid", t.album.releaseMbid);
				f.put("rgid", t.album.groupMbid);
				f.put("arid", t.artist.mbid);
				int score = Clause.score(clauses, f);
				if (score > 0) {
					JsonObject o = new JsonObject();
					o.addProperty("id", t.mbid);
					o.addProperty("score", score);
					o.addProperty("title", t.tag.title);
					if (t.tag.seconds() > 0) o.addProperty("length", t.tag.seconds() * 1000);
					o.add("artist-credit", artistCredit(t.artist));
					JsonArray releases = new JsonArray();
					JsonObject r = release(t.album, false);
					JsonArray media = new JsonArray();
					JsonObject medium = new JsonObject();
					medium.addProperty("position", 1);
					medium.addProperty("track-count", t.album.tracks.size());
					JsonArray trackList = new JsonArray();
					JsonObject track = new JsonObject();
					track.addProperty("id", mbid("track", t.album.releaseMbid, t.mbid));
					track.addProperty("number", String.valueOf(t.tag.track > 0 ? t.tag.track : t.album.tracks.indexOf(t) + 1));
					track.addProperty("title", t.tag.title);
					trackList.add(track);
					medium.add("track", trackList);
					media.add(medium);
					r.add("media", media);
					releases.add(r);
					o.add("releases", releases);
					hits.add(o);
					scores.put(o, score);
				}
			}
		} else if (entity.equals("release-group") || entity.equals("release")) {
			boolean group = entity.equals("release-group");
			key = group ? "release-groups" : "releases";
			for (Album al : albums) {
				Map<String, String> f = new HashMap<>();
				f.put("", al.name + " " + al.artist.name);
				f.put(group ? "releasegroup" : "release", al.name);
				f.put(group ? "release" : "releasegroup", al.name);
				f.put("artist", al.artist.name);
				f.put("artistname", al.artist.name);
				f.put("reid", al.releaseMbid);
				f.put("rgid", al.groupMbid);
				f.put("arid", al.artist.mbid);
				int score = Clause.score(clauses, f);
				if (score > 0) {
					JsonObject o = group ? releaseGroup(al) : release(al, true);
					o.addProperty("score", score);
					hits.add(o);
					scores.put(o, score);
				}
			}
		} else {
			log("musicbrainz " + entity + " -> 400");
			send(out, 400, "Bad Request", "application/json", "{\"error\":\"Invalid resource\"}".getBytes(StandardCharsets.UTF_8), false);
			return;
		}
		// best score first, the folder's order among equals
		List<JsonObject> sorted = new ArrayList<>(hits);
		sorted.sort((a, b) -> scores.get(b) - scores.get(a));
		JsonObject answer = new JsonObject();
		answer.addProperty("created", iso(System.currentTimeMillis()));
		answer.addProperty("count", sorted.size());
		answer.addProperty("offset", offset);
		JsonArray list = new JsonArray();
		for (JsonObject o : page(sorted, offset, limit)) list.add(o);
		answer.add(key, list);
		log("musicbrainz " + entity + " query=" + query + " -> " + sorted.size() + " " + key);
		send(out, 200, "OK", "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8), false);
	}

	private static JsonArray artistCredit(Artist a) {
		JsonObject artist = new JsonObject();
		artist.addProperty("id", a.mbid);
		artist.addProperty("name", a.name);
		artist.addProperty("sort-name", a.name);
		JsonObject credit = new JsonObject();
		credit.addProperty("name", a.name);
		credit.addProperty("joinphrase", "");
		credit.add("artist", artist);
		JsonArray list = new JsonArray();
		list.add(credit);
		return list;
	}

	private static JsonObject groupRef(Album al) {
		JsonObject g = new JsonObject();
		g.addProperty("id", al.groupMbid);
		g.addProperty("title", al.name);
		g.addProperty("primary-type", "Album");
		return g;
	}

	/**
	 * Far smaller than a MusicBrainz release: status is always Official, the date is only the
	 * album year, and the one medium, when asked for, has a format and a track count but no
	 * tracks.
	 */
	private static JsonObject release(Album al, boolean withMedia) {
		JsonObject r = new JsonObject();
		r.addProperty("id", al.releaseMbid);
		r.addProperty("title", al.name);
		r.addProperty("status", "Official");
		r.add("artist-credit", artistCredit(al.artist));
		r.add("release-group", groupRef(al));
		if (al.year > 0) r.addProperty("date", String.valueOf(al.year));
		r.addProperty("track-count", al.tracks.size());
		if (withMedia) {
			JsonObject medium = new JsonObject();
			medium.addProperty("format", "Digital Media");
			medium.addProperty("track-count", al.tracks.size());
			JsonArray media = new JsonArray();
			media.add(medium);
			r.add("media", media);
		}
		return r;
	}

	private static JsonObject releaseGroup(Album al) {
		JsonObject g = groupRef(al);
		if (al.year > 0) g.addProperty("first-release-date", String.valueOf(al.year));
		g.add("artist-credit", artistCredit(al.artist));
		JsonObject r = new JsonObject();
		r.addProperty("id", al.releaseMbid);
		r.addProperty("title", al.name);
		r.addProperty("status", "Official");
		JsonArray releases = new JsonArray();
		releases.add(r);
		g.add("releases", releases);
		return g;
	}

	/**
	 * One part of a Lucene-style search: "field:words" (the words up to the next field or AND/OR
	 * belong to it) or words without a field, which search the title and the artist names. A part
	 * next to AND must match; a field part matches when all its words are in the field, an id part
	 * when it is the id.
	 */
	static class Clause {
		String field = "";
		String raw = "";
		boolean required;

		static List<Clause> parse(String query) {
			List<Clause> list = new ArrayList<>();
			Clause cur = null;
			boolean and = false;
			for (String tok : query.trim().split("\\s+")) {
				if (tok.isEmpty()) continue;
				if (tok.equals("AND") || tok.equals("&&")) {
					and = true;
					if (cur != null) cur.required = true;
					cur = null;
					continue;
				}
				if (tok.equals("OR") || tok.equals("||")) {
					cur = null;
					continue;
				}
				int colon = tok.indexOf(':');
				if (colon > 0 && tok.substring(0, colon).matches("[A-Za-z-]+")) {
					cur = new Clause();
					cur.field = tok.substring(0, colon).toLowerCase(Locale.ROOT);
					tok = tok.substring(colon + 1);
					cur.required = and;
					and = false;
					list.add(cur);
				} else if (cur == null) {
					cur = new Clause();
					cur.required = and;
					and = false;
					list.add(cur);
				}
				cur.raw = (cur.raw + " " + tok).trim();
			}
			return list;
		}

		/** 0 when the item does not match, else up to 100 */
		static int score(List<Clause> clauses, Map<String, String> fields) {
			double sum = 0;
			for (Clause c : clauses) {
				double hit = c.hit(fields.get(c.field));
				if (c.required && hit == 0) return 0;
				sum += hit;
			}
			return clauses.isEmpty() || sum == 0 ? 0 : (int) Math.max(1, Math.round(100 * sum / clauses.size()));
		}

		private double hit(String value) {
			if (value == null) return 0;
			if (ID_FIELDS.contains(field)) return value.equalsIgnoreCase(raw.replaceAll("[\"()]", "")) ? 1 : 0;
			List<String> want = words(raw);
			List<String> have = words(value);
			if (want.isEmpty()) return 0;
			int found = 0;
			for (String w : want) {
				if (have.contains(w)) found++;
			}
			if (field.isEmpty()) return (double) found / want.size();
			return found == want.size() ? 1 : 0;
		}
	}

	/** lower case words without accents and punctuation, so "AC/DC" gives [ac, dc] */
	static List<String> words(String s) {
		String n = Normalizer.normalize(s.toLowerCase(Locale.ROOT), Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}", "");
		List<String> list = new ArrayList<>();
		for (String w : n.split("[^\\p{L}\\p{N}]+")) {
			if (!w.isEmpty()) list.add(w);
		}
		return list;
	}

	// ---------------------------------------------------------------- small helpers

	private static String cdata(String s) {
		return "<![CDATA[" + (s == null ? "" : s.replace("]]>", "]]]]><![CDATA[>")) + "]]>";
	}

	private static String iso(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(millis));
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	static String sha256(String s) {
		try {
			return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
