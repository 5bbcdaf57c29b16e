/*
 * Shows call contacts ranked by received duration, longest first, and builds the ranking when the
 * host activity posts a message. The host must be a MostContactActivity; onAttach casts it, and
 * onCreateView casts it again from getActivity(). onCreateView sets up the empty list, its
 * CallStatsAdapter and RecyclerView, and the main-looper handler. A Message whose obj is the
 * Integer 3 makes the handler copy every entry of activity.contacts, sort the copies, refresh the
 * adapter and set the no-data view's visibility. The handler stays null until the view has been
 * created.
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

public class MostReceivingFragment extends Fragment {

    /**
     * Filled and sorted in place by the handler; the adapter is built over this list, and a fresh
     * empty list is made on each onCreateView.
     */
    ArrayList<CallContact> receivingContacts;
    /**
     * Null before onCreateView runs. Messages are handled on the main thread, because the handler
     * uses the main looper.
     */
    public Handler handler;

    private Context context;
    private MostContactActivity activity;
    private RecyclerView recyclerView;
    private CallStatsAdapter adapter;
    private LinearLayout noDataView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast fails with ClassCastException for any host that is not a MostContactActivity.
        this.activity = (MostContactActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.most_receiving_fragment, null);
        this.context = getActivity();
        this.activity = (MostContactActivity) context;
        receivingContacts = new ArrayList<>();
        noDataView = view.findViewById(R.id.noDataFound);
        recyclerView = view.findViewById(R.id.mostReceivingRecylerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CallStatsAdapter(activity, receivingContacts, "mostreceivingFragment");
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
                // The unboxing cast requires msg.obj to be an Integer: a null obj throws
                // NullPointerException. Only the value 3 triggers any work.
                int type = (int) msg.obj;
                // 3 marks the "most receiving" list as ready to fill
                if (type == 3) {
                    Log.d("MostReceivingFragment", "handleMessage: " + type);
                    // Each message of type 3 adds a full set of copies to whatever the list
                    // already holds. The call record list is shared with the original entry rather
                    // than duplicated, because setCallRecords stores the reference it is given.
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
                        receivingContacts.add(contact);
                    }
                    // Longest received duration first
                    Collections.sort(receivingContacts, new Comparator() {
                        public int compare(Object o1, Object o2) {
                            return compareByReceivedDuration((CallContact) o1, (CallContact) o2);
                        }

                        // Orders by getReceivedDuration, descending: 120 against 45 returns -1, so
                        // 120 is listed first. Equal durations return 0, and because the sort is
                        // stable those contacts stay in activity order. The values are compared as
                        // longs, not subtracted, so large values cannot overflow.
                        public int compareByReceivedDuration(CallContact contact1, CallContact contact2) {
                            long duration1 = contact1.getReceivedDuration();
                            long duration2 = contact2.getReceivedDuration();
                            if (duration1 > duration2) return -1;
                            else if (duration1 < duration2) return 1;
                            else return 0;
                        }
                    });
                    adapter.notifyDataSetChanged();
                    // VISIBLE only when no contacts were copied; with at least one row the no-data
                    // view is GONE.
                    noDataView.setVisibility(receivingContacts.isEmpty() ? View.VISIBLE : View.GONE);
                }
                super.handleMessage(msg);
            }
        };
        return view;
    }
}
