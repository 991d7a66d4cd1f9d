/*
 * Parses each OkHttpUtils response body into a Gson JsonObject and routes it by a numeric flag.
 * onBefore shows a progress dialog when an Activity was given, and onAfter or onError dismisses
 * it. onResponse reads "status" and, if that read or the subclass onSuccess throws, evaluates the
 * same response again using "code". A flag of 1 calls onSuccess with the "data" object when there
 * is one, or else with the whole response. Any other flag goes to onFail, which toasts the server
 * "msg". If the second pass also throws, onError shows a network or server toast.
 */
package com.dornera.insurance.callback;

import android.app.Activity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dornera.insurance.moder.MyApplication;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class CommonCallback extends Callback<JsonObject> {


    /**
     * May be null; in that case no progress dialog is shown for the request.
     */
    private Activity activity;

    /**
     * Default failure handler that subclasses may override; it reads "msg" as a string, so the
     * response is expected to carry one.
     */
    public void onFail(JsonObject responseJsonObj) {
        Toast.makeText(MyApplication.context, responseJsonObj.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
    }

    public CommonCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBefore(Request request, int id) {
        super.onBefore(request, id);
        if (activity!=null){
            MyApplication.showProgress(activity, null);
        }
    }

    @Override
    public void onResponse(JsonObject response, int id) {
        try {
            // Example: {"status":1,"data":{...}} passes the inner object, while
            // {"status":1,"data":[...]} passes the whole response, because an array is not a
            // JsonObject.
            if (response.get("status").getAsInt() == 1) {
                if (response.get("data") instanceof JsonObject) {
                    onSuccess(response.getAsJsonObject("data"));
                } else {
                    onSuccess(response);
                }
            } else {
                onFail(response);
            }
        } catch (Exception e) {
            // Any exception from the first pass lands here, including one thrown inside onSuccess,
            // so the response is checked a second time against "code".
            e.printStackTrace();

            // fall back to responses that report their result in "code"
            try {
                if (response.get("code").getAsInt() == 1) {
                    if (response.get("data") instanceof JsonObject) {
                        onSuccess(response.getAsJsonObject("data"));
                    } else {
                        onSuccess(response);
                    }
                } else {
                    onFail(response);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                // neither reading held, or the handler itself failed: report it as a failed request
                onError(null, e, id);
            }


        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // onError also dismisses the progress dialog because the fallback in onResponse calls it
        // directly, not only the library.
        e.printStackTrace();
        if (e instanceof UnknownHostException) {
            Toast.makeText(MyApplication.context, "网络连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(MyApplication.context, "服务器出现异常，稍后重试", Toast.LENGTH_SHORT).show();
        }
        MyApplication.dismissProgress();
    }

    @Override
    public void onAfter(int id) {
        super.onAfter(id);
        MyApplication.dismissProgress();
    }

    @Override
    public JsonObject parseNetworkResponse(Response response, int id) throws IOException {
        // Reads the whole body as one string and parses it into a generic tree; what the fields
        // mean is left to onResponse.
        String str = response.body().string();
        Gson gson = new Gson();
        return gson.fromJson(str, JsonObject.class);
    }



    /**
     * Receives "data" when it is an object, otherwise the full response; anything it throws goes
     * through the fallback in onResponse.
     */
    public abstract void onSuccess(JsonObject dataJsonObj) throws Exception;
}
