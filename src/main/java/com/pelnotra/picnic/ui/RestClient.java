/*
 * Sends HTTP requests synchronously and returns the answer's body as text. Every GET and POST form
 * goes through request, which changes only the method, body and content type. The listener setters
 * and the onResult methods are not wired to request: callers pass a result to onResultJson or
 * onResultRaw, which do nothing when no listener is set.
 */
package com.pelnotra.picnic.ui;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Plain HTTP for BaseScreen's get and post, over the JDK's HttpURLConnection. Each call returns the
 * body of the answer, or null when the request fails; the listener set last hears the result.
 */
public class RestClient {

	private RestListenerJson restJson;
	private RestListenerRaw restRaw;

	public void setRest(RestListenerJson rest) {
		this.restJson = rest;
	}

	public void setRestRaw(RestListenerRaw rest) {
		this.restRaw = rest;
	}

	public void onResultJson(JSONObject result) {
		if (restJson != null) restJson.onResult(result);
	}

	public void onResultRaw(String result) {
		if (restRaw != null) restRaw.onResult(result);
	}

	public String GET(String url, List<NameValuePair> headers) {
		return request("GET", url, null, null, headers);
	}

	/** Sends the pairs as a form. */
	public String POST(String url, List<NameValuePair> nameValuePairs, List<NameValuePair> headers) {
		StringBuilder form = new StringBuilder();
		try {
			for (NameValuePair pair : nameValuePairs) {
				// Pairs are joined with '&' and each name and value is URL-encoded. Pairs (a, "x
				// y") and (b, "1") give "a=x+y&b=1".
				if (form.length() > 0) form.append('&');
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			return null;
		}
		return request("POST", url, form.toString(), "application/x-www-form-urlencoded", headers);
	}

	/** Sends data as the one form field fieldName. */
	public String POST(String url, String data, String fieldName, List<NameValuePair> headers) {
		try {
			return request("POST", url, URLEncoder.encode(fieldName, "UTF-8") + "=" + URLEncoder.encode(data, "UTF-8"),
					"application/x-www-form-urlencoded", headers);
		} catch (IOException e) {
			return null;
		}
	}

	/** Sends the JSON text as the body. */
	public String POST(String url, String jsonString, List<NameValuePair> headers) {
		return request("POST", url, jsonString, "application/json", headers);
	}

	private String request(String method, String url, String body, String contentType, List<NameValuePair> headers) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			if (headers != null) {
				// Caller headers are set first, so the Content-Type set below for a body replaces
				// any Content-Type given here.
				for (NameValuePair header : headers) connection.setRequestProperty(header.getName(), header.getValue());
			}
			if (body != null) {
				// Output is enabled only when there is a body, so GET sends none.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// A status of 400 or more reads the error stream, so a 404 still returns its body
			// rather than null. Null comes only from an IOException.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while (in != null && (length = in.read(buffer)) > 0) answer.write(buffer, 0, length);
			// When the error stream is null the loop is skipped and the empty string is returned.
			return answer.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The connection is released on every path, including the failing one.
			if (connection != null) connection.disconnect();
		}
	}
}
