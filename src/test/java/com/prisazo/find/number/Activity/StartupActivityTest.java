/*
 * Exercises the first screen: the Get Started button with and without the policy box ticked, the
 * timed forward on later launches, and the privacy page link. Each test first signs the package
 * through AppStart. Whether a later launch opens Signup or Main depends on the get-started,
 * logged-in and contact-synced preferences. forwardOfLaunch reads the forward after half a second
 * of looper time.
 */
package com.prisazo.find.number.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.prisazo.find.number.AppStart;
import com.prisazo.find.number.MainActivity;
import com.prisazo.find.number.R;
import com.prisazo.find.number.Utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    @Before
    public void signPackage() {
        // Runs before every test, ahead of any StartupActivity being created.
        AppStart.signPackage();
    }

    @Test
    public void getStartedNeedsThePolicyTickedThenOpensSignupAndOnlyThenMarksTheAppStarted() {
        StartupActivity activity = Robolectric.setupActivity(StartupActivity.class);

        activity.findViewById(R.id.btn_get_started).performClick();
        // With the box unticked there is a toast, nothing is started, and the get-started flag
        // stays false.
        assertEquals("Please accept the Privacy Policy", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(PreferenceManager.isGetStarted());

        // Ticks the policy box; the next Get Started click opens Signup and only then sets the
        // flag.
        activity.findViewById(R.id.signup_policy).performClick();
        activity.findViewById(R.id.btn_get_started).performClick();
        assertEquals(Signup.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PreferenceManager.isGetStarted());
    }

    @Test
    public void laterLaunchForwardsAfterHalfASecondToSignupOrWhenSyncedAndLoggedInToMain() {
        PreferenceManager.setGetStarted(true);
        // Started before but not logged in: the launch forwards to Signup.
        assertEquals(Signup.class.getName(), forwardOfLaunch().getComponent().getClassName());

        // Logged in, but the contact sync did not finish: Signup stays open to log in again.
        PreferenceManager.setLoggedIn(true);
        // The forward is still to Signup, and a Signup built from that intent does not finish
        // itself.
        assertFalse(Robolectric.buildActivity(Signup.class, forwardOfLaunch()).setup().get().isFinishing());

        PreferenceManager.setContactSynced(true);
        // Logged in and synced: the launch forwards to Main.
        assertEquals(MainActivity.class.getName(), forwardOfLaunch().getComponent().getClassName());
    }

    @Test
    public void policyLinkOpensTheBundledPrivacyPage() throws Exception {
        StartupActivity activity = Robolectric.setupActivity(StartupActivity.class);
        activity.findViewById(R.id.checkPolicy).performClick();

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The page loads the bundled asset, and the asset must exist, because open throws if it is
        // missing.
        assertEquals("file:///android_asset/privacy policy.htm",
                shadowOf((WebView) page.findViewById(R.id.ivWebview)).getLastLoadedUrl());
        page.getAssets().open("privacy policy.htm").close();
    }

    private static Intent forwardOfLaunch() {
        // Nothing is started as the activity comes up; the forward appears only after 500 ms have
        // run on the main looper.
        StartupActivity activity = Robolectric.setupActivity(StartupActivity.class);
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadowOf(activity).getNextStartedActivity();
    }
}
