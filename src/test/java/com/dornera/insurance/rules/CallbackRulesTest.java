/*
 * Drives CommonCallback, CommonJsonArrayCallback and UserCallback in two ways: with real replies
 * from the test backend sent through post, and with hand-built JSON passed straight to onResponse.
 * Each test checks which replies reach onSuccess and which end as a toast. Every handler appends
 * what it receives to got, and waitForAnswer counts got plus the shown toasts, so each network
 * step waits until one more answer of either kind has arrived. setUp starts the backend before
 * every test.
 */
package com.dornera.insurance.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dornera.insurance.TestSupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.callback.CommonJsonArrayCallback;
import com.dornera.insurance.callback.UserCallback;
import com.dornera.insurance.moder.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** How the callbacks read the server's answers: status 1 or 0, or a result reported in "code". */
@RunWith(RobolectricTestRunner.class)
public class CallbackRulesTest {
    /**
     * Shared sink for every handler's input. Its size, added to the toast count, is the progress
     * counter that waitForAnswer polls, so the assertions index into it in arrival order.
     */
    private final List<Object> got = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Params are read as name, value pairs: index i is a name and i+1 is its value, so an odd
     * count would throw ArrayIndexOutOfBoundsException on the last name. The request runs
     * asynchronously and the callback fires later, which is why each post is followed by
     * waitForAnswer.
     */
    private void post(String path, Callback callback, String... params) {
        PostFormBuilder builder = OkHttpUtils.post().url("https://api2.policy-service.example/winner/" + path);
        for (int i = 0; i < params.length; i += 2) {
            builder.addParams(params[i], params[i + 1]);
        }
        builder.build().execute(callback);
    }

    /**
     * The target is cumulative over the test. A value of 3 means three results in total, counting
     * both handed-on data and toasts, not three new ones since the last wait.
     */
    private void waitForAnswer(final int answers) {
        TestSupport.waitFor("an answer", () -> got.size() + ShadowToast.shownToastCount() >= answers);
    }

    @Test
    public void commonCallbackHandsOnDataOrShowsTheMessage() throws Exception {
        CommonCallback callback = new CommonCallback(null) {
            @Override
            public void onSuccess(JsonObject dataJsonObj) {
                got.add(dataJsonObj);
            }
        };
        String mobile = TestSupport.newMobile();
        // A fixed wrong code makes the server refuse. The callback must show its message and not
        // call onSuccess, so the first wait is met by the toast alone.
        post("users/login.json", callback, "mobile", mobile, "smscode", "000000");
        waitForAnswer(1);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(got.isEmpty());

        // status 1 with an object: onSuccess gets the object
        post("users/login.json", callback, "mobile", mobile, "smscode", TestSupport.smsCode(mobile, "1"));
        // This is the second answer in total, because the earlier toast counted as the first, so
        // got.get(0) is the first successful object.
        waitForAnswer(2);
        assertEquals(mobile, ((JsonObject) got.get(0)).get("mobile").getAsString());
        // status 1 with other data: onSuccess gets the whole response
        post("users/sms_code.json", callback, "mobile", mobile, "type", "1");
        waitForAnswer(3);
        // The sms_code reply carries no data object, so got.get(1) is the whole reply with its
        // status field of 1.
        assertEquals(1, ((JsonObject) got.get(1)).get("status").getAsInt());

        // a response that reports its result in "code"
        callback.onResponse(json("{\"code\":1,\"data\":{\"id\":\"7\"}}"), 0);
        // A reply with code 1 takes the same path as status 1: its data object is handed on and
        // becomes the third entry.
        assertEquals("7", ((JsonObject) got.get(2)).get("id").getAsString());
        callback.onResponse(json("{\"code\":0,\"msg\":\"没有权限\"}"), 0);
        assertEquals("没有权限", ShadowToast.getTextOfLatestToast());
        // The code 0 reply added nothing to got, so the count stays at the three handed-on
        // results.
        assertEquals(3, got.size());

        // a handler that fails on the data is a failed request
        new CommonCallback(null) {
            @Override
            public void onSuccess(JsonObject dataJsonObj) {
                // Empty data has no name member, so get returns null and getAsString throws. The
                // callback must turn that into its generic server-error toast rather than let it
                // escape.
                got.add(dataJsonObj.get("name").getAsString());
            }
        }.onResponse(json("{\"status\":1,\"data\":{}}"), 0);
        assertEquals("服务器出现异常，稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commonJsonArrayCallbackHandsOnAnArrayOrShowsTheMessage() {
        CommonJsonArrayCallback callback = new CommonJsonArrayCallback(null) {
            @Override
            public void onSuccess(JsonArray dataJsonArray) {
                got.add(dataJsonArray);
            }
        };
        // An array in data is handed on as it is. An empty string in data becomes an empty array
        // rather than an error, as the size 0 check below shows.
        callback.onResponse(json("{\"status\":1,\"data\":[{\"a\":1},{\"a\":2}]}"), 0);
        callback.onResponse(json("{\"status\":1,\"data\":\"\"}"), 0);
        assertEquals(2, ((JsonArray) got.get(0)).size());
        assertEquals(0, ((JsonArray) got.get(1)).size());
        // Status 0 shows msg and hands nothing on, which leaves got at two entries.
        callback.onResponse(json("{\"status\":0,\"msg\":\"没有数据\"}"), 0);
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
        assertEquals(2, got.size());
    }

    @Test
    public void userCallbackCarriesAFailureInTheName() {
        // onResponse is overridden directly, so the parsed User is captured whatever status the
        // server answers.
        post("users/login.json", new UserCallback(null) {
            @Override
            public void onResponse(User response, int id) {
                got.add(response);
            }
        }, "mobile", TestSupport.newMobile(), "smscode", "000000");
        waitForAnswer(1);
        User user = (User) got.get(0);
        // On a refused login the User carries no smid, and the server's message sits in its name
        // field. Callers must therefore check smid before treating name as a person's name.
        assertNull(user.getSmid());
        assertEquals("验证码错误", user.getName());
    }
}
