package com.prisazo.find.number.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisazo.find.number.Backend;
import com.prisazo.find.number.CustomViews.LetterTileProvider;
import com.prisazo.find.number.MainActivity;
import com.prisazo.find.number.R;
import com.prisazo.find.number.TestRows;
import com.prisazo.find.number.Utils.PreferenceManager;
import com.prisazo.find.number.contacts.ContactLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * The Search tab of a signed-up user in the US (+1). The third-party lookups can't be reached
 * here, so the chain ends at the backend stand-in; the photos are its stubs/server/photos.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchFragmentTest {
    /**
     * Each test sets this at sign-up, and view() and tile() read it.
     */
    private MainActivity main;

    @Test
    public void savedContactBackendNumberWithPhotoAndUnknownNumberThenCallHistoryNamesTheSearchedOne() throws Exception {
        main = Backend.signUp("search@example.com", "pw");
        TestRows.serve(ContactsContract.AUTHORITY)
                .put("contacts", new String[]{"_id", "display_name", "times_contacted", "last_time_contacted", "has_phone_number", "starred"},
                        new Object[]{1, "Esha Rao", 0, 0, 1, 0})
                .put("data/phones", new String[]{"contact_id", "display_name", "data1", "data2", "photo_uri"},
                        new Object[]{1, "Esha Rao", "+1 415 555 0100", 2, null});
        new ContactLoader(main).fetchContacts(null);

        // A saved contact's name comes from the contacts table. The card's carrier text is empty
        // for it.
        search("4155550100");
        assertEquals(Arrays.asList("Esha Rao", "(+1) - 4155550100", "", "California, Verizon"), card());
        // No photo_uri is given, so the picture is the tile for the initials "ER" of "Esha Rao".
        assertTrue(shows(tile("ER")));

        // The backend no longer knows this cid: the photo probe answers 401 and a new one is fetched.
        PreferenceManager.setCid("expired");
        // The number is typed with formatting, yet the card shows the plain digits 3125550178
        // after +1.
        search("(312) 555-0178");
        assertEquals(Arrays.asList("Lakeside Pizza", "(US) +1 3125550178", "AT&T", "Illinois, AT&T"), card());
        // Photo files are named by country code plus number: 1 + 3125550178. The photo may arrive
        // after the card, so the test polls for it.
        Backend.waitFor(() -> shows(photo("13125550178")));

        // An unknown number hides the profile and shows the no-data text.
        search("5550000000");
        assertEquals(View.GONE, view(R.id.profileLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.txtNoData).getVisibility());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        // The served call has no cached name, so a "Lakeside Pizza" row in the history can only
        // take its name from the earlier search.
        TestRows.serve(CallLog.AUTHORITY).put("calls", new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE,
                CallLog.Calls.DURATION, CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME},
                new Object[]{"3125550178", System.currentTimeMillis() - 60000, 0, CallLog.Calls.MISSED_TYPE, null});
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        MainScreen.idle();
        MainScreen.row((RecyclerView) MainScreen.view(main, CallHistoryFragment.class, R.id.logsRecyclerView), "Lakeside Pizza");
    }

    @Test
    public void eachSearchStartsAfreshAndEndsItsSpinnerOfflineToo() throws Exception {
        main = Backend.signUp("search2@example.com", "pw");

        // The photo arrives beside the backend's answer; the initials never cover it.
        search("2025550143");
        // The photo is awaited because it loads apart from the text answer.
        Backend.waitFor(() -> shows(photo("12025550143")));
        // Found by the backend, no photo: its own initials, not the last name's.
        search("9812300456");
        assertEquals("Green Leaf Pharmacy", ((TextView) view(R.id.txtName)).getText().toString());
        // The tile reads "GL", from "Green Leaf Pharmacy", not the initials of the result shown
        // before.
        assertTrue(shows(tile("GL")));

        ShadowConnectivityManager network = shadowOf(main.getSystemService(ConnectivityManager.class));
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Both the Wi-Fi and the mobile network are marked disconnected, so the last search
            // runs offline and must still hide both progress views.
            network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        // search() waits for the spinner to go.
        search("3125550178");
    }

    /** Types the number into the emptied search box as a keyboard does, presses the keyboard's Search and waits for the spinner to go. */
    private void search(String number) throws Exception {
        // Clearing first means each number is typed into an empty box.
        view(R.id.clear_btn).performClick();
        EditText box = (EditText) view(R.id.search_bar_text);
        // Text committed through an input connection reaches the box as keyboard input does.
        box.onCreateInputConnection(new EditorInfo()).commitText(number, 1);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search spinner and the photo spinner must both be gone. The idle afterwards runs
        // whatever they posted.
        Backend.waitFor(() -> view(R.id.searchProgress).getVisibility() == View.GONE
                && view(R.id.photoLoadProgress).getVisibility() == View.GONE);
        MainScreen.idle();
    }

    private View view(int id) {
        return MainScreen.view(main, SearchFragment.class, id);
    }

    /** The shown result's texts: name, number, carrier, location. */
    private List<String> card() {
        assertEquals(View.VISIBLE, view(R.id.profileLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.profileCard).getVisibility());
        // The rows are taken from the card's first child. The first row is dropped, so the list
        // starts with the name.
        List<String> rows = MainScreen.rows((ViewGroup) ((ViewGroup) view(R.id.profileCard)).getChildAt(0));
        return rows.subList(1, rows.size());
    }

    private boolean shows(Bitmap picture) {
        // The cast expects a BitmapDrawable. sameAs compares size, config and every pixel.
        Bitmap shown = ((BitmapDrawable) ((ImageView) view(R.id.imgProfile)).getDrawable()).getBitmap();
        return shown.sameAs(picture);
    }

    /** A photo the backend stand-in serves. */
    private static Bitmap photo(String number) throws Exception {
        // The path is relative to the directory the tests run in.
        byte[] png = Files.readAllBytes(Paths.get("stubs/server/photos", number + ".png"));
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    private Bitmap tile(String letters) {
        int size = main.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        // The tile is made at the same size the layout uses for letter tiles, so it can match the
        // shown bitmap.
        return new LetterTileProvider(main).getLetterTile(letters, "0", size, size);
    }
}
