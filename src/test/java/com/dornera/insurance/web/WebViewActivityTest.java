/*
 * Helpers shared by the web screen tests, and tests of WebViewActivity in the modes the main
 * screen's tabs open. tab builds a fully set-up MainActivity on a tab, and tap clicks a view there
 * and returns the intent it started. open checks that intent's component before building the
 * screen from it. The rest read the screen: loaded gives the WebView's last address, title the
 * action-bar title, page the JavaScript interface, started a for-result start, and mark the grade
 * image. The tests check sign history and client detail with a grade that changes over EventBus,
 * then matter reminders, then the poster page's calls. The last test checks which addresses the
 * WebView keeps and which pages get the interface.
 */
package com.dornera.insurance.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dornera.insurance.R;
import com.dornera.insurance.TestSupport;
import com.dornera.insurance.event.UpdateClientGradeEvent;
import com.dornera.insurance.view.MainActivity;
import com.dornera.insurance.view.ShopWebViewActivity;
import com.dornera.insurance.view.WebViewActivity;
import com.dornera.insurance.view.client.ClientDetailActivity;
import com.dornera.insurance.view.remind.AddRemindActivity;
import com.dornera.insurance.view.remind.PlanActivity;
import com.dornera.insurance.view.sign.EditSignActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import backend.Backend;

