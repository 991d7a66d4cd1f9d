/*
 * Drives the reminder screens under Robolectric against a backend started for each test and a
 * logged-in user, checking what each list shows and which screen, dialog or toast each tap
 * produces. Each test first seeds data through TestSupport.post (clients via the client helper,
 * events, policies), then builds the activity and waits for its ListView to reach an expected row
 * count. The list is then laid out so its rows exist as children. Results are read from started
 * intents and toasts through Robolectric shadows, and saved effects by querying Backend
 * collections directly. Dates are built relative to LocalDate.now(), so the expected day counts
 * and ages hold whatever day the tests run.
 */
package com.dornera.insurance.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dornera.insurance.R;
import com.dornera.insurance.TestSupport;
import com.dornera.insurance.fragment.RemindFragment;
import com.dornera.insurance.moder.User;
import com.dornera.insurance.view.MainActivity;
import com.dornera.insurance.view.WebViewActivity;
import com.dornera.insurance.view.client.CreatePolicyActivity;
import com.dornera.insurance.view.remind.AddRemindActivity;
import com.dornera.insurance.view.remind.BirthdayRemindActivity;
import com.dornera.insurance.view.remind.DateRemindActivity;
import com.dornera.insurance.view.remind.MatterRemindActivity;
import com.dornera.insurance.view.remind.PlanActivity;
import com.dornera.insurance.view.remind.PolicyRemindActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

import backend.Backend;

/** The reminders, from lists the stand-in computes out of the clients, families and policies the app sent it. */
@RunWith(RobolectricTestRunner.class)
public class RemindTest {
    private User user;

    /**
     * Starts the backend and logs in before each test; the returned user's smid is what every
     * seeding call, backend query and URL assertion keys on.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        user = TestSupport.login();
    }

    /** Adds a client as the create-client screen sends it; returns its uid. */
    private String client(String name, String sex, LocalDate birthday, String... more) throws Exception {
        // The fixed fields come first and the varargs are appended after them, so more must hold
        // name/value pairs in order. A null birthday is sent as an empty string, which the
        // anniversary and policy tests use for clients with no birthday.
        String[] params = {"smid", user.getSmid(), "name", name, "sex", sex, "grade", "B",
                "birthday", birthday == null ? "" : birthday.toString()};
        String[] all = new String[params.length + more.length];
        System.arraycopy(params, 0, all, 0, params.length);
        System.arraycopy(more, 0, all, params.length, more.length);
        // The new client's uid is read from the data field of the response.
        return TestSupport.post("users/add/customers.json", all).get("data").getAsString();
    }

    private static <T extends Activity> T start(Class<T> screen) {
        // setup() carries the activity through create, start and resume, so its views exist and
        // its loading has begun by the time it is returned.
        return Robolectric.buildActivity(screen, new Intent()).setup().get();
    }

