/*
 * Wraps the YouTube Data API calls the app makes over plain HttpURLConnection, plus a background
 * log post to the app's own server. Most API calls go through open, then request. open joins the
 * youtube_api_url string resource with a relative path and adds a Bearer token. request writes an
 * optional JSON body with write and parses the reply with read. read throws an IOException
 * carrying the status and body for any code of 400 or more, so API errors reach callers as
 * exceptions. uploadVideo runs a two-step resumable upload instead: it posts the metadata to get a
 * Location header, then PUTs the file bytes there. Every method except addLog blocks on the
 * network and must run off the main thread.
 */
package com.rentatix.blackbox.video;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.AndroidUtil;
import com.rentatix.blackbox.common.Device;
import com.rentatix.blackbox.common.UaTools;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.net.ServiceManager;
import com.rentatix.blackbox.vo.AutoboyLogVo;
import com.rentatix.blackbox.vo.type.RequestType;
import com.rentatix.blackbox.vo.type.RouteType;
import com.rentatix.blackbox.util.FileCopyUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * YouTube Data API 호출 (채널, 재생목록, 업로드) 과 서버 로그.
 */
public class YoutubeHelper {

	private static final YWMLog logger = new YWMLog(YoutubeHelper.class);

	/**
	 * OAuth scope passed to GoogleAuthUtil.getToken; the oauth2: prefix is the form that call
	 * expects for a scope list.
	 */
	public static final String SCOPE = "oauth2:https://www.googleapis.com/auth/youtube";
	/**
	 * Compared with String.equals, so case-sensitive, when searching the user's playlists; it is
	 * also the title given to a newly created playlist.
	 */
	public static final String AUTOBOY_PLAYLIST_TITLE = "Autoboy";

	/** 재생목록의 영상 하나 */
	public static class VideoItem {
		/**
		 * Filled only by getPlaylistItems. videoId is always set; every other field stays null
		 * when the reply lacks it.
		 */
		public String videoId;
		public String title;
		public String publishedAt;
		public String thumbnailUrl;
		public String privacyStatus;
	}

