package com.prisazo.find.number;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.prisazo.find.number.Activity.ContactSyncActivity;
import com.prisazo.find.number.Activity.Signup;
import com.prisazo.find.number.Activity.StartupActivity;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Shared setup of the tests that reach the backend stand-in (stubs/server): one server for the
 * whole run, and following the app from the start screen while its requests run.
 */
public class Backend extends RunListener {
    private static Object server;

    /**
     * Surefire calls this before the first test (pom.xml names this listener), so that api.base.url
     * is set before any test loads ApiConstants, which reads it once.
     */
    @Override
    public void testRunStarted(Description description) throws Exception {
        start();
    }

    /**
     * Starts the backend stand-in once for the whole run and points api.base.url at it. It is
     * loaded by the system class loader, so every Robolectric sandbox shares it.
     */
    public static synchronized void start() throws Exception {
        if (server == null) {
            server = Class.forName("backend.BackendServer", true, ClassLoader.getSystemClassLoader())
                    .getMethod("shared").invoke(null);
        }
    }

    /** What the backend stores for a user (phone, country_code, onesignal_id, read_photo_ids), or null. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> user(String userId) throws Exception {
        return (Map<String, Object>) server.getClass().getMethod("user", String.class).invoke(server, userId);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Waits for the next screen the app starts. */
    public static Intent started() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    /** Waits for the next screen the app starts, which must be the given one, and shows it. */
    public static <T extends Activity> T next(Class<T> screen) throws Exception {
        Intent intent = started();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the screen that caller started for a result, and hands its result back to caller. */
    public static void returnResult(Activity caller) throws Exception {
        Intent request = started();
        Activity screen = Robolectric.buildActivity(Class.forName(request.getComponent().getClassName())
                .asSubclass(Activity.class), request).create().get();
        shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** From the start screen of a first run, policy ticked, to Signup. */
    public static Signup openSignup() throws Exception {
        start();
        AppStart.signPackage();
        StartupActivity start = Robolectric.setupActivity(StartupActivity.class);
        ((CheckBox) start.findViewById(R.id.signup_policy)).setChecked(true);
        start.findViewById(R.id.btn_get_started).performClick();
        return next(Signup.class);
    }

    public static void logIn(Signup signup, String name, String email, String password) {
        ((EditText) signup.findViewById(R.id.edt_fullname)).setText(name);
        ((EditText) signup.findViewById(R.id.edt_email)).setText(email);
        ((EditText) signup.findViewById(R.id.edt_password)).setText(password);
        signup.findViewById(R.id.login_btn).performClick();
    }

    /**
     * A new user signs up from the start screen, confirms the device's number +1 415 555 0123,
     * syncs the contacts (none) and reaches the main screen.
     */
    public static MainActivity signUp(String email, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Allowed up front, so the main screen asks for none.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.WRITE_CONTACTS);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setLine1Number("4155550123");
        shadowOf(telephony).setSimCountryIso("us");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestRows.serve(ContactsContract.AUTHORITY).put("contacts", new String[]{"_id", "display_name"});

        Signup signup = openSignup();
        logIn(signup, "Ann Lee", email, password);
        returnResult(signup);
        next(ContactSyncActivity.class);
        return next(MainActivity.class);
    }
}
