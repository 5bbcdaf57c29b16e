/*
 * Shows call contacts ordered by their last-time value, highest first, and fills the list when the
 * host activity sends a message. onAttach and onCreateView keep the host as a MostContactActivity.
 * onCreateView builds the empty list, binds it to a CallStatsAdapter in a vertical RecyclerView
 * and creates a handler on the main looper. A Message whose obj is the Integer 2 makes the handler
 * copy each entry of activity.contacts, sort the copies, notify the adapter and show the no-data
 * view only for an empty list. Before onCreateView runs, the handler is null and cannot receive
 * messages.
 */
package com.prisazo.find.number.Fragments.most;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prisazo.find.number.Activity.MostContactActivity;
import com.prisazo.find.number.Model.CallContact;
import com.prisazo.find.number.R;
import com.prisazo.find.number.adapter.CallStatsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MostTalkingFragment extends Fragment {

    /**
     * The adapter's data source, filled and sorted in place by the handler. It starts empty on
     * every onCreateView.
     */
    ArrayList<CallContact> talkingContacts;
    /**
     * Stays null until onCreateView creates it on the main looper, so callers must wait for the
     * view to exist before sending to it.
     */
    public Handler handler;

    private Context context;
    private MostContactActivity activity;
    private RecyclerView recyclerView;
    private LinearLayout noDataView;
    private CallStatsAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast fails with ClassCastException if the host is not a MostContactActivity, whose
        // contacts list the handler copies.
        this.activity = (MostContactActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.most_talking_fragment, null);
        this.context = getActivity();
        this.activity = (MostContactActivity) context;
        talkingContacts = new ArrayList<>();
        noDataView = view.findViewById(R.id.noDataFound);
        recyclerView = view.findViewById(R.id.mostTalkingRecylerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CallStatsAdapter(activity, talkingContacts, "mosttalkingFragment");
        recyclerView.setAdapter(adapter);
        RelativeLayout header_layout = view.findViewById(R.id.header_layout);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj must be an Integer; other types throw ClassCastException and null throws
                // NullPointerException when unboxed.
                int type = (int) msg.obj;
                // 2 marks the "most talking" list as ready to fill
                if (type == 2) {
                    Log.d("MostTalkingFragment", "handleMessage: " + type);
                    // Appends one field-by-field copy per entry on every type-2 message, without
                    // clearing earlier copies. The callRecords reference is shared with the
                    // activity's entry, not duplicated.
                    for (CallContact callEntry : activity.contacts) {
                        CallContact contact = new CallContact();
                        contact.setLocation(callEntry.getLocation());
                        contact.setPhoneNumber(callEntry.getPhoneNumber());
                        contact.setName(callEntry.getName());
                        contact.setSimName(callEntry.getSimName());
                        contact.setReceivedDuration(callEntry.getReceivedDuration());
                        contact.setTalkingDuration(callEntry.getTalkingDuration());
                        contact.setLastTime(callEntry.getLastTime());
                        contact.setCallRecords(callEntry.getCallRecords());
                        talkingContacts.add(contact);
                    }
                    // Largest value first
                    Collections.sort(talkingContacts, new Comparator() {
                        public int compare(Object o1, Object o2) {
                            return compareByLastTime((CallContact) o1, (CallContact) o2);
                        }

                        // Sorts by getLastTime in descending order: 1700 against 900 returns -1,
                        // so 1700 comes first. Equal values return 0 and keep their original
                        // relative order, since Collections.sort is stable.
                        public int compareByLastTime(CallContact contact1, CallContact contact2) {
                            long lastTime1 = contact1.getLastTime();
                            long lastTime2 = contact2.getLastTime();
                            if (lastTime1 > lastTime2) return -1;
                            else if (lastTime1 < lastTime2) return 1;
                            else return 0;
                        }
                    });
                    adapter.notifyDataSetChanged();
                    // The no-data view is visible only when activity.contacts supplied no entries.
                    noDataView.setVisibility(talkingContacts.isEmpty() ? View.VISIBLE : View.GONE);
                }
                super.handleMessage(msg);
            }
        };
        return view;
    }
}