	/**
	 * 서버에 로그를 남긴다. (identity: 로그 요청 단위)
	 */
	public static void addLog(final Context context, final int identity, final String regDate) {
		// The background task holds only the application context, so it keeps no Activity alive
		// while the post runs.
		final Context appContext = context.getApplicationContext();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Any exception, including a failed cast of the application object, is only
				// logged, so callers get neither a result nor an error.
				try {
					Device device = new Device(appContext);
					AutoboyLogVo vo = new AutoboyLogVo(identity, device.getPackageVersionCode(), device.getPackageVersionName(),
						device.getOSVersion(), device.getSimCountryIso(),
						UaTools.boolean2Yn(((GlobalApplication) appContext).isProVersion()), regDate, AndroidUtil.getAndroidId(appContext));
					new ServiceManager(appContext).postRequest(RouteType.Autoboy, "addLog", new Gson().toJson(vo), RequestType.JSON, 5);
				} catch (Exception e) {
					logger.e("addLog fail : " + e);
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Blocking call. It may throw UserRecoverableAuthException when the user must first grant the
	 * scope; YoutubeAccount's check task catches that case.
	 */
	public static String getToken(Context context, String accountName) throws IOException, GoogleAuthException {
		return GoogleAuthUtil.getToken(context, accountName, SCOPE);
	}

	/**
	 * 계정의 채널. 채널이 없으면 null
	 */
	public static JsonObject getMyChannel(Context context, String token) throws IOException {
		// With mine=true only the token owner's channels are listed, and the first is taken. A
		// missing or empty items array means the account has no channel, and the method returns
		// null.
		JsonArray items = request(context, token, "GET", "youtube/v3/channels?part=snippet,contentDetails&mine=true", null)
			.getAsJsonArray("items");
		return items == null || items.size() == 0 ? null : items.get(0).getAsJsonObject();
	}

	public static String getUploadsPlaylistId(JsonObject channel) {
		// Requires a channel fetched with part contentDetails, as getMyChannel does; every node on
		// the path must be present.
		return channel.getAsJsonObject("contentDetails").getAsJsonObject("relatedPlaylists").get("uploads").getAsString();
	}

	/**
	 * Autoboy 재생목록을 찾고, 없으면 만든다.
	 */
	public static String getAutoboyPlaylistId(Context context, String token) throws IOException {
		// Only the first page is searched, at most 50 of the owner's playlists. The first playlist
		// whose title equals AUTOBOY_PLAYLIST_TITLE wins.
		JsonArray items = request(context, token, "GET", "youtube/v3/playlists?part=snippet&mine=true&maxResults=50", null)
			.getAsJsonArray("items");
		if (items != null) {
			for (JsonElement item : items) {
				JsonObject playlist = item.getAsJsonObject();
				if (AUTOBOY_PLAYLIST_TITLE.equals(playlist.getAsJsonObject("snippet").get("title").getAsString())) {
					return playlist.get("id").getAsString();
				}
			}
		}

		// No match was found, so a public playlist is created with the app name as description,
		// and the id the API assigns is returned.
		JsonObject snippet = new JsonObject();
		snippet.addProperty("title", AUTOBOY_PLAYLIST_TITLE);
		snippet.addProperty("description", context.getString(R.string.app_name));
		JsonObject status = new JsonObject();
		status.addProperty("privacyStatus", "public");
		JsonObject body = new JsonObject();
		body.add("snippet", snippet);
		body.add("status", status);
		return request(context, token, "POST", "youtube/v3/playlists?part=snippet,status", body.toString()).get("id").getAsString();
	}

	public static List<VideoItem> getPlaylistItems(Context context, String token, String playlistId, int maxResults) throws IOException {
		List<VideoItem> list = new ArrayList<VideoItem>();
		// playlistId is URL-encoded because it goes into the query string; maxResults is passed
		// through as given.
		JsonArray items = request(context, token, "GET", "youtube/v3/playlistItems?part=snippet,status&maxResults=" + maxResults
			+ "&playlistId=" + URLEncoder.encode(playlistId, "UTF-8"), null).getAsJsonArray("items");
		// A reply without an items array yields an empty list, not null.
		if (items == null) {
			return list;
		}
		for (JsonElement element : items) {
			JsonObject snippet = element.getAsJsonObject().getAsJsonObject("snippet");
			VideoItem item = new VideoItem();
			// resourceId.videoId must exist or this line throws. Title, date, thumbnail and
			// privacy go through getString and may end up null.
			item.videoId = snippet.getAsJsonObject("resourceId").get("videoId").getAsString();
			item.title = getString(snippet, "title");
			item.publishedAt = getString(snippet, "publishedAt");
			JsonObject thumbnails = snippet.getAsJsonObject("thumbnails");
			// Only the default-size thumbnail is read.
			if (thumbnails != null && thumbnails.getAsJsonObject("default") != null) {
				item.thumbnailUrl = getString(thumbnails.getAsJsonObject("default"), "url");
			}
			JsonObject status = element.getAsJsonObject().getAsJsonObject("status");
			if (status != null) {
				item.privacyStatus = getString(status, "privacyStatus");
			}
			list.add(item);
		}
		return list;
	}

	/**
	 * 영상을 올리고 videoId를 반환한다. (resumable upload)
	 */
	public static String uploadVideo(Context context, String token, File file, String title, String description, boolean isPublic)
		throws IOException {
		// Metadata for the first step; isPublic chooses between public and private.
		JsonObject snippet = new JsonObject();
		snippet.addProperty("title", title);
		snippet.addProperty("description", description);
		JsonObject status = new JsonObject();
		status.addProperty("privacyStatus", isPublic ? "public" : "private");
		JsonObject body = new JsonObject();
		body.add("snippet", snippet);
		body.add("status", status);

		// Step one announces the file's byte length and type, and the server answers with a
		// session URL in the Location header.
		HttpURLConnection conn = open(context, token, "POST", "upload/youtube/v3/videos?uploadType=resumable&part=snippet,status");
		conn.setRequestProperty("X-Upload-Content-Length", String.valueOf(file.length()));
		conn.setRequestProperty("X-Upload-Content-Type", "video/*");
		String location;
		try {
			write(conn, body.toString());
			// read is called for its status check, so an error status throws before Location is
			// looked at.
			read(conn);
			location = conn.getHeaderField("Location");
		} finally {
			conn.disconnect();
		}
		// With no session URL the file is never sent.
		if (location == null) {
			throw new IOException("no upload location");
		}

		// The session URL is absolute, so it is opened directly rather than through open, and the
		// Bearer token is added again.
		conn = (HttpURLConnection) new URL(location).openConnection();
		conn.setRequestMethod("PUT");
		conn.setRequestProperty("Authorization", "Bearer " + token);
		conn.setRequestProperty("Content-Type", "video/*");
		conn.setDoOutput(true);
		// The body is streamed in fixed-length mode without buffering the whole file.
		// file.length() is read again here, so the file must not change between the two steps. For
		// example, a 150 MB file goes out in 64 KB chunks, which is 2400 writes.
		conn.setFixedLengthStreamingMode(file.length());
		try {
			OutputStream out = conn.getOutputStream();
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[64 * 1024];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			// The PUT reply is the created video resource, and its id is returned; an error status
			// throws from read.
			return new Gson().fromJson(read(conn), JsonObject.class).get("id").getAsString();
		} finally {
			conn.disconnect();
		}
	}

	public static void insertPlaylistItem(Context context, String token, String playlistId, String videoId) throws IOException {
		JsonObject resourceId = new JsonObject();
		resourceId.addProperty("kind", "youtube#video");
		resourceId.addProperty("videoId", videoId);
		JsonObject snippet = new JsonObject();
		snippet.addProperty("playlistId", playlistId);
		snippet.add("resourceId", resourceId);
		JsonObject body = new JsonObject();
		body.add("snippet", snippet);
		// The reply is parsed by request but discarded; only an error status matters.
		request(context, token, "POST", "youtube/v3/playlistItems?part=snippet", body.toString());
	}

	/**
	 * Returns null for an absent member or a JSON null. A nested object or array makes getAsString
	 * throw.
	 */
	private static String getString(JsonObject object, String name) {
		JsonElement element = object.get(name);
		return element == null || element.isJsonNull() ? null : element.getAsString();
	}

	private static HttpURLConnection open(Context context, String token, String method, String path) throws IOException {
		// The path is appended as is, so the resource string must end with the separator the
		// relative paths expect.
		HttpURLConnection conn = (HttpURLConnection) new URL(context.getString(R.string.youtube_api_url) + path).openConnection();
		conn.setRequestMethod(method);
		// 20 seconds to connect and 60 seconds to read the response.
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(60000);
		conn.setRequestProperty("Authorization", "Bearer " + token);
		return conn;
	}

	private static JsonObject request(Context context, String token, String method, String path, String json) throws IOException {
		// One request per connection. The connection is disconnected in every case, including when
		// write or read throws.
		HttpURLConnection conn = open(context, token, method, path);
		try {
			if (json != null) {
				write(conn, json);
			}
			JsonObject result = new Gson().fromJson(read(conn), JsonObject.class);
			// Gson returns null for an empty body, so an empty reply becomes an empty JsonObject
			// and callers can chain getAsJsonArray without a null check.
			return result == null ? new JsonObject() : result;
		} finally {
			conn.disconnect();
		}
	}

	private static void write(HttpURLConnection conn, String json) throws IOException {
		// Must come before getOutputStream, which fails on a connection not set for output.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		try {
			// Encoded as UTF-8 to match the charset declared in the Content-Type header.
			out.write(json.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	private static String read(HttpURLConnection conn) throws IOException {
		// getResponseCode sends the request if it has not been sent yet and waits for the status
		// line.
		int code = conn.getResponseCode();
		// Error bodies come from getErrorStream, which may be null; in that case the body reads as
		// empty text.
		InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			FileCopyUtil.copyStream(in, out);
		}
		String body = out.toString("UTF-8");
		// A 403 reply, for example, becomes an IOException with the message "YouTube 403 : "
		// followed by the body, after the body has been read.
		if (code >= 400) {
			throw new IOException("YouTube " + code + " : " + body);
		}
		return body;
	}
}
