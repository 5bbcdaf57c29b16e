/*
 * Shows call contacts ordered by how many call records each one has, and fills the list only when
 * the host activity sends a message. onAttach and onCreateView both keep the host, which must be a
 * MostContactActivity. onCreateView creates the empty list, a CallStatsAdapter over it, a vertical
 * RecyclerView and the main-thread handler. When a Message whose obj is the Integer 1 arrives, the
 * handler copies every entry of the activity's contacts into the list, sorts it, refreshes the
 * adapter and shows the no-data view only if nothing was copied. The handler is null until
 * onCreateView has run, so messages can be sent only after the view exists.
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

public class MostContactFragment extends Fragment {

    /**
     * Backing list passed to the adapter and filled in place by the handler; onCreateView replaces
     * it with a new empty list each time the view is built.
     */
    ArrayList<CallContact> contacts;
    /**
     * Public and null until onCreateView assigns it. It is bound to the main looper, so
     * handleMessage always runs on the UI thread whichever thread sends the message.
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
        // Throws ClassCastException if the host is any other activity; the handler later depends
        // on this type to read activity.contacts.
        this.activity = (MostContactActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.most_contact_fragment, null);
        this.context = getActivity();
        this.activity = (MostContactActivity) context;
        contacts = new ArrayList<>();
        noDataView = view.findViewById(R.id.noDataFound);
        recyclerView = view.findViewById(R.id.mostContactRecylerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CallStatsAdapter(activity, contacts, "mostcontactFragment");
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
                // msg.obj must hold an Integer: any other object makes the cast throw
                // ClassCastException, and null makes the unboxing throw NullPointerException.
                // Types other than 1 are ignored here.
                int type = (int) msg.obj;
                // 1 marks the "most contacted" list as ready to fill
                if (type == 1) {
                    Log.d("MostContactFragment", "handleMessage: " + type);
                    // Every type-1 message appends one copy per entry, and nothing here empties
                    // the list first. Each copy is shallow: setCallRecords stores the same list
                    // object the activity's entry holds, so both refer to one record list.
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
                        contacts.add(contact);
                    }
                    // Most call records first
                    Collections.sort(contacts, new Comparator() {
                        public int compare(Object o1, Object o2) {
                            return compareByRecordCount((CallContact) o1, (CallContact) o2);
                        }

                        // Ranks by callRecords size, largest first: counts 5 and 2 give 5 > 2,
                        // return -1, so the five-record contact comes first. Equal counts return
                        // 0, and because Collections.sort is stable those contacts keep the order
                        // they had in activity.contacts.
                        public int compareByRecordCount(CallContact contact1, CallContact contact2) {
                            if (contact1.getCallRecords() != null && contact2.getCallRecords() != null) {
                                int count1 = contact1.getCallRecords().size();
                                int count2 = contact2.getCallRecords().size();
                                if (count1 > count2) return -1;
                                else if (count1 < count2) return 1;
                                else return 0;
                            }
                            // a contact without records goes last
                            return contact1.getCallRecords() != null ? -1 : contact2.getCallRecords() != null ? 1 : 0;
                        }
                    });
                    // Refreshes all rows at once, after the list has been both filled and sorted
                    // in this same call.
                    adapter.notifyDataSetChanged();
                    // The no-data view shows only when activity.contacts had no entries; otherwise
                    // GONE hides it and frees its space.
                    noDataView.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
                }
                super.handleMessage(msg);
            }
        };
        return view;
    }
}
