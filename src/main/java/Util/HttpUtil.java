/*
 * Runs a blocking GET on a new worker thread for each getData call and posts at most one callback
 * back to the main looper, so listeners may touch views directly. The URL is fixed at
 * construction, so one instance can be reused for the same address, and nothing else is shared
 * between calls.
 */
package Util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs a URL on a worker thread and answers on the main thread: doLogic with the body of a 200
 * answer, onFailure with a message otherwise.
 */
public class HttpUtil {
    private final String url;

    public HttpUtil(String url) {
        this.url = url;
    }

    public interface OnDataBackListener {
        void doLogic(String body);

        void onFailure(String message);
    }

    public void getData(final OnDataBackListener listener) {
        // The handler is bound to the main looper rather than the caller's, so callbacks reach the
        // UI thread even when getData is called from a worker.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = get();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.doLogic(body);
                        }
                    });
                } catch (final IOException e) {
                    // Any IOException becomes the fixed prefix plus its message, including the
                    // "HTTP <code>" one thrown for a non-200 answer, whose body is never read.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure("网络请求失败：" + e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private String get() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A stalled connect or read fails with an IOException after 10000 ms, which surfaces as
        // onFailure.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded once, as a whole, so a multibyte UTF-8 character split across
            // two 4096-byte reads stays intact.
            return out.toString("UTF-8");
        } finally {
            // This runs after a successful read and after the non-200 throw alike.
            connection.disconnect();
        }
    }
}
