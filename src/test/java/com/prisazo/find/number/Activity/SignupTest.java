/*
 * Covers the sign-up screen's ways into the app: email and password, a Facebook or Google account
 * found on the device, and filling the email field from a device account. Backend opens the screen
 * and fills the login form. The activity started next shows the step that follows:
 * AccountKitActivity to verify a number, or ContactSyncActivity once a known user logs in. The
 * last test shows a new user without a device number staying on the screen and not logged in.
 */
package com.prisazo.find.number.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;
import android.widget.EditText;

import com.facebook.accountkit.ui.AccountKitActivity;
import com.prisazo.find.number.Backend;
import com.prisazo.find.number.R;
import com.prisazo.find.number.Utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    @Test
    public void newUserVerifiesTheDeviceNumberThenSyncsAndIsLoggedIn() throws Exception {
        Backend.signUp("ann@example.com", "secret");

        assertTrue(PreferenceManager.isLoggedIn());
        Map<String, Object> user = Backend.user(PreferenceManager.getUserID());
        // The verified number is stored as a country code and a national number, each in its own
        // field.
        assertEquals("1", user.get("country_code"));
        assertEquals("4155550123", user.get("phone"));
    }

    @Test
    public void emptyFieldSendsNothingWrongPasswordIsRefusedKnownUserGoesOn() throws Exception {
        Signup signup = Backend.openSignup();
        Backend.logIn(signup, "Bo", "bo@example.com", "");
        // With the password empty, a toast and a field error show and no dialog opens, so no
        // request goes out.
        assertEquals("Please enter required detail.", ShadowToast.getTextOfLatestToast());
        assertNotNull(((EditText) signup.findViewById(R.id.edt_password)).getError());
        assertNull(ShadowDialog.getLatestDialog());

        // For an email not seen before, the right password leads to number verification in
        // AccountKitActivity; the next two logins treat Bo as a known user.
        Backend.logIn(signup, "Bo", "bo@example.com", "right");
        assertEquals(AccountKitActivity.class.getName(), Backend.started().getComponent().getClassName());
        Backend.logIn(signup, "Bo", "bo@example.com", "wrong");
        // The refusal comes back only after a backend round trip, so the test waits for the toast.
        Backend.waitFor(() -> "Wrong Password!!!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PreferenceManager.isLoggedIn());

        // With the password first used, the known user skips verification and goes to contact
        // sync, is logged in, and Signup finishes.
        Backend.logIn(signup, "Bo", "bo@example.com", "right");
        assertEquals(ContactSyncActivity.class.getName(), Backend.started().getComponent().getClassName());
        assertTrue(PreferenceManager.isLoggedIn());
        assertTrue(signup.isFinishing());
    }

    @Test
    public void facebookLoginUsesTheDeviceAccountThenTheBackend() throws Exception {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accounts).addAccount(new Account("Cy Diaz", "com.facebook.auth.login"));
        Signup signup = Backend.openSignup();

        signup.findViewById(R.id.facebook_login_btn).performClick();

        assertEquals(AccountKitActivity.class.getName(), Backend.started().getComponent().getClassName());
        // Facebook logins are stored with login type 2 and get a user on the backend.
        assertEquals("2", PreferenceManager.getLoginType());
        assertNotNull(Backend.user(PreferenceManager.getUserID()));
    }

    @Test
    public void googleLoginUsesTheDeviceAccountThenTheBackend() throws Exception {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accounts).addAccount(new Account("dee@example.com", "com.google"));
        Signup signup = Backend.openSignup();

        signup.findViewById(R.id.google_login_btn).performClick();
        // Google login waits for a result to be delivered back to Signup before it goes on.
        Backend.returnResult(signup);

        assertEquals(AccountKitActivity.class.getName(), Backend.started().getComponent().getClassName());
        // Google logins are stored with login type 3.
        assertEquals("3", PreferenceManager.getLoginType());
        assertNotNull(Backend.user(PreferenceManager.getUserID()));
    }

    @Test
    public void emailFieldIsFilledFromTheDeviceAccountOnFocus() throws Exception {
        // Reading device accounts needs GET_ACCOUNTS granted; on focus the email field is filled
        // from the Google account.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("eve@example.com", "com.google"));
        Signup signup = Backend.openSignup();
        EditText email = (EditText) signup.findViewById(R.id.edt_email);

        email.requestFocus();

        assertEquals("eve@example.com", email.getText().toString());
    }

    @Test
    public void withoutADeviceNumberTheNewUserStaysOnSignup() throws Exception {
        Signup signup = Backend.openSignup();
        Backend.logIn(signup, "Flo", "flo@example.com", "pw");

        // Even after the pending result comes back and the looper runs, nothing is started and the
        // user is not logged in.
        Backend.returnResult(signup);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(signup.isFinishing());
        assertFalse(PreferenceManager.isLoggedIn());
        assertNull(shadowOf(signup).getNextStartedActivity());
    }
}
