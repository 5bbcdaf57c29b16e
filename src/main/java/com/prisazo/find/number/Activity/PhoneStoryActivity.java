/*
 * Shows two call statistics: total talk time and the share of calls that were answered or placed.
 * onCreate gets the shared AdsManager before loadStats, which loads the banner without a
 * connectivity check and starts StatsLoadTask. The task fetches the call log in the background
 * only so the CallLogFetcher fills its counters. It then writes both text views on the main
 * thread.
 */
package com.prisazo.find.number.Activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.TextView;

import com.prisazo.find.number.R;
import com.prisazo.find.number.ads.AdsManager;
import com.prisazo.find.number.calllog.CallLogEntry;
import com.prisazo.find.number.calllog.CallLogFetcher;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class PhoneStoryActivity extends AppCompatActivity {
    private Context context;
    private Toolbar toolbar;
    private TextView txtTalkTime, txtAnsweredPercent;
    private AdsManager adManager;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonestory);
        context = this;
        // adManager must be set before loadStats, which uses it.
        adManager = AdsManager.getInstance(context);
        setupToolbar();
        loadStats();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(view -> {
            setResult(RESULT_OK);
            finish();
        });
    }

    public void loadStats() {
        txtTalkTime = findViewById(R.id.txt_incomingcall_count);
        txtAnsweredPercent = findViewById(R.id.txt_affected_users);
        // Load Ad
        adView = findViewById(R.id.bannerAdView);
        adManager.loadBanner(adView);
        new StatsLoadTask(CallLogFetcher.QUERY_DAYS, CallLogFetcher.DEFAULT_DAYS).execute();
    }

    /**
     * Runs the fetch off the main thread. The fetcher, created in onPreExecute, carries the
     * results to showStats through its counter fields.
     */
    public class StatsLoadTask extends AsyncTask<Void, Void, ArrayList<CallLogEntry>> {
        CallLogFetcher fetcher;
        int queryType = CallLogFetcher.QUERY_DAYS;
        int days = CallLogFetcher.DEFAULT_DAYS;

        public StatsLoadTask(int queryType, int days) {
            this.queryType = queryType;
            this.days = days;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fetcher = new CallLogFetcher(context);
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<CallLogEntry> doInBackground(Void... voids) {
            // fetching fills the fetcher's call counters
            fetcher.fetchLogs(queryType, days);
            // The fetched list is discarded, and only the fetcher's counters are used.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogEntry> callLogEntries) {
            showStats(callLogEntries);
        }

        protected void showStats(ArrayList<CallLogEntry> callLogEntries) {
            super.onPostExecute(callLogEntries);
            // Example: 3 incoming, 1 outgoing, 1 missed and 0 rejected give 4 / 5, so the view
            // shows 80%. With no calls at all, 0.0 / 0 is NaN, which casts to 0, so it shows 0%.
            int usedCall = fetcher.incomingCalls + fetcher.outgoingCalls;
            int totalCall = fetcher.incomingCalls + fetcher.outgoingCalls + fetcher.missedCalls + fetcher.rejectedCalls;

            int percent = (int) (((double) usedCall / totalCall) * 100);

            Log.d("PhoneStoryActivity", "UsedCalls :- " + usedCall + " TotalCall :- " + totalCall + " Per :- " + percent);

            // talkSeconds is converted to milliseconds for formatDuration, and a value of zero or
            // less shows the fixed text 0 Sec.
            txtTalkTime.setText(fetcher.talkSeconds > 0L ? CallLogFetcher.formatDuration(fetcher.talkSeconds * 1000L) : "0 Sec");
            txtAnsweredPercent.setText(String.valueOf(percent) + "%");
        }
    }
}
