/*
 * Downloads the resource at a URL into a local file on an AsyncTask background thread and reports
 * start, percentage progress, error or completion to an optional listener. Calling start() runs
 * doInBackground, which sends an HTTP GET and copies the body to filePath in 2048-byte chunks.
 * When the content length is known it publishes a percentage, and onProgressUpdate forwards that
 * on the UI thread. The onStart, onError and onComplete calls are made from the background thread
 * itself.
 */
package com.evlerio.imadsdk.engage.download;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;

public class FileDownloadTask extends AsyncTask<Void, Float, Void> {

    public interface DownloadListener {
        void onStart();
        void onProgress(float percent);
        void onError(Exception e);
        void onComplete();
    }

    public DownloadListener listener;
    public String url;
    public String filePath;

    public FileDownloadTask(DownloadListener l, String url, String filePath ) {
        this.listener = l;
        this.url = url;
        this.filePath = filePath;
    }

    public void start() {
        this.execute();
    }

    @Override
    public Void doInBackground(Void... params) {
        // A null URL returns at once, so the listener gets no call at all.
        if (url == null) {
            return null;
        }
        URL url = null;

        byte[] buff = new byte[2048];
        BufferedInputStream in = null;
        HttpURLConnection con = null;

        Exception exception = null;

        try {
            url = new URL(this.url);
            con = (HttpURLConnection)url.openConnection();
            con.setRequestProperty("Accept", "*/*");
            con.setRequestMethod("GET");
            // Reading the response code forces the request to be sent before onStart is called. An
            // IOException here reaches onError without a preceding onStart.
            con.getResponseCode();
            if(listener != null)
                listener.onStart();
            in = new BufferedInputStream(con.getInputStream());

            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
            // The length is -1 when the server gives none, in which case no progress is ever
            // published.
            int totalBytes = con.getContentLength();
            int readBytes = 0;
            do {
                int nr = in.read(buff, 0, 2048);
                // A negative or zero count is read as end of stream and ends the copy loop.
                if (nr <= 0) {
                    break;
                }
                readBytes += nr;
                bos.write(buff, 0, Math.min(nr, 2048));
                // progress
                if (totalBytes > 0) {
                    // Multiplying by 100.0f first keeps float precision. For example, 1024 of 4096
                    // bytes gives 25.0 rather than an integer-truncated 0.
                    publishProgress(100.0f * readBytes/totalBytes);
                }
                bos.flush();

            } while (true);
            bos.close();

        } catch (ConnectTimeoutException e) {
            exception = e;
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            exception = e;
            e.printStackTrace();
        } catch (IOException e) {
            exception = e;
            e.printStackTrace();
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Throwable t) {

            }
            try {
                if (con != null) {
                    con.disconnect();
                }
            } catch (Throwable t) {

            }
            // Runs after both input and connection are closed. Exactly one of onError or
            // onComplete fires, and a null listener silences both.
            if (exception != null) {
                if (listener != null) {
                    listener.onError(exception);
                }
            }
            else {
                if(listener != null)
                    listener.onComplete();
            }
        }

        return null;
    }

    @Override
    public void onProgressUpdate(Float... values) {
        super.onProgressUpdate(values);

        // AsyncTask may batch several published values into one call, so only the latest
        // percentage is forwarded.
        if (listener != null && values.length > 0) {
            listener.onProgress(values[values.length - 1]);
        }

    }
}
