/*
 * Opens settings from the drawer of a freshly signed-up user and checks the about page, sign-out
 * and account deletion. Each confirmation dialog is accepted through its positive button.
 */
package com.prisazo.find.number.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.prisazo.find.number.Backend;
import com.prisazo.find.number.MainActivity;
import com.prisazo.find.number.R;
import com.prisazo.find.number.Utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void aboutShowsTheVersionAndSignOutLeadsToALoginThatWorksAgain() throws Exception {
        SettingsActivity settings = openSettings("gus@example.com");
        settings.findViewById(R.id.aboutUsCard).performClick();
        AboutUsActivity about = Backend.next(AboutUsActivity.class);
        // The version text comes from the app, so this expected string has to follow the app's
        // version.
        assertEquals("Version : 2.8", ((TextView) about.findViewById(R.id.txt_app_version)).getText().toString());

        // Sign-out clears the login flag and the stored user id, and opens Signup, which stays
        // open.
        settings.findViewById(R.id.signOutCard).performClick();
        confirm();
        Signup signup = Backend.next(Signup.class);
        assertFalse(PreferenceManager.isLoggedIn());
        assertEquals("", PreferenceManager.getUserID());
        assertFalse(signup.isFinishing());

        // Logging in again with the same credentials reaches the main screen, so sign-out leaves
        // the account usable.
        Backend.logIn(signup, "Gus", "gus@example.com", "pw");
        Backend.next(MainActivity.class);
        assertTrue(PreferenceManager.isLoggedIn());
    }

    @Test
    public void deleteAccountDeletesTheUserOnTheBackendAndSignsOut() throws Exception {
        SettingsActivity settings = openSettings("hal@example.com");
        // The id is kept so the backend can still be asked about this user after the sign-out that
        // follows deletion.
        String userId = PreferenceManager.getUserID();

        settings.findViewById(R.id.deleteAccountCard).performClick();
        confirm();

        Backend.next(Signup.class);
        // The backend no longer holds a user under that id.
        assertNull(Backend.user(userId));
        assertFalse(PreferenceManager.isLoggedIn());
        assertEquals("Account deleted successfully.", ShadowToast.getTextOfLatestToast());
    }

    private static SettingsActivity openSettings(String email) throws Exception {
        MainActivity main = Backend.signUp(email, "pw");
        main.findViewById(R.id.nav_settings).performClick();
        return Backend.next(SettingsActivity.class);
    }

    /**
     * Accepts the most recent dialog, which must be a support AlertDialog for the cast to hold.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
