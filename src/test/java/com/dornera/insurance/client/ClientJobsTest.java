/*
 * Robolectric tests that drive the client screens against the backend that TestSupport starts,
 * then check both what the screens show and the records the backend holds. Each test first seeds
 * clients, visits or policies through the Clients helpers, posting them under the agent's smid
 * from setUp. It then starts activities, taps and types into them, and checks the result. A
 * screen's outgoing intent is read with next() and passed to the next start() call, and answers
 * are fed back with receiveResult. Because the screens load asynchronously, every check that
 * depends on a reply waits through waitFor instead of asserting at once.
 */
package com.dornera.insurance.client;

import static com.dornera.insurance.TestSupport.waitFor;
import static com.dornera.insurance.client.Clients.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import com.dornera.insurance.R;
import com.dornera.insurance.TestSupport;
import com.dornera.insurance.event.UpdateClientEvent;
import com.dornera.insurance.moder.Client;
import com.dornera.insurance.util.ClientInfoUtil;
import com.dornera.insurance.util.SharePreferenceUtil;
import com.dornera.insurance.util.pinyin.SideBar;
import com.dornera.insurance.view.MainActivity;
import com.dornera.insurance.view.WebViewActivity;
import com.dornera.insurance.view.client.*;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.*;

import backend.Backend;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Client records and families, client lists and search. */
@RunWith(RobolectricTestRunner.class)
public class ClientJobsTest {
    /**
     * Agent id from the login in setUp; every add, visit and post in these tests is made under it.
     */
    private String smid;

    /**
     * Starts the backend before logging in, because login and every later post need it running;
     * smid must be set before any test seeds data.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        smid = TestSupport.login().getSmid();
    }

    /**
     * Finds the first stored client with this exact name, so each test gives its clients names no
     * other test in the class uses.
     */
    private static JsonObject client(String name) {
        return Backend.first("clients", "name", name);
    }

