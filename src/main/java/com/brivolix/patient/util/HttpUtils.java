/*
 * Blocking HTTP helpers over HttpURLConnection: a GET with query parameters and a multipart POST
 * with files. Both use open for timeouts and read for the reply. read returns the body as UTF-8
 * only for status 200 and always disconnects; any exception or other status yields null.
 */
package com.brivolix.patient.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求工具，失败时返回null
 */
public class HttpUtils {

	/**
	 * Milliseconds, applied to both connecting and reading.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * GET url?k=v&...（UTF-8编码），返回内容
	 */
	public static String httpGetQuery(String url, Map params) {
		try {
			StringBuilder sb = new StringBuilder(url);
			// Uses '&' when the url already carries a query, so a url ending in "?x=1" gains
			// "&k=v".
			char sep = url.contains("?") ? '&' : '?';
			for (Object key : params.keySet()) {
				Object value = params.get(key);
				// Keys and values are URL-encoded, and a null value is sent empty; for example,
				// {s: "a/b"} becomes "?s=a%2Fb".
				sb.append(sep).append(URLEncoder.encode(String.valueOf(key), "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
				sep = '&';
			}
			return read(open(sb.toString()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * multipart/form-data上传，files为字段名到文件路径
	 */
	public static String upLoadFormFile(String url, Map<String, String> files, Map<String, String> params) {
		// The boundary is built from the current time and must not occur inside any part.
		String boundary = "----ZYB" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			// Text fields are written before the file parts, each framed by the boundary and a
			// blank line.
			for (Map.Entry<String, String> e : params.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
			}
			for (Map.Entry<String, String> e : files.entrySet()) {
				File file = new File(e.getValue());
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes("UTF-8"));
				// File content is streamed through copy in 4 KB chunks rather than loaded whole.
				InputStream in = new FileInputStream(file);
				copy(in, out);
				in.close();
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The closing boundary with a trailing "--" ends the body.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws Exception {
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			in.close();
			return out.toString("UTF-8");
		} finally {
			// Runs on every path, including the null return for a non-200 status.
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[4096];
		int len;
		// Loops until read returns -1 at end of stream.
		while ((len = in.read(buf)) != -1)
			out.write(buf, 0, len);
	}
}