/** WebViewActivity in its modes, opened as the main screen's tabs open it, and its page's calls. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /** A 1x1 PNG. */
    static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0);
    /** Where the stand-in serves it as an uploaded image. */
    static final String IMAGE = "/upload/card.png";
    /**
     * The logged-in user's session id, which the page addresses are expected to carry.
     */
    private String smid;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        smid = TestSupport.login().getSmid();
        // Stored for every test because shareCard is given an address ending in IMAGE.
        Backend.keepBlob(IMAGE, PNG);
    }

    /** The main screen on one of its tabs. */
    static Activity tab(int tab) {
        // Each call builds a new MainActivity through create, start and resume, so no two taps
        // share a main screen.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.radioGroup1)).check(tab);
        // The main looper is idled so the work posted by the tab switch runs before the tab's
        // views are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Clicks a view on a tab of the main screen and gives the intent it starts. */
    static Intent tap(int tab, int id) {
        Activity main = tab(tab);
        main.findViewById(id).performClick();
        // getNextStartedActivity takes the intent off the queue, so a second read of the same main
        // screen sees the next start, not this one.
        return shadowOf(main).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // A click that starts the wrong screen fails here rather than building the expected
        // activity from the wrong intent's extras.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String loaded(Activity screen) {
        // The last address passed to the WebView's loadUrl, or null if nothing was loaded.
        return shadowOf((WebView) screen.findViewById(R.id.webview_reg)).getLastLoadedUrl();
    }

    static String title(Activity screen) {
        return ((TextView) screen.getActionBar().getCustomView().findViewById(R.id.comm_center)).getText().toString();
    }

    static Object page(Activity screen) {
        // The object the WebView exposes to script as new_china_android; it is null when the
        // screen registered none, as the last test expects for an outside page.
        return shadowOf((WebView) screen.findViewById(R.id.webview_reg)).getJavascriptInterface("new_china_android");
    }

    static Intent started(Activity from, Class<?> screen, int requestCode) {
        // Takes the next startActivityForResult off the queue and asserts both its target class
        // and its request code.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    private static int mark(Activity screen) {
        ImageView mark = (ImageView) screen.getActionBar().getCustomView().findViewById(R.id.comm_right);
        // The resource id the action-bar image was created from, which lets grade marks be
        // compared with R.drawable ids.
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void signHistoryOpensAClientWithItsGradeMarkAndGoesBackHome() {
        WebViewActivity signs = open(WebViewActivity.class, tap(R.id.radio_button1, R.id.comm_right));
        assertEquals("历史签到", title(signs));
        assertTrue(loaded(signs).endsWith("signHistory.html?smid=" + smid));

        ((WebViewActivity) page(signs)).getSignClientDetail("7", "王芳", "B");
        // getSignClientDetail(uid, name, grade) opens a client screen titled with the name,
        // loading userDetail with that uid and showing the grade B mark.
        WebViewActivity client = open(WebViewActivity.class, shadowOf(signs).getNextStartedActivity());
        assertEquals("王芳", title(client));
        assertTrue(loaded(client).endsWith("userDetail.html?smid=" + smid + "&uid=7"));
        assertEquals(R.drawable.b, mark(client));
        // The mark is asserted right after posting, so the screen must take the grade event on the
        // posting thread.
        EventBus.getDefault().post(new UpdateClientGradeEvent("A"));
        assertEquals(R.drawable.a, mark(client));

        ((WebViewActivity) page(client)).clientDetail();
        // The client detail is started for result with request code 1 and carries the uid.
        Intent detail = started(client, ClientDetailActivity.class, 1);
        assertEquals("7", detail.getStringExtra("uid"));
        shadowOf(client).receiveResult(detail, 1, null); // the client was deleted
        // Result code 1 on request 1 closes the client screen.
        assertTrue(client.isFinishing());

        ((WebViewActivity) page(signs)).editSign("31", "见了面");
        // Editing a sign uses request code 0 and passes the sign's usid and remark.
        Intent edit = started(signs, EditSignActivity.class, 0);
        assertEquals("31", edit.getStringExtra("usid"));
        assertEquals("见了面", edit.getStringExtra("remark"));

        signs.onBackPressed();
        // Back from sign history starts the main screen and finishes itself.
        assertEquals(MainActivity.class.getName(), shadowOf(signs).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signs.isFinishing());
    }

    @Test
    public void matterRemindersAddAReminderAndBackClosesWithOk() {
        WebViewActivity matters = open(WebViewActivity.class, tap(R.id.radio_button3, R.id.fl_remind4));
        assertEquals("事件消息", title(matters));
        TextView add = (TextView) matters.getActionBar().getCustomView().findViewById(R.id.tv_comm_right);
        assertEquals("添加", add.getText().toString());
        add.performClick();
        // The action-bar button and the page's addRemind start the same screen with the same
        // request code 0.
        started(matters, AddRemindActivity.class, 0);
        ((WebViewActivity) page(matters)).addRemind();
        started(matters, AddRemindActivity.class, 0);

        WebView web = (WebView) matters.findViewById(R.id.webview_reg);
        // Even with page history, back closes the screen with RESULT_OK and never calls goBack, as
        // the last assertion shows.
        shadowOf(web).setCanGoBack(true);
        matters.onBackPressed();
        assertTrue(matters.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(matters).getResultCode());
        assertEquals(0, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void aPageOpensAPlanAndTheMallAndSharesACard() {
        WebViewActivity poster = open(WebViewActivity.class, tap(R.id.radio_button3, R.id.fl_remind7));
        assertEquals("海报", title(poster));
        WebViewActivity page = (WebViewActivity) page(poster);

        page.addClientPlan("https://static.insurance-app.example/winner2/plan/p1.html");
        PlanActivity plan = open(PlanActivity.class, shadowOf(poster).getNextStartedActivity());
        assertEquals("计划书", title(plan));
        // The plan screen loads the address addClientPlan was given, without adding an smid.
        assertEquals("https://static.insurance-app.example/winner2/plan/p1.html", loaded(plan));

        page.giveGift();
        ShopWebViewActivity shop = open(ShopWebViewActivity.class, shadowOf(poster).getNextStartedActivity());
        assertEquals("商城", title(shop));
        // giveGift opens the mall on its index page for the logged-in user.
        assertTrue(loaded(shop).endsWith("/shop/index.html?smid=" + smid));

        page.statisticClientDetail("CLICK_CLIENT_GIFT");
        page.shareCard("1", "https://api.policy-service.example/image" + IMAGE);
        // The statistics events show up as "event: NAME" log lines under the MobclickAgent tag.
        // The share event is not logged within the shareCard call, so all logged lines are joined
        // and polled until both events appear.
        TestSupport.waitFor("the card to be shared", () -> {
            String events = "";
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
                events += item.msg + ";";
            }
            return events.contains("event: CLICK_CLIENT_GIFT;")
                    && events.contains("event: CLICK_XIN_HUA_SHARE_WX_CIRCLE;");
        });
    }

    @Test
    public void onlyTheAppsOwnPagesGetTheirCalls() {
        WebViewActivity poster = open(WebViewActivity.class, tap(R.id.radio_button3, R.id.fl_remind7));
        WebView web = (WebView) poster.findViewById(R.id.webview_reg);
        // Pages loaded from files may not reach other origins.
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The app's own https page returns false, so it loads in this WebView and keeps its calls.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://static.insurance-app.example/winner2/poster/cards.html"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.com/news.html")); // in the browser
        assertEquals("https://www.example.com/news.html", shadowOf(poster).getNextStartedActivity().getDataString());
        // The same host over plain http is also handed out, so only the https address counts as
        // the app's own.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://static.insurance-app.example/winner2/poster/cards.html"));
        // This start is taken off the queue so the read below gets the news screen's intent.
        shadowOf(poster).getNextStartedActivity();

        ((WebViewActivity) page(poster)).getPlanReadDetail("新闻", "https://www.example.com/news.html");
        // getPlanReadDetail opens another WebViewActivity on the given address.
        WebViewActivity news = open(WebViewActivity.class, shadowOf(poster).getNextStartedActivity());
        assertEquals("https://www.example.com/news.html", loaded(news));
        // The outside page's screen exposes no interface to its script.
        assertNull(page(news));
    }
}
