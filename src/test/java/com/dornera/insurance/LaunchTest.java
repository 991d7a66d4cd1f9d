/*
 * Launches the app through its package's launch Intent into WelcomeActivity and checks where the
 * splash screen sends the user. launch() drives the main looper until the splash finishes, then
 * returns the Activity it started. Both tests start the backend first, and the second saves a
 * logged-in user before launching.
 */
package com.dornera.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dornera.insurance.moder.MyApplication;
import com.dornera.insurance.util.SharePreferenceUtil;
import com.dornera.insurance.view.GuideActivity;
import com.dornera.insurance.view.LoginActivity;
import com.dornera.insurance.view.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The app from its manifest's launcher, pointed at the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    private Intent launch() {
        Intent intent = MyApplication.context.getPackageManager()
                .getLaunchIntentForPackage(MyApplication.context.getPackageName());
        final Activity splash = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // The splash moves on through work posted to the looper, so the looper is run until the
        // splash is finishing, for at most ten seconds.
        TestSupport.waitFor("the splash to move on", () -> splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTheGuideAndLaterRunsTheLogin() {
        // Order matters: the first launch in a test goes to the guide, the second in the same test
        // to the login.
        assertEquals(GuideActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void theExpiryCheckLogsASavedUserOut() throws Exception {
        TestSupport.login();
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
        // The saved user's id is emptied and a toast is shown when the session is found expired.
        assertTrue(new SharePreferenceUtil(MyApplication.context).getUserSMID().isEmpty());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("过期"));
    }
}
