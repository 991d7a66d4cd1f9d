/*
 * Runs the app's start-up screens under Robolectric against the test backend and follows the
 * screens each one starts. Backend fields set the version that the update check answers and
 * whether the update is forced, and tearDown restores them after every test. signAsTheApp gives
 * the downloaded package's archive info the same signatures as the installed app, and the update
 * path needs this before it hands the file to the installer. started waits for the next started
 * activity, since updates, logins and uploads answer asynchronously. The other tests log in
 * through TestSupport and then drive login, the guide, the main tabs and the avatar upload.
 */
package com.dornera.insurance.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornera.insurance.R;
import com.dornera.insurance.TestSupport;
import com.dornera.insurance.fragment.ClientsFragment;
import com.dornera.insurance.fragment.HomeFragment;
import com.dornera.insurance.fragment.MyFragment;
import com.dornera.insurance.fragment.RemindFragment;
import com.dornera.insurance.moder.MyApplication;
import com.dornera.insurance.moder.User;
import com.dornera.insurance.util.SharePreferenceUtil;
import com.dornera.insurance.view.GuideActivity;
import com.dornera.insurance.view.HistoryWebViewActivity;
import com.dornera.insurance.view.LoginActivity;
import com.dornera.insurance.view.MainActivity;
import com.dornera.insurance.view.SetAvatarActivity;
import com.dornera.insurance.view.WebViewActivity;
import com.dornera.insurance.view.WelcomeActivity;
import com.yongchun.library.view.ImageSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import backend.Backend;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The start's jobs: update, guide, login, the main tabs and the avatar, from the screens the app opens. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        // Puts back version 1 and not forced, the values the update tests change.
        Backend.version = 1;
        Backend.compulsion = "0";
    }

    /**
     * A blocking fetch with a plain OkHttp client, used to read the served package and image bytes
     * for byte-for-byte comparison.
     */
    private static byte[] fetch(String url) throws Exception {
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }

    /**
     * Starts WelcomeActivity from the launch intent, as a launcher would, so its start-up checks
     * run during setup.
     */
    private static Activity splash() {
        Intent intent = MyApplication.context.getPackageManager()
                .getLaunchIntentForPackage(MyApplication.context.getPackageName());
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    /**
     * Polls until the activity records a started intent. The one-element array holds the value,
     * because a lambda can assign to an array element but not to a captured local.
     */
    private static Intent started(Activity activity) {
        final ShadowActivity shadow = shadowOf(activity);
        final Intent[] next = new Intent[1];
        TestSupport.waitFor("a screen to be started", () -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    /** Has the package downloaded as the named file, in the app's own storage, read as signed as the app is. */
    private static void signAsTheApp(String name) {
        // Any signature works as long as the installed package and the archive share it. The
        // archive info is registered for the exact cache-dir path, file name included, that the
        // download is written to.
        Signature[] signatures = {new Signature("0a1b2c")};
        ShadowPackageManager pm = shadowOf(MyApplication.context.getPackageManager());
        pm.getInternalMutablePackageInfo(MyApplication.context.getPackageName()).signatures = signatures;
        PackageInfo archive = new PackageInfo();
        archive.packageName = MyApplication.context.getPackageName();
        archive.signatures = signatures;
        pm.setPackageArchiveInfo(new File(MyApplication.context.getCacheDir(), name).getAbsolutePath(), archive);
    }

    /**
     * An install intent must be a VIEW of the package MIME type, on a file directly in the cache
     * dir, whose bytes match those the backend serves.
     */
    private static void assertInstalls(Intent install) throws Exception {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(install.getData().getPath());
        assertEquals(MyApplication.context.getCacheDir().getAbsolutePath(), file.getParent());
        assertArrayEquals(fetch("https://static.appvendor.example/download/app.apk"), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void updateFetchesTheNewPackageAndHandsItToTheInstaller() throws Exception {
        Backend.version = 2;
        // The start-up update and the My page update write to different file names, so each test
        // registers the one its path uses.
        signAsTheApp("new_china.jar");
        Activity splash = splash();
        TestSupport.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's message carries the version number the backend answered.
        assertEquals("版本 2 已发布", ((TextView) dialog.findViewById(R.id.ios_alert_msg)).getText().toString());
        dialog.findViewById(R.id.ios_alert_pos).performClick();
        assertInstalls(started(splash));
    }

    @Test
    public void aForcedUpdateDownloadsAtOnceAndADeclinedOneGoesOn() throws Exception {
        Backend.version = 2;
        Backend.compulsion = "1";
        signAsTheApp("new_china.jar");
        // When the update is forced, no question is asked: the download starts at once behind a
        // progress dialog and leads straight to the installer.
        assertInstalls(started(splash()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        Backend.compulsion = "0";
        Activity splash = splash();
        // The latest dialog is still the forced run's progress dialog, so the wait ends once the
        // question dialog replaces it. Declining that question must go on to GuideActivity.
        TestSupport.waitFor("the update dialog", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.ios_alert_neg).performClick();
        assertEquals(GuideActivity.class.getName(), started(splash).getComponent().getClassName());
    }

    @Test
    public void anUpdateThatFailsOrIsNotTheAppsGoesOnToTheNextScreen() throws Exception {
        Backend.version = 0; // the version check answers a failure
        assertEquals(GuideActivity.class.getName(), started(splash()).getComponent().getClassName());
        Backend.version = 2;
        Backend.compulsion = "1";
        // the stand-in's package is not signed as the app is
        assertEquals(LoginActivity.class.getName(), started(splash()).getComponent().getClassName());
        // The unmatched package is not installed. Instead a failure toast is shown and start-up
        // goes on to the next screen.
        assertEquals("更新失败", ShadowToast.getTextOfLatestToast());
        // The served bytes are saved first so that finally can put them back for later tests after
        // the download is made to fail.
        byte[] apk = fetch("https://static.appvendor.example/download/app.apk");
        Backend.keepBlob("/app.apk", null); // the download fails
        try {
            assertEquals(LoginActivity.class.getName(), started(splash()).getComponent().getClassName());
        } finally {
            Backend.keepBlob("/app.apk", apk);
        }
    }

    @Test
    public void myPagesUpdateInstallsAPackageSignedAsTheApp() throws Exception {
        TestSupport.login();
        Backend.version = 2;
        signAsTheApp("app_update.jar");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fourth tab's tv_5 runs the same update check. It answers asynchronously, so the wait
        // also requires the question dialog's button to exist.
        main.findViewById(R.id.radio_button4).performClick();
        main.findViewById(R.id.tv_5).performClick();
        TestSupport.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ios_alert_pos) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ios_alert_pos).performClick();
        assertInstalls(started(main));
    }

    @Test
    public void theGuidesPagesEndInTheButtonToLogIn() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpage);
        View button = guide.findViewById(R.id.guide_button);
        // There are four pages. The login button stays hidden on pages 1 and 2 and is shown on the
        // last page, index 3.
        assertEquals(4, pager.getAdapter().getCount());
        for (int page = 1; page < 3; page++) {
            pager.setCurrentItem(page);
            assertFalse(button.isShown());
        }
        pager.setCurrentItem(3);
        assertTrue(button.isShown());
        button.performClick();
        assertEquals(LoginActivity.class.getName(), started(guide).getComponent().getClassName());
        // The guide finishes itself once login is started.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void loginAsksACodeThenTheExpiryCheckRefusesWithTheServersMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = (EditText) login.findViewById(R.id.lg_phone);
        View getCode = login.findViewById(R.id.re_getIdentifying);
        String mobile = TestSupport.newMobile();
        // A seven-digit number keeps the code button disabled, and a valid mobile enables it.
        phone.setText("1390000");
        assertFalse(getCode.isEnabled());
        phone.setText(mobile);
        getCode.performClick();
        TestSupport.waitFor("the code to be sent", () -> "发送验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.lg_code)).setText(Backend.first("sms", "mobile", mobile).get("code").getAsString());

        // the agreement is asked for first
        login.findViewById(R.id.re_register).performClick();
        // The first press asks for the agreement in a dialog. Its positive button accepts, and the
        // second press then submits.
        ShadowDialog.getLatestDialog().findViewById(R.id.ios_alert_pos).performClick();
        login.findViewById(R.id.re_register).performClick();
        // The account is created on the server, as the users lookup shows, yet the expiry check
        // refuses it: no smid is stored and no screen is started.
        TestSupport.waitFor("the expiry check", () -> ShadowToast.getTextOfLatestToast().contains("过期"));
        assertEquals("您的账号已过期，请联系管理员续费", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.first("users", "mobile", mobile) != null);
        assertTrue(new SharePreferenceUtil(login).getUserSMID().isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginRefusesAWrongCodeAndOpensTheAgreement() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String mobile = TestSupport.newMobile();
        String code = TestSupport.smsCode(mobile, "1");
        ((EditText) login.findViewById(R.id.lg_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.lg_code)).setText(code.equals("000000") ? "111111" : "000000");
        // Whichever of the two fixed codes differs from the issued one is typed, so the code is
        // wrong whatever the backend issued. cb_agree is ticked first so the press submits at
        // once.
        login.findViewById(R.id.cb_agree).performClick();
        login.findViewById(R.id.re_register).performClick();
        TestSupport.waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code must create no user.
        assertNull(Backend.first("users", "mobile", mobile));

        // The agreement link opens WebViewActivity with its title in the name extra, and the page
        // loads the bundled asset, which must not be empty.
        login.findViewById(R.id.ll_agree).performClick();
        Intent agreement = shadowOf(login).getNextStartedActivity();
        assertEquals("用户协议", agreement.getStringExtra("name"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, agreement).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webview_reg)).getLastLoadedUrl();
        assertEquals("file:///android_asset/ServiceProvision.html", url);
        assertTrue(page.getAssets().open("ServiceProvision.html").read() > 0);
    }

    @Test
    public void mainOpensOnItsFourTabsAndSwitchesBetweenThem() throws Exception {
        TestSupport.login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fragment tags follow the android:switcher, container id, position form, so each tab's
        // fragment can be found by its index. The order revisits tabs 0 and 2 to check that
        // switching back hides the others again.
        int[] buttons = {R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4};
        Class<?>[] tabs = {HomeFragment.class, ClientsFragment.class, RemindFragment.class, MyFragment.class};
        int[] order = {0, 1, 2, 3, 0, 2};
        for (int shown : order) {
            main.findViewById(buttons[shown]).performClick();
            TestSupport.waitFor("the tab", () -> true);
            for (int tab = 0; tab < 4; tab++) {
                Fragment fragment = main.getSupportFragmentManager()
                        .findFragmentByTag("android:switcher:" + R.id.layout_content + ":" + tab);
                if (tab == shown) {
                    assertTrue(tabs[tab].isInstance(fragment));
                    assertTrue(fragment.getView().isShown());
                } else if (fragment != null) {
                    assertFalse("tab " + tab + " under tab " + shown, fragment.getView().isShown());
                }
            }
        }
    }

    /** Picks an image, as the device's media store lists it, through the image selector stand-in. */
    private static File pickImage(SetAvatarActivity avatar) throws Exception {
        // Inserting into the media store yields a DATA path. The file is then written there with a
        // few bytes that start like a PNG header, so the selector has an image to list.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "face.png");
        Cursor cursor = avatar.getContentResolver().query(avatar.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        File image = new File(cursor.getString(0));
        cursor.close();
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        // The read permission is granted so the selector can query the images.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        avatar.findViewById(R.id.imageView).performClick();
        Intent pick = shadowOf(avatar).getNextStartedActivity();
        ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, pick).setup().get();
        // The list is the second child of the selector's root layout. The wait covers the
        // asynchronous loading of the one inserted image.
        final ListView list = (ListView) ((ViewGroup) ((ViewGroup) selector.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(1);
        TestSupport.waitFor("the images", () -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        // Robolectric does not pass results between activities on its own, so the selector's
        // result code and intent are fed to the avatar screen by hand.
        shadowOf(avatar).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        return image;
    }

    @Test
    public void setAvatarUploadsThePickedImageAndGoesOnToMain() throws Exception {
        User user = TestSupport.login();
        SetAvatarActivity avatar = Robolectric.buildActivity(SetAvatarActivity.class).setup().get();
        File image = pickImage(avatar);
        avatar.findViewById(R.id.btn_done).performClick();
        assertEquals(MainActivity.class.getName(), started(avatar).getComponent().getClassName());
        assertTrue(avatar.isFinishing());

        // The stored headimg path must equal the server's record. Appended to the image base
        // address, it must serve exactly the bytes that were picked.
        String headimg = new SharePreferenceUtil(avatar).getUser().getHeadimg();
        assertEquals(headimg, Backend.first("users", "smid", user.getSmid()).get("headimg").getAsString());
        // where MyFragment loads the avatar from
        assertArrayEquals(Files.readAllBytes(image.toPath()), fetch("https://api.appserver.example/image" + headimg));
    }

    @Test
    public void setAvatarAsksForAnImageAndSendsAReviewedAgentToTheReviewPage() throws Exception {
        User user = TestSupport.login();
        SetAvatarActivity avatar = Robolectric.buildActivity(SetAvatarActivity.class).setup().get();
        // With no image picked, done only shows the missing-avatar toast.
        avatar.findViewById(R.id.btn_done).performClick();
        assertEquals("您还未上传头像", ShadowToast.getTextOfLatestToast());

        // After the signed.json post, done opens HistoryWebViewActivity on the review page for
        // this user's smid, not MainActivity.
        TestSupport.post("users/signed.json", "smid", user.getSmid(), "longitude", "121.47", "latitude", "31.23");
        pickImage(avatar);
        avatar.findViewById(R.id.btn_done).performClick();
        Intent review = started(avatar);
        assertEquals(HistoryWebViewActivity.class.getName(), review.getComponent().getClassName());
        HistoryWebViewActivity page = Robolectric.buildActivity(HistoryWebViewActivity.class, review).setup().get();
        assertEquals("https://static.insurer-app.example/winner2/review/index.html?smid=" + user.getSmid(),
                shadowOf((WebView) page.findViewById(R.id.webview_reg)).getLastLoadedUrl());
    }
}
