/*
 * Robolectric tests that drive MainActivity's "my" tab and the screens it starts, against the
 * backend that TestSupport.startBackend brings up for each test. Agents are made with
 * TestSupport.login and reshaped by editing their users record through Backend.first, and a fresh
 * login then stores them in SharePreferenceUtil. Each screen is built from the intent its starter
 * just started (started, then opened). Results go back to the starter through answer. Popups,
 * dialogs, toasts and list rows are read through Robolectric shadows, and conditions that depend
 * on asynchronous work are handed to TestSupport.waitFor. Backend.version is static, so the
 * update-check test raises it and tearDown puts it back.
 */
package com.dornera.insurance.team;

import static backend.Backend.first;
import static com.dornera.insurance.TestSupport.post;
import static com.dornera.insurance.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.dornera.insurance.R;
import com.dornera.insurance.TestSupport;
import com.dornera.insurance.moder.*;
import com.dornera.insurance.util.SharePreferenceUtil;
import com.dornera.insurance.view.*;
import com.dornera.insurance.view.my.*;
import com.dornera.insurance.widght.WheelPicker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import backend.Backend;

/** The "我的" tab and the screens it opens: account, commission calculator and teams. */
@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest {

    @Before
    public void setUp() {
        // Every record the tests post or read through Backend.first lives in the backend started
        // here.
        TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        // The update-check test sets this static field to 2, and it would keep that value for the
        // tests that run after it in the same JVM.
        Backend.version = 1;
    }

    /** Logs the agent in again, as its users record is now, and saves it as a login does. */
    private static User login(String mobile) throws Exception {
        // The SMS code comes from TestSupport.smsCode for this number, so the login goes through
        // without a real message.
        JsonObject data = post("users/login.json", "mobile", mobile, "smscode",
                TestSupport.smsCode(mobile, "1")).getAsJsonObject("data");
        // Screens read the agent from the preferences, so saving it here is what makes them show
        // the role and team just set.
        new SharePreferenceUtil(MyApplication.context).saveUserInfo(new Gson().fromJson(data, User.class));
        // Parses the data again rather than reusing the saved object, so later changes made
        // through the preferences do not touch the returned User.
        return new Gson().fromJson(data, User.class);
    }

    /** A new agent of the role and team. */
    private static User login(String role, String team) throws Exception {
        // The fresh agent's record is edited in place, and login(mobile) then fetches a login
        // response that carries the new role and team.
        User user = TestSupport.login();
        first("users", "smid", user.getSmid()).addProperty("role", role);
        first("users", "smid", user.getSmid()).addProperty("teamname", team);
        return login(user.getMobile());
    }

    private static Activity myPage() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // radio_button4 is the tab whose rows the tests below click.
        click(main, R.id.radio_button4);
        return main;
    }

    private static void click(Activity a, int id) { a.findViewById(id).performClick(); }

    private static void set(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * comm_right in the action bar's custom view is the save or confirm control on most screens
     * here, which is why save clicks it.
     */
    private static TextView right(Activity a) { return a.getActionBar().getCustomView().findViewById(R.id.comm_right); }

    private static void save(Activity a) { right(a).performClick(); }

    private static String toast() { return ShadowToast.getTextOfLatestToast(); }

    /**
     * Unlike toast(), which reads the latest toast at once, this one waits until the latest toast
     * has the given text.
     */
    private static void toast(String text) { waitFor(text, () -> text.equals(toast())); }

    private static View popup() {
        // The wheel picker and the action menus opened from the action bar show up as the
        // application's latest popup window.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static WheelPicker wheel() { return popup().findViewById(R.id.wheel_picker); }

    /** The dialog shown last, once it has the view (a progress dialog may come first). */
    private static Dialog dialog(final int id) {
        // Both conditions are needed: the latest dialog may exist but lack the view while a
        // progress dialog is on top.
        waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the item of the action sheet, once shown. */
    private static void tap(String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches only inside the action sheet's item container, so a title or button with the
        // same text is not matched.
        dialog(R.id.action_sheet_items).findViewById(R.id.action_sheet_items)
                .findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws IndexOutOfBoundsException when no item has the text, which fails the test.
        found.get(0).performClick();
    }

    private static ListView rows(Activity activity, final int count) {
        final ListView list = (ListView) activity.findViewById(R.id.list_view);
        // Waits for an exact count, so a list that keeps loading past count, or stops short of it,
        // also fails.
        waitFor(count + " rows", () -> list.getCount() == count);
        return list;
    }

    private static Intent started(Activity activity, Class<?> type) {
        // getNextStartedActivity consumes the intent, so each start can be checked once; with
        // nothing started, the call below throws NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends Activity> T opened(Activity a, Class<T> type) { return open(type, started(a, type)); }

    /** Once the started screen closes, hands its result, through a Parcel, to its starter. */
    private static void answer(Activity parent, Activity child) {
        // The result code and result intent are final only once the child is finishing.
        waitFor("the screen to close", () -> child.isFinishing());
        Intent result = shadowOf(child).getResultIntent();
        if (result != null) {
            // Marshalling through a Parcel rebuilds the extras as a separate process would, so the
            // starter gets fresh objects rather than the child's own references.
            Parcel parcel = Parcel.obtain();
            result.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            result = Intent.CREATOR.createFromParcel(parcel);
            // Without the test's class loader, app classes stored in the extras could not be
            // unmarshalled.
            result.setExtrasClassLoader(TeamJobsTest.class.getClassLoader());
        }
        // Robolectric matches the child's intent to the starter's startActivityForResult call to
        // find the request code.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), result);
    }

    /** Answers the image selector the screen has just started. */
    private static void pickImages(Activity activity, int count) throws Exception {
        File file = File.createTempFile("image", ".jpg");
        // A three-byte file is enough for this path; count copies of the same path stand for count
        // picked images.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        ArrayList<String> paths = new ArrayList<>(Collections.nCopies(count, file.getPath()));
        // started also asserts that the screen's latest start was the image selector.
        shadowOf(activity).receiveResult(started(activity, com.yongchun.library.view.ImageSelectorActivity.class),
                Activity.RESULT_OK, new Intent().putExtra("outputList", paths));
    }

    @Test
    public void myPageShowsTheAgentAndOpensEachRowByRole() throws Exception {
        String[] jobs = {"部经理", "一组业务主任", "一组客户经理"};
        Class<?>[] teams = {OrganizationActivity.class, MyTeamActivity.class, GroupContactActivity.class};
        String[] names = {"老板的团队绩效", "一组", null};
        // Each pass makes a fresh agent of role 1, 2 or 3 in the same team, and indexes the arrays
        // above with role - 1.
        for (int role = 1; role <= 3; role++) {
            User user = login(String.valueOf(role), "一组");
            Activity main = myPage();
            assertEquals(user.getName(), text(main, R.id.tv_name));
            assertEquals("示例公司" + jobs[role - 1], text(main, R.id.tv_job));
            // Only role 1 sees tv_7.
            assertEquals(role == 1, main.findViewById(R.id.tv_7).isShown());
            click(main, R.id.tv_4);
            Intent team = started(main, teams[role - 1]);
            // Only the role-1 team screen is started with the action "xx"; the others have none.
            assertEquals(role == 1 ? "xx" : null, team.getAction());
            assertEquals(names[role - 1], team.getStringExtra("name"));
        }
        // The agent logged in last, of role 3, owns this page; the remaining rows start the same
        // screens for any role.
        Activity main = myPage();
        int[] rows = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_6, R.id.tv_8, R.id.my_info};
        Class<?>[] screens = {MyAchiveActivity.class, ShopWebViewActivity.class, CalculationActivity.class,
                AboutActivity.class, FeedbackActivity.class, MyInfoActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            started(main, screens[i]);
        }
    }

    @Test
    public void updateCheckAndCourseCheckAnswerByTheStandIns() throws Exception {
        User user = TestSupport.login();
        Activity main = myPage();
        // At version 1 the check reports that the app is current.
        click(main, R.id.tv_5);
        toast("当前已经是最新版本");
        // A higher version makes the next check find an update and show the alert.
        Backend.version = 2;
        click(main, R.id.tv_5);
        Dialog dialog = dialog(R.id.ios_alert_title);
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.ios_alert_title)).getText().toString());
        dialog.findViewById(R.id.ios_alert_pos).performClick();
        // the stand-in's package is not signed as the app is: it is not installed
        toast("更新失败");
        assertNull(shadowOf(main).getNextStartedActivity());

        // Before the agent has signed in, tv_0 only shows a membership alert.
        click(main, R.id.tv_0);
        assertEquals("会员提示", ((TextView) dialog(R.id.ios_alert_title).findViewById(R.id.ios_alert_title)).getText());
        // A sign-in posted for this agent is what lets tv_0 open the course screen.
        post("users/signed.json", "smid", user.getSmid(), "longitude", "121.47", "latitude", "31.23");
        click(main, R.id.tv_0);
        // peek waits without consuming the intent, so started can still assert it.
        waitFor("the course", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("我的历程", started(main, MyCourseActivity.class).getStringExtra("name"));
    }

    @Test
    public void myInfoShowsTheProfileAndChangesTheAvatar() throws Exception {
        User user = login("2", "一组");
        Activity main = myPage();
        click(main, R.id.my_info);
        MyInfoActivity info = opened(main, MyInfoActivity.class);
        // Joins four rows: name, mobile, and the role-2 title followed by the team.
        assertEquals(user.getName() + user.getMobile() + "组长一组",
                text(info, R.id.tv_1) + text(info, R.id.tv_2) + text(info, R.id.tv_3) + text(info, R.id.tv_4));
        toast("您的账号已过期，请联系管理员续费");
        assertEquals("", text(info, R.id.tv_5));

        // The avatar on the main page, not on the info screen, is checked, so the assertions show
        // the main page reacting to the change.
        ImageView avatar = (ImageView) main.findViewById(R.id.iv_avatar);
        assertNull(avatar.getDrawable());
        click(info, R.id.my_avatar);
        pickImages(info, 1);
        toast("修改头像成功");
        assertEquals(new SharePreferenceUtil(info).getUser().getHeadimg(),
                first("users", "smid", user.getSmid()).get("headimg").getAsString());
        // UpdateAvatarEvent has MyFragment reload it
        assertNotNull(avatar.getDrawable());
    }

    @Test
    public void changeMobileSavesTheNewNumberAndLogsOut() throws Exception {
        User user = TestSupport.login();
        Activity main = myPage();
        MyInfoActivity info = open(MyInfoActivity.class, new Intent());
        click(info, R.id.my_phone_num);
        ChangeMobileActivity change = opened(info, ChangeMobileActivity.class);
        set(change, R.id.lg_phone, "1390000");
        // A number this short keeps the get-code button disabled.
        assertFalse(change.findViewById(R.id.re_getIdentifying).isEnabled());
        String mobile = TestSupport.newMobile();
        set(change, R.id.lg_phone, mobile);
        click(change, R.id.re_getIdentifying);
        toast("发送验证码成功");
        JsonObject sms = first("sms", "mobile", mobile);
        // The SMS record for the new number has type "2", and its code is what gets typed in.
        assertEquals("2", sms.get("type").getAsString());
        set(change, R.id.lg_code, sms.get("code").getAsString());
        save(change);
        answer(info, change);
        assertEquals(mobile, first("users", "smid", user.getSmid()).get("mobile").getAsString());
        User saved = new SharePreferenceUtil(change).getUser();
        // Passes when the saved mobile is the new number and the saved smid is empty.
        assertEquals(mobile, saved.getMobile() + saved.getSmid());
        // The main page finishes as part of the logout.
        assertTrue(main.isFinishing());
        assertEquals(mobile, text(info, R.id.tv_2));
    }

    @Test
    public void feedbackSendsTextAndImagesButNoEmptyText() throws Exception {
        User user = TestSupport.login();
        final FeedbackActivity feedback = open(FeedbackActivity.class, new Intent());
        click(feedback, R.id.btn_commit);
        // An empty text is refused before anything is sent, with images or without.
        assertEquals("请输入意见内容", toast());
        ((GridView) feedback.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        pickImages(feedback, 2);
        set(feedback, R.id.edit_text, "建议");
        click(feedback, R.id.btn_commit);
        waitFor("the feedback", () -> feedback.isFinishing());
        assertEquals("意见反馈成功", toast());
        JsonObject sent = first("feedback", "smid", user.getSmid());
        // Checks the text and the agent's mobile in one comparison.
        assertEquals("建议" + user.getMobile(), sent.get("explain").getAsString() + sent.get("mobile").getAsString());
        // Two images were picked: the second slot holds an uploaded path and the third stays
        // empty.
        assertTrue(sent.get("captureimg2").getAsString().startsWith("/upload/"));
        assertEquals("", sent.get("captureimg3").getAsString());
    }

    /** Picks the product and years in the SelectPolicyActivity the screen has just started. */
    private static void choose(Activity parent, int product, String years) {
        SelectPolicyActivity select = opened(parent, SelectPolicyActivity.class);
        ListView list = (ListView) select.findViewById(R.id.list_view);
        // Products arrive asynchronously, so clicking before the list fills would hit no row.
        waitFor("the products", () -> list.getCount() > 0);
        list.performItemClick(null, product, product);
        // The years are offered in an action sheet whose items read as the number followed by 年.
        tap(years + "年");
        answer(parent, select);
    }

    @Test
    public void commissionComesFromProductsRidersAndRank() throws Exception {
        TestSupport.login();
        Activity main = myPage();
        click(main, R.id.tv_3);
        final CalculationActivity calc = opened(main, CalculationActivity.class);
        save(calc);
        // Checks run in order: product and years, then the premium, then the rank.
        assertEquals("请选择主险险种及年限", toast());
        click(calc, R.id.ll_1);
        choose(calc, 0, "20"); // 终身寿险
        save(calc);
        assertEquals("请填写年度保费", toast());
        set(calc, R.id.et_policy10, "1000");
        save(calc);
        assertEquals("请选择职级", toast());
        // The ranks load asynchronously, so ll_4 is clicked again until the popup's wheel has
        // data.
        waitFor("the ranks", () -> {
            click(calc, R.id.ll_4);
            return !wheel().getData().isEmpty();
        });
        // Position 1 is the rank whose name is asserted below.
        wheel().setSelectedItemPosition(1);
        popup().findViewById(R.id.wheel_confirm).performClick();
        assertEquals("业务员", text(calc, R.id.tv_4));

        click(calc, R.id.btn_add_policy);
        AdditionalPolicyActivity riders = opened(calc, AdditionalPolicyActivity.class);
        click(riders, R.id.ln_policy);
        choose(riders, 2, "10"); // 附加重大疾病保险
        set(riders, R.id.et_policy4, "500");
        // re_register is clicked before saving the riders screen; the sum below includes the
        // rider.
        click(riders, R.id.re_register);
        save(riders);
        answer(calc, riders);

        // 1000 x (35% + 10 + 8 + 6 + 4%) + 500 x (30% + 10 + 8 + 6 + 4%), at the factor 1.0 of 业务员
        save(calc);
        // 1000 × 63% = 630 and 500 × 58% = 290, which add up to 920.00.
        waitFor("the commission", () -> text(calc, R.id.tv_money).equals("920.00"));
        click(calc, R.id.tv_money);
        // Five rows, one per year; the fifth is 1000 × 4% + 500 × 4% = 40 + 20 = 60.00.
        ListView rows = rows(opened(calc, CommissionDetailActivity.class), 5);
        View row = rows.getAdapter().getView(4, null, rows);
        assertEquals("第五年佣金60.00元", ((TextView) row.findViewById(R.id.tv_1)).getText().toString()
                + ((TextView) row.findViewById(R.id.tv_2)).getText());
    }

    private static String addGroup(String smid, String name) throws Exception {
        // Returns the stid of the new group, so tests can add members to it without going through
        // the screens.
        return post("group/group_add.json", "smid", smid, "tname", name)
                .getAsJsonObject("data").get("stid").getAsString();
    }

    private static JsonObject addMember(String stid, String name) throws Exception {
        String mobile = TestSupport.newMobile();
        // The member is added with sex "1" and a number no other agent has.
        post("group/group_member_add.json", "stid", stid, "name", name, "sex", "1", "mobile", mobile);
        // The record found by the new mobile is the backend's own object, so later reads of it see
        // changes the screens make.
        return first("users", "mobile", mobile);
    }

    /** Opens the group's first member, once it shows the details. */
    private static MemberInfoActivity member(GroupDetailActivity detail) {
        rows(detail, 1).performItemClick(null, 0, 0);
        MemberInfoActivity info = opened(detail, MemberInfoActivity.class);
        // tv_sex is filled only once the member's details have loaded.
        waitFor("the member", () -> text(info, R.id.tv_sex).length() > 0);
        return info;
    }

    private static GroupItem firstMember(Activity detail) {
        // Also waits until the list has exactly one row.
        return (GroupItem) rows(detail, 1).getItemAtPosition(0);
    }

    @Test
    public void managerAddsEditsAndDeletesGroupsAndMembers() throws Exception {
        // Role 1 with an empty team is the manager, who reaches the organization page through
        // tv_7.
        login("1", "");
        Activity main = myPage();
        click(main, R.id.tv_7);
        ActivityController<OrganizationActivity> controller = Robolectric.buildActivity(OrganizationActivity.class,
                started(main, OrganizationActivity.class)).setup();
        OrganizationActivity org = controller.get();
        save(org);
        AddGroupActivity add = opened(org, AddGroupActivity.class);
        set(add, R.id.et_group_name, "一组");
        save(add);
        waitFor("the group", () -> add.isFinishing());
        assertEquals("添加小组成功", toast());
        // Pausing and resuming makes the page reload its groups, so the new group shows as one
        // row.
        controller.pause().resume();
        rows(org, 1).performItemClick(null, 0, 0);
        GroupDetailActivity detail = opened(org, GroupDetailActivity.class);
        // Kept to check the new member's team and, at the end, that the group record is gone.
        String stid = detail.getIntent().getStringExtra("stid");

        // The detail page sets its action-bar listener only once the members have loaded.
        waitFor("the members", () -> right(detail).hasOnClickListeners());
        save(detail);
        popup().findViewById(R.id.tv_add_member).performClick();
        AddGroupMemberActivity member = opened(detail, AddGroupMemberActivity.class);
        set(member, R.id.et_name, "张三");
        save(member);
        // A name alone is refused while the sex is unset.
        assertEquals("性别不能为空", toast());
        click(member, R.id.sex_layout);
        // Confirms the wheel's first choice, which is stored as "0" and shown as 男.
        popup().findViewById(R.id.wheel_confirm).performClick();
        String mobile = TestSupport.newMobile();
        set(member, R.id.et_phone, mobile);
        save(member);
        answer(detail, member);
        assertEquals("张三", firstMember(detail).getName());
        JsonObject agent = first("users", "mobile", mobile);
        // Checks the new member's team and sex in one comparison.
        assertEquals(stid + "0", agent.get("stid").getAsString() + agent.get("sex").getAsString());

        MemberInfoActivity info = member(detail);
        assertEquals(mobile + "男", text(info, R.id.et_phone) + text(info, R.id.tv_sex));
        set(info, R.id.et_name, "张三丰");
        save(info);
        answer(detail, info);
        // The list row and the backend record both carry the new name.
        assertEquals("张三丰张三丰", firstMember(detail).getName() + agent.get("name").getAsString());
        info = member(detail);
        click(info, R.id.to_leader);
        answer(detail, info);
        // to_leader gives role "2" in both the list and the record.
        assertEquals("22", firstMember(detail).getRole() + agent.get("role").getAsString());
        info = member(detail);
        click(info, R.id.btn_delete);
        Dialog confirm = dialog(R.id.ios_alert_title);
        assertEquals("提示", ((TextView) confirm.findViewById(R.id.ios_alert_title)).getText().toString());
        confirm.findViewById(R.id.ios_alert_pos).performClick();
        answer(detail, info);
        rows(detail, 0);
        // Deleting a member empties its stid in the record; the list above has no rows left.
        assertEquals("", agent.get("stid").getAsString());
        // a member whose details did not come: nothing is sent without the team and sex
        info = open(MemberInfoActivity.class, new Intent().putExtra("smid", "0"));
        toast("成员不存在");
        set(info, R.id.et_name, "张三");
        set(info, R.id.et_phone, mobile);
        save(info);
        // Saving is refused because the details never came, even with a name and phone typed in.
        assertEquals("未获取到成员资料", toast());

        save(detail);
        popup().findViewById(R.id.tv_delete_group).performClick();
        // No waiting is needed here; the confirm dialog is the latest one right after the menu
        // click.
        confirm = ShadowDialog.getLatestDialog();
        assertEquals("取消确定", ((TextView) confirm.findViewById(R.id.ios_alert_neg)).getText().toString()
                + ((TextView) confirm.findViewById(R.id.ios_alert_pos)).getText());
        confirm.findViewById(R.id.ios_alert_pos).performClick();
        answer(org, detail);
        // The delete_group action in the result tells the organization page the group is gone, and
        // its list drops to zero rows.
        assertEquals("delete_group", shadowOf(detail).getResultIntent().getAction());
        assertNull(first("groups", "stid", stid));
        rows(org, 0);
    }

    @Test
    public void checkedMembersMoveToThePickedGroup() throws Exception {
        User boss = login("1", "");
        String first = addGroup(boss.getSmid(), "一组");
        String second = addGroup(boss.getSmid(), "二组");
        JsonObject[] members = {addMember(first, "张三"), addMember(first, "李四")};
        GroupDetailActivity detail = open(GroupDetailActivity.class, new Intent().putExtra("stid", first));
        rows(detail, 2);
        save(detail);
        // With two members the delete entry is hidden, unlike the empty group in the test above.
        assertEquals(View.GONE, popup().findViewById(R.id.tv_delete_group).getVisibility());
        popup().findViewById(R.id.tv_move_member).performClick();
        // Choosing the move entry finishes the detail page as it starts the batch screen.
        assertTrue(detail.isFinishing());
        BatchMemberActivity batch = opened(detail, BatchMemberActivity.class);
        // Checks only the second row.
        rows(batch, 2).performItemClick(null, 1, 1);
        save(batch);
        // Saving offers the groups in an action sheet; the tap moves the checked member.
        tap("二组");
        waitFor("the move", () -> batch.isFinishing());
        assertEquals("批量移动成功", toast());
        // Only the checked second member moves; the first stays in its group.
        assertEquals(first + second, members[0].get("stid").getAsString() + members[1].get("stid").getAsString());
    }

    @Test
    public void leaderSeesTheTeamPageAndMembersTheirMates() throws Exception {
        User boss = login("1", "");
        String stid = addGroup(boss.getSmid(), "一组");
        JsonObject[] members = {addMember(stid, "张三"), addMember(stid, "李四"), addMember(stid, "王五")};
        String leader = members[0].get("smid").getAsString();
        // Makes the first member leader of the group.
        post("group/group_set_leader.json", "smid", boss.getSmid(), "stid", stid, "lsmid", leader);
        Activity main = myPage();
        click(main, R.id.tv_4);
        OrganizationActivity org = opened(main, OrganizationActivity.class);
        rows(org, 1).performItemClick(null, 0, 0);
        // The manager's group row opens that group's team page.
        assertEquals(stid, started(org, MyTeamActivity.class).getStringExtra("stid"));

        // The leader logs in, so tv_4 opens the team page directly.
        login(members[0].get("mobile").getAsString());
        main = myPage();
        click(main, R.id.tv_4);
        MyTeamActivity page = opened(main, MyTeamActivity.class);
        WebView web = (WebView) page.findViewById(R.id.webview_reg);
        String pages = "https://static.appserver.example/winner2/html/performance/";
        String query = ".html?smid=" + leader + "&stid=" + stid + "&dateType=";
        // The page loads the group performance page for the leader and group, starting with TODAY.
        assertEquals(pages + "group" + query + "TODAY", shadowOf(web).getLastLoadedUrl());
        // Links the page does not own are not loaded in the WebView; they are started as a view
        // intent instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/"));
        assertEquals("https://www.example.com/", shadowOf(page).getNextStartedActivity().getDataString()); // outside
        page.getActionBar().getCustomView().findViewById(R.id.tv_comm_right).performClick();
        popup().findViewById(R.id.tv_this_week).performClick();
        // Picking this week from the menu reloads the page with dateType THISWEEK.
        assertEquals(pages + "group" + query + "THISWEEK", shadowOf(web).getLastLoadedUrl());
        page.team_visit();
        Intent visits = started(page, WebViewActivity.class);
        // The visit details keep the date type chosen last.
        assertEquals("拜访明细" + pages + "visit" + query + "THISWEEK", visits.getStringExtra("name")
                + visits.getStringExtra("url"));

        login(members[2].get("mobile").getAsString());
        main = myPage();
        click(main, R.id.tv_4);
        GroupContactActivity contacts = opened(main, GroupContactActivity.class);
        ListView list = rows(contacts, 2);
        // The third member's contacts list the other two members, not the viewer.
        assertEquals("张三李四", ((User) list.getItemAtPosition(0)).getName() + ((User) list.getItemAtPosition(1)).getName());
    }
}
