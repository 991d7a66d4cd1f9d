// Stand-in for the okhttputils library: the callback a request reports to. parseNetworkResponse runs
// on okhttp's thread; the other methods are called on the Android main thread (see OkHttpUtils).
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Main thread, before the request is sent. */
    public void onBefore(Request request, int id) {
    }

    /** Main thread, after onResponse or onError. */
    public void onAfter(int id) {
    }

    /** Main thread, download progress from 0 to 1 of total bytes. */
    public void inProgress(float progress, long total, int id) {
    }

    /** okhttp's thread: turns a successful response into the result. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
