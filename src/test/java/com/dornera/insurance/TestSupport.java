package com.dornera.insurance;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dornera.insurance.moder.MyApplication;
import com.dornera.insurance.moder.User;
import com.dornera.insurance.util.SharePreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Backend;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Starts the backend stand-in, runs the main looper while the app waits on it, and logs a user in. */
public final class TestSupport {
    private static final OkHttpClient client = new OkHttpClient();
    private static int nextMobile = (int) (System.nanoTime() % 90000000);

    private TestSupport() {
    }

    public static void startBackend() {
        try {
            Backend.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, moving its clock on, until the condition holds or ten seconds have passed. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A mobile number that no other test has used. */
    public static String newMobile() {
        return "139" + String.format("%08d", nextMobile++ % 100000000);
    }

    /** Asks the stand-in for an SMS code, as the login screen does, and reads it from the stand-in's store. */
    public static String smsCode(String mobile, String type) throws Exception {
        post("users/sms_code.json", "mobile", mobile, "type", type);
        return Backend.first("sms", "mobile", mobile).get("code").getAsString();
    }

    /** Logs a new user in at the stand-in and saves it in the preferences as a login leaves it. */
    public static User login() throws Exception {
        String mobile = newMobile();
        JsonObject response = post("users/login.json", "mobile", mobile, "smscode", smsCode(mobile, "1"));
        User user = new Gson().fromJson(response.get("data"), User.class);
        new SharePreferenceUtil(MyApplication.context).saveUserInfo(user);
        return user;
    }

    public static JsonObject post(String path, String... params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        Request request = new Request.Builder()
                .url("https://api2.app-backend.example/winner/" + path).post(form.build()).build();
        try (okhttp3.Response response = client.newCall(request).execute()) {
            return new Gson().fromJson(response.body().string(), JsonObject.class);
        }
    }
}
