/*
 * Stand-in for the maker's sync server (SyncPreference.servername / servername1, reached through
 * ObvizoPreferences.getObvizoHome(), getObvizoHome1() and getObvizoHomeExt()); not a part of the
 * player, it runs on the JVM for tests and host runs only. json/JSONBaseAdapter.getFromUrl POSTs its
 * JSON (actionId from json/JSONAction, crypt, device fields, the stored preference) and reads back a
 * zip archive whose first entry is the JSON answer. This server checks the crypt as
 * JSONBaseAdapter.isValidCrypt does, answers the actions the code sends from a station list loaded
 * from a JSON file ({"stationlist": [...]} in the form StationDbSync reads), keeps what it is sent
 * (errors, feedback, broken-stream reports, link checks, mail addresses, banner clicks) and prints
 * each request. A preference it sends back is the one the player sent, with fv false.
 * Start: java -cp <test class path> standin.SyncStandIn <port> <stations.json>
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SyncStandIn {

	/** the key JSONBaseAdapter.setCrypt and isValidCrypt hand to MDCrypt */
	private static final String CRYPT_KEY = "CRYPT_SECRET_PLACEHOLDER";
	/** MDCrypt's interval as JSONBaseAdapter sets it, and MDCrypt's date format */
	private static final int CRYPT_MINUTES = 15;
	private static final String CRYPT_DATE = "yyyy.MM.dd-HH:mm";
	/** the date format of the player's Gson entities (FMStation.lastupdate) */
	private static final String GSON_DATE = "yyyy-MM-dd'T'HH:mm:ssZ";

	/** the codes of json/JSONAction */
	private static final Map<Integer, String> ACTIONS = new HashMap<>();

	static {
		String[] names = { "RETURN_SELF", "SEND_ERROR", "SERVER_EMAIL", "GET_STATIONLIST", "SEND_CORRUPTSTREAM", "SEND_FEEDBACK",
				"SEND_STATIONS", "GET_BESTSTATIONS", "GET_RELATEDSTATIONS", "CHECK_UPDATE", "NEXT_CHECKSTATION", "UPDATE_CORRUPT",
				"BANNERCLICK", "ERROR", "STATION_SYNC" };
		int[] codes = { 0, 5, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126 };
		for (int i = 0; i < codes.length; i++) ACTIONS.put(codes[i], names[i]);
	}

	private final List<JsonObject> stations = new ArrayList<>();
	private final Map<String, List<JsonObject>> stored = new LinkedHashMap<>();
	/** station ids with a broken-stream report not yet checked good, oldest first */
	private final Set<Integer> openReports = new LinkedHashSet<>();
	private HttpServer server;

	private SyncStandIn() {
	}

	/**
	 * Loads the station list and listens on 127.0.0.1:port (0 takes a free port, see getPort()).
	 */
	public static SyncStandIn start(int port, File stationFile) throws IOException {
		SyncStandIn s = new SyncStandIn();
		JsonObject file = JsonParser.parseString(new String(Files.readAllBytes(stationFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement e : file.getAsJsonArray("stationlist")) {
			JsonObject station = e.getAsJsonObject();
			// the player stores a synced station under its syncid
			if (!station.has("id")) station.addProperty("id", station.get("syncid").getAsLong());
			s.stations.add(station);
		}
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		s.server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "SyncStandIn");
			t.setDaemon(true);
			return t;
		}));
		s.server.createContext("/", s::exchange);
		s.server.start();
		log("listening on 127.0.0.1:" + s.getPort() + ", " + s.stations.size() + " stations from " + stationFile);
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * What the server kept so far: "errors", "feedback", "corruptstreams", "linkchecks", "mails" or
	 * "bannerclicks".
	 */
	public synchronized List<JsonObject> getStored(String kind) {
		return new ArrayList<>(stored.getOrDefault(kind, new ArrayList<>()));
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: SyncStandIn <port> <stations.json>");
			System.exit(2);
		}
		start(Integer.parseInt(args[0]), new File(args[1]));
		while (true) {
			Thread.sleep(Long.MAX_VALUE);
		}
	}

	private static void log(String line) {
		System.out.println("[SyncStandIn] " + line);
	}

	// ---------------------------------------------------------------- HTTP

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (!"POST".equals(ex.getRequestMethod())) {
				log(ex.getRequestMethod() + " " + path + " -> 405");
				reply(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
				return;
			}
			JsonObject req;
			try {
				req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			} catch (RuntimeException e) {
				log("POST " + path + " -> 400 no JSON object");
				reply(ex, 400, "text/plain", "no JSON".getBytes(StandardCharsets.UTF_8));
				return;
			}
			int action = req.has("actionId") ? req.get("actionId").getAsInt() : -1;
			String name = ACTIONS.getOrDefault(action, "unknown");
			if (!validCrypt(str(req, "crypt"), str(req, "timezone"))) {
				log("POST " + path + " action=" + action + " " + name + " -> 403 invalid crypt");
				reply(ex, 403, "text/plain", "invalid crypt".getBytes(StandardCharsets.UTF_8));
				return;
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("actionId", action);
			String done = answer(action, req, answer);
			if (req.has("preference") && req.get("preference").isJsonObject()) {
				JsonObject pref = req.getAsJsonObject("preference").deepCopy();
				pref.addProperty("fv", false);
				answer.add("preference", pref);
			}
			log("POST " + path + " action=" + action + " " + name + " -> " + done);
			reply(ex, 200, "application/zip", zip(answer.toString()));
		} finally {
			ex.close();
		}
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] zip(String json) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("answer.json"));
			zip.write(json.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	/**
	 * MD5 (hex) of the key and the time floored to 15 minutes, formatted "yyyy.MM.dd-HH:mm" in the
	 * sender's time zone; this, the one before and the one after are valid.
	 */
	static boolean validCrypt(String crypt, String timezone) {
		if (crypt == null || crypt.isEmpty()) return false;
		TimeZone tz = timezone != null && timezone.length() > 0 ? TimeZone.getTimeZone(timezone) : TimeZone.getDefault();
		Calendar datum = Calendar.getInstance(tz);
		int min = datum.get(Calendar.MINUTE);
		datum.set(Calendar.MINUTE, min - min % CRYPT_MINUTES);
		for (int shift : new int[] { 0, -CRYPT_MINUTES, CRYPT_MINUTES }) {
			Calendar c = (Calendar) datum.clone();
			c.add(Calendar.MINUTE, shift);
			SimpleDateFormat f = new SimpleDateFormat(CRYPT_DATE);
			f.setTimeZone(tz);
			if (crypt.equals(md5(CRYPT_KEY + f.format(c.getTime())))) return true;
		}
		return false;
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes())) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- the actions

	/** fills the answer and says what was done */
	private synchronized String answer(int action, JsonObject req, JsonObject answer) {
		switch (action) {
			case 115: {
				// GET_STATIONLIST: the whole list in the bulk form FmDbAdapter.updateObvizoFM inserts
				JsonArray list = new JsonArray();
				SimpleDateFormat sql = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
				for (JsonObject s : active()) {
					JsonObject o = new JsonObject();
					o.addProperty("id", id(s));
					for (String k : new String[] { "url", "name", "description", "keywords", "country", "genre", "home", "program" }) {
						o.addProperty(k, str(s, k) == null ? "" : str(s, k));
					}
					o.addProperty("imageurl", str(s, "imageurl") == null ? "" : str(s, "imageurl"));
					o.addProperty("lastupdate", sql.format(new Date(lastupdate(s))));
					o.addProperty("deleted", 0);
					list.add(o);
				}
				answer.add("stationList", list);
				return list.size() + " stations";
			}
			case 126: {
				// STATION_SYNC: the stations changed since the player's synchronizedate, deleted ones too
				long since = req.has("synchronizedate") ? req.get("synchronizedate").getAsLong() : 0;
				JsonArray list = new JsonArray();
				for (JsonObject s : stations) {
					if (lastupdate(s) >= since) list.add(s.deepCopy());
				}
				answer.add("stationlist", list);
				return list.size() + " stations changed since " + new Date(since);
			}
			case 119: {
				// GET_BESTSTATIONS: the active stations of the country, in the list's order
				String country = str(req, "country");
				JsonArray list = new JsonArray();
				for (JsonObject s : active()) {
					if (country != null && country.equals(str(s, "country"))) list.add(idObject(s));
				}
				answer.add("stationList", list);
				return list.size() + " best stations of " + country;
			}
			case 120: {
				// GET_RELATEDSTATIONS: other active stations of the same genre first, then of the same country
				Set<Integer> given = new LinkedHashSet<>();
				for (String id : String.valueOf(str(req, "stationids")).split(",")) {
					try {
						given.add(Integer.parseInt(id.trim()));
					} catch (NumberFormatException e) {
						// not an id
					}
				}
				Set<String> genres = new LinkedHashSet<>();
				Set<String> countries = new LinkedHashSet<>();
				for (JsonObject s : stations) {
					if (given.contains(id(s))) {
						if (str(s, "genre") != null && str(s, "genre").length() > 0) genres.add(str(s, "genre").toLowerCase(Locale.ROOT));
						if (str(s, "country") != null) countries.add(str(s, "country"));
					}
				}
				List<JsonObject> related = new ArrayList<>();
				for (JsonObject s : active()) {
					if (!given.contains(id(s)) && str(s, "genre") != null && genres.contains(str(s, "genre").toLowerCase(Locale.ROOT))) related.add(s);
				}
				for (JsonObject s : active()) {
					if (!given.contains(id(s)) && !related.contains(s) && countries.contains(str(s, "country"))) related.add(s);
				}
				JsonArray list = new JsonArray();
				for (JsonObject s : related) list.add(idObject(s));
				answer.add("stationList", list);
				return list.size() + " stations related to " + given;
			}
			case 5: {
				// SEND_ERROR: every exception is kept; the saved ones go back
				JsonArray saved = new JsonArray();
				if (req.has("exceptionlist")) {
					for (JsonElement e : req.getAsJsonArray("exceptionlist")) {
						keep("errors", e.getAsJsonObject().deepCopy());
						saved.add(e);
					}
				}
				answer.add("savedexceptionlist", saved);
				return "stored " + saved.size() + " errors: " + saved;
			}
			case 116: {
				// SEND_CORRUPTSTREAM: the report is kept; the answer is the station's current url
				JsonObject report = keep("corruptstreams", copyOf(req));
				int id = req.has("stationid") ? req.get("stationid").getAsInt() : 0;
				openReports.add(id);
				String url = "";
				for (JsonObject s : active()) {
					if (id(s) == id) url = str(s, "url");
				}
				answer.addProperty("url", url);
				return "stored broken-stream report " + report + ", url " + url;
			}
			case 117: {
				JsonObject feedback = keep("feedback", copyOf(req));
				answer.addProperty("feedbackcount", stored.get("feedback").size());
				return "stored feedback " + feedback;
			}
			case 114: {
				JsonObject mail = keep("mails", copyOf(req));
				answer.addProperty("emailcount", stored.get("mails").size());
				return "stored mail address " + str(mail, "email");
			}
			case 122: {
				// NEXT_CHECKSTATION: the oldest station reported broken and not yet checked good, else 0
				int next = openReports.isEmpty() ? 0 : openReports.iterator().next();
				answer.addProperty("stationid", next);
				return "station to check " + next;
			}
			case 123: {
				// UPDATE_CORRUPT: a good check closes the station's reports, a bad one puts it last
				JsonObject check = keep("linkchecks", copyOf(req));
				int id = req.has("stationid") ? req.get("stationid").getAsInt() : 0;
				boolean ok = req.has("checkok") && req.get("checkok").getAsBoolean();
				boolean open = openReports.remove(id);
				if (open && !ok) openReports.add(id);
				answer.addProperty("openreports", openReports.size());
				return "stored link check " + check;
			}
			case 124: {
				keep("bannerclicks", copyOf(req));
				answer.addProperty("bannerclicks", stored.get("bannerclicks").size());
				return "stored banner click";
			}
			default:
				return "not an action the player sends; nothing done";
		}
	}

	private JsonObject keep(String kind, JsonObject record) {
		record.addProperty("received", new SimpleDateFormat(GSON_DATE, Locale.ROOT).format(new Date()));
		stored.computeIfAbsent(kind, k -> new ArrayList<>()).add(record);
		return record;
	}

	/** the request without crypt and preference */
	private static JsonObject copyOf(JsonObject req) {
		JsonObject o = req.deepCopy();
		o.remove("crypt");
		o.remove("preference");
		return o;
	}

	private List<JsonObject> active() {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject s : stations) {
			if (!s.has("syncState") || "ACTIVE".equals(str(s, "syncState"))) list.add(s);
		}
		return list;
	}

	private static JsonObject idObject(JsonObject s) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id(s));
		return o;
	}

	private static int id(JsonObject s) {
		return s.get("id").getAsInt();
	}

	private static long lastupdate(JsonObject s) {
		try {
			return new SimpleDateFormat(GSON_DATE, Locale.ROOT).parse(str(s, "lastupdate")).getTime();
		} catch (ParseException | RuntimeException e) {
			return 0;
		}
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}
}
