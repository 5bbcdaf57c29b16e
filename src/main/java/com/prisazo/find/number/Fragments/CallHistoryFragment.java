/*
 * Shows the device call log in a RecyclerView, grouped by day, with ad rows mixed in. onCreateView
 * inflates the layout, builds the list and adapter in setupViews and starts loadLogs, which runs a
 * FetchLogsTask; a swipe-to-refresh or a message to the static handler starts a new load, and the
 * message also switches between recent and full history. The task empties the shared calls list
 * before it starts. It then fetches entries in the background and posts header, entry and ad rows
 * to the UI thread, where they are appended to calls and announced to the adapter. When the task
 * ends, onPostExecute may place one more ad at position 3 and then asks the adapter to reload and
 * redraw.
 */
package com.prisazo.find.number.Fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prisazo.find.number.MainActivity;
import com.prisazo.find.number.R;
import com.prisazo.find.number.Utils.ActionUtils;
import com.prisazo.find.number.Utils.DividerItemDecoration;
import com.prisazo.find.number.Utils.NetworkChecker;
import com.prisazo.find.number.Utils.PreferenceManager;
import com.prisazo.find.number.adapter.CallHistoryAdapter;
import com.prisazo.find.number.ads.AdsManager;
import com.prisazo.find.number.calllog.CallLogEntry;
import com.prisazo.find.number.calllog.CallLogFetcher;

import java.util.ArrayList;

public class CallHistoryFragment extends Fragment {

    private RecyclerView recyclerView;

    private CallHistoryAdapter adapter;

    /**
     * The list the adapter displays, shared by every task callback; onPreExecute may swap in a new
     * list, and rows are only appended on the UI thread.
     */
    ArrayList<CallLogEntry> calls;

    private View rootView;

    private SwipeRefreshLayout refreshLayout;

    private Context context;

    private MainActivity activity;

    private int listType;

    LinearLayout emptyView;

    private FetchLogsTask fetchTask;

    private boolean expanded;

    /**
     * Chooses QUERY_ALL over QUERY_DAYS for each load; starts false, is changed only by handler
     * messages and is reused by swipe refreshes.
     */
    private boolean showAll = false;

    private NetworkChecker networkChecker;

    private AdsManager adsManager;

    /**
     * The context is cast to MainActivity, so hosting this fragment in any other activity throws
     * ClassCastException here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if(context != null) {
            activity = (MainActivity) context;
        }
    }

    public static String KEY = "lostphonetracker1";
    public static Handler handler;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.callhistoryfragment, container, false);

        context = getActivity();

        activity = (MainActivity) context;

        networkChecker = new NetworkChecker(getContext());
        emptyView = rootView.findViewById(R.id.callHistory);

        adsManager = AdsManager.getInstance(getContext());

        setupViews();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The interstitial is preloaded only while the stored count is zero; the count
                // rises on every refresh, so only the first refresh preloads.
                if(PreferenceManager.getInt(getClass().getSimpleName()) == 0) {
                    adsManager.preloadInterstitial();
                }

                   PreferenceManager.setInt(getClass().getSimpleName(), PreferenceManager.getInt(getClass().getSimpleName()) + 1);

                loadLogs(showAll);
            }
        });

        // The first load uses the current showAll, which is false unless a handler message changed
        // it earlier.
        loadLogs(showAll);
        // The static handler is replaced each time the view is created, so a message reaches the
        // fragment whose view was created last.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage)
            {
                // obj must be a Boolean: any other type throws ClassCastException, and null throws
                // NullPointerException on unboxing.
                showAll = ((Boolean) inputMessage.obj).booleanValue();
                loadLogs(showAll);
                super.handleMessage(inputMessage);
            }
        };
        return rootView;
    }

    /**
     * Must run before the refresh listener is set in onCreateView, because refreshLayout is only
     * assigned here.
     */
    private void setupViews() {
        refreshLayout = rootView.findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.swipe_color1, R.color.swipe_color2);


