// Stands in for xUtils 2's RequestParams: name/value pairs sent form-encoded (UTF-8), or as
// multipart/form-data once a File has been added.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Only body pairs and files; xUtils 2 also holds query-string parameters, headers and a body
 * entity.
 */
public class RequestParams {
	private final List<String[]> strings = new ArrayList<String[]>();
	private final List<Object[]> files = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		strings.add(new String[] { name, value == null ? "" : value });
	}

	public void addBodyParameter(String name, File file, String mimeType) {
		files.add(new Object[] { name, file, mimeType });
	}

	String query() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String[] p : strings)
			sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(p[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(p[1], "UTF-8"));
		return sb.toString();
	}

	void writeBody(HttpURLConnection conn) throws IOException {
		conn.setDoOutput(true);
		if (files.isEmpty()) {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(query().getBytes("UTF-8"));
			out.close();
			return;
		}
		String boundary = "----xutils" + System.nanoTime();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (String[] p : strings)
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"\r\n\r\n"
					+ p[1] + "\r\n").getBytes("UTF-8"));
		for (Object[] f : files) {
			File file = (File) f[1];
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: " + f[2] + "\r\n\r\n").getBytes("UTF-8"));
			Files.copy(file.toPath(), out);
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}
}