    @Test
    public void theClientsTabListsByPinyinJumpsOpensAndReloads() throws Exception {
        add(smid, "张三");
        add(smid, "李四");
        add(smid, "安然");
        // A null intent is enough for the main screen; radio_button2 switches it to the clients
        // tab.
        Activity main = start(MainActivity.class, null);
        click(main, R.id.radio_button2);
        // The rows are read from the inner ListView; its position 0 is the pull header, which
        // rows() skips through getHeaderViewsCount.
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.listview)).getRefreshableView();
        waitFor("clients", () -> rows(list).equals("安然 李四 张三"));

        SideBar bar = (SideBar) main.findViewById(R.id.sidrbar);
        // Action 0 is ACTION_DOWN, at y = height × 11.5 / LETTERS.length, which is the middle of
        // the side-bar slot at index 11; the test expects that letter to select 李四's row.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 5, bar.getHeight() * 11.5f / SideBar.LETTERS.length, 0));
        assertEquals("李四", ((Client) list.getItemAtPosition(list.getSelectedItemPosition())).getName());

        ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(1, null, list).performClick();
        // The click above used wrapped-adapter position 1, which is list position 2 because of the
        // one header, so the uid is read from that same row; the started intent's url must carry
        // smid and uid as its query.
        String uid = ((Client) list.getItemAtPosition(2)).getUid();
        assertTrue(next(main).getStringExtra("url").endsWith("?smid=" + smid + "&uid=" + uid));

        add(smid, "Bob");
        // Posting UpdateClientEvent alone has to make the screen refetch; Bob (B) then sorts
        // between An and Li.
        EventBus.getDefault().post(new UpdateClientEvent());
        waitFor("reload", () -> rows(list).equals("安然 Bob 李四 张三"));

        // a pull while the server fails still ends the refreshing
        PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.listview);
        // Child 0 of the pull view is its header, whose text follows the refresh state.
        TextView header = (TextView) pull.getChildAt(0);
        list.setSelection(0);
        // A pull only begins at the top of the list, so the test scrolls there and waits before
        // dragging.
        waitFor("the top", () -> list.getFirstVisiblePosition() == 0);
        // Makes the backend answer the letter-list path with these bytes, so the next refresh gets
        // a reply the screen treats as a server error.
        Backend.text("users/letter/users.json", "down".getBytes());
        try {
            // Each pair is {action, y}: DOWN at 0, MOVE to 40 and 400, then UP at 400, a drag long
            // enough to start a refresh.
            for (int[] move : new int[][]{{0, 0}, {2, 40}, {2, 400}, {1, 400}}) {
                pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 5, move[1], 0));
            }
            // While the request is out, the header shows the refreshing label.
            assertEquals("正在刷新...", header.getText().toString());
            waitFor("the failure", () -> "服务器出现异常，稍后重试".equals(getTextOfLatestToast()));
            // After the failure toast, the header has to return to its idle "pull down" label, so
            // a failed load does not leave the list stuck refreshing.
            assertEquals("下拉刷新", header.getText().toString());
        } finally {
            // Passing null for the same path removes the override even if an assertion above
            // failed.
            Backend.text("users/letter/users.json", null);
        }
    }

    // the address book: two numbers, one a client's already
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String w, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String w, String[] a) { return 0; }
        /**
         * Ignores selection and order and fills whatever columns are asked for with name, then
         * number, so the app's query must ask for exactly those two columns in that order.
         */
        public Cursor query(Uri u, String[] projection, String w, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"赵十一", "139-0000-0003"});
            cursor.addRow(new Object[]{"王五", "139 0000 0002"});
            return cursor;
        }
    }

    @Test
    public void addingImportsTheContactsOnceAndOpensTheNewClientForm() throws Exception {
        // Registered under the contacts authority, so the app's address-book queries reach
        // Contacts above.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        // 王五 is already a client with the number of the second contact row, so that row must be
        // merged, not imported again.
        add(smid, "王五", "mobile", "13900000002");
        Activity adding = start(AddMyClientActivity.class, null);
        // The import entry gets its click listener only once loading is done, so the click waits
        // for it.
        waitFor("imports", () -> adding.findViewById(R.id.tv_add_2).hasOnClickListeners());
        click(adding, R.id.tv_add_2);
        waitFor("the tip", () -> adding.getFragmentManager().findFragmentByTag("contact") != null);
        View tip = ((DialogFragment) adding.getFragmentManager().findFragmentByTag("contact")).getView();
        // "1 1" means one contact was imported (赵十一) and one matched an existing client (王五).
        assertEquals("1 1", text(tip, R.id.tv_contact_numbers) + " " + text(tip, R.id.tv_contact_merge));
        assertEquals("13900000003", values(client("赵十一"), "mobile"));

        // Once contacts have been imported, a second visit shows the import marker instead, and
        // tv_add_1 starts the create-client action.
        Activity again = start(AddMyClientActivity.class, null);
        waitFor("imports", () -> again.findViewById(R.id.iv_import).isShown());
        click(again, R.id.tv_add_1);
        assertEquals("new_china_action_create_client", next(again).getAction());
    }

    @Test
    public void aNewClientIsCheckedThenSavedWithItsWheelsAvatarAndAddress() throws Exception {
        String usid = visit(smid, "116.4");
        Activity create = start(CreateClientActivity.class, new Intent("new_china_action_create_client").putExtra("usId", usid));
        // Saving with no name is refused before anything else is checked.
        click(create, R.id.comm_right);
        assertEquals("名字不能为空", getTextOfLatestToast());
        type(create, R.id.et_name, "孙十一");
        pick(create, R.id.client_grade_layout, 1);
        // A 7-digit number fails the phone check; 13900000009 (11 digits) passes.
        type(create, R.id.et_phone, "1390000");
        click(create, R.id.comm_right);
        assertEquals("请输入正确的手机号", getTextOfLatestToast());
        type(create, R.id.et_phone, "13900000009");
        pick(create, R.id.own_layout, 2);
        pick(create, R.id.sex_layout, 1);
        type(create, R.id.et_address, "人民路1号");
        click(create, R.id.imageView);
        String photo = File.createTempFile("face", ".jpg").getPath();
        // Result -1 is RESULT_OK, and outputList carries the one picked photo path; the saved
        // client then has a non-empty headimg.
        shadowOf(create).receiveResult(next(create), -1, new Intent().putExtra("outputList", new ArrayList<>(Arrays.asList(photo))));
        click(create, R.id.comm_right);
        finished(create);
        JsonObject client = client("孙十一");
        // Wheel rows 2 and 1 come back as income 2 and sex 1, and the typed address is stored as
        // is.
        assertEquals("13900000009 C 2 1 人民路1号", values(client, "mobile", "grade", "income", "sex", "address"));
        assertFalse(client.get("headimg").getAsString().isEmpty());
        assertEquals(client.get("uid"), Backend.first("signs", "usid", usid).get("uid"));
    }

    @Test
    public void theDetailPageEditsKeepingTheAvatarAndDeletesTheClient() throws Exception {
        // Seeded with an avatar, a grade and an address, so the edit below can show that fields it
        // did not touch survive.
        String uid = add(smid, "周十一", "grade", "B", "headimg", "/img/8.png", "address", "旧路");
        // Builds the extras the detail page expects from the stored record; about:blank keeps the
        // web view from loading anything, and clientDetail then starts the detail screen.
        Intent row = ClientInfoUtil.setClientInfo(new Gson().fromJson(client("周十一"), Client.class));
        WebViewActivity web = start(WebViewActivity.class, row.putExtra("url", "about:blank"));
        web.clientDetail();
        Intent open = next(web);
        Activity detail = start(ClientDetailActivity.class, open);
        // The detail screen fills in from a request, so the test waits for the seeded address
        // before going on.
        waitFor("detail", () -> text(detail, R.id.tv_address).equals("旧路"));
        click(detail, R.id.comm_right);
        Intent edit = next(detail);
        Activity create = start(CreateClientActivity.class, edit);
        type(create, R.id.et_address, "新路");
        click(create, R.id.comm_right);
        finished(create);
        // Only the address was typed, yet headimg and grade keep their old values instead of being
        // blanked.
        assertEquals("周十一 新路 /img/8.png B", values(client("周十一"), "name", "address", "headimg", "grade"));
        // Passing the editor's result back makes the detail screen close, so its opener shows
        // fresh data.
        shadowOf(detail).receiveResult(edit, shadowOf(create).getResultCode(), null);
        assertTrue(detail.isFinishing());

        Activity again = start(ClientDetailActivity.class, open);
        waitFor("detail", () -> text(again, R.id.tv_name).equals("周十一"));
        // Delete asks through an action sheet; its first item confirms the delete.
        click(again, R.id.tv_delete);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_items)).getChildAt(0).performClick();
        finished(again);
        assertNull(Backend.first("clients", "uid", uid));
        // The deletion's result makes the web page that opened the detail close as well.
        shadowOf(web).receiveResult(open, shadowOf(again).getResultCode(), null);
        assertTrue(web.isFinishing());

        // Reopening the same intent after the delete gets a "client does not exist" toast, and the
        // edit button then starts nothing.
        Activity gone = start(ClientDetailActivity.class, open);
        waitFor("the failure", () -> "客户不存在".equals(getTextOfLatestToast()));
        click(gone, R.id.comm_right);
        assertNull(next(gone));
    }

    @Test
    public void aFamilyGetsANewMemberAndOnlyTheTickedClients() throws Exception {
        String head = add(smid, "吴父");
        add(smid, "吴十一");
        add(smid, "郑十一");
        // The family screen is opened for the head client, by uid and name.
        Activity family = start(ClientFamilyActivity.class, new Intent().putExtra("uid", head).putExtra("name", "吴父"));
        // The right button opens a popup menu; tv_create_family starts the create form for a new
        // family member.
        click(family, R.id.comm_right);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_create_family).performClick();
        Activity create = start(CreateClientActivity.class, next(family));
        type(create, R.id.et_name, "吴母十一");
        click(create, R.id.comm_right);
        // A family member also needs a relationship and then a wedding day, and these are checked
        // in that order.
        assertEquals("请选择家庭关系", getTextOfLatestToast());
        pick(create, R.id.family_relationship_layout, 1);
        click(create, R.id.comm_right);
        assertEquals("请选择结婚纪念日", getTextOfLatestToast());
        pick(create, R.id.wedding_day_layout, 0);
        click(create, R.id.comm_right);
        finished(create);
        // The new member's family is the head's uid; type, sex and grade are filled in without
        // being typed.
        assertEquals(head + " 4 1 A", values(client("吴母十一"), "familyuid", "type", "sex", "grade"));

        // Keeps the controller so that the screen can be paused and resumed later, which reloads
        // it.
        ActivityController<RelationClientActivity> controller = Robolectric.buildActivity(RelationClientActivity.class,
                new Intent("new_china_relation_family_client").putExtra("familyId", head)).setup();
        Activity relation = controller.get();
        // Saving with nothing ticked is refused.
        click(relation, R.id.comm_right);
        assertEquals("请选择一个客户进行关联", getTextOfLatestToast());
        // Lists the agent's four clients, the new member included.
        ListView list = list(relation, R.id.list_view, 4);
        tap(list, "吴十一");
        tap(list, "郑十一");
        // Pausing and resuming reloads the list; the one-second wait lets any reload land, after
        // which there are still four rows.
        controller.pause().resume();
        long later = System.currentTimeMillis() + 1000;
        waitFor("reload", () -> System.currentTimeMillis() > later);
        assertEquals(4, list.getCount());
        tap(list, "郑十一");
        click(relation, R.id.comm_right);
        finished(relation);
        assertEquals(head + " ", values(client("吴十一"), "familyuid") + " " + values(client("郑十一"), "familyuid"));

        click(relation, R.id.id_search);
        Activity search = start(SearchClientActivity.class, next(relation));
        tap(search(search, "郑十", 1), "郑十一");
        finished(search);
        assertEquals(head, values(client("郑十一"), "familyuid"));
    }

    @Test
    public void theFamilyMenuAddsTickedClientsToTheFamily() throws Exception {
        String head = add(smid, "冯父十二");
        add(smid, "冯十二");
        add(smid, "卫十二");
        ActivityController<ClientFamilyActivity> controller = Robolectric.buildActivity(ClientFamilyActivity.class,
                new Intent().putExtra("uid", head).putExtra("name", "冯父十二")).setup();
        // Before anything is added, the family list holds only its head.
        ListView members = list(controller.get(), R.id.list_view, 1);
        Activity relation = start(RelationClientActivity.class, menu(controller.get(), R.id.tv_add_from_clients));
        // Three rows: all of the agent's clients, the head included.
        ListView clients = list(relation, R.id.list_view, 3);
        tap(clients, "冯十二");
        tap(clients, "卫十二");
        click(relation, R.id.comm_right);
        finished(relation);
        // Resuming reloads the member list, which then holds all three.
        controller.pause().resume();
        tap(members, "冯父十二");
        // Tapping a member starts a screen for that member's uid.
        assertEquals(head, next(controller.get()).getStringExtra("uid"));
        assertEquals("冯父十二 冯十二 卫十二", rows(list(controller.get(), R.id.list_view, 3)));
    }

    @Test
    public void theFamilyMenuPutsTheClientIntoAnotherFamily() throws Exception {
        String other = add(smid, "褚父十二");
        // Puts 褚女十二 into 褚父十二's family, so that family exists to be chosen.
        TestSupport.post("users/associate/family.json", "smid", smid, "familyuid", other, "uid", add(smid, "褚女十二"));
        String uid = add(smid, "蒋十二");
        Activity family = start(ClientFamilyActivity.class, new Intent().putExtra("uid", uid).putExtra("name", "蒋十二"));
        ActivityController<RelationFamilyActivity> relation = Robolectric.buildActivity(RelationFamilyActivity.class,
                menu(family, R.id.tv_join_family)).setup();
        // Exactly one family is offered: the one seeded above.
        ListView families = list(relation.get(), R.id.list_view, 1);
        // The reload before the tap has to keep the list at one row.
        relation.pause().resume();
        tap(families, "褚父十二");
        click(relation.get(), R.id.comm_right);
        finished(relation.get());
        assertEquals(other, values(client("蒋十二"), "familyuid"));
    }

    /** Opens the family screen's "添加成员" menu, taps a choice and answers the screen it starts. */
    private static Intent menu(Activity family, int choice) {
        // The family screen's right button opens the popup, and the chosen item starts the screen
        // that is returned.
        click(family, R.id.comm_right);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
        return next(family);
    }

    @Test
    public void familiesAreListedSearchedAndChosenForAClient() throws Exception {
        String head = add(smid, "陈父十一");
        // A family with one member besides its head, for both the list and the search below.
        TestSupport.post("users/associate/family.json", "smid", smid, "familyuid", head, "uid", add(smid, "陈女"));
        ActivityController<FamilyClientActivity> families = Robolectric.buildActivity(FamilyClientActivity.class).setup();
        ListView shown = list(families.get(), R.id.list_view, 1);
        // Pausing and resuming has to reload the list without repeating the family row.
        families.pause().resume();
        tap(shown, "陈父十一");
        assertEquals(head, next(families.get()).getStringExtra("uid"));

        // A new client with no family, for the family chooser to place.
        Activity relation = start(RelationFamilyActivity.class, new Intent().putExtra("uid", add(smid, "钱十一")));
        click(relation, R.id.id_search);
        Activity chooser = start(SearchFamilyActivity.class, next(relation));
        // When reached from the relation screen, the chooser's right button reads "保存".
        assertEquals("保存", text(chooser, R.id.comm_right));
        // Searches by a member's name; the family is still listed under its head, 陈父十一.
        type(chooser, R.id.id_search, "陈女");
        click(chooser, R.id.r_return);
        tap(list(chooser, R.id.list_view, 1), "陈父十一");
        click(chooser, R.id.comm_right);
        finished(chooser);
        assertEquals(head, values(client("钱十一"), "familyuid"));
    }

    /**
     * Passes every client stored for this agent, parsed into Client objects, under
     * "intent_key_clients", which the type, lookup and search screens read.
     */
    private Intent withClients() {
        ArrayList<Client> clients = new ArrayList<>();
        for (JsonObject client : Backend.where("clients", "smid", smid)) {
            clients.add(new Gson().fromJson(client, Client.class));
        }
        return new Intent().putParcelableArrayListExtra("intent_key_clients", clients);
    }

    /**
     * Builds the view for adapter position 0 afresh and reads one text field from it.
     */
    private static String firstRow(ListView list, int id) {
        return text(list.getAdapter().getView(0, null, list), id);
    }

    @Test
    public void theTypePagesGroupTheClientsAndOpenEachGroup() throws Exception {
        // Two clients from 浙江 and one from 江苏; 甲 and 丙 share income 2, and the jobs are 学生 and
        // 金融业.
        add(smid, "甲", "homeprovince", "浙江", "job", "学生", "income", "2");
        add(smid, "乙", "homeprovince", "浙江", "job", "学生", "income", "4");
        add(smid, "丙", "homeprovince", "江苏", "job", "金融业", "income", "2");
        Activity type = start(ClientTypeActivity.class, withClients());
        ViewGroup pages = (ViewGroup) type.findViewById(R.id.layout_content);
        ListView homes = (ListView) pages.getChildAt(0).findViewById(R.id.list_view);
        // Provinces are grouped one row each: 浙江 (two clients), then 江苏.
        waitFor("homes", () -> rows(homes).equals("浙江 江苏"));
        homes.performItemClick(null, 0, 0);
        Activity home = start(ClientTypeDetailActivity.class, next(type));
        // The group screen lists the province's clients and titles itself "家乡-" plus the province.
        assertEquals("甲 乙 家乡-浙江", rows(list(home, R.id.list_view, 2)) + " " + text(home, R.id.comm_center));

        click(type, R.id.radio_button1);
        ((ListView) pages.getChildAt(1).findViewById(R.id.list_view)).performItemClick(null, 2, 2);
        // On the income page, position 2 is the group for income value 2, titled 30~50万, which
        // holds 丙 and 甲.
        Activity income = start(ClientByIncomeActivity.class, next(type));
        assertEquals("丙 甲 30~50万", rows(list(income, R.id.list_view, 2)) + " " + text(income, R.id.comm_center));

        click(type, R.id.radio_button2);
        ListView jobs = (ListView) pages.getChildAt(2).findViewById(R.id.list_view);
        waitFor("the jobs", () -> rows(jobs).equals("学生 金融业"));
        jobs.performItemClick(null, 0, 0);
        // A job row starts a screen with the job's name as typeName.
        assertEquals("学生", next(type).getStringExtra("typeName"));

        click(type, R.id.radio_button3);
        click(type, R.id.tv_grade_3);
        // tv_grade_3 passes grade C.
        assertEquals("C", next(type).getStringExtra("grade"));
    }

    @Test
    public void keyClientsSortByTheirPoliciesAndOtherGradesJustList() throws Exception {
        String policy = "users/save/policy.json";
        // 赵甲 has coverage 100000 and premium 9000; 钱乙 has 500000 and 1000, so the two orders below
        // disagree.
        TestSupport.post(policy, "smid", smid, "uid", add(smid, "赵甲", "grade", "A"), "coverage", "100000", "premium", "9000");
        TestSupport.post(policy, "smid", smid, "uid", add(smid, "钱乙", "grade", "A"), "coverage", "500000", "premium", "1000");
        add(smid, "孙丙", "grade", "B");
        Activity lookup = start(LookupClientActivity.class, withClients());
        click(lookup, R.id.tv_grade_1);
        Activity key = start(ClientOfGradeActivity.class, next(lookup));
        ListView list = list(key, R.id.list_view, 2);
        // Grade A sorts by coverage by default: 500000 before 100000, and the first row shows
        // 500000元.
        assertEquals("钱乙 赵甲 500000元", rows(list) + " " + firstRow(list, R.id.tv_client_money));
        // Sort-menu row 2 switches to premium order, 9000 before 1000, and retitles the screen.
        pick(key, R.id.comm_right, 2);
        waitFor("the order", () -> rows(list).equals("赵甲 钱乙"));
        assertEquals("年交保费排序", text(key, R.id.comm_center));

        click(lookup, R.id.tv_grade_2);
        Activity other = start(ClientOfGradeActivity.class, next(lookup));
        assertEquals("孙丙 意向出单客户", rows(list(other, R.id.list_view, 1)) + " " + text(other, R.id.comm_center));
        // A grade other than A has no sort button.
        assertFalse(other.findViewById(R.id.comm_right).isShown());
    }

    @Test
    public void theNearbyAndRecentListsFollowTheVisits() throws Exception {
        for (String[] client : new String[][]{{"近客", "116.41"}, {"远客", "116.60"}}) {
            // A 5 ms gap gives the two visits distinct times, so 远客 is the most recent.
            Thread.sleep(5);
            TestSupport.post("users/associate/customer.json", "smid", smid, "uid", add(smid, client[0]),
                    "usid", visit(smid, client[1]));
        }
        // The agent stands at 116.40, 39.90. The gap of 0.01° longitude to 近客 at latitude 39.9 is
        // 0.01 × 111.32 km × cos 39.9° ≈ 0.85 km, the distance shown in the first row.
        new SharePreferenceUtil(RuntimeEnvironment.getApplication()).setLongitude("116.40");
        new SharePreferenceUtil(RuntimeEnvironment.getApplication()).setLatitude("39.90");
        Activity map = start(NearClientActivity.class, null);
        ListView near = list(map, R.id.lv_clients, 2);
        assertEquals("近客 远客 0.85公里", rows(near) + " " + firstRow(near, R.id.tv_distance));

        // The recent list puts the latest visit first.
        assertEquals("远客 近客", rows(list(start(RecentClientActivity.class, null), R.id.list_view, 2)));
    }

    @Test
    public void searchKeepsTheNewestHistoryAndEachActionUsesTheClient() throws Exception {
        // The stored history holds eleven entries, h0 to h10, with a trailing comma; the screen
        // shows ten, newest first.
        String uid = add(smid, "李雷");
        RuntimeEnvironment.getApplication().getSharedPreferences("search_history" + smid, 0).edit()
                .putString("history", "h0,h1,h2,h3,h4,h5,h6,h7,h8,h9,h10,").commit();
        Activity search = start(SearchClientActivity.class, withClients().setAction("new_china_search_client"));
        ListView past = (ListView) search.findViewById(R.id.history_list_view);
        assertEquals("10 h10", past.getCount() + " " + firstRow(past, android.R.id.text1));
        tap(search(search, "李", 1), "李雷");
        // The plain search action starts the client's page with uid and name.
        Intent detail = next(search);
        assertEquals(uid + " 李雷", detail.getStringExtra("uid") + " " + detail.getStringExtra("name"));

        String usid = visit(smid, "116.4");
        // The sign-in search action asks for confirmation, then links the visit to the tapped
        // client.
        Activity sign = start(SearchClientActivity.class, new Intent("new_china_search_sign").putExtra("usId", usid));
        tap(search(sign, "李", 1), "李雷");
        ShadowDialog.getLatestDialog().findViewById(R.id.ios_alert_pos).performClick();
        finished(sign);
        assertEquals(uid, Backend.first("signs", "usid", usid).get("uid").getAsString());

        // The policy search action returns the tapped client as a result instead of starting
        // anything.
        Activity policy = start(SearchClientActivity.class, new Intent("new_china_search_relation_policy"));
        tap(search(policy, "李", 1), "李雷");
        assertEquals(uid, ((Client) shadowOf(policy).getResultIntent().getParcelableExtra("client")).getUid());
    }
}
