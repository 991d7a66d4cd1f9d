/*
 * Robolectric tests for the dialogs MainActivity shows, the visit sign-in on it, the screen that
 * follows a sign-in and the drafts list. FixedGeocoder replaces Geocoder so every instance answers
 * the same static list of addresses; setUp empties it and logs in a fresh agent, and locate grants
 * the location permissions, sets a GPS fix and adds a place. sign posts a sign-in straight to the
 * backend and returns its usid. confirmSign goes through the screen instead: it clicks sign,
 * confirms the alert, waits for SignDoneActivity and fetches the stored record by that screen's
 * usId extra.
 */
package com.dornera.insurance.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornera.insurance.R;
import com.dornera.insurance.TestSupport;
import com.dornera.insurance.event.LogoutEvent;
import com.dornera.insurance.util.SharePreferenceUtil;
import com.dornera.insurance.view.ImageActivity;
import com.dornera.insurance.view.MainActivity;
import com.dornera.insurance.view.WebViewActivity;
import com.dornera.insurance.view.client.ChooseClientActivity;
import com.dornera.insurance.view.client.CreateClientActivity;
import com.dornera.insurance.view.sign.DraftSignActivity;
import com.dornera.insurance.view.sign.EditSignActivity;
import com.dornera.insurance.view.sign.SignDoneActivity;
import com.google.gson.JsonObject;
import com.yongchun.library.view.ImageSelectorActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import backend.Backend;

