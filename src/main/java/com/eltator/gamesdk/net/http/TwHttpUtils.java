/*
 * Builds form-encoded POST requests to the app's BASE_URL meta-data and runs each on a new thread.
 * It hands back either the Gson-parsed body or an error, on the main looper. postBASE_URL reads
 * the meta-data through TWSDK's context, so TWSDK.init must come first. A Request collects
 * parameters in a Uri.Builder, build returns that same object, and execute sends it.
 */
package com.eltator.gamesdk.net.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.utils.TWHttpUtils;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Form POSTs to the SDK server, whose address is the app's meta-data BASE_URL. */
public class TwHttpUtils {
    private static final TwHttpUtils mInstance = new TwHttpUtils();
    /**
     * Bound to the main looper, so both callbacks run on the main thread; this is why the tests
     * idle that looper.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static TwHttpUtils getInstance() {
        return mInstance;
    }

    public Request postBASE_URL() {
        // The URL is read per request. Absent meta-data gives "", so new URL fails, and the
        // failure reaches onError with code -1.
        return new Request(TWHttpUtils.getStringFromMateData(TWSDK.getInstance().getContext(), "BASE_URL"));
    }

    public static class Request {
        private final String mUrl;
        private final Uri.Builder mForm = new Uri.Builder();

        Request(String url) {
            mUrl = url;
        }

        public Request addDo(String name) {
            return addParams("do", name);
        }

        public Request addParams(String key, String value) {
            // appendQueryParameter encodes key and value; a repeated key is kept twice, not
            // replaced.
            mForm.appendQueryParameter(key, value);
            return this;
        }

        public Request build() {
            return this;
        }

        public <T> void execute(final Callback<T> callback) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Stays -1 for any failure that happens before a response code is read.
                    int code = -1;
                    String message;
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = conn.getOutputStream();
                        // With no parameters added, getEncodedQuery returns null. This line then
                        // throws, and the failure is reported through onError with code -1.
                        out.write(mForm.build().getEncodedQuery().getBytes("UTF-8"));
                        out.close();
                        code = conn.getResponseCode();
                        message = conn.getResponseMessage();
                        // Any status other than 200 falls through to onError with that status and
                        // its reason phrase, for example 404 from GameServer for an unknown do.
                        if (code == HttpURLConnection.HTTP_OK) {
                            // Parsing runs on the worker thread. A body Gson cannot read throws
                            // after code was set, so the caller gets onError(200, message).
                            final T data = new Gson().fromJson(new InputStreamReader(conn.getInputStream(), "UTF-8"), callback.mClass);
                            sMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onNext(data);
                                }
                            });
                            // Skips the error post, so each execute posts exactly one of onNext or
                            // onError.
                            return;
                        }
                    } catch (Exception e) {
                        message = String.valueOf(e.getMessage());
                    }
                    final int errorCode = code;
                    final String errorMessage = message;
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(errorCode, errorMessage);
                        }
                    });
                }
            }).start();
        }
    }
}
