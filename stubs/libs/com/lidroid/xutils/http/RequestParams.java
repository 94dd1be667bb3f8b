/* Stand-in for xUtils 2 (not served): headers and a form, multipart or entity body. */
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;

public class RequestParams {
	public final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final List<String[]> fields = new ArrayList<String[]>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();
	private HttpEntity bodyEntity;
	private String contentType;

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void addBodyParameter(String name, String value) {
		fields.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		files.put(name, file);
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/** The Content-Type of the body that writeBody writes. */
	public String bodyType(String boundary) {
		// Files take precedence over a body entity, so an entity set alongside files is not sent.
		// xUtils returns the entity first in that case and drops the multipart form.
		if (!files.isEmpty()) {
			return "multipart/form-data; boundary=" + boundary;
		}
		if (bodyEntity != null) {
			return contentType != null ? contentType + "; charset=UTF-8"
					: bodyEntity.getContentType().getValue();
		}
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	public void writeBody(OutputStream out, String boundary) throws IOException {
		if (!files.isEmpty()) {
			ByteArrayOutputStream part = new ByteArrayOutputStream();
			for (String[] field : fields) {
				part.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0]
						+ "\"\r\n\r\n" + field[1] + "\r\n").getBytes("UTF-8"));
			}
			for (Map.Entry<String, File> file : files.entrySet()) {
				part.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
						+ "\"; filename=\"" + file.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				part.write(Files.readAllBytes(file.getValue().toPath()));
				part.write("\r\n".getBytes("UTF-8"));
			}
			part.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			part.writeTo(out);
		} else if (bodyEntity != null) {
			bodyEntity.writeTo(out);
		} else {
			StringBuilder form = new StringBuilder();
			for (String[] field : fields) {
				form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(field[0], "UTF-8"))
						.append('=').append(URLEncoder.encode(field[1] == null ? "" : field[1], "UTF-8"));
			}
			out.write(form.toString().getBytes("UTF-8"));
		}
	}
}
