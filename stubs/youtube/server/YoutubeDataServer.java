/*
 * Stand-in for the YouTube Data API v3 (not reachable here): a small working server on this machine, JDK only
 * (com.sun.net.httpserver), for the calls the app's YouTube classes make: channel info (channels mine=true),
 * the account's playlists (list, insert), playlist items (list, insert), a resumable video upload and a thumbnail
 * per video. The caller is named by its bearer token, which the
 * Google sign-in stand-in (com.google.android.gms.auth.GoogleAuthUtil) makes from the account name.
 * State is kept in memory; uploaded clips are written under the data folder.
 * Start: java stubs/youtube/server/YoutubeDataServer.java [port] [account-with-channel ...]
 * (default port 18093, the one in res/values/strings.xml youtube_api_url).
 */
package youtube.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class YoutubeDataServer {

	public static final String TOKEN_PREFIX = "standin-token:";

	static class Channel { String id, title, account, uploadsId; }
	static class Playlist { String id, channelId, title, description, privacy; final List<String> videoIds = new ArrayList<>(); }
	static class Video { String id, channelId, title, description, privacy, publishedAt, file; long size; }

	private final HttpServer server;
	private final File dataDir;
	private final AtomicInteger seq = new AtomicInteger(1);
	private final Map<String, Channel> channelsByAccount = new LinkedHashMap<>();
	private final Map<String, Playlist> playlists = new LinkedHashMap<>();
	private final Map<String, Video> videos = new LinkedHashMap<>();
	private final Map<String, Map<String, Object>> pendingUploads = new HashMap<>();

	public YoutubeDataServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		dataDir.mkdirs();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public static YoutubeDataServer start(int port) throws IOException {
		final File dir = new File(System.getProperty("java.io.tmpdir"), "youtube-standin-" + port);
		final YoutubeDataServer s = new YoutubeDataServer(port, dir);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Gives the account a channel, as creating one on YouTube does. */
	public synchronized String addChannel(String account) {
		Channel c = channelsByAccount.get(account);
		if (c == null) {
			c = new Channel();
			c.id = "UC" + newId();
			c.account = account;
			c.title = account.contains("@") ? account.substring(0, account.indexOf('@')) : account;
			c.uploadsId = "UU" + c.id.substring(2);
			final Playlist uploads = new Playlist();
			uploads.id = c.uploadsId;
			uploads.channelId = c.id;
			uploads.title = "Uploads from " + c.title;
			uploads.privacy = "public";
			playlists.put(uploads.id, uploads);
			channelsByAccount.put(account, c);
		}
		return c.id;
	}

	/** The videos uploaded so far (read by whoever runs the server). */
	public synchronized List<Map<String, Object>> getVideos() {
		final List<Map<String, Object>> list = new ArrayList<>();
		for (Video v : videos.values()) {
			list.add(videoJson(v, ""));
		}
		return list;
	}

	/** The video ids of a playlist, in order. */
	public synchronized List<String> getPlaylistVideoIds(String playlistId) {
		final Playlist p = playlists.get(playlistId);
		return p == null ? new ArrayList<String>() : new ArrayList<>(p.videoIds);
	}

	private String newId() {
		final String id = Long.toString(seq.getAndIncrement() * 2654435761L + 0x1000000000L, 36);
		return id.length() > 11 ? id.substring(id.length() - 11) : id;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			final String path = ex.getRequestURI().getPath();
			final Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			final String method = ex.getRequestMethod();
			if (path.startsWith("/vi/")) {
				thumbnail(ex, path);
				return;
			}
			final String account = account(ex);
			if (account == null) {
				send(ex, 401, error(401, "Login Required"));
				return;
			}
			final String base = "http://" + ex.getRequestHeaders().getFirst("Host");
			synchronized (this) {
				final Channel channel = channelsByAccount.get(account);
				// The required "part" parameter is never read here, so every response carries all
				// the fields these helpers build, whereas the real API errors when "part" is
				// missing and returns only the parts requested.
				if (path.equals("/youtube/v3/channels") && method.equals("GET")) {
					final List<Object> items = new ArrayList<>();
					if (channel != null && "true".equals(q.get("mine"))) {
						items.add(channelJson(channel));
					}
					send(ex, 200, listJson("youtube#channelListResponse", items));
				} else if (path.equals("/youtube/v3/playlists") && method.equals("GET")) {
					final List<Object> items = new ArrayList<>();
					// The query string is ignored and the caller's own playlists are always
					// returned, without the uploads list, unlike the real playlists.list, which
					// needs exactly one of the mine, channelId or id filters.
					for (Playlist p : playlists.values()) {
						if (channel != null && p.channelId.equals(channel.id) && !p.id.equals(channel.uploadsId)) {
							items.add(playlistJson(p));
						}
					}
					send(ex, 200, listJson("youtube#playlistListResponse", items));
				} else if (path.equals("/youtube/v3/playlists") && method.equals("POST")) {
					if (channel == null) {
						send(ex, 403, error(403, "youtubeSignupRequired"));
						return;
					}
					final Map<?, ?> body = (Map<?, ?>) parse(readBody(ex));
					final Playlist p = new Playlist();
					p.id = "PL" + newId();
					p.channelId = channel.id;
					p.title = str(get(body, "snippet", "title"));
					p.description = str(get(body, "snippet", "description"));
					final String privacy = str(get(body, "status", "privacyStatus"));
					p.privacy = privacy == null ? "public" : privacy;
					playlists.put(p.id, p);
					send(ex, 200, playlistJson(p));
				} else if (path.equals("/youtube/v3/playlistItems") && method.equals("GET")) {
					final Playlist p = playlists.get(q.get("playlistId"));
					if (p == null) {
						send(ex, 404, error(404, "playlistNotFound"));
						return;
					}
					final boolean owner = channel != null && channel.id.equals(p.channelId);
					// maxResults has no upper limit and no paging is done, unlike the real API,
					// which accepts 0 to 50 and returns a nextPageToken when more items remain.
					final int max = q.containsKey("maxResults") ? Integer.parseInt(q.get("maxResults")) : 5;
					final List<Object> items = new ArrayList<>();
					for (int i = p.videoIds.size() - 1; i >= 0 && items.size() < max; i--) {
						final Video v = videos.get(p.videoIds.get(i));
						if (v != null && (owner || "public".equals(v.privacy))) {
							items.add(playlistItemJson(p, v, i, base));
						}
					}
					send(ex, 200, listJson("youtube#playlistItemListResponse", items));
				} else if (path.equals("/youtube/v3/playlistItems") && method.equals("POST")) {
					final Map<?, ?> body = (Map<?, ?>) parse(readBody(ex));
					final Playlist p = playlists.get(str(get(body, "snippet", "playlistId")));
					final Video v = videos.get(str(get(body, "snippet", "resourceId", "videoId")));
					if (p == null || v == null) {
						send(ex, 404, error(404, p == null ? "playlistNotFound" : "videoNotFound"));
					} else if (channel == null || !channel.id.equals(p.channelId)) {
						send(ex, 403, error(403, "playlistItemsNotAccessible"));
					} else {
						p.videoIds.add(v.id);
						send(ex, 200, playlistItemJson(p, v, p.videoIds.size() - 1, base));
					}
				} else if (path.equals("/upload/youtube/v3/videos") && method.equals("POST") && "resumable".equals(q.get("uploadType"))) {
					if (channel == null) {
						send(ex, 403, error(403, "youtubeSignupRequired"));
						return;
					}
					final Map<String, Object> meta = new HashMap<>();
					meta.put("body", parse(readBody(ex)));
					meta.put("account", account);
					final String uploadId = "up" + newId();
					pendingUploads.put(uploadId, meta);
					ex.getResponseHeaders().set("Location", base + "/upload/youtube/v3/videos?uploadType=resumable&upload_id=" + uploadId);
					send(ex, 200, "");
				} else if (path.equals("/upload/youtube/v3/videos") && method.equals("PUT")) {
					final Map<String, Object> meta = pendingUploads.get(q.get("upload_id"));
					if (meta == null || !account.equals(meta.get("account"))) {
						send(ex, 404, error(404, "uploadNotFound"));
						return;
					}
					final Video v = new Video();
					v.id = newId();
					v.channelId = channel.id;
					final Object body = meta.get("body");
					v.title = str(get(body, "snippet", "title"));
					v.description = str(get(body, "snippet", "description"));
					final String privacy = str(get(body, "status", "privacyStatus"));
					v.privacy = privacy == null ? "public" : privacy;
					v.publishedAt = now();
					final File file = new File(dataDir, v.id + ".mp4");
					// The whole file must come in this one PUT, with no Content-Range handling and
					// no 308 reply for a partial upload, unlike the real resumable protocol, which
					// lets a client send chunks and resume an interrupted upload.
					try (InputStream in = ex.getRequestBody(); OutputStream out = new FileOutputStream(file)) {
						final byte[] buf = new byte[65536];
						int n;
						while ((n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
							v.size += n;
						}
					}
					if (v.size == 0) {
						file.delete();
						send(ex, 400, error(400, "mediaBodyRequired"));
						return;
					}
					v.file = file.getPath();
					pendingUploads.remove(q.get("upload_id"));
					videos.put(v.id, v);
					playlists.get(channel.uploadsId).videoIds.add(v.id);
					send(ex, 201, videoJson(v, base));
				} else {
					send(ex, 404, error(404, "notFound"));
				}
			}
		} catch (RuntimeException e) {
			send(ex, 400, error(400, "badRequest: " + e));
		}
	}

	/**
	 * This stub takes whatever follows "Bearer " (minus TOKEN_PREFIX) as the account name and
	 * checks nothing else, unlike the real YouTube Data API, which accepts only OAuth 2.0 access
	 * tokens issued by Google and rejects any other token with 401.
	 */
	private String account(HttpExchange ex) {
		final String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Bearer ")) {
			return null;
		}
		String token = auth.substring(7).trim();
		if (token.startsWith(TOKEN_PREFIX)) {
			token = token.substring(TOKEN_PREFIX.length());
		}
		return token.isEmpty() ? null : token;
	}

	private void thumbnail(HttpExchange ex, String path) throws IOException {
		final String[] parts = path.split("/");
		final Video v;
		synchronized (this) {
			v = parts.length > 2 ? videos.get(parts[2]) : null;
		}
		if (v == null) {
			send(ex, 404, error(404, "videoNotFound"));
			return;
		}
		// The thumbnail is a made-up 120x90 JPEG (a colour derived from the id, plus a square that
		// is white for public videos) and is served from this server, whereas the real API points
		// to images taken from the uploaded video.
		final BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		final Graphics2D g = img.createGraphics();
		g.setColor(new Color(v.id.hashCode() & 0xffffff));
		g.fillRect(0, 0, 120, 90);
		g.setColor(v.privacy.equals("public") ? Color.WHITE : Color.DARK_GRAY);
		g.fillRect(50, 35, 20, 20);
		g.dispose();
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		sendRaw(ex, 200, "image/jpeg", out.toByteArray());
	}

	private Map<String, Object> channelJson(Channel c) {
		return map("kind", "youtube#channel", "id", c.id,
			"snippet", map("title", c.title),
			"contentDetails", map("relatedPlaylists", map("uploads", c.uploadsId)));
	}

	private Map<String, Object> playlistJson(Playlist p) {
		return map("kind", "youtube#playlist", "id", p.id,
			"snippet", map("channelId", p.channelId, "title", p.title, "description", p.description),
			"status", map("privacyStatus", p.privacy));
	}

	private Map<String, Object> playlistItemJson(Playlist p, Video v, int position, String base) {
		return map("kind", "youtube#playlistItem", "id", p.id + "." + v.id,
			"snippet", map("publishedAt", v.publishedAt, "channelId", v.channelId, "title", v.title,
				"description", v.description, "playlistId", p.id, "position", position,
				"thumbnails", map("default", map("url", base + "/vi/" + v.id + "/default.jpg", "width", 120, "height", 90)),
				"resourceId", map("kind", "youtube#video", "videoId", v.id)),
			"status", map("privacyStatus", v.privacy));
	}

	private Map<String, Object> videoJson(Video v, String base) {
		return map("kind", "youtube#video", "id", v.id,
			"snippet", map("publishedAt", v.publishedAt, "channelId", v.channelId, "title", v.title, "description", v.description,
				"thumbnails", map("default", map("url", base + "/vi/" + v.id + "/default.jpg"))),
			"status", map("uploadStatus", "uploaded", "privacyStatus", v.privacy),
			"fileDetails", map("fileSize", v.size));
	}

	private static Map<String, Object> listJson(String kind, List<Object> items) {
		// totalResults is only the size of this page, unlike the real API, where it counts every
		// matching result.
		return map("kind", kind, "pageInfo", map("totalResults", items.size(), "resultsPerPage", items.size()), "items", items);
	}

	/**
	 * The reason text goes into "message", and no "errors" array with a separate "reason" field is
	 * added, unlike the error bodies the real API returns.
	 */
	private static Map<String, Object> error(int code, String message) {
		return map("error", map("code", code, "message", message));
	}

	private static Map<String, Object> map(Object... kv) {
		final Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static String now() {
		final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	private static Object get(Object o, String... keys) {
		for (String k : keys) {
			if (!(o instanceof Map)) {
				return null;
			}
			o = ((Map<?, ?>) o).get(k);
		}
		return o;
	}

	private static String str(Object o) {
		return o == null ? null : o.toString();
	}

	private static Map<String, String> query(String raw) {
		final Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				final int i = kv.indexOf('=');
				if (i > 0) {
					q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static String readBody(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void send(HttpExchange ex, int code, Object json) throws IOException {
		sendRaw(ex, code, "application/json; charset=UTF-8", (json instanceof String ? (String) json : toJson(json)).getBytes(StandardCharsets.UTF_8));
	}

	private static void sendRaw(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	// minimal JSON writer and reader

	static String toJson(Object o) {
		final StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first) sb.append(',');
				first = false;
				write(sb, e.getKey().toString());
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			for (int i = 0; i < ((List<?>) o).size(); i++) {
				if (i > 0) sb.append(',');
				write(sb, ((List<?>) o).get(i));
			}
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else {
			sb.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\') sb.append('\\').append(c);
				else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
			sb.append('"');
		}
	}

	static Object parse(String s) {
		final int[] pos = { 0 };
		return s.trim().isEmpty() ? null : value(s, pos);
	}

	private static Object value(String s, int[] p) {
		skip(s, p);
		final char c = s.charAt(p[0]);
		if (c == '{') {
			final Map<String, Object> m = new LinkedHashMap<>();
			p[0]++;
			skip(s, p);
			if (s.charAt(p[0]) == '}') { p[0]++; return m; }
			while (true) {
				final String k = (String) value(s, p);
				skip(s, p);
				p[0]++; // ':'
				m.put(k, value(s, p));
				skip(s, p);
				if (s.charAt(p[0]++) == '}') return m;
			}
		} else if (c == '[') {
			final List<Object> l = new ArrayList<>();
			p[0]++;
			skip(s, p);
			if (s.charAt(p[0]) == ']') { p[0]++; return l; }
			while (true) {
				l.add(value(s, p));
				skip(s, p);
				if (s.charAt(p[0]++) == ']') return l;
			}
		} else if (c == '"') {
			final StringBuilder sb = new StringBuilder();
			p[0]++;
			while (s.charAt(p[0]) != '"') {
				char ch = s.charAt(p[0]++);
				if (ch == '\\') {
					ch = s.charAt(p[0]++);
					if (ch == 'u') { ch = (char) Integer.parseInt(s.substring(p[0], p[0] + 4), 16); p[0] += 4; }
					else if (ch == 'n') ch = '\n';
					else if (ch == 't') ch = '\t';
					else if (ch == 'r') ch = '\r';
					else if (ch == 'b') ch = '\b';
					else if (ch == 'f') ch = '\f';
				}
				sb.append(ch);
			}
			p[0]++;
			return sb.toString();
		} else if (s.startsWith("true", p[0])) {
			p[0] += 4; return Boolean.TRUE;
		} else if (s.startsWith("false", p[0])) {
			p[0] += 5; return Boolean.FALSE;
		} else if (s.startsWith("null", p[0])) {
			p[0] += 4; return null;
		}
		final int start = p[0];
		while (p[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(p[0])) >= 0) p[0]++;
		return Double.parseDouble(s.substring(start, p[0]));
	}

	private static void skip(String s, int[] p) {
		while (p[0] < s.length() && Character.isWhitespace(s.charAt(p[0]))) p[0]++;
	}

	public static void main(String[] args) throws IOException {
		final int port = args.length > 0 ? Integer.parseInt(args[0]) : 18093;
		final YoutubeDataServer s = start(port);
		for (int i = 1; i < args.length; i++) {
			s.addChannel(args[i]);
		}
		System.out.println("YouTube Data API stand-in on http://127.0.0.1:" + s.getPort() + "/ (data in " + s.dataDir + ")");
	}
}
