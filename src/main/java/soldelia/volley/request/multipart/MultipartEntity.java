/*
 * The whole body is kept in the public out buffer. getContentLength, writeTo and getContent each
 * copy that buffer, so it must be complete before the request is sent. The boundary made in the
 * constructor is used both by the separators in the body and by getContentType, so the header
 * always matches the body. Parts follow a fixed order: the opening boundary once, then each part
 * followed by its separator, with isLast true only on the final file.
 */
package soldelia.volley.request.multipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * A multipart/form-data body built in memory. MultipartRequestParams writes the text parts into out
 * itself (each ends with a boundary line) and the files through addPart; the last file closes the
 * body with the final boundary.
 */
public class MultipartEntity implements HttpEntity {
	/**
	 * The 64 characters that boundaries are drawn from.
	 */
	private static final char[] BOUNDARY_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	public String boundary;
	public ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Whether the opening boundary has been written; it starts false and is set by
	 * writeFirstBoundaryIfNeeds.
	 */
	private boolean isSetFirst = false;

	public MultipartEntity() {
		StringBuilder sb = new StringBuilder();
		Random random = new Random();
		// 30 random characters make it unlikely that the boundary appears inside any part's data.
		for (int i = 0; i < 30; i++) {
			sb.append(BOUNDARY_CHARS[random.nextInt(BOUNDARY_CHARS.length)]);
		}
		boundary = sb.toString();
	}

	/**
	 * Writes the opening boundary line once, before the first part.
	 */
	public void writeFirstBoundaryIfNeeds() {
		if (!isSetFirst) {
			try {
				// Headers and boundaries are written with String.getBytes in the platform's
				// default charset.
				out.write(("--" + boundary + "\r\n").getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		isSetFirst = true;
	}

	/**
	 * Writes one file part from the stream and closes the stream; isLast ends the body.
	 */
	public void addPart(String key, String fileName, InputStream fin, String type, boolean isLast) {
		writeFirstBoundaryIfNeeds();
		try {
			// Each part writes Content-Disposition, Content-Type and Content-Transfer-Encoding
			// headers, then a blank line before the raw bytes.
			out.write(("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileName + "\"\r\n").getBytes());
			out.write(("Content-Type: " + type + "\r\n").getBytes());
			out.write("Content-Transfer-Encoding: binary\r\n\r\n".getBytes());
			byte[] buffer = new byte[4096];
			int count;
			// Copies the stream in 4 KB chunks until read returns -1.
			while ((count = fin.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			// The leading CRLF ends the data. With isLast, the boundary gets "--" and closes the
			// body; otherwise the next part's headers follow.
			out.write(("\r\n--" + boundary + (isLast ? "--" : "") + "\r\n").getBytes());
		} catch (IOException e) {
			// A read failure becomes an unchecked exception, and the buffer keeps what was already
			// written. The finally closes the stream either way.
			throw new IllegalStateException("Failed to read file part: " + fileName, e);
		} finally {
			try {
				fin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public long getContentLength() {
		// Each call copies the buffer to count it. The length is the number of bytes written so
		// far.
		return out.toByteArray().length;
	}

	@Override
	public Header getContentType() {
		return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
	}

	@Override
	public boolean isChunked() {
		return false;
	}

	@Override
	public boolean isRepeatable() {
		return false;
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// Writes the whole buffer in a single call.
		outstream.write(out.toByteArray());
	}

	@Override
	public Header getContentEncoding() {
		return null;
	}

	@Override
	public void consumeContent() {
	}

	@Override
	public InputStream getContent() throws IOException, UnsupportedOperationException {
		return new ByteArrayInputStream(out.toByteArray());
	}
}
