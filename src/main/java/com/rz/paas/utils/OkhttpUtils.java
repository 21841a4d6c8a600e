/*
 * Gives the SDK one lazily created OkHttpClient through getInstance. It offers a blocking GET that
 * returns the body text, a blocking JSON POST whose answer is discarded, and an asynchronous
 * multipart upload that reports through ResultCallback. The two blocking calls hold the calling
 * thread until the exchange ends, and Android does not allow network calls on the main thread.
 */
package com.rz.paas.utils;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One shared OkHttpClient for the SDK's HTTP calls.
 */
public class OkhttpUtils {
    private static final String TAG = "OkhttpUtils";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FILE = MediaType.parse("application/octet-stream");

    private final OkHttpClient client = new OkHttpClient();

    private OkhttpUtils() {
    }

    /**
     * The holder class is loaded on the first getInstance call, so the JVM's class initialisation
     * builds the single instance lazily and thread-safely.
     */
    private static class SingleOkhttpUtilsHolder {
        private static final OkhttpUtils INSTANCE = new OkhttpUtils();
    }

    public static OkhttpUtils getInstance() {
        return SingleOkhttpUtilsHolder.INSTANCE;
    }

    /**
     * Synchronous GET; the body of a 2xx answer, else null (also on an I/O error or a bad URL).
     */
    public String getSyn(String url) {
        // Try-with-resources closes the response so its connection can be reused; a malformed URL
        // throws from the builder and ends up in the same catch as I/O errors.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            Log.e(TAG, "getSyn " + url + " failed: " + e);
            return null;
        }
    }

    /**
     * Synchronous JSON POST; the answer is read and dropped, errors are logged only.
     */
    public void postJson(String url, String json) {
        try (Response response = client.newCall(new Request.Builder().url(url)
                .post(RequestBody.create(JSON, json)).build()).execute()) {
            // The body is read to its end before the response is closed.
            response.body().string();
        } catch (Exception e) {
            Log.e(TAG, "postJson " + url + " failed: " + e);
        }
    }

    /**
     * Asynchronous multipart upload of file as the part "file" named fileName.
     */
    public void postFile(String url, File file, String fileName, final ResultCallback<String> callback) {
        Request request;
        // If building the request throws, for example on a bad URL, onFail runs at once on the
        // caller's thread and nothing is sent.
        try {
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", fileName, RequestBody.create(FILE, file))
                    .build();
            request = new Request.Builder().url(url).post(body).build();
        } catch (Exception e) {
            callback.onFail(e);
            return;
        }
        // From here on, the callbacks run on OkHttp's dispatcher threads, not on the caller's
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFail(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The response is closed on both branches; a non-2xx answer becomes an IOException
                // such as "HTTP 404".
                try (Response r = response) {
                    if (r.isSuccessful()) {
                        callback.onSuccess(r.body().string());
                    } else {
                        callback.onFail(new IOException("HTTP " + r.code()));
                    }
                } catch (IOException e) {
                    callback.onFail(e);
                }
            }
        });
    }

    /**
     * Each postFile call ends in exactly one of these two methods.
     */
    public interface ResultCallback<T> {
        void onSuccess(T data);

        void onFail(Exception e);
    }
}
