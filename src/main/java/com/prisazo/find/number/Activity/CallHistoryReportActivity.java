/*
 * Shows call counts and durations for a chosen period, both as text and as a donut pie chart, with
 * native and interstitial ads from AdsManager. Picking a period in the spinner parses that entry
 * of spinner_calltime_entries as a day count and runs LogFetchTask. The task has CallLogFetcher
 * fetch the logs off the main thread. When it finishes, it reads the fetcher's incoming, outgoing
 * and missed counts and durations into the labels and passes the three counts to populateChart,
 * which rebuilds the chart through fillChartData. The chart's fixed styling is applied once by
 * setupChart.
 */
package com.prisazo.find.number.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.prisazo.find.number.R;
import com.prisazo.find.number.ads.AdsManager;
import com.prisazo.find.number.calllog.CallLogEntry;
import com.prisazo.find.number.calllog.CallLogFetcher;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;

public class CallHistoryReportActivity extends AppCompatActivity {
    private Context context;
    private Toolbar toolbar;
    private TextView incomingCountText, outgoingCountText, missedCountText, totalCountText;
    private TextView incomingTimeText, outgoingTimeText;
    private LinearLayout adContainer;
    private AdsManager adHelper;
    private Spinner timeSpinner;
    /**
     * Entries from the spinner's string array; each is parsed as an integer day count when its
     * position is selected.
     */
    private String[] timeValues;
    // chart
    private TextView incomingText, outgoingText, missedText;
    private PieChart pieChart;
    private Typeface chartTypeface;
    private Typeface labelTypeface;
    /**
     * The last three counts given to the chart, in incoming, outgoing, missed order.
     */
    private float[] callCounts;

    /**
     * Slice labels, indexed in step with the counts array passed to fillChartData.
     */
    protected String[] callTypeLabels = new String[]{"Incoming", "Outgoing", "Missed"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callhistoryreport);
        context = this;

        // adHelper must be set before initViews, which uses it for the native ad and inside the
        // spinner listener.
        adHelper = AdsManager.getInstance(this);
        adHelper.showInterstitialRandomly(3);

