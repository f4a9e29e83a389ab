/*
 * Writes a multipart/form-data body by hand over HttpURLConnection: one part per text field, then
 * one part per file with its bytes read whole, then the closing boundary. The reply body is read
 * to the end and decoded as UTF-8. Both ssl-named entry points just call post, the second one with
 * no files. Null maps throw a NullPointerException when their entries are iterated.
 */
package com.dalsatra.hymusicsdk.netaccess;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

/**
 * multipart/form-data POSTs of text fields and files; each call returns the reply body.
 */
public class SenseUploadUtil {

	public static String post(String url, Map<String, String> textMap,
			Map<String, File> fileMap) throws IOException {
		// A random UUID makes a boundary that is very unlikely to appear inside any field value or
		// file.
		String boundary = "----" + UUID.randomUUID();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> e : textMap.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> e : fileMap.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			out.write(Files.readAllBytes(e.getValue().toPath()));
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.flush();
		// Status 400 and above read the error stream instead, so an error reply comes back as the
		// returned text rather than as an IOException from getInputStream.
		InputStream is = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = is.read(buf)) != -1;) {
			body.write(buf, 0, n);
		}
		out.close();
		return body.toString("UTF-8");
	}

	public static String sslpost(String url, Map<String, String> textMap,
			Map<String, File> fileMap) throws IOException {
		return post(url, textMap, fileMap);
	}

	public static String sslpost_nofile(String url, Map<String, String> textMap)
			throws IOException {
		return post(url, textMap, Collections.<String, File>emptyMap());
	}
}
