/*
 * Posts requests to the app server and turns the JSON reply into a ResultVo. One postRequest
 * overload takes a prepared body and a timeout in seconds. The other builds a JSON or form-encoded
 * body from a map and takes its timeout from Common.getMaxConnectTimeout. Both call request, which
 * builds the URL, writes the body as UTF-8, rejects any status other than 200, reads the reply and
 * keeps its result, message and data. Network, status and parse failures all reach the caller as
 * YWMException.
 */
package com.rentatix.blackbox.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.common.exception.YWMException;
import com.rentatix.blackbox.vo.ResultVo;
import com.rentatix.blackbox.vo.type.RequestMethod;
import com.rentatix.blackbox.vo.type.RequestType;
import com.rentatix.blackbox.vo.type.RouteType;
import com.rentatix.blackbox.util.FileCopyUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 앱 서버 통신 : {server_url}{route}/{method} 에 POST 하고 {result, message, data} 응답을 ResultVo 로 돌려준다.
 */
public class ServiceManager {
	private static final YWMLog logger = new YWMLog(ServiceManager.class);
	private static final String CHARSET = "UTF-8";

	private Context context;
	private String serverUrl;

	public ServiceManager(Context context) {
		this.context = context;
		this.serverUrl = context.getString(R.string.server_url);
	}

	/** connectTimeout : 초 단위. 그 안에 응답이 없으면 오류 */
	public ResultVo postRequest(RouteType route, String method, String json, RequestType type, int connectTimeout) throws YWMException {
		// Converts seconds to milliseconds; 10 becomes 10000, used for both the connect and the
		// read timeout.
		return request(route, method, json, type, connectTimeout * 1000);
	}

	public ResultVo postRequest(RouteType route, String method, Map<String, Object> params, RequestType type) throws YWMException {
		String body;
		if (type == RequestType.JSON) {
			body = new Gson().toJson(params);
		} else {
			// For form posts the encoded query string is sent as the request body.
			body = toQueryString(params);
		}
		// The value from getMaxConnectTimeout is passed on unchanged and used as milliseconds.
		return request(route, method, body, type, Common.getMaxConnectTimeout(context));
	}

	private ResultVo request(RouteType route, String method, String body, RequestType type, int timeoutMillis) throws YWMException {
		String url = getUrl(route, method);
		logger.d("request : " + url + " " + body);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(RequestMethod.POST.name());
			conn.setConnectTimeout(timeoutMillis);
			conn.setReadTimeout(timeoutMillis);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", type == RequestType.JSON ? "application/json; charset=UTF-8"
					: "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// A null body is sent as an empty body.
			out.write(body == null ? new byte[0] : body.getBytes(CHARSET));
			out.close();

			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// YWMException is neither an IOException nor a RuntimeException, so it passes the
				// catch blocks below unchanged.
				throw new YWMException("server error : " + code);
			}
			String response = read(conn.getInputStream());
			logger.d("response : " + response);
			return toResultVo(response);
		} catch (IOException e) {
			throw new YWMException("network error : " + e.getMessage(), e);
		} catch (RuntimeException e) {
			throw new YWMException("wrong response : " + e.getMessage(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private String getUrl(RouteType route, String method) {
		StringBuilder sb = new StringBuilder(serverUrl);
		if (!serverUrl.endsWith("/")) {
			sb.append("/");
		}
		// A route named USER with method "get" yields the server URL followed by "/user/get", with
		// exactly one slash after the base.
		return sb.append(route.name().toLowerCase()).append("/").append(method).toString();
	}

	private ResultVo toResultVo(String response) {
		JsonObject json = JsonParser.parseString(response).getAsJsonObject();
		ResultVo resultVo = new ResultVo();
		resultVo.setResult(getString(json, "result"));
		resultVo.setMessage(getString(json, "message"));
		JsonElement data = json.get("data");
		// Data is kept as raw JSON text for the caller to parse into its own type. If it is
		// missing or JSON null, the ResultVo's json stays unset.
		if (data != null && !data.isJsonNull()) {
			resultVo.setJson(data.toString());
		}
		return resultVo;
	}

	private String getString(JsonObject json, String name) {
		JsonElement value = json.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private String toQueryString(Map<String, Object> params) throws YWMException {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				// Keys and values are URL-encoded, and String.valueOf turns null into "null". The
				// pairs {a=1, b="x y"} give "a=1&b=x+y", in the map's own order.
				sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append("=")
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), CHARSET));
			}
		} catch (IOException e) {
			throw new YWMException(e.getMessage(), e);
		}
		return sb.toString();
	}

	private String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileCopyUtil.copyStream(in, out);
		// The whole reply is buffered in memory and decoded as UTF-8.
		return out.toString(CHARSET);
	}
}
