/*
 * Every request goes through post, which chooses a multipart or URL-encoded form from the values.
 * postData turns the response body into BaseData and uses negative statuses for transport or
 * format failures. postAsync runs that on a shared cached thread pool, and deliver hands the
 * result to the main thread through a handler created on first use. runInBackground and runOnMain
 * expose the same pool and handler to callers with their own work.
 */
package oms.mmc.xiuxingzhe.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain HTTP for the app's own API classes: a form POST (multipart when a value is a File), the
 * {status, content} answer as BaseData, and results handed to the main thread.
 */
public class HttpHelper {

    /**
     * A cached pool starts a new thread whenever none is idle, so concurrent requests do not queue
     * behind each other. It serves both postAsync and runInBackground.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Created lazily inside the synchronized runOnMain, so only one handler is ever made.
     */
    private static Handler mainHandler;

    /** Builds the form from key/value pairs; null values are left out. */
    public static Map<String, Object> params(Object... keyValues) {
        // Insertion order is the order the fields are written. A repeated key keeps its first
        // position but takes the later value.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        // Pairs are read two at a time, and a trailing key without a value is ignored: ("a", 1,
        // "b", null, "c") gives {a=1}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                params.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
            }
        }
        return params;
    }

    public static String post(String url, Map<String, Object> params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        boolean multipart = false;
        for (Object value : params.values()) {
            // One File value is enough to switch the whole form to multipart.
            multipart |= value instanceof File;
        }
        try {
            if (multipart) {
                String boundary = "----xiuxing" + System.nanoTime();
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                OutputStream out = conn.getOutputStream();
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    StringBuilder head = new StringBuilder("--").append(boundary)
                            .append("\r\nContent-Disposition: form-data; name=\"").append(e.getKey()).append('"');
                    if (e.getValue() instanceof File) {
                        File file = (File) e.getValue();
                        head.append("; filename=\"").append(file.getName())
                                .append("\"\r\nContent-Type: application/octet-stream");
                        out.write(head.append("\r\n\r\n").toString().getBytes("UTF-8"));
                        InputStream in = new FileInputStream(file);
                        try {
                            // The file is streamed into the request, not loaded into memory. copy
                            // does not close it, so the finally block does.
                            copy(in, out);
                        } finally {
                            in.close();
                        }
                    } else {
                        out.write(head.append("\r\n\r\n").toString().getBytes("UTF-8"));
                        out.write(String.valueOf(e.getValue()).getBytes("UTF-8"));
                    }
                    // Each part ends with CRLF, and the body is closed by the boundary followed by
                    // "--".
                    out.write("\r\n".getBytes("UTF-8"));
                }
                out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                out.close();
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    // String.valueOf turns non-string values into text, so an int 5 is sent as
                    // "5".
                    body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                }
                OutputStream out = conn.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            // Error statuses become an IOException carrying the code and the url, which postData
            // reports as -100.
            if (conn.getResponseCode() >= 400) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            copy(in, bytes);
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /** Status -100 when the server cannot be reached, -1 when the answer is not the envelope. */
    public static BaseData postData(String url, Map<String, Object> params) {
        String body;
        try {
            body = post(url, params);
        } catch (IOException e) {
            e.printStackTrace();
            // -100 covers any IOException, including a malformed url, an unreadable file, a
            // timeout or an error status.
            return new BaseData(-100, null);
        }
        try {
            JSONObject json = new JSONObject(body);
            Object content = json.opt("content");
            // A missing status gives -1. Content that is absent or JSON null becomes null, and
            // anything else becomes its JSON text, so {"status":1,"content":{"a":2}} gives status
            // 1 and content {"a":2}.
            return new BaseData(json.optInt("status", -1),
                    content == null || content == JSONObject.NULL ? null : content.toString());
        } catch (JSONException e) {
            // A body that is not a JSON object is kept whole as the content, with status -1.
            return new BaseData(-1, body);
        }
    }

    public static void postAsync(final String url, final Map<String, Object> params,
                                 final ResultCallback<BaseData> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // postData catches its IO and JSON failures, so for those the callback still
                // receives a BaseData. With a null callback the request is still sent and the
                // result is dropped.
                deliver(callback, postData(url, params));
            }
        });
    }

    public static <T> void deliver(final ResultCallback<T> callback, final T result) {
        if (callback != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        }
    }

    public static synchronized void runOnMain(Runnable task) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(task);
    }

    public static void runInBackground(Runnable task) {
        executor.execute(task);
    }

    /**
     * Neither stream is closed here; callers close them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
