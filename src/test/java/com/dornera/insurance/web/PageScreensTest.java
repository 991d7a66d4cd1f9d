/*
 * Robolectric tests for screens that the main screen's clicks open, plus ImageActivity, which is
 * given its extras by hand. Each test takes the intent that a click starts and builds the target
 * activity from it. It then checks the action-bar title and the address the WebView loaded. The
 * expected addresses end with the smid of the user logged in before each test. The image test
 * stores a PNG in Backend and waits until ImageActivity shows it as a Glide bitmap, once for a
 * server path and once for a full address.
 */
package com.dornera.insurance.web;

import static com.dornera.insurance.web.WebViewActivityTest.IMAGE;
import static com.dornera.insurance.web.WebViewActivityTest.PNG;
import static com.dornera.insurance.web.WebViewActivityTest.loaded;
import static com.dornera.insurance.web.WebViewActivityTest.open;
import static com.dornera.insurance.web.WebViewActivityTest.tab;
import static com.dornera.insurance.web.WebViewActivityTest.tap;
import static com.dornera.insurance.web.WebViewActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.dornera.insurance.R;
import com.dornera.insurance.TestSupport;
import com.dornera.insurance.view.HistoryWebViewActivity;
import com.dornera.insurance.view.ImageActivity;
import com.dornera.insurance.view.my.AboutActivity;
import com.dornera.insurance.view.my.MyAchiveActivity;
import com.dornera.insurance.view.my.MyCourseActivity;
import com.dornera.insurance.view.remind.PlanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** ImageActivity, and the page screens opened with the extras their openers give. */
@RunWith(RobolectricTestRunner.class)
public class PageScreensTest {
    /**
     * Session id from the login in setUp, renewed for every test; each exact address below is
     * expected to end in smid=<this value>.
     */
    private String smid;

    @Before
    public void setUp() throws Exception {
        // The backend is started before logging in, and the screens then read the smid of this
        // login.
        TestSupport.startBackend();
        smid = TestSupport.login().getSmid();
    }

    /**
     * Image loading is asynchronous, so this polls through TestSupport.waitFor instead of
     * asserting once. It succeeds when the ImageView with android.R.id.icon holds a
     * GlideBitmapDrawable.
     */
    private static void shows(final Activity screen) {
        TestSupport.waitFor("the image", () -> {
            Drawable shown = ((ImageView) screen.findViewById(android.R.id.icon)).getDrawable();
            if (shown instanceof TransitionDrawable) { // fading in from the placeholder
                // Layer 1 of the transition is the drawable being faded to, which is the loaded
                // image; layer 0 is the placeholder.
                shown = ((TransitionDrawable) shown).getDrawable(1);
            }
            // A null drawable or a placeholder gives false here, so the wait goes on.
            return shown instanceof GlideBitmapDrawable;
        });
    }

    @Test
    public void anImageShowsByServerPathOrByAddress() {
        // The blob must be stored before opening, because the screen requests it as soon as it is
        // set up.
        Backend.keepBlob(IMAGE, PNG);
        Intent byPath = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class);
        byPath.putExtra("image", IMAGE); // a signed-in or policy image: a path on the server
        shows(open(ImageActivity.class, byPath));

        // The full address below ends in this path, so the stored image it reaches is this one and
        // not the one kept at IMAGE.
        Backend.keepBlob("/upload/feedback.png", PNG);
        Intent byUrl = new Intent("xx"); // with an action, "image" is the whole address
        // setClass keeps the "xx" action and also sets the component, which open() compares with
        // ImageActivity.
        byUrl.setClass(RuntimeEnvironment.getApplication(), ImageActivity.class);
        byUrl.putExtra("image", "https://api.policy-service.example/image/upload/feedback.png");
        shows(open(ImageActivity.class, byUrl));
    }

    @Test
    public void theScreensOpenWithTheirExtras() throws Exception {
        // tap clicks fl_remind6 on the third tab, and open first asserts that the intent's
        // component is PlanActivity.
        PlanActivity plan = open(PlanActivity.class, tap(R.id.radio_button3, R.id.fl_remind6));
        assertEquals("计划书", title(plan));
        assertEquals("https://static.insurance-app.example/winner2/plan?smid=" + smid, loaded(plan));

        MyAchiveActivity achieve = open(MyAchiveActivity.class, tap(R.id.radio_button4, R.id.tv_1));
        assertEquals("我的业绩", title(achieve));
        // Only the start of the address is pinned, up to and including the smid; anything after it
        // is not checked.
        assertTrue(loaded(achieve).startsWith("https://static.appserver.example/winner2/html/performance/group.html?smid=" + smid));

        AboutActivity about = open(AboutActivity.class, tap(R.id.radio_button4, R.id.tv_6));
        assertEquals("关于我们", title(about));
        assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.tv_app_name)).getText().toString());

        // the course and the review page open once the agent has signed in somewhere
        TestSupport.post("users/signed.json", "smid", smid, "longitude", "116.4", "latitude", "39.9", "remark", "拜访");
        final Activity main = tab(R.id.radio_button4);
        main.findViewById(R.id.tv_0).performClick();
        // The click starts the course screen only after some asynchronous work, so the test peeks
        // without consuming until an intent is queued. It then takes that intent with
        // getNextStartedActivity.
        TestSupport.waitFor("the course", () -> shadowOf(main).peekNextStartedActivity() != null);
        MyCourseActivity course = open(MyCourseActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("我的历程", title(course));
        assertEquals("https://static.appserver.example/winner2/review/index.html?smid=" + smid, loaded(course));

        // No click opens this screen here, so the intent is built by hand, and the screen must
        // load its "url" extra unchanged.
        Intent review = new Intent(RuntimeEnvironment.getApplication(), HistoryWebViewActivity.class);
        review.putExtra("url", "https://static.insurer-app.example/winner2/review/index.html?smid=" + smid);
        assertEquals(review.getStringExtra("url"), loaded(open(HistoryWebViewActivity.class, review)));
    }
}
