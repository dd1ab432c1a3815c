/*
 * Builds and sends a multipart/form-data POST over one HttpURLConnection. The constructor only
 * opens the connection; the body is streamed as parts are added. Text goes through a PrintWriter
 * and file bytes go straight to the underlying stream, so the writer is flushed before and after
 * raw bytes to keep them in order. finish writes the closing boundary, reads the response and
 * reports it through OnHttpPostListener. It must be called once, last, and it blocks on the
 * network.
 */
package com.elmefen.socialmedia;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Posts a multipart/form-data request: header fields, form fields and files are written as
 * they are added; finish() sends it and hands the response text to the OnHttpPostListener.
 */
public class MultipartUtility {
    private static final String LINE_FEED = "\r\n";

    public interface OnHttpPostListener {
        void onFinish(String response);

        void onFail(Exception e);
    }

    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;
    private final PrintWriter writer;
    private OnHttpPostListener onHttpPostListener;

    public MultipartUtility(String requestURL, String charset, Context context) throws IOException {
        this.charset = charset;
        // The boundary comes from the clock so that it is unlikely to occur inside a part's
        // content.
        boundary = "===" + System.currentTimeMillis() + "===";
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // getOutputStream connects the request, so it is delayed until the first write. Until then
        // addHeaderField can still set request properties.
        outputStream = new OutputStream() {
            private OutputStream out;

            private OutputStream out() throws IOException {
                if (out == null) out = httpConn.getOutputStream();
                return out;
            }

            @Override
            public void write(int b) throws IOException {
                out().write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out().write(b, off, len);
            }

            @Override
            public void flush() throws IOException {
                out().flush();
            }

            @Override
            public void close() throws IOException {
                out().close();
            }
        };
        // autoFlush only acts on println, printf and format, not on append, so every method below
        // flushes the writer itself.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void setOnHttpPostListener(OnHttpPostListener listener) {
        this.onHttpPostListener = listener;
    }

    /**
     * A header field must be added before the first form field or file, while the request has not
     * started yet; a later one is ignored by the connection.
     */
    public void addHeaderField(String name, String value) {
        try {
            // Once the first part has been written the connection is open, and setRequestProperty
            // throws IllegalStateException. That exception is caught and printed, and the header
            // is not sent.
            httpConn.setRequestProperty(name, value);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void addFormField(String name, String value) {
        // Each field is written as --boundary, its Content-Disposition and Content-Type lines, a
        // blank line, then the value, each line ending in CRLF.
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        // Pushes the text through to the connection now, so the raw bytes of a following file part
        // land after it.
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(URLConnection.guessContentTypeFromName(fileName)).append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        // Must flush here: the part headers sit in the writer's buffer, and the file bytes written
        // straight to outputStream would otherwise go out before them.
        writer.flush();
        FileInputStream inputStream = new FileInputStream(uploadFile);
        byte[] buffer = new byte[4096];
        int bytesRead;
        // Copies the file 4096 bytes at a time; read returns -1 at end of file.
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
        outputStream.flush();
        inputStream.close();
        // Ends the part with a line feed before the next boundary.
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Ends the request and reads the response; a status other than 200 or an I/O error goes to onFail.
     */
    public void finish() {
        try {
            writer.append(LINE_FEED).flush();
            writer.append("--").append(boundary).append("--").append(LINE_FEED);
            // Closing the writer closes the wrapper and so the connection's output stream, which
            // ends the request body.
            writer.close();
            // getResponseCode waits for the server's answer. Any status but 200 is turned into an
            // IOException so it reaches onFail.
            int status = httpConn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) throw new IOException("Server returned status: " + status);
            StringBuilder response = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
            String line;
            while ((line = reader.readLine()) != null) response.append(line).append('\n');
            reader.close();
            if (onHttpPostListener != null) onHttpPostListener.onFinish(response.toString());
        } catch (IOException e) {
            if (onHttpPostListener != null) onHttpPostListener.onFail(e);
        } finally {
            // Runs on success and failure alike, so the connection is released once finish
            // returns.
            httpConn.disconnect();
        }
    }
}
