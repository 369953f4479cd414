package com.telvovex.lib.common.http;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * As simple tool class for Sending http request to the special url.
 * <p/>
 *
 */
public final class HttpUtil {
    static {
        System.setProperty("http.keepAlive", "false");
    }

    /**
     * url 的形式可以是下面两种
     * <li>"POST:http://api.example/who"</li>
     * <li>"GET:http://api.example/who"</li>
     * 用来发送请求，只关注reponse,读取同步返回结果.
     *
     * @param url
     *            请求的url 的格式为 "POST:http://api.example/who ||
     *            "GET:http://api.example/who"
     * @param content
     *            content
     * @param token
     *            用来在request的 Cookie Header 中传参
     * @return the return http response string, or "" if the url has no known prefix
     */
    public static String request(String url, String content, String token)
            throws Exception {
        // 1.get method and url
        String realurl = "", reqType = "GET";
        if (url.startsWith("GET:")) {
            realurl = url.substring(4);
            reqType = "GET";
        } else if (url.startsWith("POST:")) {
            realurl = url.substring(5);
            reqType = "POST";
        } else {
            return "";
        }
        // 2.get response
        return doRequest(reqType, com.telvovex.sdk.common.http.HttpClient.toServer(realurl), token, content);
    }

    /**
     * request the http with the params of "Method", "url", "content--get/post".
     *
     * @param method
     *            Method::POST/GET
     * @param url
     *            request path
     * @param token
     *            the Cookie header value of the request.
     * @param content
     *            the main content of request
     * @return http response string value.
     * @throws Exception
     */
    private static String doRequest(String method, String url, String token,
            String content) throws Exception {
        InputStream is = null;
        BufferedReader reader = null;
        try {
            // 获取请求置的Url
            URL requestUrl = null;
            HttpURLConnection connection = null;
            if (content == null || "".equals(content)) {
                requestUrl = new URL(url);
                connection = openConnection(requestUrl, token);
                connection.setRequestMethod(method);
                connection.setDoInput(true);
                connection.connect();
                is = connection.getInputStream();
            } else if ("GET".equals(method)) {
                // 添加正文
                requestUrl = new URL(url + "?" + content);
                connection = openConnection(requestUrl, token);
                connection.setRequestMethod(method);
                connection.setDoInput(true);
                is = connection.getInputStream();
            } else if ("POST".equals(method)) {
                requestUrl = new URL(url);
                connection = openConnection(requestUrl, token);
                connection.setRequestMethod(method);
                connection.setRequestProperty("content-type", "text/plain");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                PrintWriter out = new PrintWriter(connection.getOutputStream());
                out.write(content);
                out.flush();
                is = connection.getInputStream();
            }
            URL responseUrl = connection.getURL();
            if (responseUrl.toString().indexOf("isauth?ticket") > 0) {
                HttpURLConnection connectionAuth = openConnection(responseUrl,
                        token);

                connectionAuth.setRequestMethod(method);
                connectionAuth.setDoInput(true);
                connectionAuth.connect();
                is = connectionAuth.getInputStream();
            }

            // 定义BufferedReader输入流来读取URL的响应
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            // 读取完成后返回
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            String result = sb.toString();

            return result;
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                is.close();
                reader.close();
            } catch (Exception e) {

            }
            
        }
    }

    /**
     * to build a connection with the url and token.
     *
     * @param url
     *            the request url.
     * @param token
     *            request token.
     * @return HttpURLConnection
     * @throws Exception
     */
    private static HttpURLConnection openConnection(URL url, String token)
            throws Exception {
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        http.setConnectTimeout(10000);
        http.setReadTimeout(10000);
        http.setUseCaches(false);
        http.setInstanceFollowRedirects(true);
        if (null != token && token.length() > 0)
            http.setRequestProperty("Cookie", token);

        return http;
    }
}
