/*
 * Collects text fields and file streams into two maps, each keyed by a counter taken from the
 * map's current size, and then getEntity turns them into a MultipartEntity. A multipart body is
 * built only when at least one file was added, and the text fields are written before the file
 * parts. The put overloads open files or wrap streams in FileWrapper, and they drop null keys,
 * values or streams.
 */
package soldelia.volley.request.multipart;

import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;

public class MultipartRequestParams {
	/**
	 *  (key, FileWrapper) 的二元組Map數據結構，FileWrapper 內含 content-type
	 * */
	public ConcurrentHashMap<Integer, Pair<String, FileWrapper>> fileParams;
	/**
	 *  (key, value) 的二元組Map數據結構
	 * */
	public ConcurrentHashMap<Integer, Pair<String, String>> urlParams;

	public MultipartRequestParams() {
		urlParams = new ConcurrentHashMap<Integer, Pair<String, String>>();
		fileParams = new ConcurrentHashMap<Integer, Pair<String, FileWrapper>>();
	}

	/**
	 * [FileWrapper] To fetch File-InputStream content.
	 * 
	 * */
	public static class FileWrapper {
		public InputStream inputStream;
		public String fileName;
		public String contentType;

		public FileWrapper(InputStream inputStream, String fileName, String contentType) {
			this.inputStream = inputStream;
			this.fileName = fileName;
			this.contentType = contentType;
		}
	}

	public HttpEntity getEntity() {
		HttpEntity entity = null;
		// With no file entries, null is returned even when text fields were added.
		if (!fileParams.isEmpty()) {
			MultipartEntity multipartEntity = new MultipartEntity();
			// Add String Type
			for(ConcurrentHashMap.Entry<Integer, Pair<String, String>> entry : this.urlParams.entrySet()) {
				String key = entry.getValue().first;
				String val = entry.getValue().second;
				// Each text field is written as a form-data header, a blank line and the value,
				// followed by a boundary line that opens the next part; getBytes uses the platform
				// default charset.
				multipartEntity.writeFirstBoundaryIfNeeds();
				try {
					multipartEntity.out.write(
							("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n").getBytes());
					multipartEntity.out.write(val.getBytes());
					multipartEntity.out.write(("\r\n--" + multipartEntity.boundary + "\r\n").getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Construct File-Pair
			int currentIndex = 0;
			// The position counts every entry, so with three file entries lastIndex is 2 and the
			// third one iterated gets isLast true.
			int lastIndex = this.fileParams.entrySet().size() - 1;
			for(ConcurrentHashMap.Entry<Integer, Pair<String, FileWrapper>> entry : this.fileParams.entrySet()) {
				Pair<String, FileWrapper> file = entry.getValue();
				FileWrapper fileWrapper = file.second;
				if (fileWrapper.inputStream != null) {
					boolean isLast = (currentIndex == lastIndex);
					// A null content type falls back to application/octet-stream, and a null file
					// name becomes "nofilename".
					if (fileWrapper.contentType != null) {
						multipartEntity.addPart(file.first, fileWrapper.fileName == null ? "nofilename" : fileWrapper.fileName, fileWrapper.inputStream, fileWrapper.contentType, isLast);
					} else {
						multipartEntity.addPart(file.first, fileWrapper.fileName == null ? "nofilename" : fileWrapper.fileName, fileWrapper.inputStream,"application/octet-stream", isLast);
					}
				}
				currentIndex++;
			}
			entity = multipartEntity;
		}
		return entity;
	}

	public void put(String key, String val) {
		if (key != null && val != null) {
			// The key is the size plus one, so the first field gets key 1 and the second gets key
			// 2.
			urlParams.put(urlParams.size() + 1, new Pair<String, String>(key, val));
		}
	}
	 
	public void putTextAll(Map<String, String> params) {
		if (params != null) {
			for(Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() == null || entry.getValue() == null) {
					continue;
				}
				urlParams.put(urlParams.size() + 1, new Pair<String, String>(entry.getKey(), entry.getValue()));			}
		}
	}

	public void put(String key, File file) {
		try {
			// The FileInputStream opened here is stored in the params, and a missing file is
			// rethrown as IllegalArgumentException.
			put(key, new FileInputStream(file), file.getName());
		} catch (FileNotFoundException e) {
			throw new IllegalArgumentException("Cannot open file: " + file, e);
		}
	}

	public MultipartRequestParams(String key, String val) {
		this();
		put(key, val);
	}

	public void put(String key, File file, String file_description) {
		try {
			put(key, new FileInputStream(file), file.getName(), file_description);
		} catch (FileNotFoundException e) {
			throw new IllegalArgumentException("Cannot open file: " + file, e);
		}
	}

	public void put(String key, InputStream stream, String fileName) {
		put(key, stream, fileName, null);
	}

	public void put(String key, InputStream stream, String fileName, String contentType) {
		// A null key or stream is ignored, and no exception is thrown.
		if (key != null && stream != null) {
			fileParams.put(fileParams.size() + 1,new Pair<String, FileWrapper>(key, 
					new FileWrapper(stream, fileName, contentType)));
		}
	}
}