        recyclerView = rootView.findViewById(R.id.logsRecyclerView);
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), LinearLayoutManager.VERTICAL);

        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter starts on this list; onPreExecute later hands it a fresh one through
        // setCalls.
        calls = new ArrayList<>();

        adapter = new CallHistoryAdapter(context, listType, calls);
        adapter.setExpanded(expanded);
        recyclerView.setAdapter(adapter);

    }

    private void loadLogs(boolean fetchAll) {

        // A load still running is cancelled, so its rows do not join those of this one.
        if (fetchTask != null)
            fetchTask.cancel(false);
        fetchTask = new FetchLogsTask(fetchAll);

        if (fetchTask != null) {
            // THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks rather than
            // wait behind them on the serial executor that execute() uses from Honeycomb on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                fetchTask.execute();
        }
    }

    /**
     * Catches IndexOutOfBoundsException during layout and logs it, so that layout pass is dropped
     * instead of crashing the app.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler,
                               RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e("probe", "meet a IOOBE in RecyclerView");
            }
        }
    }

    public class FetchLogsTask extends AsyncTask<Void, Void, ArrayList<CallLogEntry>> {
        CallLogFetcher logFetcher;

        boolean fetchAll = false;

        public FetchLogsTask(boolean fetchAll){
            this.fetchAll = fetchAll;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The fetcher is built on the UI thread before doInBackground uses it.
            logFetcher = new CallLogFetcher(activity);
            emptyView.setVisibility(View.GONE);

            try{
                // Only a non-empty list is replaced; the adapter gets the new list so rows from
                // the previous load disappear at once.
                if(calls != null && calls.size() > 0){
                    calls = new ArrayList<>();
                    adapter.setCalls(calls);
                    refreshLayout.setRefreshing(false);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            Log.d("Start","log fetcher start");
        }

        @Override
        protected ArrayList<CallLogEntry> doInBackground(Void... voids) {

            System.out.println(">>> doInBackground:::::running...");
            // fetchAll picks QUERY_ALL for the whole history, otherwise QUERY_DAYS.
            ArrayList<CallLogEntry> mCalls = logFetcher.fetchCalls(fetchAll ? CallLogFetcher.QUERY_ALL : CallLogFetcher.QUERY_DAYS, "");
            System.out.println(">>> doInBackground:::::running...000");

            if(mCalls != null){

                if(mCalls.size() > 0){

                    String lastDate = "";

                    String date;

                    // Counts the headers added so far, so i + counter gives a header's position
                    // among entries and headers, not counting ad rows.
                    int counter = 0;

                    // Counts entry rows since the last header; at a new date, once it is 10 or
                    // more and the network is up, an ad row goes in before the header.
                    int adCounter = 0;

                    int colorIndex = -1;

                    // Example: day A has entries i=0 and 1, and day B starts at i=2; A's header
                    // gets 0 + 0 = 0, and B's header gets 2 + 1 = 3, its place after header, row,
                    // row.
                    int mRelativeIndex = 0;

                    for(int i = 0 ; i < mCalls.size() ; i++){

                        CallLogEntry call = mCalls.get(i);

                     date = ActionUtils.formatMillis(call.getDate(), "MMM dd, yyyy");

                        CallLogEntry mCall = null;

                        // a new date starts: insert a header row before the entry
                        if(!TextUtils.equals(lastDate, date)){

                            // Starts at -1, so date groups alternate 0, 1, 0, ... and every row in
                            // a group shares its header's colorIndex.
                            colorIndex = (colorIndex + 1) % 2;

                            mRelativeIndex = i + counter;

                            counter++;

                            if(adCounter >= 10 && networkChecker.isConnected())
                                addLoadingItem();

                            try {

                                // The header is a clone of the day's first entry, with its name
                                // replaced by the date text; if cloning fails, lastDate still
                                // moves on, so that day gets no header, but the entry row below is
                                // still added.
                                mCall = (CallLogEntry) call.clone();

                                mCall.setName(date);

                                mCall.header = true;

                                mCall.colorIndex = colorIndex;

                                mCall.relativeIndex = mRelativeIndex;

                                adCounter = 0;

                                final CallLogEntry header = mCall;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Rows are added on the UI thread, where the adapter reads
                                        // the list, and not once this load is cancelled.
                                        if (isCancelled()) return;
                                        calls.add(header);
                                        adapter.notifyItemInserted(calls.size() - 1);

                                        refreshLayout.setRefreshing(false);
                                    }
                                });

                                lastDate = date;
                            } catch (Exception e) {
                                e.printStackTrace();
                                lastDate = date;
                            }

                        }

                        try{
                            mCall = (CallLogEntry) call.clone();
                            try{
                                // The date string is parsed as epoch millis; if parsing fails, the
                                // row is added without its time-ago text.
                                mCall.setTimeAgo(ActionUtils.timeAgo(Long.parseLong(mCall.getDate())));

                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            mCall.setName(mCalls.get(i).getName());
                            mCall.header = false;

                            mCall.colorIndex = colorIndex;
                            mCall.relativeIndex = mRelativeIndex;

                            // Only entries whose photo URI equals "exceptions" (any case) get a
                            // contacts lookup; if the lookup fails, the URI becomes empty.
                            if(mCall.getPhotoUri()!= null && mCall.getPhotoUri().equalsIgnoreCase("exceptions")) {
                                try {
                                    mCall.setPhotoUri(getPhotoUri(mCalls.get(i).getNumber()));
                                } catch (Exception e) {
                                    mCall.setPhotoUri("");
                                }
                            }

                            adCounter++;

                            final CallLogEntry row = mCall;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isCancelled()) return;
                                    calls.add(row);
                                    adapter.notifyItemInserted(calls.size() - 1);

                                    refreshLayout.setRefreshing(false);
                                }
                            });

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                }else{
                    // An empty result and a null result both just show the empty view;
                    // onPostExecute still stops the refresh spinner.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    });

                }
            }else{
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
            }

            // Always returns null; rows reach the adapter by being added to calls on the UI
            // thread, not through the result.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogEntry> callLogEntries) {
            super.onPostExecute(callLogEntries);

            // Runnables posted by doInBackground are queued on the main looper before this
            // callback, so calls already holds every row here. onPostExecute is skipped for a
            // cancelled task.
            if(networkChecker.isConnected() && calls.size() > 3){

                if(calls != null && calls.size() > 3) {
                    CallLogEntry adRow = new CallLogEntry();
                    adRow.setAd(true);

                    // Example: with rows header, row, row, row, the ad becomes the fourth item and
                    // the old fourth row moves to index 4.
                    calls.add(3, adRow);

                    adapter.notifyItemInserted(3);
                }

            }

            adapter.reloadJson();

            adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);

        }

        /**
         * Appends an ad row at the end of calls; it is built off the UI thread but only added on
         * it.
         */
        private void addLoadingItem() {
            final CallLogEntry adRow = new CallLogEntry();
            adRow.setAd(true);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isCancelled()) return;
                    calls.add(adRow);
                    adapter.notifyItemInserted(calls.size() - 1);

                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Looks up the contact photo for a number through PhoneLookup. With several matches, the last
     * match's PHOTO_URI wins; with none, the empty string is returned. It is called from
     * doInBackground, so the query runs off the UI thread.
     */
    private String getPhotoUri(String number) {

        String photoUri = "";
        // Uri.encode keeps characters such as '+' or '#' in the number from breaking the path
        // segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        // If the resolver returns a null cursor, moveToFirst throws; the caller catches this and
        // sets the photo URI to empty.
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.PHOTO_URI, ContactsContract.PhoneLookup._ID}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return photoUri;

    }

}