        initToolbar();
        initViews();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setTitle("");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    public void initViews() {
        incomingCountText = findViewById(R.id.txt_incomingcall_count);
        outgoingCountText = findViewById(R.id.txt_outgoingcall_count);
        missedCountText = findViewById(R.id.txt_missedcall_count);
        totalCountText = findViewById(R.id.txt_totalcall_count);
        incomingTimeText = findViewById(R.id.txt_incomingcall_time);
        outgoingTimeText = findViewById(R.id.txt_outgoingcall_time);

        adContainer = findViewById(R.id.native_ad_container);
        adHelper.loadNativeAd(adContainer);

        initChartViews();

        timeSpinner = findViewById(R.id.spinner_callTime);
        // The selection is set before the listener is attached; the spinner still reports its
        // initial selection to the listener after layout, which starts the first fetch for
        // position 2.
        timeSpinner.setSelection(2);
        timeValues = getResources().getStringArray(R.array.spinner_calltime_entries);
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each entry must be a plain integer, or Integer.parseInt throws. Example: if the
                // selected entry is "7", a QUERY_DAYS fetch over 7 days starts, and every new
                // selection starts another task.
                int daysTime = Integer.parseInt(timeValues[position]);
                new LogFetchTask(CallLogFetcher.QUERY_DAYS, daysTime).execute();

                // Only these three positions call showInterstitialRandomly again.
                if (position == 0 || position == 6 || position == 8) {
                    CallHistoryReportActivity.this.adHelper.showInterstitialRandomly(1);
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void initChartViews() {
        labelTypeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        chartTypeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");

        incomingText = findViewById(R.id.incoming_call_txt);
        outgoingText = findViewById(R.id.outcoming_call_txt);
        missedText = findViewById(R.id.missed_call_txt);

        // setupChart reads chartTypeface, so both typefaces have to be loaded before this call.
        pieChart = findViewById(R.id.chart1);
        setupChart(pieChart);
    }

    /**
     * One-time chart setup: no description, a hole in the middle that makes the pie a donut, touch
     * rotation, tap highlighting and an empty selection listener.
     */
    public void setupChart(PieChart chart) {
        chart.getDescription().setEnabled(false);
        chart.setExtraOffsets(5f, 10f, 5f, 5f);

        chart.setDragDecelerationFrictionCoef(0.95f);
        chart.setCenterTextTypeface(chartTypeface);
        chart.setCenterTextSize(16f);

        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);
        chart.setHoleRadius(58f);
        // The translucent circle is set 3 units larger than the hole, which draws a thin band
        // around it.
        chart.setTransparentCircleRadius(61f);

        chart.setDrawCenterText(true);

        chart.setRotationAngle(0);
        // enable rotation of the chart by touch
        chart.setRotationEnabled(true);
        chart.setHighlightPerTapEnabled(true);

        chart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(com.github.mikephil.charting.data.Entry e, com.github.mikephil.charting.highlight.Highlight h) {
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    /**
     * Runs after each fetch: replaces the chart data and replays a 1400 ms vertical animation. The
     * legend is disabled, so the alignment and spacing settings after it show nothing while it
     * stays off; entry labels are off too.
     */
    public void populateChart(PieChart chart, float[] counts) {
        fillChartData(chart, counts);

        chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        Legend legend = chart.getLegend();
        legend.setEnabled(false);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(0f);
        legend.setYOffset(0f);

        chart.setEntryLabelColor(Color.WHITE);
        chart.setEntryLabelTypeface(labelTypeface);
        chart.setEntryLabelTextSize(12f);
        chart.setNoDataText("No calllog found.");
        chart.setNoDataTextColor(getResources().getColor(R.color.colorPrimary));
        chart.setDrawEntryLabels(false);
        chart.setUsePercentValues(false);

        // Flips each data set's draw-values flag. Because fillChartData builds a new data set on
        // every call, the flip acts on a fresh set each time rather than toggling one set back and
        // forth.
        for (IDataSet set : chart.getData().getDataSets())
            set.setDrawValues(!set.isDrawValuesEnabled());

        chart.invalidate();
    }

    @SuppressLint("ResourceType")
    private void fillChartData(PieChart chart, float[] counts) {
        try {
            // The counts are cast to int so that 12.0f shows as "12"; an array shorter than three
            // throws partway, and the labels already written stay.
            incomingText.setText(((int) counts[0]) + "");
            outgoingText.setText(((int) counts[1]) + "");
            missedText.setText(((int) counts[2]) + "");
        } catch (Exception e) {
        }

        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
        // counts must hold at most three values, in the order of callTypeLabels; a fourth would
        // index past the labels.
        for (int i = 0; i < counts.length; i++) {
            entries.add(new PieEntry(counts[i], callTypeLabels[i]));
        }

        PieDataSet dataSet = new PieDataSet(entries, "Election Results");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        // Colors follow slice order (incoming, outgoing, missed) and are read as strings parsed by
        // ColorTemplate.rgb; if one throws, the colors added before it are kept.
        ArrayList<Integer> colors = new ArrayList<Integer>();
        try {
            colors.add(com.github.mikephil.charting.utils.ColorTemplate.rgb(getString(R.color.incomingcall_color)));
            colors.add(com.github.mikephil.charting.utils.ColorTemplate.rgb(getString(R.color.outgoingcall_color)));
            colors.add(com.github.mikephil.charting.utils.ColorTemplate.rgb(getString(R.color.missed_color)));
        } catch (Exception e) {
        }

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new com.github.mikephil.charting.formatter.PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(chartTypeface);
        chart.setData(data);

        // undo all highlights
        chart.highlightValues(null);
        chart.invalidate();
    }

    /**
     * Runs the call-log query off the main thread. onPreExecute creates a new CallLogFetcher on
     * the main thread, doInBackground has it fetch the logs, and the result step reads the
     * fetcher's counters instead of a returned list.
     */
    public class LogFetchTask extends AsyncTask<Void, Void, ArrayList<CallLogEntry>> {
        // Input params
        int queryType = CallLogFetcher.QUERY_DAYS;
        int days = CallLogFetcher.DEFAULT_DAYS;
        // status members
        CallLogFetcher fetcher;

        public LogFetchTask(int qType, int days) {
            queryType = qType;
            this.days = days;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            fetcher = new CallLogFetcher(context);
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<CallLogEntry> doInBackground(Void... arg0) {
            //Get the calllogs based on period of time
            fetcher.fetchLogs(queryType, days);
            // The returned list is not used: showResults only hands it to super.onPostExecute and
            // reads its figures from the fetcher's fields.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogEntry> result) {
            showResults(result);
        }

        protected void showResults(ArrayList<CallLogEntry> results) {
            super.onPostExecute(results);
            // The total is the sum of the three categories; for example, 5 incoming, 3 outgoing
            // and 2 missed give 10.
            int totalCounts = fetcher.incomingCalls + fetcher.outgoingCalls + fetcher.missedCalls;

            //Update Labels
            incomingCountText.setText(String.valueOf(fetcher.incomingCalls));
            outgoingCountText.setText(String.valueOf(fetcher.outgoingCalls));
            missedCountText.setText(String.valueOf(fetcher.missedCalls));
            totalCountText.setText(String.valueOf(totalCounts));

            // This order has to match callTypeLabels and the color list in fillChartData.
            callCounts = new float[]{fetcher.incomingCalls, fetcher.outgoingCalls, fetcher.missedCalls};
            populateChart(pieChart, callCounts);

            // Durations above zero are multiplied by 1000 before formatDuration, so 90 is passed
            // as 90000; zero or less shows "0s" without calling it.
            incomingTimeText.setText(fetcher.incomingDuration > 0 ? CallLogFetcher.formatDuration(1000 * fetcher.incomingDuration) : "0s");
            outgoingTimeText.setText(fetcher.outgoingDuration > 0 ? CallLogFetcher.formatDuration(1000 * fetcher.outgoingDuration) : "0s");
        }
    }
}
