/*
 * Sends POST requests on a shared cached thread pool and posts each outcome back to the main
 * looper. Both public methods only build a Body, a writer for the request content, and hand it to
 * post, which opens the connection, writes the body, checks for 200, reads the answer and delivers
 * it. The single instance comes from getInstance, and every listener call happens on the main
 * thread whether or not the request worked.
 */
package com.allavik.wqqx.server;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Posts forms to the app's server off the main thread and hands the answer text to the listener on
 * the main thread. A failed request hands on a text that is no JSON, so the caller's failure branch
 * runs.
 */
public class JsonServer {

    private static final String TAG = "JsonServer";

    private static JsonServer mInstance;

    /**
     * A cached pool starts a thread for each concurrent request and reuses idle ones; threads are
     * named after TAG and marked daemon.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, TAG);
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * One upload: fileName goes into the part header, filePath is read from disk, and fileType
     * becomes that part's Content-Type.
     */
    public static class FileInfo {
        public String fileName;
        public String filePath;
        public String fileType;
    }

    /**
     * Lets post write any request content once the connection's output stream is open.
     */
    private interface Body {
        void write(OutputStream out) throws IOException;
    }

    /**
     * synchronized makes the lazy creation happen only once even when called from several threads.
     */
    public static synchronized JsonServer getInstance() {
        if (mInstance == null) {
            mInstance = new JsonServer();
        }
        return mInstance;
    }

    /**
     * Posts the bundle's values as an urlencoded form.
     */
    public void postForm(Bundle params, String url, OnRequestFinishedListener listener) {
        // The form is built on the caller's thread before posting, so later changes to the Bundle
        // do not reach the request.
        final StringBuilder form = new StringBuilder();
        try {
            // Keys and values are encoded separately and joined with & and =, e.g. a key "a" with
            // value "x y" gives a=x+y; a null value becomes the text "null" through
            // String.valueOf.
            for (String key : params.keySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
            }
        } catch (IOException e) {
            Log.e(TAG, "encode", e);
        }
        post(url, "application/x-www-form-urlencoded; charset=UTF-8", new Body() {
            @Override
            public void write(OutputStream out) throws IOException {
                out.write(form.toString().getBytes("UTF-8"));
            }
        }, listener);
    }

    /**
     * Posts the fields and the files (read from their paths) as multipart/form-data.
     */
    public void postMultiForm(String url, final Map<String, String> params,
                              final Map<String, FileInfo> files, OnRequestFinishedListener listener) {
        // Time-based boundary: the same string opens every part and, followed by "--", closes the
        // body.
        final String boundary = "----wqqx" + System.currentTimeMillis();
        post(url, "multipart/form-data; boundary=" + boundary, new Body() {
            @Override
            public void write(OutputStream out) throws IOException {
                // Text fields are written before files; each part is --boundary, its header lines,
                // a blank line, then the value.
                for (Map.Entry<String, String> e : params.entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
                }
                for (Map.Entry<String, FileInfo> e : files.entrySet()) {
                    FileInfo fi = e.getValue();
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"; filename=\"" + fi.fileName + "\"\r\nContent-Type: " + fi.fileType
                            + "\r\n\r\n").getBytes("UTF-8"));
                    // Each file is streamed from disk straight into the request and closed even if
                    // copying fails; a missing file throws IOException, which post turns into the
                    // failure text.
                    InputStream in = new FileInputStream(fi.filePath);
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                    }
                    out.write("\r\n".getBytes("UTF-8"));
                }
                out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            }
        }, listener);
    }

    private void post(final String url, final String contentType, final Body body,
                      final OnRequestFinishedListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String answer;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setDoOutput(true);
                    // setDoOutput is set before getOutputStream opens the body; the Content-Type
                    // carries the boundary for multipart requests.
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", contentType);
                    OutputStream out = conn.getOutputStream();
                    body.write(out);
                    out.close();
                    // A non-200 status is thrown so it takes the same failure path as a network
                    // error.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    InputStream in = conn.getInputStream();
                    copy(in, buf);
                    in.close();
                    answer = buf.toString("UTF-8");
                } catch (IOException e) {
                    Log.e(TAG, url, e);
                    // The failure text starts with "error: " and is no JSON, so listeners that
                    // parse it end up in their error branch.
                    answer = "error: " + e;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final String result = answer;
                // Delivery is always posted to the main looper, so listeners may touch views; with
                // a null listener the answer is dropped.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRequestFinished(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Stops when read reports end of stream; neither stream is closed here, which the callers do.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
    }
}
