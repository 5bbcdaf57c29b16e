/*
 * Drives the photo-finding screen end to end against a fake contacts provider and backend.
 * Contacts are served as rows and loaded through ContactLoader, and the screen is opened from the
 * main drawer. The tests then wait for the background fetch to end and read the cards the
 * RecyclerView has laid out. One test answers the cards and checks the single photo row written to
 * the provider. The other checks the empty text, and that a stale cid is replaced before photos
 * are asked for.
 */
package com.prisazo.find.number.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prisazo.find.number.Backend;
import com.prisazo.find.number.MainActivity;
import com.prisazo.find.number.R;
import com.prisazo.find.number.TestRows;
import com.prisazo.find.number.Utils.PreferenceManager;
import com.prisazo.find.number.contacts.ContactLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

/**
 * The 1000dp-tall screen gives the RecyclerView room to lay out the cards, since the checks count
 * laid-out child views rather than adapter items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FindPhotoActivityTest {
    /**
     * Column names of the served contacts table; each row given with them lists its values in this
     * order.
     */
    private static final String[] CONTACT = {"_id", "display_name", "times_contacted", "last_time_contacted", "has_phone_number", "starred"};
    /**
     * Column names of the served phone rows; every row here leaves photo_uri null.
     */
    private static final String[] PHONE = {"contact_id", "display_name", "data1", "data2", "photo_uri"};

    @Before
    public void freshQueue() {
        // The queue of found photos and the fetch flag are static: they outlive a screen, and a test.
        FindPhotoActivity.loadedPhotos = null;
        FindPhotoActivity.loading = false;
        // Drops the shared Glide instance so image loads from an earlier test do not reach this
        // one.
        Glide.tearDown();
    }

    @Test
    public void photosFoundForSyncedContactsAreSavedOrSkipped() throws Exception {
        MainActivity main = Backend.signUp("gil@example.com", "pw");
        // Writing is granted because answering Yes inserts a photo row into the contacts provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        // The backend has photos for the first two numbers, not for the third.
        TestRows contacts = TestRows.serve(ContactsContract.AUTHORITY)
                .put("contacts", CONTACT, new Object[]{1, "Lakeside Pizza", 0, 0, 1, 0},
                        new Object[]{2, "Nia Moss", 0, 0, 1, 0}, new Object[]{3, "Omar Diaz", 0, 0, 1, 0})
                .put("data/phones", PHONE, new Object[]{1, "Lakeside Pizza", "+1 312-555-0178", 2, null},
                        new Object[]{2, "Nia Moss", "+1 213-555-0101", 2, null},
                        new Object[]{3, "Omar Diaz", "+1 617-555-0110", 2, null})
                .put("phone_lookup/3125550178", new String[]{"_id"}, new Object[]{1})
                .put("phone_lookup/2135550101", new String[]{"_id"}, new Object[]{2})
                .put("raw_contacts", new String[]{"_id"}, new Object[]{21})
                .put("data", new String[]{"_id"});
        // Loads the served contacts into the app before the screen opens, so the fetch has numbers
        // to ask about.
        new ContactLoader(RuntimeEnvironment.getApplication()).fetchContacts(null);

        FindPhotoActivity screen = open(main);
        RecyclerView cards = screen.findViewById(R.id.photosRecycler);
        // Three contacts are synced but only two cards appear; waiting on both the flag and the
        // count keeps the check from running while cards are still arriving.
        Backend.waitFor(() -> !FindPhotoActivity.loading && cards.getChildCount() == 2);
        String[] names = {name(cards, 0), name(cards, 1)};
        // Sorted before comparing so the check does not depend on which card the fetch placed
        // first.
        Arrays.sort(names);
        assertEquals("[Lakeside Pizza, Nia Moss]", Arrays.toString(names));
        ImageView photo = cards.getChildAt(0).findViewById(R.id.imgProfile);
        // The first card's image must have loaded before Yes is tapped.
        Backend.waitFor(() -> photo.getDrawable() != null);

        // Yes: the photo becomes the contact's photo, a new Photo data row of its raw contact.
        tap(cards.getChildAt(0).findViewById(R.id.yesBtnLinear));
        // Yes removes its card once the fling has run, leaving one.
        Backend.waitFor(() -> cards.getChildCount() == 1);
        assertEquals(1, contacts.writes.size());
        // The inserted photo bytes print as a byte-array identity, so only their form is matched;
        // raw_contact_id 21 comes from the single served raw_contacts row.
        assertTrue(contacts.writes.get(0), contacts.writes.get(0).matches("insert data \\{data15=\\[B@\\w+, "
                + "is_super_primary=1, mimetype=vnd.android.cursor.item/photo, raw_contact_id=21\\}"));

        // No: nothing written; no card is left.
        tap(cards.getChildAt(0).findViewById(R.id.noBtnLinear));
        // After No the card count drops to zero, the write count stays at one and the empty text
        // shows.
        Backend.waitFor(() -> cards.getAdapter().getItemCount() == 0);
        assertEquals(1, contacts.writes.size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtNoData).getVisibility());

        // Cards acted on do not come back on the next visit.
        Toolbar bar = screen.findViewById(R.id.toolbar);
        // Clicks every ImageButton in the toolbar, which here is its up button; that click must
        // finish the screen.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        assertTrue(screen.isFinishing());
        // A second visit through the drawer shows the empty text and no cards.
        FindPhotoActivity again = open(main);
        Backend.waitFor(() -> again.findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.photosRecycler)).getAdapter().getItemCount());
    }

    @Test
    public void noContactsShowTheNoPhotosTextOneContactItsCardAfterAStaleCidIsRenewed() throws Exception {
        // With no contacts synced, the first visit shows the empty text and no spinner.
        Backend.start();
        FindPhotoActivity screen = Screens.openFromDrawer(R.id.nav_find_photo, FindPhotoActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtNoData).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.activity_main_progress_bar).getVisibility());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        TestRows.serve(ContactsContract.AUTHORITY)
                .put("contacts", CONTACT, new Object[]{1, "Lakeside Pizza", 0, 0, 1, 0})
                .put("data/phones", PHONE, new Object[]{1, "Lakeside Pizza", "+1 312-555-0178", 2, null});
        new ContactLoader(RuntimeEnvironment.getApplication()).fetchContacts(null);
        PreferenceManager.setCv("1");
        // The stored cid is set to a value the backend did not issue, so the fetch must obtain a
        // new one before it asks for a photo.
        PreferenceManager.setCid("stale");

        screen = Screens.openFromDrawer(R.id.nav_find_photo, FindPhotoActivity.class);
        RecyclerView cards = screen.findViewById(R.id.photosRecycler);
        Backend.waitFor(() -> !FindPhotoActivity.loading && cards.getChildCount() == 1);
        assertEquals("Lakeside Pizza", name(cards, 0));
        // The photo is asked for by the full number, with the cid the backend issued instead.
        assertNotEquals("stale", PreferenceManager.getCid());
        // The cli is the number's digits with its country code: "+1 312-555-0178" gives
        // 13125550178.
        assertTrue(FindPhotoActivity.loadedPhotos.get(0).getPhotoUrl().endsWith("cli=13125550178&cid=" + PreferenceManager.getCid()));
    }

    /**
     * Opens the screen through the drawer of an already signed-up main screen and returns the
     * activity that was started.
     */
    private static FindPhotoActivity open(MainActivity main) throws Exception {
        main.findViewById(R.id.nav_find_photo).performClick();
        return Backend.next(FindPhotoActivity.class);
    }

    /** Clicks a card's button and lets its 300 ms fling run. */
    private static void tap(View button) {
        button.performClick();
        // Idling for 400 ms covers the 300 ms fling with room to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static String name(RecyclerView cards, int position) {
        // Reads the name shown on the card laid out at that child position.
        return ((TextView) cards.getChildAt(position).findViewById(R.id.txtName)).getText().toString();
    }
}
