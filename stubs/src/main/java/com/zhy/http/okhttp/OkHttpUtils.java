// Stand-in for the okhttputils library: request builders and callbacks that hand the requests on to
// okhttp3. The call runs on okhttp's threads; the callback's parseNetworkResponse runs there too, and
// onBefore/onAfter/onError/onResponse/inProgress run on the Android main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

    private static OkHttpUtils mInstance;

    private final OkHttpClient mOkHttpClient;
    private final Handler mMainHandler;

    private OkHttpUtils() {
        mOkHttpClient = new OkHttpClient();
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized OkHttpUtils getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpUtils();
        }
        return mInstance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /** Cancels every waiting or running call whose request carries this tag. */
    public void cancelTag(Object tag) {
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /** Runs a request: onBefore on the main thread, then the call on okhttp's thread. */
    public void execute(final Request request, final int id, final Callback callback) {
        // When execute runs off the main thread, onBefore is posted to the main thread here; the
        // library calls it at once on the calling thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // A null callback throws a NullPointerException here, while the library falls back to
            // a do-nothing default callback.
            callback.onBefore(request, id);
            enqueue(request, id, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onBefore(request, id);
                    enqueue(request, id, callback);
                }
            });
        }
    }

    private void enqueue(Request request, final int id, final Callback callback) {
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailResult(call, e, id, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        sendFailResult(call, new IOException("Canceled"), id, callback);
                        return;
                    }
                    if (!response.isSuccessful()) {
                        sendFailResult(call, new IOException("request failed, response code is " + response.code()), id, callback);
                        return;
                    }
                    Object result = callback.parseNetworkResponse(response, id);
                    sendSuccessResult(result, id, callback);
                } catch (Exception e) {
                    sendFailResult(call, e, id, callback);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private void sendFailResult(final Call call, final Exception e, final int id, final Callback callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
                callback.onAfter(id);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void sendSuccessResult(final Object result, final int id, final Callback callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(result, id);
                callback.onAfter(id);
            }
        });
    }

    /** Posts a task to the main thread (used by callbacks that report progress). */
    public void runOnMainThread(Runnable runnable) {
        mMainHandler.post(runnable);
    }
}
