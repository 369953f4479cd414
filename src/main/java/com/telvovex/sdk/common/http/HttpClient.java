/*
 * Sends GET or POST requests with HttpURLConnection and returns the server's Date header time plus
 * the body as one string. requestWithCookie picks the method from a "GET:" or "POST:" prefix on
 * the URL. doRequest then rewrites the host through toServer, opens the connection via
 * configureConnection, sends the parameters and reads the reply. All methods are static, and the
 * only shared state is system properties: keep-alive is switched off when the class loads, and the
 * server override is read again on each call.
 */
package com.telvovex.sdk.common.http;

import com.telvovex.sdk.common.result.HttpResponse;
import com.telvovex.sdk.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {
	static {
		// This is set once, in the static initializer, and applies to the whole process.
		System.setProperty("http.keepAlive", "false");
	}

	public static HttpResponse request(String url, String params)
			throws Exception {
		return requestWithCookie(url, params, null);
	}

	public static HttpResponse requestWithCookie(String url, String params,String cookie) throws Exception {
		if (url.startsWith("GET:")) {
			return get(url.substring(4), params, cookie);
		}

		if (url.startsWith("POST:")) {
			return post(url.substring(5), params, cookie);
		}
		return null;
	}
	
	private static HttpResponse doRequest(String reqMethod, String url, String params, String cookie) throws Exception {
		InputStream is = null;
		BufferedReader br = null;
		HttpURLConnection http = null;
		url = toServer(url);
		try {
			// GET puts params in the query string and POST sends them as a text/plain body; with
			// no params, the request goes out bare.
			if (params != null && !"".equals(params)) {
				if ("GET".equals(reqMethod)) {
					url += "?" + params;
					http = configureConnection(new URL(url), cookie);
					http.setRequestMethod(reqMethod);
					http.setDoInput(true);
				} else if ("POST".equals(reqMethod)) {
					http = configureConnection(new URL(url), cookie);
					http.setRequestMethod(reqMethod);
					http.setRequestProperty("content-type", "text/plain");
					http.setDoOutput(true);
					http.setDoInput(true);
					PrintWriter out = new PrintWriter(http.getOutputStream());
					out.write(params);
					out.flush();
				}
			} else {
				http = configureConnection(new URL(url), cookie);
				http.setRequestMethod(reqMethod);
				http.setDoInput(true);
				http.connect();
			}
			is = http.getInputStream();
			// getDate is the server's Date header in milliseconds, or 0 when the header is absent.
			long ts = http.getDate();
			Logger.debug("NoxHttpClient", "post date:" + ts);

			// an auth redirect is requested once more on the final URL
			URL realURL = http.getURL();
			// indexOf > 0 requires at least one character before the marker; the repeated request
			// sends no params.
			if (realURL.toString().indexOf("isauth?nox_ticket") > 0) {
				http = configureConnection(realURL, cookie);
				http.setRequestMethod(reqMethod);
				http.setDoInput(true);
				http.connect();

				is = http.getInputStream();
			}

			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line = null;
			StringBuffer sb = new StringBuffer();
			// readLine drops line breaks, so a multi-line body arrives joined into one line.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			String responseBody = sb.toString();
			return new HttpResponse(ts, responseBody);
		} catch (Exception e) {
			throw e;
		} finally {
			// Any failure while closing is swallowed, so the caller sees the response or the
			// original exception.
			try {
				is.close();
				br.close();
			} catch (Exception e) {
			}
		}
	}
	
	/** Name of the system property that points every SDK URL at another server, e.g. http://127.0.0.1:8080 */
	public static final String SERVER_PROPERTY = "telvovex.server.url";

	/**
	 * With the system property {@link #SERVER_PROPERTY} set, the URL's scheme, host and port are
	 * replaced with its value (path and query kept); unset, the URL is returned as written.
	 */
	public static String toServer(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0 || url == null) {
			return url;
		}
		int scheme = url.indexOf("://");
		if (scheme < 0) {
			return url;
		}
		int path = scheme + 3;
		while (path < url.length() && "/?#".indexOf(url.charAt(path)) < 0) {
			path++;
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + url.substring(path);
	}

	private static HttpURLConnection configureConnection(URL url, String cookie) throws Exception {
		HttpURLConnection http = null;
		http = (HttpURLConnection) url.openConnection();
		// Connect and each read are limited to ten seconds. Redirects are followed automatically,
		// which is why doRequest checks the final URL.
		http.setConnectTimeout(10 * 1000);
		http.setReadTimeout(10 * 1000);
		http.setUseCaches(false);
		http.setInstanceFollowRedirects(true);
		// The Cookie header is added only for a non-empty cookie.
		if (cookie != null && cookie.length() > 0) {
			Logger.verbose("NoxHttpClient", "SET: Cookie header");
			http.setRequestProperty("Cookie", cookie);
		}
		return http;
	}

	public static HttpResponse post(String url, String params, String cookie) throws Exception {
		return doRequest("POST", url, params, cookie);
	}

	public static HttpResponse get(String url, String params, String cookie) throws Exception {
		return doRequest("GET", url, params, cookie);
	}

}
