/*
 * Checks the three ranking tabs of the most-contacted screen against a served call log. Each tab
 * is found among the activity's fragments by its class, and its list is read row by row as the
 * texts each row shows. One test ranks six calls from three numbers by call count, total talk time
 * and incoming talk time, and ranks them again after the activity is recreated. The other test
 * serves an empty log and expects every tab to show its no-data view.
 */
package com.prisazo.find.number.Activity;

import static org.junit.Assert.assertEquals;

import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.prisazo.find.number.Fragments.most.MostContactFragment;
import com.prisazo.find.number.Fragments.most.MostReceivingFragment;
import com.prisazo.find.number.Fragments.most.MostTalkingFragment;
import com.prisazo.find.number.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MostContactActivityTest {

    @Test
    public void eachTabRanksTheNumbersByItsOwnMeasure() {
        long now = System.currentTimeMillis();
        // Asha's number 111 has three calls of 10, 10 and 0 seconds, Bela's 222 has one outgoing
        // 500-second call, and Chet's 333 has two incoming calls of 100 and 50 seconds.
        Screens.callLog(
                new Object[]{"111", now - Screens.HOUR, 10, CallLog.Calls.INCOMING_TYPE, "Asha"},
                new Object[]{"222", now - 2 * Screens.HOUR, 500, CallLog.Calls.OUTGOING_TYPE, "Bela"},
                new Object[]{"111", now - 3 * Screens.HOUR, 10, CallLog.Calls.OUTGOING_TYPE, "Asha"},
                new Object[]{"333", now - 4 * Screens.HOUR, 100, CallLog.Calls.INCOMING_TYPE, "Chet"},
                new Object[]{"111", now - 5 * Screens.HOUR, 0, CallLog.Calls.MISSED_TYPE, "Asha"},
                new Object[]{"333", now - 6 * Screens.HOUR, 50, CallLog.Calls.INCOMING_TYPE, "Chet"});
        MostContactActivity most = Screens.openFromDrawer(R.id.nav_most_contact, MostContactActivity.class);

        // By number of calls: 111 has 3, 333 has 2, 222 has 1.
        assertEquals(Arrays.asList("[Asha, 111, 3 Calls]", "[Chet, 333, 2 Calls]", "[Bela, 222, 1 Calls]"),
                rows(most, MostContactFragment.class, R.id.mostContactRecylerView));
        // By total time: 222 has 500 s, or 8m 20s; 333 has 100 + 50 = 150 s, or 2m 30s; 111 has 10
        // + 10 + 0 = 20 s.
        assertEquals(Arrays.asList("[Bela, 222, 8m 20s]", "[Chet, 333, 2m 30s]", "[Asha, 111, 20s]"),
                rows(most, MostTalkingFragment.class, R.id.mostTalkingRecylerView));
        // Only incoming calls count here: 333 keeps its 150 s, 111 keeps its one incoming 10 s,
        // and 222, with only an outgoing call, shows 0s but still gets a row.
        assertEquals(Arrays.asList("[Chet, 333, 2m 30s]", "[Asha, 111, 10s]", "[Bela, 222, 0s]"),
                rows(most, MostReceivingFragment.class, R.id.mostReceivingRecylerView));
        // The banner stand-in has no fill, so its place stays hidden.
        assertEquals(View.GONE, most.findViewById(R.id.bannerAdView).getVisibility());

        // Made again, as after turning the phone, the restored tabs are filled again.
        most = Robolectric.buildActivity(MostContactActivity.class).setup().recreate().get();
        Screens.settle();
        assertEquals(Arrays.asList("[Chet, 333, 2m 30s]", "[Asha, 111, 10s]", "[Bela, 222, 0s]"),
                rows(most, MostReceivingFragment.class, R.id.mostReceivingRecylerView));
    }

    @Test
    public void anEmptyLogShowsNoDataOnEveryTab() {
        Screens.callLog();
        MostContactActivity most = Screens.openFromDrawer(R.id.nav_most_contact, MostContactActivity.class);

        int[] lists = {R.id.mostContactRecylerView, R.id.mostTalkingRecylerView, R.id.mostReceivingRecylerView};
        List<Class<? extends Fragment>> tabs = Arrays.asList(MostContactFragment.class, MostTalkingFragment.class,
                MostReceivingFragment.class);
        // The lists and tabs are paired by index, so their two orders must match.
        for (int i = 0; i < lists.length; i++) {
            assertEquals(0, rows(most, tabs.get(i), lists[i]).size());
            assertEquals(View.VISIBLE, tab(most, tabs.get(i)).findViewById(R.id.noDataFound).getVisibility());
        }
    }

    private static View tab(MostContactActivity most, Class<? extends Fragment> type) {
        // Returns the view of the first fragment of the given class; a tab that was never added
        // fails the test instead of returning null.
        for (Fragment fragment : most.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    /** The shown texts of each row of a tab's list. */
    private static List<String> rows(MostContactActivity most, Class<? extends Fragment> type, int listId) {
        ViewGroup list = tab(most, type).findViewById(listId);
        List<String> rows = new ArrayList<>();
        // Only rows the RecyclerView has laid out are read.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(Views.texts(list.getChildAt(i)));
        }
        return rows;
    }
}
