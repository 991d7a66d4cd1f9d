/*
 * Turns a login response directly into a User while the body is being parsed. parseNetworkResponse
 * reads "status": a value of 1 maps "data" onto User with Gson. Any other value builds an empty
 * User whose name holds the server "msg". onResponse does nothing, so subclasses override it to
 * use the result. The progress dialog shown in onBefore, when an activity is given, is dismissed
 * by onAfter or onError.
 */
package com.dornera.insurance.callback;

import android.app.Activity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dornera.insurance.moder.MyApplication;
import com.dornera.insurance.moder.User;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 用户登录返回结果
 */
public abstract class UserCallback extends Callback<User> {

    /**
     * May be null; in that case no progress dialog is shown.
     */
    private Activity activity;

    public UserCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBefore(Request request, int id) {
        super.onBefore(request, id);
        if (activity!=null){
            MyApplication.showProgress(activity, null);
        }
    }
    /**
     * Left empty for callers to override; a failed status still arrives here as a User whose name
     * carries the message.
     */
    @Override
    public void onResponse(User response, int id) {
    }

    @Override
    public void onError(Call call, Exception e, int id) {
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
    public User parseNetworkResponse(Response response, int id) throws IOException {
        String str = response.body().string();
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(str, JsonObject.class);

        User user=null;
        // Only status 1 reads "data"; every other status takes the else branch, which depends on
        // "msg" being present.
        if (jsonObject.get("status").getAsInt() == 1) {
            user = gson.fromJson(jsonObject.getAsJsonObject("data"), User.class);
        }
        else {
            // on failure the server message is carried in the name field
            user = new User();
            user.setName(jsonObject.get("msg").getAsString());
        }

        return user;
    }
}
