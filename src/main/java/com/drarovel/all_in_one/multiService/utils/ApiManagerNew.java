/*
 * Runs HTTP requests on a shared pool thread and reports each one to a single APIFETCHER on the
 * main thread. request posts onAPIRunningState, builds a URL-encoded form and redirects backend
 * URLs when the backend.url property is set; fetch then does a GET or a POST. _post answers count
 * as complete only with JSON result 1, while _getgoogleAPI answers always do. A failed call gives
 * onFetchResultZero with the exception's message.
 */
package com.drarovel.all_in_one.multiService.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the app's backend off the main thread and hands each answer back on the main thread.
 * The system property backend.url, where set, sends requests meant for BACKEND to that origin.
 */
public class ApiManagerNew {

    /**
     * Only URLs that start with this prefix are redirected; the path after it is kept.
     */
    public static final String BACKEND = "https://backend.example";
    /**
     * Static, so every instance shares one cached pool that creates threads as needed and reuses
     * idle ones.
     */
    private static final ExecutorService NETWORK = Executors.newCachedThreadPool();

    private final APIFETCHER fetcher;
    /**
     * Bound to the main looper; every callback is posted here, so callers may touch views inside
     * them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each request gets onAPIRunningState, then one of the other two, all on the main thread.
     */
    public interface APIFETCHER {
        /**
         * requestCode is always 0 from this class.
         */
        void onAPIRunningState(int requestCode, String requestName);

        /**
         * response is the raw body as a String.
         */
        void onFetchComplete(Object response, String requestName);

        void onFetchResultZero(String message, String requestName);
    }

    public ApiManagerNew(Context context, APIFETCHER fetcher) {
        this.fetcher = fetcher;
    }

    /** Posts the form fields; an answer whose result is "1" is complete, any other is result zero. */
    public void _post(String requestName, String url, HashMap<String, String> params, SessionManager sessionManager) {
        // The form is always passed on, so even an empty map is sent as a POST with an empty body.
        request(requestName, url, params, false);
    }

    /** Gets a Google API; any answer is complete. */
    public void _getgoogleAPI(String requestName, String url) {
        request(requestName, url, null, true);
    }

    private void request(String requestName, String url, Map<String, String> params, boolean anyAnswer) {
        // Posted before the network work is queued, so it reaches the fetcher ahead of the answer.
        mainHandler.post(() -> fetcher.onAPIRunningState(0, requestName));
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> field : params.entrySet()) {
                if (form.length() > 0) form.append('&');
                // A null value goes out as the text null through String.valueOf.
                form.append(URLEncoder.encode(field.getKey(), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(String.valueOf(field.getValue()), StandardCharsets.UTF_8));
            }
        }
        // Read on each request, so a property set after construction still applies.
        String backend = System.getProperty("backend.url");
        String target = backend != null && url.startsWith(BACKEND) ? backend + url.substring(BACKEND.length()) : url;
        NETWORK.execute(() -> {
            String body;
            try {
                body = fetch(target, anyAnswer ? null : form.toString());
            } catch (Exception e) {
                // The "" + turns a null exception message into the text null.
                mainHandler.post(() -> fetcher.onFetchResultZero("" + e.getMessage(), requestName));
                return;
            }
            mainHandler.post(() -> {
                // Starts empty, so a body that isn't JSON gives optString "" and never matches
                // result 1.
                JSONObject answer = new JSONObject();
                try {
                    answer = new JSONObject(body);
                } catch (Exception ignored) {
                    // not JSON: no result, so a backend answer counts as result zero
                }
                // optString also turns a numeric result into text, so {"result":1} and
                // {"result":"1"} both count.
                if (anyAnswer || "1".equals(answer.optString("result"))) {
                    fetcher.onFetchComplete(body, requestName);
                } else {
                    // Uses the answer's message, or the whole body when it has none.
                    fetcher.onFetchResultZero(answer.optString("message", body), requestName);
                }
            });
        });
    }

    /** GETs url when form is null, else POSTs the form; returns the answer's body. */
    private static String fetch(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Going past either limit throws, which ends in onFetchResultZero.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        // A status of 400 or above reads the error stream, so an error page's body is still judged
        // like any other answer.
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // getErrorStream can be null, which gives an empty body.
            if (in != null) in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        } finally {
            // In finally, so the connection is dropped even if reading fails.
            connection.disconnect();
        }
    }
}