    private static ListView rows(final Activity screen, final int count) {
        final ListView list = (ListView) screen.findViewById(R.id.list_view);
        // Polls the adapter count because rows arrive asynchronously. Measuring and laying out at
        // a fixed 480x1600 makes the ListView create child views, so getChildAt(i) returns the
        // i-th row; this holds only while every expected row fits in that height.
        TestSupport.waitFor(count + " rows", () -> list.getAdapter().getCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void waitForToast(String text) {
        // Polls because the toast appears after an asynchronous save answers, not during the click
        // itself.
        TestSupport.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void remindTabShowsBannerBadgesAndOpensTiles() throws Exception {
        // A birthday three days ahead is what makes the birthday badge appear further down; no
        // policy or event is seeded, and the other two checked badges stay hidden.
        client("张三", "0", LocalDate.now().plusDays(3).minusYears(30));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        ((RadioButton) main.findViewById(R.id.radio_button3)).performClick();
        // Earlier started intents are cleared so that each getNextStartedActivity below pairs with
        // exactly one tap.
        shadowOf(main).clearNextStartedActivities();
        // The tag follows the FragmentPagerAdapter form "android:switcher:<container
        // id>:<position>", so position 2 is the third page, the one selected by radio_button3.
        Fragment remind = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.layout_content + ":2");
        assertTrue(remind instanceof RemindFragment);
        final View view = remind.getView();
        // the first banner item is the link: a tap (the banner counts from 1) opens it
        final Intent[] opened = new Intent[1];
        // The tap is repeated inside the wait because the banner has nothing to open until its
        // items load; the loop ends on the first tap that starts an activity.
        TestSupport.waitFor("the banner", () -> {
            view.findViewById(R.id.banner).performClick();
            opened[0] = shadowOf(main).getNextStartedActivity();
            return opened[0] != null;
        });
        assertEquals(WebViewActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("https://static.insurance-app.example/winner2/plan", opened[0].getStringExtra("url"));
        assertEquals("新人保障计划", opened[0].getStringExtra("name"));

        TestSupport.waitFor("the birthday badge", () -> view.findViewById(R.id.rl_new_msg1).isShown());
        assertEquals(View.GONE, view.findViewById(R.id.rl_new_msg2).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.rl_new_msg5).getVisibility());
        view.findViewById(R.id.fl_remind1).performClick();
        assertEquals(BirthdayRemindActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Opening the birthday list hides its badge immediately, with no reload needed.
        assertEquals(View.GONE, view.findViewById(R.id.rl_new_msg1).getVisibility());
        view.findViewById(R.id.fl_remind2).performClick();
        assertEquals(PolicyRemindActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        view.findViewById(R.id.fl_remind3).performClick();
        assertEquals(DateRemindActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        view.findViewById(R.id.fl_remind4).performClick();
        Intent events = shadowOf(main).getNextStartedActivity();
        // This tile is matched by action and URL rather than by component class.
        assertEquals("new_china_matter_remind", events.getAction());
        assertTrue(events.getStringExtra("url").endsWith("eventTips.html?smid=" + user.getSmid()));
        view.findViewById(R.id.fl_remind6).performClick();
        Intent plan = shadowOf(main).getNextStartedActivity();
        assertEquals(PlanActivity.class.getName(), plan.getComponent().getClassName());
        assertTrue(plan.getStringExtra("url").endsWith("/winner2/plan?smid=" + user.getSmid()));
        view.findViewById(R.id.fl_remind5).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").contains("/plan/msg/?smid="));
        view.findViewById(R.id.fl_remind7).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").contains("/poster/?smid="));
        view.findViewById(R.id.fl_remind8).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").contains("cards.html"));
        view.findViewById(R.id.tv_add).performClick();
        assertEquals(AddRemindActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addRemindSavesTheTextWithThePickedTimeAndRefusesGaps() {
        AddRemindActivity add = start(AddRemindActivity.class);
        TextView time = (TextView) add.findViewById(R.id.tv_remind_time);
        TextView content = (TextView) add.findViewById(R.id.et_content);
        View save = add.findViewById(R.id.comm_right);
        // The empty-field checks run in order: content is checked before time, so the second toast
        // appears only once the content is filled.
        save.performClick();
        assertEquals("事件提醒不能为空", ShadowToast.getTextOfLatestToast());
        content.setText("回访李四");
        save.performClick();
        assertEquals("事件提醒时间不能为空", ShadowToast.getTextOfLatestToast());

        time.performClick();
        TestSupport.waitFor("the picker", () -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(time.getText().toString().startsWith(LocalDate.now().getYear() + "年"));
        save.performClick();
        waitForToast("添加事件成功");
        assertTrue(add.isFinishing());
        JsonObject saved = Backend.first("bevents", "smid", user.getSmid());
        assertEquals("回访李四", saved.get("remark").getAsString());
        // The label's 年/月/日 form maps to the stored dash form, e.g. a label X年Y月Z日 H:M is expected
        // to be stored as X-Y-Z H:M.
        assertEquals(time.getText().toString().replace("年", "-").replace("月", "-").replace("日", ""),
                saved.get("remindtime").getAsString());
    }

    @Test
    public void matterRemindListsTheRemindersSoonestFirst() throws Exception {
        // The event two days in the past is dropped and the rest are ordered by time ascending, so
        // a list of 2 with the one-day event first proves both rules.
        String later = LocalDate.now().plusDays(5) + " 09:30";
        String sooner = LocalDate.now().plusDays(1) + " 18:00";
        TestSupport.post("users/save/bevents.json", "smid", user.getSmid(), "remark", "续保材料", "remindtime", later);
        TestSupport.post("users/save/bevents.json", "smid", user.getSmid(), "remark", "见客户", "remindtime", sooner);
        TestSupport.post("users/save/bevents.json", "smid", user.getSmid(), "remark", "过去的",
                "remindtime", LocalDate.now().minusDays(2) + " 10:00");
        MatterRemindActivity matters = start(MatterRemindActivity.class);
        ListView list = rows(matters, 2);
        assertEquals("见客户", text(list.getChildAt(0), R.id.tv_matter));
        assertEquals(sooner, text(list.getChildAt(0), R.id.tv_date));
        assertEquals("续保材料", text(list.getChildAt(1), R.id.tv_matter));
        matters.findViewById(R.id.comm_right).performClick();
        assertEquals(AddRemindActivity.class.getName(),
                shadowOf(matters).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void birthdaysShowDaysAndAgeAndTakeAGiftForTheTappedClient() throws Exception {
        // Birthdays today, in 12 days and in 90 days are seeded; only the first two are listed.
        // Birth years are offset so the clients turn 40 and 25. Today's row reads without the 还有N天
        // prefix.
        client("今天", "1", LocalDate.now().minusYears(40));
        String wang = client("王五", "0", LocalDate.now().plusDays(12).minusYears(25));
        client("远的", "0", LocalDate.now().plusDays(90).minusYears(25));
        BirthdayRemindActivity birthdays = start(BirthdayRemindActivity.class);
        ListView list = rows(birthdays, 2);
        assertEquals("今天40岁生日", text(list.getChildAt(0), R.id.tv_birth));
        View row = list.getChildAt(1);
        assertEquals("王五", text(row, R.id.tv_name));
        assertEquals("还有12天25岁生日", text(row, R.id.tv_birth));

        // the second row's gift: the dialog opens and the cake is kept for 王五
        row.findViewById(R.id.tv_gift).performClick();
        Dialog gifts = ShadowDialog.getLatestDialog();
        assertTrue(gifts.isShowing());
        gifts.findViewById(R.id.tv_2).performClick();
        waitForToast("预选礼物成功");
        List<JsonObject> chosen = Backend.where("gifts", "uid", wang);
        assertEquals(1, chosen.size());
        assertEquals("1", chosen.get(0).get("gift").getAsString());

        // The row body and its ll_info area open different screens: a PlanActivity page, and a
        // WebViewActivity that carries the row's uid.
        list.performItemClick(row, 1, list.getItemIdAtPosition(1));
        Intent plan = shadowOf(birthdays).getNextStartedActivity();
        assertEquals(PlanActivity.class.getName(), plan.getComponent().getClassName());
        assertTrue(plan.getStringExtra("url").contains("%E7%8E%8B%E4%BA%94"));
        row.findViewById(R.id.ll_info).performClick();
        Intent info = shadowOf(birthdays).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(wang, info.getStringExtra("uid"));
    }

    @Test
    public void anniversariesShowTheCoupleAndTakeAGift() throws Exception {
        String head = client("赵六", "0", null);
        // Passing the head's uid with type 4 files 钱七 under 赵六, and the test expects the pair in
        // one row. The date is 7 days ahead, so the pair sorts before 孙八, whose date is 20 days
        // ahead and who is alone in the second row.
        String wife = client("钱七", "1", null, "uid", head, "type", "4",
                "mementodate", LocalDate.now().plusDays(7).minusYears(10).toString());
        client("孙八", "1", null, "mementodate", LocalDate.now().plusDays(20).minusYears(3).toString());
        DateRemindActivity dates = start(DateRemindActivity.class);
        ListView list = rows(dates, 2);
        View couple = list.getChildAt(0);
        assertEquals("赵六", text(couple, R.id.tv_h_name));
        assertEquals("钱七", text(couple, R.id.tv_w_name));
        assertEquals("选择准备赠送的礼物", text(couple, R.id.tv_gift));
        // client_layout1 opens the second person (钱七) and client_layout opens the first (赵六).
        couple.findViewById(R.id.client_layout1).performClick();
        assertEquals(wife, shadowOf(dates).getNextStartedActivity().getStringExtra("uid"));
        couple.findViewById(R.id.client_layout).performClick();
        assertEquals(head, shadowOf(dates).getNextStartedActivity().getStringExtra("uid"));
        // one client alone: no second spouse to show or open
        assertEquals("孙八", text(list.getChildAt(1), R.id.tv_h_name));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.client_layout1).getVisibility());
        // Only the two taps above started activities; the hidden second-spouse layout of a single
        // client adds none.
        assertNull(shadowOf(dates).getNextStartedActivity());

        // In this list the gift dialog opens on a row tap, not on a separate tv_gift button.
        list.performItemClick(couple, 0, list.getItemIdAtPosition(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_1).performClick();
        waitForToast("预选礼物成功");
        // The rows are fetched again so the assertion reads the list after the gift save; the
        // label changes from the prompt to the chosen gift. The record is looked up by smid, not
        // uid.
        assertEquals("准备赠送的礼物[鲜花]", text(rows(dates, 2).getChildAt(0), R.id.tv_gift));
        assertEquals("2", Backend.where("gifts", "smid", user.getSmid()).get(0).get("gift").getAsString());
    }

    @Test
    public void policyRemindListsPoliciesToRenewAndOpensOne() throws Exception {
        String uid = client("周九", "0", null);
        // An effective date two years back plus 9 days puts the next renewal 9 days away. The
        // second policy takes effect in 3 days, and the expected single row shows that policies
        // not yet in force are not listed.
        String effective = LocalDate.now().plusDays(9).minusYears(2).toString();
        String uiid = TestSupport.post("users/save/policy.json", "smid", user.getSmid(), "uid", uid,
                "policyname", "康宁终身", "policyyears", "1000", "payyears", "20", "effectivedate", effective,
                "coverage", "100000", "premium", "3000", "name", "周九").get("data").getAsString();
        TestSupport.post("users/save/policy.json", "smid", user.getSmid(), "uid", uid, "policyname", "未生效险",
                "policyyears", "1000", "payyears", "20", "effectivedate", LocalDate.now().plusDays(3).toString(),
                "coverage", "5000", "premium", "100", "name", "周九");
        PolicyRemindActivity policies = start(PolicyRemindActivity.class);
        ListView list = rows(policies, 1);
        // The status suffix in parentheses and the detail line come from the seeded name, coverage
        // and renewal day count.
        assertEquals("康宁终身（缴费中）", text(list.getChildAt(0), R.id.tv_policy_name));
        assertEquals("投保人周九，保额100000元，还有9天续费", text(list.getChildAt(0), R.id.tv_plus));
        // Opening a row passes the uiid returned by the save and the policy name, so
        // CreatePolicyActivity receives the existing policy's uiid.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Intent open = shadowOf(policies).getNextStartedActivity();
        assertEquals(CreatePolicyActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(uiid, open.getStringExtra("uiid"));
        assertEquals("康宁终身", open.getStringExtra("name"));
    }
}