/** The main screen's dialogs, the visit sign-in, what follows it and the drafts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VisitJobsTest.FixedGeocoder.class)
public class VisitJobsTest {

    /** Every Geocoder answers these addresses (Robolectric's own shadow keeps them per instance). */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * Static, so all Geocoder instances share it; setUp replaces it for each test and locate
         * adds to it.
         */
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            // Reporting a geocoder present lets the app go on to ask it for addresses.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults and returns the shared list itself, so an
            // address added later is seen by the next call.
            return addresses;
        }
    }

    private Application app;
    private String smid;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
        // A fresh list, so no address from a previous test is answered.
        FixedGeocoder.addresses = new ArrayList<>();
        // Every test works as a newly logged-in agent whose smid the helpers below post with.
        smid = TestSupport.login().getSmid();
    }

    /** The device is at the Bund; the geocoder knows the place, with the city when one is given. */
    private void locate(String city) {
        // Without the granted permissions the app would not get the fix set below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // The same coordinates that sign posts and that the tests expect in the stored records.
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("上海市");
        // A null city leaves the locality unset, which the test that passes null relies on.
        address.setLocality(city);
        address.setSubLocality("黄浦区");
        address.setThoroughfare("南京东路");
        address.setSubThoroughfare("100号");
        address.setAddressLine(0, "上海市黄浦区南京东路100号");
        FixedGeocoder.addresses.add(address);
    }

    private MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
    }

    private String sign(String image, String remark) throws Exception {
        // An empty image means a sign-in without a photo; the usid in the response identifies the
        // record.
        return TestSupport.post("users/signed.json", "smid", smid, "longitude", "121.4737", "latitude", "31.2304",
                "takepicture", image, "province", "上海市", "city", "上海市", "area", "黄浦区",
                "signaddress", "南京东路100号", "remark", remark)
                .getAsJsonObject("data").get("usid").getAsString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View waitForDialog(final Activity activity, final String tag) {
        // The tagged DialogFragment may exist before its dialog shows, so both the dialog and its
        // showing state are checked.
        TestSupport.waitFor("dialog " + tag, () -> {
            DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        });
        // Returns the decor view so the dialog's texts can be read by id.
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    private static Intent waitForStart(final Activity from, final Class<?> screen) {
        // One-element array because the lambda cannot assign a local variable.
        final Intent[] started = new Intent[1];
        TestSupport.waitFor(screen.getSimpleName(), () -> {
            // Each poll consumes one started intent, so starts of other screens are dropped until
            // the wanted one appears.
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && intent.getComponent().getClassName().equals(screen.getName())) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        return started[0];
    }

    private static Intent started(Activity from, Class<?> screen) {
        // Unlike waitForStart, this one reads the next start at once and fails if it is another
        // screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Confirms the sign-in and returns the stored sign-in that SignDoneActivity is opened with. */
    private JsonObject confirmSign(MainActivity main) {
        main.findViewById(R.id.sign).performClick();
        // Assumes the confirm alert is the latest dialog right after the click.
        ShadowDialog.getLatestDialog().findViewById(R.id.ios_alert_pos).performClick();
        Intent done = waitForStart(main, SignDoneActivity.class);
        return Backend.first("signs", "usid", done.getStringExtra("usId"));
    }

    @Test
    public void mainShowsTheWeekAndTheClientsOnceADayAndALogoutClosesIt() throws Exception {
        // Two sign-ins, one with an image, and two clients, of grades A and B, only the first tied
        // to a sign-in.
        String usid = sign("/upload/1.jpg", "");
        TestSupport.post("users/add/customers.json", "smid", smid, "usid", usid, "name", "王一", "grade", "A");
        TestSupport.post("users/add/customers.json", "smid", smid, "name", "李二", "grade", "B");
        sign("", "");

        MainActivity main = startMain();
        // The week dialog appears on its own when the main screen opens.
        View week = waitForDialog(main, "home");
        assertTrue(text(week, R.id.tv_week_title).contains("本周"));
        assertEquals("1", text(week, R.id.tv_picture));
        assertEquals("1", text(week, R.id.tv_new_visit));
        assertEquals("0", text(week, R.id.tv_old_visit));
        assertEquals("2", text(week, R.id.tv_new_customer));
        main.findViewById(R.id.radio_button2).performClick();
        // The clients dialog appears once the second tab is chosen.
        View clients = waitForDialog(main, "client");
        assertEquals("1", text(clients, R.id.tv_client_a));
        assertEquals("1", text(clients, R.id.tv_client_b));
        assertEquals("0", text(clients, R.id.tv_client_c));

        // the same day again: neither dialog
        MainActivity again = startMain();
        again.findViewById(R.id.radio_button2).performClick();
        // Lets 1.5 s of real time pass, so a dialog that was going to show late would be found.
        final long end = System.currentTimeMillis() + 1500;
        TestSupport.waitFor("a while", () -> System.currentTimeMillis() > end);
        assertNull(again.getFragmentManager().findFragmentByTag("home"));
        assertNull(again.getFragmentManager().findFragmentByTag("client"));

        // Both main screens finish on the event.
        EventBus.getDefault().post(new LogoutEvent());
        assertTrue(main.isFinishing());
        assertTrue(again.isFinishing());
    }

    @Test
    public void signInWithoutAPhotoShowsAndSavesThePlace() throws Exception {
        locate("上海市");
        MainActivity main = startMain();
        final TextView place = (TextView) main.findViewById(R.id.location);
        // The remark is typed only once the place is shown.
        TestSupport.waitFor("the place", () -> place.getText().toString().contains("南京东路100号"));
        ((EditText) main.findViewById(R.id.edit_text)).setText("初次拜访");

        JsonObject sign = confirmSign(main);
        assertEquals(smid, sign.get("smid").getAsString());
        assertEquals("121.4737", sign.get("longitude").getAsString());
        assertEquals("31.2304", sign.get("latitude").getAsString());
        assertEquals("上海市黄浦区南京东路100号", sign.get("address").getAsString());
        assertEquals("初次拜访", sign.get("remark").getAsString());
        assertEquals("", sign.get("image").getAsString());
        // The sign-in also stores the longitude in the preferences.
        assertEquals("121.4737", new SharePreferenceUtil(app).getLongitude());
        // The remark box is emptied after the sign-in.
        assertEquals("", text(main.getWindow().getDecorView(), R.id.edit_text));
    }

    @Test
    public void signInWithAPhotoAfterTheDraftsBadgeAndHistory() throws Exception {
        // An earlier sign-in with a remark is what gives the drafts button its badge.
        sign("", "上次");
        locate("上海市");
        MainActivity main = startMain();
        final TextView drafts = (TextView) main.findViewById(R.id.comm_left);
        // The badge is the right compound drawable of comm_left.
        TestSupport.waitFor("the drafts badge", () -> drafts.getCompoundDrawables()[2] != null);
        drafts.performClick();
        started(main, DraftSignActivity.class);
        main.findViewById(R.id.comm_right).performClick();
        Intent history = started(main, WebViewActivity.class);
        assertEquals("new_china_action_url_sign_history", history.getAction());
        // The history page is opened for this agent.
        assertTrue(history.getStringExtra("url").endsWith("signHistory.html?smid=" + smid));

        main.findViewById(R.id.add_image).performClick();
        // The selector is started for a result, so its answer below is routed back to the main
        // screen.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        File photo = new File(app.getCacheDir(), "visit.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a real 64 × 48 JPEG for the screen to read and upload.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("outputList", paths));
        final TextView place = (TextView) main.findViewById(R.id.location);
        TestSupport.waitFor("the place", () -> place.getText().toString().contains("南京东路100号"));

        JsonObject sign = confirmSign(main);
        assertTrue(sign.get("image").getAsString().startsWith("/upload/"));
        assertEquals("上海市黄浦区南京东路100号", sign.get("address").getAsString());
    }

    @Test
    public void signInWaitsForAPositionAndKeepsAnUnknownCityEmpty() throws Exception {
        MainActivity main = startMain();
        final TextView place = (TextView) main.findViewById(R.id.location);
        TestSupport.waitFor("the no-position hint", () -> place.getText().toString().contains("不能获取到您的位置"));
        // Without a fix, pressing sign shows no alert and stores nothing.
        Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.sign).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertTrue(Backend.where("signs", "smid", smid).isEmpty());

        // the next fix comes with an address that has no city
        locate(null);
        TestSupport.waitFor("the place", () -> place.getText().toString().contains("南京东路100号"));
        JsonObject sign = confirmSign(main);
        // With no city in the address, the stored city is empty.
        assertEquals("", sign.get("city").getAsString());
        assertEquals("上海市黄浦区南京东路100号", sign.get("address").getAsString());
    }

    @Test
    public void aClosedSignPageStopsLocatingAndTakesALateAnswerQuietly() throws Exception {
        locate("上海市");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        final TextView place = (TextView) controller.get().findViewById(R.id.location);
        TestSupport.waitFor("the place", () -> place.getText().toString().contains("南京东路100号"));
        controller.get().findViewById(R.id.sign).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ios_alert_pos).performClick();
        // The toast count is taken before the page closes, so a toast from the late answer would
        // be caught.
        int toasts = ShadowToast.shownToastCount();
        // The page is destroyed while the sign-in request may still be running.
        controller.pause().stop().destroy();
        // The request still completes and stores the sign-in after the page is gone.
        TestSupport.waitFor("the sign-in", () -> !Backend.where("signs", "smid", smid).isEmpty());

        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(31.3);
        moved.setLongitude(121.5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, moved);
        // Advances the main looper by 6 s, so callbacks scheduled on it in that time, such as
        // location updates, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        final long end = System.currentTimeMillis() + 1500;
        TestSupport.waitFor("a while", () -> System.currentTimeMillis() > end);
        // The stored longitude stays at the first fix, not the moved one.
        assertEquals("121.4737", new SharePreferenceUtil(app).getLongitude());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void signDoneOffersNewOldOrLater() throws Exception {
        // A usid from a sign-in stored directly is enough to open the screen.
        String usid = sign("", "");
        SignDoneActivity done = Robolectric.buildActivity(SignDoneActivity.class,
                new Intent(app, SignDoneActivity.class).putExtra("usId", usid)).setup().get();
        // Both client choices pass the sign-in's usid on; only creating a client sets an action.
        done.findViewById(R.id.new_client).performClick();
        Intent create = started(done, CreateClientActivity.class);
        assertEquals("new_china_action_create_client", create.getAction());
        assertEquals(usid, create.getStringExtra("usId"));
        done.findViewById(R.id.old_client).performClick();
        Intent choose = started(done, ChooseClientActivity.class);
        assertNull(choose.getAction());
        assertEquals(usid, choose.getStringExtra("usId"));

        // Later closes the screen and marks the stored sign-in with a later field.
        done.findViewById(R.id.later).performClick();
        TestSupport.waitFor("the screen to close", () -> done.isFinishing());
        assertEquals("添加稍后提醒成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.first("signs", "usid", usid).has("later"));
    }

    @Test
    public void draftsAreEditedLinkedToAClientAndLeaveTheList() throws Exception {
        String visited = sign("", "");
        // This sign-in is tied to a client, so it is not listed as a draft below.
        String uid = TestSupport.post("users/add/customers.json", "smid", smid, "usid", visited,
                "name", "张三", "grade", "B").get("data").getAsString();
        String old = sign("", "位置");
        // Sets the record's time 25 hours back.
        Backend.first("signs", "usid", old).addProperty("time", System.currentTimeMillis() - 25 * 3600 * 1000L);
        String usid = sign("/upload/p.jpg", "合影");
        SharePreferenceUtil spu = new SharePreferenceUtil(app);
        // Sets the saved position to the sign-ins' coordinates before the client screen lists its
        // guesses.
        spu.setLongitude("121.4737");
        spu.setLatitude("31.2304");

        final DraftSignActivity drafts = Robolectric.buildActivity(DraftSignActivity.class,
                new Intent(app, DraftSignActivity.class)).setup().get();
        final ListView list = (ListView) drafts.findViewById(R.id.list_view);
        // Two drafts: the photo sign-in first, then the one moved back 25 hours.
        TestSupport.waitFor("the drafts", () -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("合影签到", text(row, R.id.tv_sign_type));
        assertEquals("上海市黄浦区南京东路100号", text(row, R.id.tv_sign_location));
        assertEquals("合影", text(row, R.id.tv_sign_content));
        View late = list.getAdapter().getView(1, null, list);
        assertEquals("位置签到", text(late, R.id.tv_sign_type));
        // The row dated 25 hours back has no edit button.
        assertEquals(View.GONE, late.findViewById(R.id.ib_edit).getVisibility());

        row.findViewById(R.id.iv_sign_img).performClick();
        assertEquals("/upload/p.jpg", started(drafts, ImageActivity.class).getStringExtra("image"));
        row.findViewById(R.id.tv_create).performClick();
        Intent create = started(drafts, CreateClientActivity.class);
        assertEquals("new_china_action_create_client", create.getAction());
        assertEquals(usid, create.getStringExtra("usId"));

        row.findViewById(R.id.ib_edit).performClick();
        final EditSignActivity edit = Robolectric.buildActivity(EditSignActivity.class,
                started(drafts, EditSignActivity.class)).setup().get();
        EditText remark = (EditText) edit.findViewById(R.id.edit_text);
        assertEquals("合影", remark.getText().toString());
        // An empty remark is refused and the screen stays open.
        remark.setText("");
        edit.getActionBar().getCustomView().findViewById(R.id.comm_right).performClick();
        assertFalse(edit.isFinishing());
        remark.setText("谈了保单");
        edit.getActionBar().getCustomView().findViewById(R.id.comm_right).performClick();
        TestSupport.waitFor("the edit to be saved", () -> edit.isFinishing());
        // A non-empty remark is saved to the record and the screen closes.
        assertEquals("谈了保单", Backend.first("signs", "usid", usid).get("remark").getAsString());

        row.findViewById(R.id.tv_re_visit).performClick();
        final ChooseClientActivity choose = Robolectric.buildActivity(ChooseClientActivity.class,
                started(drafts, ChooseClientActivity.class)).setup().get();
        final ListView guessed = (ListView) choose.findViewById(R.id.list_view);
        // One client is offered as a guess.
        TestSupport.waitFor("the guessed clients", () -> guessed.getAdapter().getCount() == 1);
        View save = choose.getActionBar().getCustomView().findViewById(R.id.comm_right);
        save.performClick();
        // Saving before a client is chosen only shows a toast.
        assertEquals("请先选择客户", ShadowToast.getTextOfLatestToast());
        guessed.performItemClick(guessed.getAdapter().getView(0, null, guessed), 0, 0);
        save.performClick();
        TestSupport.waitFor("the link", () -> choose.isFinishing());
        // Linking stores the client's uid on the sign-in and then opens the history page.
        assertEquals(uid, Backend.first("signs", "usid", usid).get("uid").getAsString());
        assertEquals("new_china_action_url_sign_history", started(choose, WebViewActivity.class).getAction());
        // The drafts list drops the linked sign-in without being reopened, leaving the older one.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("位置", text(list.getAdapter().getView(0, null, list), R.id.tv_sign_content));
    }
}
