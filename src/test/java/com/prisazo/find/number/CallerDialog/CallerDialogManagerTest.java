/*
 * Checks the caller popup and call blocking as the phone's call state changes. Before each test
 * the app's package is signed, 91 is set as the default country code and the start screen is run.
 * ring then puts the telephony service into the ringing state with a number, popups collects the
 * windows that hold a caller-number view, and the shadowed telecom service records whether a call
 * was ended. The cases are an unknown caller shown with carrier and state, a number blocked
 * exactly as typed, and a signed-up user whose caller name comes from the backend while a
 * begins-with block ends a later call.
 */
package com.prisazo.find.number.CallerDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.prisazo.find.number.Activity.AddCustomNumberToBlockList;
import com.prisazo.find.number.Activity.BlockedContactActivity;
import com.prisazo.find.number.Activity.StartupActivity;
import com.prisazo.find.number.AppStart;
import com.prisazo.find.number.Backend;
import com.prisazo.find.number.MainActivity;
import com.prisazo.find.number.R;
import com.prisazo.find.number.Utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Config installs EndCallRecorder as the shadow of every TelecomManager in these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallerDialogManagerTest.EndCallRecorder.class)
public class CallerDialogManagerTest {

    /** Robolectric's telecom service ends no call; this one notes that it was asked to. */
    @Implements(TelecomManager.class)
    public static class EndCallRecorder extends ShadowTelecomManager {
        /**
         * Set by endCall and read through endCallRecorder.
         */
        boolean ended;

        @Implementation
        @Override
        public boolean endCall() {
            ended = true;
            // Reports success back to the app, as a call that really ended would.
            return true;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startAsASignedUpUserInIndia() {
        // The package gets a certificate before the start screen runs.
        AppStart.signPackage();
        // Numbers without a country code are read with 91, so 09810012345 shows as +91 9810012345.
        PreferenceManager.setDefaultCountryCode("91");
        Robolectric.setupActivity(StartupActivity.class);
    }

    @Test
    public void unknownCallerGetsAPopupWithCarrierAndStateThatClosesWhenTheCallEnds() {
        ring("09810012345");

        List<View> views = popups();
        assertEquals(1, views.size());
        // The leading 0 is dropped and the default code 91 put in front.
        assertEquals("+91 9810012345", text(views.get(0), R.id.callerNumber));
        assertEquals("Airtel", text(views.get(0), R.id.callerCarrier));
        assertEquals("Delhi", text(views.get(0), R.id.callerState));
        // A call that is not blocked is left ringing.
        assertFalse(endCallRecorder().ended);

        // Going idle, as when the call ends, removes the popup window.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(popups().isEmpty());
    }

    @Test
    public void callerBlockedByTheExactNumberAsTypedIsEndedWithoutPopup() {
        AddCustomNumberToBlockList add = Robolectric.setupActivity(AddCustomNumberToBlockList.class);
        ((EditText) add.findViewById(R.id.edtNumber)).onCreateInputConnection(new EditorInfo()).commitText("+1 (713) 555-0111", 1);
        // Saves the number as typed, with its spaces, brackets and dash.
        add.findViewById(R.id.fabDone).performClick();

        // The incoming form has no punctuation, yet it matches the saved entry: the call is ended
        // and no popup is shown.
        ring("+17135550111");

        assertTrue(popups().isEmpty());
        assertTrue(endCallRecorder().ended);
    }

    @Test
    public void signedUpUserSeesTheNameTheBackendGivesAndACallBlockedByItsBeginningIsEnded() throws Exception {
        // Signs up through the backend, leaving permissions granted and a main screen to navigate
        // from.
        MainActivity main = Backend.signUp("caller@example.com", "pw");

        ring("+1 312-555-0178");
        View popup = popups().get(0);
        // The name arrives from the backend after the popup opens, so the looper runs until the
        // name shows.
        Backend.waitFor(() -> text(popup, R.id.callerName).equals("Lakeside Pizza"));
        assertEquals("AT&T", text(popup, R.id.callerCarrier));
        assertEquals("Illinois", text(popup, R.id.callerState));
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);

        main.findViewById(R.id.nav_blocked).performClick();
        BlockedContactActivity blocked = Backend.next(BlockedContactActivity.class);
        blocked.findViewById(R.id.addBlockFab).performClick();
        // Picks the begins-with kind of block in the dialog, which opens the number entry screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.numberBeginsWith).performClick();
        AddCustomNumberToBlockList add = Backend.next(AddCustomNumberToBlockList.class);
        ((EditText) add.findViewById(R.id.edtNumber)).setText("98100");
        add.findViewById(R.id.fabDone).performClick();

        // The national part starts with 98100, so this call is ended.
        ring("+91 98100 55555");
        assertTrue(popups().isEmpty());
        assertTrue(endCallRecorder().ended);
    }

    private void ring(String number) {
        // Ringing with a number is what sets off the popup or the block.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
    }

    /** The windows added beside the start screen's own. */
    private List<View> popups() {
        List<View> popups = new ArrayList<>();
        // Other windows, such as the start screen's, lack the caller-number view and are skipped.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            if (view.findViewById(R.id.callerNumber) != null) {
                popups.add(view);
            }
        }
        return popups;
    }

    private EndCallRecorder endCallRecorder() {
        // Shadow.extract returns the EndCallRecorder installed for the telecom service.
        return Shadow.extract(app.getSystemService(TelecomManager.class));
    }

    private static String text(View popup, int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }
}
