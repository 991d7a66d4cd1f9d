// Stand-in for the okhttputils library: a built request waiting to be run; execute hands it to OkHttpUtils.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;
import com.zhy.http.okhttp.callback.Callback;

public class RequestCall {

    private final OkHttpRequestBuilder<?> builder;

    public RequestCall(OkHttpRequestBuilder<?> builder) {
        this.builder = builder;
    }

    public void execute(Callback callback) {
        // requests carry id 0
        OkHttpUtils.getInstance().execute(builder.buildRequest(), 0, callback);
    }
}
