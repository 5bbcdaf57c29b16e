/*
 * Shows call-log statistics on three swipeable tabs (most contacted, most talked to and most
 * receiving), with a banner ad and ad refreshes on page changes. onCreate sets the layout and
 * toolbar, then loadAd shows or hides the banner, builds the pager and posts loadContacts so that
 * loading starts after layout. ContactLoadTask fetches call-log entries on a background thread and
 * groups them by phone number into the shared contacts list. When it finishes, it sends a message
 * to the handler of each tab fragment. The pager adapter stores those fragments in this activity's
 * fields.
 */
package com.prisazo.find.number.Activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisazo.find.number.Fragments.most.MostContactFragment;
import com.prisazo.find.number.Fragments.most.MostReceivingFragment;
import com.prisazo.find.number.Fragments.most.MostTalkingFragment;
import com.prisazo.find.number.Model.CallContact;
import com.prisazo.find.number.R;
import com.prisazo.find.number.Utils.NetworkChecker;
import com.prisazo.find.number.ads.AdsManager;
import com.prisazo.find.number.calllog.CallLogEntry;
import com.prisazo.find.number.calllog.CallLogFetcher;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MostContactActivity extends AppCompatActivity {
    /**
     * Filled by ContactLoadTask with one entry per distinct phone number; onPreExecute replaces it
     * with a new empty list each time a task starts, and it is public so other code can read the
     * grouped result.
     */
    public ArrayList<CallContact> contacts;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private MostContactActivity.TabPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private AdView adView;
    private Context context;
    /**
     * Raw entries from the last fetch, assigned on the worker thread and kept after grouping.
     */
    private ArrayList<CallLogEntry> callLogs;
    //tab icons
    private int tabIcons[] = {
            R.drawable.most_contact_selector,
            R.drawable.most_talking_selector,
            R.drawable.most_receiving_selector
    };
    //Tab Pages
    private MostContactFragment mostContactFragment;
    /**
     * Like the field above, these page fields are set only by the adapter's getItem or
     * instantiateItem, and stay null until the pager creates that page.
     */
    private MostTalkingFragment mostTalkingFragment;
    private MostReceivingFragment mostReceivingFragment;

    private String logTag = "MostContactActivity";
    /**
     * Obtained in loadAd; the page listener uses it, so loadAd must run before any page can be
     * selected.
     */
    private AdsManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mostcontact);
        context = this;
        setupToolbar();
        // loadAd also builds the pager and starts loading, so it has to run after setContentView
        // has inflated the pager and banner views.
        loadAd();

    }

    /**
     * The banner is requested only when NetworkChecker reports a connection; otherwise it is set
     * to GONE so it takes no layout space.
     */
    private void loadAd() {
        // Load Ad
        adManager = AdsManager.getInstance(this);
        NetworkChecker nwChecker = new NetworkChecker(this);
        adView = findViewById(R.id.bannerAdView);
        if (nwChecker.isConnected())
            adManager.loadBanner(adView);
        else adView.setVisibility(View.GONE);
        // Loading starts once the pager has laid out its pages, so the tab fragments that
        // showStats messages exist when the task finishes.
        setupViewPager();
        viewPager.post(this::loadContacts);
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        // The Up arrow returns RESULT_OK to the caller and closes this screen.
        toolbar.setNavigationOnClickListener(view -> {
            setResult(RESULT_OK);
            finish();
        });
    }

    /*Show ViewPager*/
    public void setupViewPager() {
        viewPager = findViewById(R.id.pager);

        // The limit equals the tab count (3), so from any page every other page stays created and
        // every fragment field stays set. With a smaller limit, a distant page could still be null
        // when the task sends its messages.
        viewPager.setOffscreenPageLimit(tabIcons.length);
        pagerAdapter = new MostContactActivity.TabPagerAdapter(getSupportFragmentManager());
        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
        }

        tabLayout = findViewById(R.id.tab_layout);
        if (tabLayout != null) {
            // setupWithViewPager builds tabs from getPageTitle, and the loop below then replaces
            // each tab's content with the inflated custom view.
            tabLayout.setupWithViewPager(viewPager);

            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) tab.setCustomView(pagerAdapter.createTabView(i));
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // page selected
            @Override
            public void onPageSelected(int position) {
                // Page 1 calls refreshAdsRandomly with 3 and page 2 calls showInterstitialRandomly
                // with 3, while page 0 triggers nothing.
                Log.d(logTag, "onPageSelected: " + position);
                if (position == 1)
                    adManager.refreshAdsRandomly(3);
                else if (position == 2)
                    adManager.showInterstitialRandomly(3);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void loadContacts() {
        // Each call starts a new task that always queries by days with the fetcher's default day
        // count.
        new MostContactActivity.ContactLoadTask(CallLogFetcher.QUERY_DAYS, CallLogFetcher.DEFAULT_DAYS).execute();
    }

    /**
     * Groups call-log entries by number off the main thread and then notifies the tab fragments.
     * onPreExecute creates the fetcher and the empty contacts list on the main thread before
     * doInBackground writes to them, so neither is null while grouping.
     */
    public class ContactLoadTask extends AsyncTask<Void, Void, ArrayList<CallLogEntry>> {
        CallLogFetcher fetcher;
        /**
         * These defaults are always overwritten by the constructor.
         */
        int queryType = CallLogFetcher.QUERY_DAYS;
        int days = CallLogFetcher.DEFAULT_DAYS;

        public ContactLoadTask(int queryType, int days) {
            this.queryType = queryType;
            this.days = days;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fetcher = new CallLogFetcher(context);
            contacts = new ArrayList<>();
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<CallLogEntry> doInBackground(Void... voids) {
            // Besides returning the entries, the fetch fills the fetcher's call counters that
            // showStats reads.
            callLogs = fetcher.fetchLogs(queryType, days);
            for (int i = 0; i < callLogs.size(); i++) {
                CallLogEntry entry = callLogs.get(i);
                CallContact probe = new CallContact();
                // A missing number becomes the empty string, so entries without a number are
                // grouped under that key.
                probe.setPhoneNumber(entry.getNumber() != null ? entry.getNumber() : "");

                // New Contact
                if (!contacts.contains(probe)) {
                    //Main Contact setup
                    CallContact contact = new CallContact();
                    contact.setLocation(entry.getCachedName() != null ? entry.getCachedName() : "");
                    contact.setPhoneNumber(entry.getNumber() != null ? entry.getNumber() : "");
                    // For an Incoming call this value is replaced by the switch below.
                    contact.setReceivedDuration(entry.getReceivedDuration());
                    contact.setSimName(entry.getPhotoUri());
                    contact.setContactId(entry.getCallType());

                    //SubContact Array
                    ArrayList<CallLogEntry> subContact = new ArrayList<>();
                    subContact.add(entry);
                    contact.setCallRecords(subContact);

                    // Only the exact strings Incoming and Outgoing add to a duration; any other
                    // call type only adds its record.
                    switch (entry.getCallType()) {
                        case "Incoming":
                            contact.setReceivedDuration(entry.getDuration());
                            break;
                        case "Outgoing":
                            contact.setTalkingDuration(entry.getDuration());
                            break;
                    }

                    // lastTime starts at the first entry's duration, and the branch below adds the
                    // duration of every later entry for this number, whatever its type.
                    contact.setLastTime(entry.getDuration());
                    contacts.add(contact);
                } else {
                    //Sub Contact Available
                    int contactPos = contacts.indexOf(probe);
                    // indexOf returns the first matching contact; the check skips the update if
                    // equals finds no match here.
                    if (contactPos != -1) {
                        ArrayList<CallLogEntry> subContact = contacts.get(contactPos).getCallRecords();
                        subContact.add(entry);
                        contacts.get(contactPos).setCallRecords(subContact);

                        switch (entry.getCallType()) {
                            case "Incoming":
                                long totalReceived = contacts.get(contactPos).getReceivedDuration() + entry.getDuration();
                                contacts.get(contactPos).setReceivedDuration(totalReceived);

                                break;
                            case "Outgoing":
                                long total = contacts.get(contactPos).getTalkingDuration() + entry.getDuration();
                                contacts.get(contactPos).setTalkingDuration(total);
                                break;
                        }

                        // Example: an Incoming call of 30 s followed by an Outgoing call of 45 s
                        // for one number gives receivedDuration 30, talkingDuration 45 and
                        // lastTime 75.
                        long lastTime = contacts.get(contactPos).getLastTime() + entry.getDuration();
                        contacts.get(contactPos).setLastTime(lastTime);
                    }
                }
            }
            // Results travel through the contacts and callLogs fields, not the return value, so
            // onPostExecute always receives null.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogEntry> callLogEntries) {
            showStats(callLogEntries);
        }

        protected void showStats(ArrayList<CallLogEntry> callLogEntries) {
            super.onPostExecute(callLogEntries);
            // If a fragment or its handler is not set yet, the resulting exception is caught here,
            // and the logging and percentage below are skipped.
            try {
                //Display Stats
                Message contactMessage = new Message();
                // Each message carries only an Integer (1, 2 or 3) in obj, and they are sent in
                // tab order.
                contactMessage.obj = 1;
                mostContactFragment.handler.sendMessage(contactMessage);

                Message talkingMessage = new Message();
                talkingMessage.obj = 2;
                mostTalkingFragment.handler.sendMessage(talkingMessage);

                Message receivingMessage = new Message();
                receivingMessage.obj = 3;
                mostReceivingFragment.handler.sendMessage(receivingMessage);

                for (CallContact contact : contacts) {
                    // Debug output of each grouped contact followed by its individual call
                    // records.
                    Log.d(logTag, "Contacts :- " + contact.getLocation() + " - " + contact.getPhoneNumber() + " subContactCount :- " + contact.getLastTime());
                    for (CallLogEntry callRecord : contact.getCallRecords()) {
                        Log.d(logTag, "\tSub :- " + callRecord.getCachedName() + " - " + callRecord.getNumber());
                    }
                }

                // Used calls are answered plus placed calls, and the total adds missed and
                // rejected calls. For example, 6 incoming, 2 outgoing, 1 missed and 1 rejected
                // give 8 / 10, so usedPercent is 80. The value is only logged.
                int usedCall = fetcher.incomingCalls + fetcher.outgoingCalls;
                int totalCall = fetcher.incomingCalls + fetcher.outgoingCalls + fetcher.missedCalls + fetcher.rejectedCalls;

                // With no calls, 0.0 / 0 is NaN, and casting NaN to int yields 0, so usedPercent is 0
                // rather than an exception.
                int usedPercent = (int) (((double) usedCall / totalCall) * 100);

                Log.d(logTag, "UsedCalls :- " + usedCall + " TotalCall :- " + totalCall + " Per :- " + usedPercent);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*Tab pager adapter*/
    private class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * The tab count comes from tabIcons, so tabTitles and the getItem and instantiateItem
         * cases must have an entry for every icon index.
         */
        public final int tabCount = tabIcons.length;
        private final String[] tabTitles = new String[]{"Most Contact", "Most Talking", "Most Receiving"};

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Inflated with no parent, then attached by TabLayout; position must be 0 to 2 to index
         * the title and icon arrays.
         */
        public View createTabView(int position) {
            View tabView;
            LayoutInflater inflater = LayoutInflater.from(MostContactActivity.this);
            tabView = inflater.inflate(R.layout.mostcontact_custom_tab, null);
            TextView title = tabView.findViewById(R.id.title);
            title.setText(tabTitles[position]);
            ImageView icon = tabView.findViewById(R.id.icon);
            icon.setImageResource(tabIcons[position]);
            return tabView;
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside 0 to 2 leaves fragment null. FragmentPagerAdapter calls this only
            // when its FragmentManager has no fragment for the position.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    mostContactFragment = new MostContactFragment();
                    fragment = mostContactFragment;
                    break;
                case 1:
                    mostTalkingFragment = new MostTalkingFragment();
                    fragment = mostTalkingFragment;
                    break;
                case 2:
                    mostReceivingFragment = new MostReceivingFragment();
                    fragment = mostReceivingFragment;
                    break;

            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page restored after the activity is recreated is not made by getItem, so its
            // field is set here too.
            Object fragment = super.instantiateItem(container, position);
            // The casts assume each position holds the fragment type that getItem creates for it.
            switch (position) {
                case 0:
                    mostContactFragment = (MostContactFragment) fragment;
                    break;
                case 1:
                    mostTalkingFragment = (MostTalkingFragment) fragment;
                    break;
                case 2:
                    mostReceivingFragment = (MostReceivingFragment) fragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Three pages, matching the icon array.
            return tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
