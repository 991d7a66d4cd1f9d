/*
 * Robolectric tests for the mall screen reached from the fourth tab. The first test follows an
 * order: an outside link goes to another activity, and the orders button hides on the order list
 * and returns on the index. Page calls then load an order's detail. Committing an order dims the
 * window while the request runs, and the pay activity that follows leads back to that order's
 * detail. The second test covers failure: with no com.tencent.mm package there is a toast and no
 * dimming. A body that is not an order object gives the server-error toast, leaves the window
 * undimmed and stores no order.
 */
package com.dornera.insurance.web;

import static com.dornera.insurance.web.WebViewActivityTest.loaded;
import static com.dornera.insurance.web.WebViewActivityTest.open;
import static com.dornera.insurance.web.WebViewActivityTest.page;
import static com.dornera.insurance.web.WebViewActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dornera.insurance.R;
import com.dornera.insurance.TestSupport;
import com.dornera.insurance.view.ShopWebViewActivity;
import com.dornera.insurance.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The mall from the "my" tab: orders, an order committed and paid through the WeChat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopWebViewActivityTest {
    /**
     * The prefix of every mall page asserted below; each page adds its file name, ?smid= and
     * sometimes &oid=.
     */
    private static final String SHOP = "https://static.shopmall.example/winner2/html/shop/";
    private String smid;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        smid = TestSupport.login().getSmid();
    }

    /**
     * Registers a package named com.tencent.mm with Robolectric's package manager. Without it,
     * commitOrder stops at the "install first" toast, as the second test shows.
     */
    private static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /**
     * Window alpha: 0.5 while an order is being committed and 1 otherwise, as the assertions read
     * it.
     */
    private static float dim(ShopWebViewActivity shop) {
        return shop.getWindow().getAttributes().alpha;
    }

    @Test
    public void anOrderIsCommittedAndItsUnpaidPaymentShowsTheOrder() {
        installWeChat();
        ShopWebViewActivity shop = open(ShopWebViewActivity.class, tap(R.id.radio_button4, R.id.tv_2));
        WebView web = (WebView) shop.findViewById(R.id.webview_reg);
        // True means the WebView does not load this address itself; the screen instead starts an
        // activity whose data is the address.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/"));
        assertEquals("https://www.example.com/", shadowOf(shop).getNextStartedActivity().getDataString()); // outside
        TextView orders = (TextView) shop.getActionBar().getCustomView().findViewById(R.id.comm_right);
        assertEquals("我的订单", orders.getText().toString());
        orders.performClick();
        assertEquals(SHOP + "orderlist.html?smid=" + smid, loaded(shop));
        // The orders button hides while the order list is the page shown.
        assertEquals(View.GONE, orders.getVisibility());
        shadowOf(web).performSuccessfulPageLoadClientCallbacks(); // pages now start and finish
        // With the callbacks on, this load runs the WebViewClient's start and finish, and the
        // index page finishing makes the button visible again.
        web.loadUrl(SHOP + "index.html?smid=" + smid); // the page goes back to the mall
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, orders.getVisibility());

        // The JavaScript interface object is the screen's own class, so calling it directly does
        // what the page's script would.
        ShopWebViewActivity page = (ShopWebViewActivity) page(shop);
        page.getOrderDetail("5");
        // The detail load goes through the main looper, so it is idled before the last loaded
        // address is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SHOP + "orderDetail.html?smid=" + smid + "&oid=5", loaded(shop));

        page.commitOrder("u1", "{\"smid\":\"" + smid + "\",\"gid\":\"3\",\"num\":\"2\"}");
        assertEquals(0.5f, dim(shop), 0);
        // The order request runs off the main thread, so this polls the application, not the
        // activity, for the started pay intent.
        TestSupport.waitFor("the pay request", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        JsonObject order = Backend.first("orders", "smid", smid);
        assertEquals("3", order.get("gid").getAsString());
        // A committed order is kept with a prepayid, and its oid names the detail page opened
        // after paying.
        assertNotNull(order.get("prepayid"));
        assertEquals(1f, dim(shop), 0);

        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The pay activity finishes at once on this intent, and the shop has by then switched to
        // the new order's detail.
        assertTrue(open(WXPayEntryActivity.class, pay).isFinishing());
        assertEquals(SHOP + "orderDetail.html?smid=" + smid + "&oid=" + order.get("oid").getAsString(), loaded(shop));

        page.finishShop();
        assertTrue(shop.isFinishing());
    }

    @Test
    public void noWeChatOrAFailedOrderLeavesTheScreenUndimmed() {
        ShopWebViewActivity shop = open(ShopWebViewActivity.class, tap(R.id.radio_button4, R.id.tv_2));
        ShopWebViewActivity page = (ShopWebViewActivity) page(shop);
        // Without the package, the toast appears after the main looper runs and the window is
        // never dimmed.
        page.commitOrder("u1", "{\"smid\":\"" + smid + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(1f, dim(shop), 0);

        installWeChat();
        // "[]" is not an order object, so the request fails and no orders row exists for this smid
        // afterwards.
        page.commitOrder("u1", "[]");
        TestSupport.waitFor("the order to fail", () -> "服务器出现异常，稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1f, dim(shop), 0);
        assertTrue(Backend.where("orders", "smid", smid).isEmpty());
    }
}
