/*
 * Robolectric tests for a client's policies and riders: creating, viewing, editing, listing, and
 * the rider screens. Each intent passed to a screen goes through parcel(), so screens share no
 * objects, as if started by the system. choose() and answer() stand in for sub-screens returning
 * their results. Records are seeded and read through the backend, and the stored policy's smid is
 * changed to "-" to make rider uploads fail on purpose. The grades list collects
 * UpdateClientGradeEvent only after a test registers this object with EventBus.
 */
package com.dornera.insurance.policy;

import static com.dornera.insurance.TestSupport.post;
import static com.dornera.insurance.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dornera.insurance.R;
import com.dornera.insurance.TestSupport;
import com.dornera.insurance.event.UpdateClientGradeEvent;
import com.dornera.insurance.moder.AdditionalPolicyModel;
import com.dornera.insurance.moder.MyApplication;
import com.dornera.insurance.moder.User;
import com.dornera.insurance.view.AdditionalPolicyActivity;
import com.dornera.insurance.view.EditAdditionalPolicyActivity;
import com.dornera.insurance.view.ImageActivity;
import com.dornera.insurance.view.SelectPolicyActivity;
import com.dornera.insurance.view.client.CreatePolicyActivity;
import com.dornera.insurance.view.client.PolicyListActivity;
import com.dornera.insurance.view.client.RelationClientActivity;
import com.dornera.insurance.widght.WheelPicker;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Policies and riders: adding, viewing and editing a client's policy, the policy list, and the rider screens. */
@RunWith(RobolectricTestRunner.class)
public class PolicyJobsTest {
    private User user;
    /**
     * Grades posted through UpdateClientGradeEvent, in order, once the test has registered with
     * EventBus.
     */
    private final List<String> grades = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        user = TestSupport.login();
    }

    @Subscribe
    public void onEvent(UpdateClientGradeEvent event) {
        grades.add(event.grade);
    }

    @Test
    public void aPolicyIsAddedForAClientFieldByField() throws Exception {
        // 张三 is the policy's client; 李四, with an empty home, only exists to be chosen as the
        // insured person.
        String uid = client("张三", "广东", "深圳");
        client("李四", "", "");
        // as the client's H5 page hands the client over to WebViewActivity.addPolicy
        Intent intent = new Intent(MyApplication.context, CreatePolicyActivity.class)
                .putExtra("uid", uid).putExtra("jsonStr", Backend.first("clients", "uid", uid).toString());
        CreatePolicyActivity create = start(CreatePolicyActivity.class, intent);
        // The form is prefilled from the jsonStr extra: sex 0 shows 男, and province and city are
        // joined with a full-width comma.
        assertEquals("张三", text(create, R.id.et_policy4));
        assertEquals("男", text(create, R.id.tv_policy5));
        assertEquals("广东，深圳", text(create, R.id.tv_policy9));
        // Registered after start, so only events from the save are collected.
        EventBus.getDefault().register(this);

        // Save refuses one missing field at a time, in this fixed order, and each step fills in
        // the field that was just named.
        save(create, "保单照片不能为空");
        photo(create, R.id.iv_image1);
        photo(create, R.id.iv_image2);
        save(create, "保单类型不能为空");
        create.findViewById(R.id.ln_policy).performClick();
        // Choosing the product with 20 years fills the pay-years field.
        choose(create, "定期寿险", "20");
        assertEquals("20", text(create, R.id.tv_policy19));
        save(create, "保单号不能为空");
        edit(create, R.id.et_policy1, "P-001");
        save(create, "保单生效日期不能为空");
        create.findViewById(R.id.ln_policy2).performClick();
        wheel(0);
        save(create, "保单金额不能为空");
        edit(create, R.id.et_policy3, "100000");
        save(create, "被保险人姓名不能为空");
        create.findViewById(R.id.tv_choose_insured).performClick();
        Intent request = shadowOf(create).getNextStartedActivity();
        RelationClientActivity relation = start(RelationClientActivity.class, request);
        final ListView clients = relation.findViewById(R.id.list_view);
        waitFor("the clients", () -> clients.getAdapter().getCount() == 2);
        // Row 0 of the two clients is the one that becomes the insured person (李四).
        clickRow(clients, 0);
        right(relation).performClick();
        answer(create, request, relation);
        assertEquals("李四", text(create, R.id.et_policy11));
        save(create, "保费不能为空");
        edit(create, R.id.et_policy17, "3000");
        save(create, "保障年限不能为空");
        create.findViewById(R.id.et_policy18).performClick();
        wheel(0);
        // Row 0 of the term wheel means lifetime (终身) and is stored as policyyears 1000.
        assertEquals("终身", text(create, R.id.et_policy18));
        // Nothing is stored until Save succeeds.
        assertTrue(Backend.where("policies", "uid", uid).isEmpty());

        create.findViewById(R.id.btn_add_policy).performClick();
        request = shadowOf(create).getNextStartedActivity();
        AdditionalPolicyActivity add = start(AdditionalPolicyActivity.class, request);
        add.findViewById(R.id.ln_policy).performClick();
        choose(add, "附加重大疾病保险", "10");
        add.findViewById(R.id.tv_policy1).performClick();
        wheel(30);
        add.findViewById(R.id.ln_policy2).performClick();
        wheel(0);
        edit(add, R.id.et_policy3, "50000");
        edit(add, R.id.et_policy4, "800");
        // re_register adds the filled-in rider to the screen's list; the right button returns the
        // list.
        add.findViewById(R.id.re_register).performClick();
        right(add).performClick();
        answer(create, request, add);

        // a photo picked again is still uploading: Save refuses aloud, and the upload goes on
        pick(create, R.id.iv_image2);
        save(create, "保单照片不能为空");
        // Waits for the progress dialog to close, meaning the upload is done, before saving again.
        waitFor("the upload", () -> !ShadowDialog.getLatestDialog().isShowing());
        right(create).performClick();
        // the policy is stored, then the stand-in refuses its rider once: Save again sends the rider alone
        for (int i = 0; i < 1000 && Backend.first("policies", "uid", uid) == null; i++) {
            Thread.sleep(10);
        }
        JsonObject policy = Backend.first("policies", "uid", uid);
        // With the policy's smid changed, the rider upload that follows is refused.
        policy.addProperty("smid", "-");
        waitFor("the refusal", () -> "添加附加险失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        policy.addProperty("smid", user.getSmid());
        right(create).performClick();
        waitFor("the save", () -> create.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // A single grade event, grade A, came from the successful save.
        assertEquals("[A]", grades.toString());
        assertEquals(1, Backend.where("policies", "uid", uid).size());
        // Product code Z02 and term 1000 come from the choices made above; name is the holder, 张三,
        // and insurename is the insured person, 李四.
        assertEquals("Z02 定期寿险 1000 20 P-001 100000 3000 张三 李四 " + LocalDate.now(),
                fields(policy, "policycode", "policyname", "policyyears", "payyears", "policynumber", "coverage",
                        "premium", "name", "insurename", "effectivedate"));
        assertFalse(policy.get("home_contract").getAsString().isEmpty());
        assertFalse(policy.get("sign_contract").getAsString().isEmpty());
        // The rider is linked to the policy by its uiid.
        JsonObject rider = Backend.first("extraneous", "uiid", policy.get("uiid").getAsString());
        assertEquals("F03 附加重大疾病保险 30 10 50000 800", fields(rider,
                "insurancecode", "insurancename", "policyyears", "payyears", "coverage", "premium"));
        assertEquals("A", Backend.first("clients", "uid", uid).get("grade").getAsString());
    }

    @Test
    public void aPolicyIsViewedThenEditedWithItsRider() throws Exception {
        String uid = client("张三", "", "");
        String uiid = policy(uid, LocalDate.now(), "20", "1000", "张三");
        post("users/save/extraneous.json", "smid", user.getSmid(), "uid", uid, "uiid", uiid, "insurancecode", "F01",
                "insurancename", "附加意外伤害保险", "policyyears", "1", "payyears", "1", "coverage", "10000",
                "premium", "100", "effectivedate", LocalDate.now().toString());
        // as PolicyListActivity opens a row
        Intent intent = new Intent(MyApplication.context, CreatePolicyActivity.class).setAction("xx")
                .putExtra("uiid", uiid).putExtra("name", "定期寿险").putExtra("uid", uid);
        // Action "xx" with a uiid opens a stored policy to view, the way the policy list opens a
        // row.
        CreatePolicyActivity create = start(CreatePolicyActivity.class, intent);
        waitFor("the policy", () -> "定期寿险".equals(text(create, R.id.tv_policy)));
        assertEquals("终身", text(create, R.id.et_policy18));
        ListView riders = create.findViewById(R.id.lv_add);
        assertEquals("[1年] 附加意外伤害保险", rowText(riders, 0));
        // In view mode the fields are locked.
        assertFalse(create.findViewById(R.id.et_policy1).isEnabled());
        clickRow(riders, 0);
        create.findViewById(R.id.iv_image1).performClick();
        Intent image = shadowOf(create).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("/home.jpg", image.getStringExtra("image"));
        // Tapping the rider started nothing, so riders open only in edit mode; the photo did open,
        // showing /home.jpg.
        assertNull(shadowOf(create).getNextStartedActivity());

        // The first tap on the right button switches to edit mode and turns it into "保存".
        right(create).performClick();
        assertEquals("保存", right(create).getText().toString());
        assertTrue(create.findViewById(R.id.et_policy1).isEnabled());
        clickRow(riders, 0);
        Intent request = shadowOf(create).getNextStartedActivity();
        EditAdditionalPolicyActivity editRider = start(EditAdditionalPolicyActivity.class, request);
        editRider.findViewById(R.id.ln_policy).performClick();
        choose(editRider, "附加住院医疗保险", "1");
        edit(editRider, R.id.et_policy3, "20000");
        edit(editRider, R.id.et_policy4, "");
        save(editRider, "保费不能为空");
        // A refusal must not leave the button disabled.
        assertTrue("Save taps again after a refusal", right(editRider).isClickable());
        edit(editRider, R.id.et_policy4, "150");
        right(editRider).performClick();
        answer(create, request, editRider);
        assertEquals("[1年] 附加住院医疗保险", rowText(riders, 0));
        // Editing a rider of a stored policy writes it to the server at once; the new product is
        // F02.
        assertEquals("F02 附加住院医疗保险 20000 150", fields(Backend.first("extraneous", "uiid", uiid),
                "insurancecode", "insurancename", "coverage", "premium"));

        edit(create, R.id.et_policy1, "P-002");
        right(create).performClick();
        waitFor("the edit", () -> create.isFinishing());
        // The policy is updated in place: the number changes while the name, holder and photo stay
        // the same.
        assertEquals("编辑保单成功", ShadowToast.getTextOfLatestToast());
        assertEquals("P-002 定期寿险 张三 /home.jpg",
                fields(Backend.first("policies", "uiid", uiid), "policynumber", "policyname", "name", "home_contract"));
    }

    @Test
    public void ridersAddedToASavedPolicyAreSavedAsShownAfterARemovalAndAnEdit() throws Exception {
        String uid = client("张三", "", "");
        // Two stored riders, both with premium 100.
        String uiid = policy(uid, LocalDate.now(), "20", "1000", "张三");
        for (String name : new String[]{"附加意外伤害保险", "附加住院医疗保险"}) {
            post("users/save/extraneous.json", "smid", user.getSmid(), "uid", uid, "uiid", uiid, "insurancecode", "F01",
                    "insurancename", name, "policyyears", "1", "payyears", "1", "coverage", "10000", "premium", "100",
                    "effectivedate", LocalDate.now().toString());
        }
        CreatePolicyActivity create = start(CreatePolicyActivity.class, new Intent(MyApplication.context,
                CreatePolicyActivity.class).setAction("xx").putExtra("uiid", uiid).putExtra("name", "定期寿险").putExtra("uid", uid));
        ListView shown = create.findViewById(R.id.lv_add);
        waitFor("the riders", () -> shown.getAdapter().getCount() == 2);
        // Enters edit mode so riders can be added.
        right(create).performClick();
        create.findViewById(R.id.btn_add_policy).performClick();
        Intent request = shadowOf(create).getNextStartedActivity();
        AdditionalPolicyActivity add = start(AdditionalPolicyActivity.class, request);
        // Adds two 附加重大疾病保险 riders, one for 10 years and one for 20, both with premium 800.
        for (String years : new String[]{"10", "20"}) {
            add.findViewById(R.id.ln_policy).performClick();
            choose(add, "附加重大疾病保险", years);
            add.findViewById(R.id.ln_policy2).performClick();
            wheel(0);
            edit(add, R.id.et_policy4, "800");
            add.findViewById(R.id.re_register).performClick();
        }
        ListView rows = add.findViewById(R.id.list_view);
        // The add screen lists the two stored riders first, so position 2 is the 10-year rider;
        // its check icon removes it, leaving the 20-year one at position 2 to be edited.
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.iv_check).performClick();
        clickRow(rows, 2);
        Intent editRequest = shadowOf(add).getNextStartedActivity();
        EditAdditionalPolicyActivity editRider = start(EditAdditionalPolicyActivity.class, editRequest);
        edit(editRider, R.id.et_policy4, "900");
        right(editRider).performClick();
        answer(add, editRequest, editRider);
        JsonObject policy = Backend.first("policies", "uiid", uiid);
        // Makes this rider upload fail, and the screen stays open so the user can try again.
        policy.addProperty("smid", "-");
        right(add).performClick();
        waitFor("the refusal", () -> "添加附加险失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("the screen stays for another try", add.isFinishing());
        policy.addProperty("smid", user.getSmid());
        right(add).performClick();
        answer(create, request, add);
        assertEquals(3, shown.getAdapter().getCount());
        // Exactly three riders are stored: the two existing ones are not sent again, the removed
        // one is gone, and the edited one has premium 900.
        waitFor("the uploads", () -> Backend.where("extraneous", "uiid", uiid).size() >= 3);
        List<String> saved = new ArrayList<>();
        for (JsonObject rider : Backend.where("extraneous", "uiid", uiid)) {
            saved.add(fields(rider, "payyears", "insurancename", "premium"));
        }
        assertEquals("[1 附加意外伤害保险 100, 1 附加住院医疗保险 100, 20 附加重大疾病保险 900]", saved.toString());
        assertEquals("[20年] 附加重大疾病保险", rowText(shown, 2));
    }

    @Test
    public void theListShowsAClientsPoliciesByStatus() throws Exception {
        String uid = client("张三", "", "");
        LocalDate today = LocalDate.now();
        // Four policies: paying with renewal today; paying, due in 5 days, with another holder;
        // paid up 30 years after a 10-year pay term on a 1000 term; and a 20-year term that ended
        // 30 years ago.
        String first = policy(uid, today, "20", "1000", "张三");
        policy(uid, today.plusDays(5), "20", "1000", "王五");
        policy(uid, today.minusYears(30), "10", "1000", "张三");
        policy(uid, today.minusYears(30), "10", "20", "张三");
        // as WebViewActivity.getPolicyList starts it
        PolicyListActivity list = start(PolicyListActivity.class,
                new Intent(MyApplication.context, PolicyListActivity.class).putExtra("uid", uid));
        final ListView rows = list.findViewById(R.id.list_view);
        waitFor("the policies", () -> rows.getAdapter().getCount() == 4);
        // When the holder is the client, the row names the insured person (李四); otherwise it names
        // the holder (王五). Rows without a renewal date hide that date.
        String[] expected = {"定期寿险（缴费中） 今天续费 被保人：李四", "定期寿险（缴费中） 还有5天续费 投保人：王五",
                "定期寿险（交费期满，合同有效） - 被保人：李四", "定期寿险（合同终止） - 被保人：李四"};
        for (int i = 0; i < 4; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            TextView date = row.findViewById(R.id.tv_policy_date);
            assertEquals(expected[i], ((TextView) row.findViewById(R.id.tv_policy_name)).getText() + " "
                    + (date.getVisibility() == View.VISIBLE ? date.getText() : "-") + " "
                    + ((TextView) row.findViewById(R.id.tv_policy_user)).getText());
        }
        clickRow(rows, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(CreatePolicyActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("xx " + first + " 定期寿险 " + uid, open.getAction() + " " + open.getStringExtra("uiid") + " "
                + open.getStringExtra("name") + " " + open.getStringExtra("uid"));
    }

    @Test
    public void ridersAreCheckedAddedAndEditedBeforeTheyGoBack() throws Exception {
        String uid = client("张三", "", "");
        CreatePolicyActivity create = start(CreatePolicyActivity.class,
                new Intent(MyApplication.context, CreatePolicyActivity.class).putExtra("uid", uid));
        create.findViewById(R.id.btn_add_policy).performClick();
        // A rider can be added only after a main product is chosen.
        assertEquals("请先选择主险险种", ShadowToast.getTextOfLatestToast());
        create.findViewById(R.id.ln_policy).performClick();
        choose(create, "终身寿险", "5");
        create.findViewById(R.id.btn_add_policy).performClick();
        Intent request = shadowOf(create).getNextStartedActivity();
        AdditionalPolicyActivity add = start(AdditionalPolicyActivity.class, request);
        View register = add.findViewById(R.id.re_register);
        register.performClick();
        // The rider screen checks product, effective date, coverage, term and premium, in that
        // order.
        assertEquals("险种不能为空", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.ln_policy).performClick();
        choose(add, "附加投保人豁免保费", "20");
        register.performClick();
        assertEquals("生效日期不能为空", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.ln_policy2).performClick();
        wheel(0);
        register.performClick();
        assertEquals("保额不能为空", ShadowToast.getTextOfLatestToast());
        edit(add, R.id.et_policy3, "50000");
        register.performClick();
        assertEquals("保障年限不能为空", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.tv_policy1).performClick();
        wheel(0);
        register.performClick();
        assertEquals("保费不能为空", ShadowToast.getTextOfLatestToast());
        edit(add, R.id.et_policy4, "800");
        register.performClick();
        ListView rows = add.findViewById(R.id.list_view);
        assertEquals("[20年]附加投保人豁免保费", rowText(rows, 0));

        // edited here, the rider comes back to this screen, not to the server
        clickRow(rows, 0);
        Intent editRequest = shadowOf(add).getNextStartedActivity();
        EditAdditionalPolicyActivity editRider = start(EditAdditionalPolicyActivity.class, editRequest);
        edit(editRider, R.id.et_policy3, "60000");
        edit(editRider, R.id.et_policy4, "900");
        right(editRider).performClick();
        answer(add, editRequest, editRider);
        // The right button returns the riders as the "policy" list and closes the screen.
        right(add).performClick();
        assertTrue(add.isFinishing());
        ArrayList<AdditionalPolicyModel> riders = shadowOf(add).getResultIntent().getParcelableArrayListExtra("policy");
        AdditionalPolicyModel rider = riders.get(0);
        assertEquals("F04 1000 20 60000 900", rider.getInsurancecode() + " " + rider.getPolicyyears() + " "
                + rider.getPayyears() + " " + rider.getCoverage() + " " + rider.getPremium());
        // For a policy not yet saved, riders stay on the device until the policy itself is saved.
        assertTrue(Backend.where("extraneous", "uid", uid).isEmpty());
        answer(create, request, add);
        assertEquals("[20年] 附加投保人豁免保费", rowText((ListView) create.findViewById(R.id.lv_add), 0));
    }

    private String client(String name, String province, String city) throws Exception {
        // Seeds a client with fixed sex 0 and birthday, the given home, and a mobile from
        // TestSupport.newMobile(), and returns its uid.
        return post("users/add/customers.json", "smid", user.getSmid(), "name", name, "sex", "0", "birthday",
                "1980-05-06", "mobile", TestSupport.newMobile(), "homeprovince", province, "homecity", city,
                "address", "科技路1号").get("data").getAsString();
    }

    /** A policy stored at the stand-in, insuring 李四, with the holder given. */
    private String policy(String uid, LocalDate effective, String payyears, String policyyears, String holder)
            throws Exception {
        // Seeds policy Z02 with coverage 100000 and premium 3000, photos /home.jpg and /sign.jpg,
        // and returns its uiid.
        return post("users/save/policy.json", "smid", user.getSmid(), "uid", uid, "policycode", "Z02",
                "policyname", "定期寿险", "policyyears", policyyears, "payyears", payyears, "policynumber", "P-1",
                "effectivedate", effective.toString(), "coverage", "100000", "premium", "3000", "name", holder,
                "sex", "0", "insurename", "李四", "home_contract", "/home.jpg", "sign_contract", "/sign.jpg")
                .get("data").getAsString();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Intents are parcelled first, so a screen never reads the same objects the sender wrote.
        return Robolectric.buildActivity(type, parcel(intent)).setup().get();
    }

    /** The intent as another screen gets it: through a Parcel, so that it shares no objects with the sender. */
    private static Intent parcel(Intent intent) {
        // A null intent is passed on as null, for screens started without one.
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The parcel has to be rewound before it is read back.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Sets the test's class loader so that the app's Parcelable extras, such as riders and
        // clients, can be read back out.
        copy.setExtrasClassLoader(PolicyJobsTest.class.getClassLoader());
        parcel.recycle();
        return copy;
    }

    /** Once the started screen closes, hands its result to the screen that started it. */
    private static void answer(Activity parent, Intent request, final Activity child) {
        // Results are read only after the child has called finish.
        waitFor("the screen to close", () -> child.isFinishing());
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), parcel(shadowOf(child).getResultIntent()));
    }

    /** Picks a product and its years in the SelectPolicyActivity the screen has just started. */
    private static void choose(Activity parent, String name, String years) {
        // Reads the selection screen that the parent just started.
        Intent request = shadowOf(parent).getNextStartedActivity();
        SelectPolicyActivity select = start(SelectPolicyActivity.class, request);
        final ListView list = select.findViewById(R.id.list_view);
        waitFor("the products", () -> list.getAdapter().getCount() > 0);
        // Clicks every row whose text is the product's name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (rowText(list, i).equals(name)) {
                clickRow(list, i);
            }
        }
        // Years are offered as "N年" buttons in the dialog shown last.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), years + "年").performClick();
        answer(parent, request, select);
    }

    /** Chooses the row of the wheel popup shown last (a date wheel keeps today) and confirms. */
    private static void wheel(int position) {
        // Uses the popup shown last; a date popup has no wheel_picker, so confirming keeps its
        // current value.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        WheelPicker picker = content.findViewById(R.id.wheel_picker);
        if (picker != null) {
            picker.setSelectedItemPosition(position);
        }
        content.findViewById(R.id.wheel_confirm).performClick();
    }

    private static void photo(Activity create, int id) throws Exception {
        pick(create, id);
        // Returns once the upload dialog closes.
        waitFor("the upload", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Picks a photo for the image view; its upload starts. */
    private static void pick(Activity create, int id) throws Exception {
        create.findViewById(id).performClick();
        Intent request = shadowOf(create).getNextStartedActivity();
        File file = File.createTempFile("policy", ".jpg");
        // A small three-byte file is enough to upload.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getPath());
        // Answers the picker as if a single path was picked.
        shadowOf(create).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("outputList", paths));
    }

    private static void save(Activity create, String refusal) {
        // Each refusal shows a toast, and the test compares it with the expected message.
        right(create).performClick();
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
    }

    private static TextView right(Activity activity) {
        // The right button lives in the action bar's custom view, not in the content layout.
        return activity.getActionBar().getCustomView().findViewById(R.id.comm_right);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void edit(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void clickRow(ListView list, int position) {
        // Builds the row's view so the click listener gets a real view.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String rowText(ListView list, int position) {
        // Reads text1 of a row view built afresh for that position.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly; returns null when none
     * does.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Joins the named fields with single spaces, in the order given.
     */
    private static String fields(JsonObject row, String... names) {
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            text.append(text.length() == 0 ? "" : " ").append(row.get(name).getAsString());
        }
        return text.toString();
    }
}
