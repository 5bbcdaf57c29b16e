/*
 * Shows the contact cards saved in preferences as JSON, one photo at a time, and lets the user
 * swipe each one away; a liked photo is written into the phone contact with the same number.
 * CardLoadTask reads and indexes the saved cards off the main thread, then setupAdapter starts
 * loadCardAt. loadCardAt asks CallerIdApi for one card's photo and, from onFinish, moves to the
 * next position, wrapping to 0 at most once per chain, until 15 photos are queued or it reaches
 * startIndex. Each photo that Glide downloads is appended to the static loadedPhotos queue, and
 * mainListener refreshes the adapter. A swipe consumes the head of that queue through
 * advanceQueue, which marks the card done, saves all cards and refills the queue when one card is
 * left.
 */
package com.prisazo.find.number.Activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.prisazo.find.number.MainActivity;
import com.prisazo.find.number.R;
import com.prisazo.find.number.Utils.CallerIdApi;
import com.prisazo.find.number.Utils.ApiConstants;
import com.prisazo.find.number.Utils.PermissionChecker;
import com.prisazo.find.number.Utils.PreferenceManager;
import com.prisazo.find.number.adapter.ProfilePhotoAdapter;
import com.prisazo.find.number.ads.AdsManager;
import com.prisazo.find.number.contacts.Contact;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class FindPhotoActivity extends AppCompatActivity {

    /**
     * Every saved card, each given its list position as its index by loadAllCards, so a queued
     * card's getIndex is also its position here; removeCard and saveAllCards write the whole list
     * back to preferences.
     */
    private ArrayList<Contact> allCards;

    private Context context;

    /**
     * Created in setupRecycler; lookupContactId asks it whether contacts may be read before
     * querying.
     */
    private PermissionChecker permissionHelper;

    /**
     * Resolves one card's number to a photo path per loadCardAt call; its onFinish callback drives
     * the next fetch.
     */
    private CallerIdApi photoFetcher;

    /**
     * Asks for a random interstitial in onCreate and preloads one each time advanceQueue starts a
     * refill.
     */
    private AdsManager adsManager;

    /**
     * Generic list type that Gson needs in order to parse the saved JSON into Contact objects,
     * because a plain class literal cannot carry the element type.
     */
    Type recordType = new TypeToken<List<Contact>>() {
    }.getType();

    private TextView noDataText;

    private RecyclerView recyclerView;

    /**
     * Static, so its value is not tied to one instance of this screen. Set true when a photo
     * result arrives and false when a fetch chain stops; setupAdapter and advanceQueue start a new
     * chain only while it is false.
     */
    public static boolean loading = false;

    /**
     * Static queue of cards whose photos have downloaded, shared with the adapter; index 0 is the
     * card being swiped. setupAdapter reuses it when it is already set instead of starting empty.
     */
    public static ArrayList<Contact> loadedPhotos;

    private ProfilePhotoAdapter photoAdapter;

    /**
     * True while a liked card's photo downloads; both Glide callbacks in adapterListener clear it.
     */
    boolean busy = false;

    /**
     * onFinish keeps chaining only while fewer than this many photos are queued.
     */
    final int maxLoaded = 15;

    private Toolbar toolbar;

    private ProgressBar progressBar;

    private LinearLayout retryLayout;

    /**
     * Bitmap of the most recently liked photo, handed to the background save task; reset at the
     * start of each successful download.
     */
    private Bitmap pendingBitmap = null;

    /**
     * Position the first fetch chain starts at, taken from the saved last-action index, with -1
     * mapped to 1. onFinish stops a chain when its next position equals this value.
     */
    private int startIndex = 0;

    /**
     * Handles a swipe on the front card. A dislike only advances the queue. A like first downloads
     * the front card's photo, saves it to the matching contact in the background and then
     * advances. Both Glide outcomes clear busy and advance, so a card whose download fails still
     * leaves the queue.
     */
    ProfilePhotoAdapter.OnSwipeListener adapterListener = new ProfilePhotoAdapter.OnSwipeListener() {
        @Override
        public void onSwiped(boolean liked) {
            // Ignores swipes when no card is queued, or while a liked photo still downloads, so
            // the queue moves once for it and its photo goes to its own contact.
            if (loadedPhotos == null || loadedPhotos.size() <= 0 || busy) {
                return;
            }

            if (liked) {
                busy = true;
                // submit() starts the download without a view target; only the listener sees the
                // result.
                Glide.with(context)
                        .load(loadedPhotos.get(0).getPhotoUrl())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                             boolean isFirstResource) {
                                busy = false;
                                advanceQueue();
                                // Returning false leaves Glide's own failure handling in place;
                                // the card is dropped without anything being saved.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,
                                             Target<Drawable> target, DataSource dataSource,
                                             boolean isFirstResource) {
                                busy = false;
                                // A photo that fails to decode leaves no bitmap of an earlier card.
                                pendingBitmap = null;
                                try {
                                    // A still image arrives as a BitmapDrawable. Any other
                                    // drawable is cast to GifDrawable and its encoded bytes are
                                    // decoded. A failed cast or decode is caught and leaves
                                    // pendingBitmap null, so nothing is saved.
                                    if (resource instanceof BitmapDrawable) {
                                        pendingBitmap = ((BitmapDrawable) resource).getBitmap();
                                    } else {
                                        ByteBuffer byteBuffer =
                                                ((GifDrawable) resource)
                                                        .getBuffer();
                                        pendingBitmap = bitmapFromBuffer(byteBuffer);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (pendingBitmap != null) {
                                        // advanceQueue() removes this card before the task runs
                                        final String name = loadedPhotos.get(0).getName();
                                        final String number = loadedPhotos.get(0).getNumber();
                                        // The contact lookup and photo write run on a background
                                        // thread because they query and update the contacts
                                        // provider.
                                        new AsyncTask<Void, Void, Void>() {
                                            @Override
                                            protected Void doInBackground(Void... voids) {
                                                savePhotoForCaller(
                                                        name,
                                                        number,
                                                        pendingBitmap);
                                                return null;
                                            }
                                        }.execute();
                                    }

                                    // Runs whether or not a bitmap was obtained, so the liked card
                                    // leaves the queue either way.
                                    advanceQueue();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return false;
                            }
                        }).submit();
            } else {
                advanceQueue();
            }
        }
    };

    /**
     * Copies the buffer's remaining bytes into an array and decodes them, which advances the
     * buffer's position; BitmapFactory returns null for bytes it cannot decode.
     */
    private Bitmap bitmapFromBuffer(ByteBuffer byteBuffer) {
        byte[] bytes = new byte[byteBuffer.remaining()];
        byteBuffer.get(bytes);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Drops the front card after a swipe. It marks the card photo-loaded and saves, records its
     * index as the last action if that index is higher, and removes the card from the queue and
     * the adapter. It then either starts a refill or chooses whether the spinner or the empty text
     * shows. It needs at least one queued card, which adapterListener checks before calling.
     */
    private void advanceQueue() {

        removeCard(loadedPhotos.get(0));

        // Only raises the saved index. For example, with 7 saved, swiping card 3 keeps 7, while
        // swiping card 9 saves 9.
        if (loadedPhotos.get(0).getIndex() > PreferenceManager.getLastActionIndex()) {
            PreferenceManager.setLastActionIndex(loadedPhotos.get(0).getIndex());
        }

        loadedPhotos.remove(0);
        // Tells the adapter about the removal and rebinds the card that is now at position 0.
        photoAdapter.notifyItemRemoved(0);
        photoAdapter.notifyItemChanged(0);

        // When one card is left and no fetch chain runs, fetching more starts from the position
        // just after that card's index.
        if (loadedPhotos.size() == 1 && !FindPhotoActivity.loading) {
            boolean isEnd;
            // The size check repeats the outer condition, so loadAt is the remaining card's index
            // plus one; for example, a remaining index of 4 gives 5.
            int loadAt = (loadedPhotos.size() == 1) ? loadedPhotos.get(loadedPhotos.size() - 1).getIndex() + 1 : 0;
            // Past the last card, fetching restarts at 0 with isEnd set. With 10 cards and a
            // remaining index of 9, loadAt is 10, so fetching restarts at 0.
            if (loadAt >= allCards.size()) {
                isEnd = true;
                loadAt = 0;
            } else {
                isEnd = false;
            }
            System.out.println(">>> search data::::" + loadAt + ":::" + isEnd);
            loadCardAt(allCards, loadAt, isEnd);
            adsManager.preloadInterstitial();
        } else if (loadedPhotos.size() == 0 && FindPhotoActivity.loading) {
            progressBar.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
        } else if (loadedPhotos.size() == 0 && !FindPhotoActivity.loading) {
            progressBar.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            noDataText.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches one card's photo path and, from onFinish, schedules the next position, so chained
     * calls walk the card list one position at a time. position is the list index given to the
     * API. isEnd marks that the chain has already wrapped to 0 and must stop at the end of the
     * list.
     */
    private void loadCardAt(final ArrayList<Contact> cards, final int position,
                            final boolean isEnd) {
        System.out.println(
                ">>> search data 1111::::" + position + ":::" + isEnd + "::" + loadedPhotos.size());
        // Only the card's country code and number go to the API, with position passed as the index
        // that the callbacks use to pick the card.
        photoFetcher.getPhoto(cards.get(position).getCountryCode(), cards.get(position).getNumber(),
                position, new CallerIdApi.ApiCallback() {
                    @Override
                    public void onStart(String name, String number, int index) {

                    }

                    @Override
                    public void onResult(String name, String number, String photoUrl, final int index) {
                        // The full photo address is the API base with the saved cv and cid values
                        // around the number and the returned path. A card stores this same string
                        // as photoUrl once its photo loads, so it can be compared on later runs.
                        final String photoLink =
                                ApiConstants.baseUrl + "cv=" + PreferenceManager.getCv() + "&cli=" +
                                        number +
                                        photoUrl + "&cid=" + PreferenceManager.getCid();

                        if (cards.get(index).getPhotoUrl() == null) {
                            System.out.println(">>> search photo check is null......");
                        } else {
                            System.out.println(">>> search photo check condition::::" +
                                    allCards.get(index).getLabel());
                            System.out.println(">>> search photo check condition::::" + index +
                                    "::" + cards.get(index).isPhotoLoaded() + ":::" +
                                    photoLink.equalsIgnoreCase(cards.get(index).getPhotoUrl()));
                            System.out.println(">>> photo url to match 11:::" + photoLink);
                            System.out.println(
                                    ">>> photo url to match 22:::" + cards.get(index).getPhotoUrl());
                        }

                        // Any result marks a chain as running, which keeps setupAdapter and
                        // advanceQueue from starting a second one.
                        loading = true;
                        // A card already marked loaded whose stored link equals this one, ignoring
                        // case, was swiped before, so its photo is not fetched again.
                        if (cards.get(index).isPhotoLoaded() &&
                                cards.get(index).getPhotoUrl() != null &&
                                photoLink.equalsIgnoreCase(cards.get(index).getPhotoUrl())) {
                            System.out.println(">>> recursive call photo exist returning...::::");
                        } else {
                            // A card already queued under this index is not added a second time.
                            if (isPositionLoaded(position)) {
                                System.out.println(">>> already in a list...::::");
                                return;
                            }
                            // Glide downloads the photo before the card is queued, so only cards
                            // whose image loads enter the queue; a failed download just leaves the
                            // card out.
                            Glide.with(FindPhotoActivity.this).load(photoLink).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model,
                                                 Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model,
                                                 Target<Drawable> target, DataSource dataSource,
                                                 boolean isFirstResource) {
                                    // Stores the link and index on the card and saves all cards.
                                    // Once the card is also swiped and marked loaded, the check
                                    // above skips it on later runs.
                                    cards.get(index).setPhotoUrl(photoLink);
                                    cards.get(index).setIndex(index);
                                    saveAllCards();

                                    if (loadedPhotos == null) {
                                        loadedPhotos = new ArrayList<>();
                                    }
                                    loadedPhotos.add(cards.get(index));

                                    // Refreshes the adapter and hides the spinner and the empty
                                    // text now that a card is queued.
                                    if (mainListener != null) {
                                        mainListener.onLoadingStarted();
                                    }
                                    return false;
                                }
                            }).submit();
                        }
                    }

                    @Override
                    public void onError(String error, String name, String number, int index) {

                    }

                    @Override
                    public void onFinish(String name, String number, int index) {
                        System.out.println(">>> finished position::::" + position + ":::" +
                                PreferenceManager.getLastActionIndex());
                        // Under 15 queued photos, the chain moves to position+1 unless that equals
                        // startIndex. Before a wrap it continues in order and passes the end by
                        // wrapping to 0 with isEnd set; after a wrap it stops at the end. For
                        // example, with 10 cards and startIndex 4, it visits 4 through 9, then 0
                        // with isEnd set, then 1, 2 and 3, and stops when next is 4.
                        if (loadedPhotos.size() < maxLoaded) {
                            int next = position + 1;
                            if (next == startIndex) {
                                System.out.println(
                                        ">>> getFindPhotoLastActionIndex finished....returning ...");
                                loading = false;
                                if (mainListener != null) {
                                    mainListener.onLoadingFinished();
                                }
                            } else {
                                System.out.println(
                                        ">>> getting photos::::" + isEnd + ":::" + next + ":::" +
                                                cards.size());
                                if (!isEnd && next < cards.size()) {
                                    loadCardAt(cards, next, false);
                                } else if ((!isEnd && next >= cards.size()) ||
                                        (isEnd && next < cards.size())) {
                                    // Past the end the position becomes 0. After a wrap the
                                    // position is already below the size, so it is kept.
                                    int loadAt = next;
                                    if (loadAt >= cards.size()) {
                                        loadAt = 0;
                                    }
                                    loadCardAt(cards, loadAt, true);
                                } else {
                                    // Already wrapped and at the end of the list: the chain stops.
                                    System.out.println(">>> loading photos finished....." +
                                            loadedPhotos.size());
                                    loading = false;
                                    if (FindPhotoActivity.this.mainListener != null) {
                                        FindPhotoActivity.this.mainListener.onLoadingFinished();
                                    }
                                }
                            }
                        } else {
                            // Enough photos are queued, so the chain stops; advanceQueue starts
                            // another once one card is left.
                            System.out.println(">>> loading photos finished 01010....." +
                                    loadedPhotos.size());
                            loading = false;
                            if (FindPhotoActivity.this.mainListener != null) {
                                FindPhotoActivity.this.mainListener.onLoadingFinished();
                            }
                        }
                    }
                });
    }

    /**
     * Linear scan of the queue for a card whose stored index equals position.
     */
    private boolean isPositionLoaded(int position) {
        boolean found = false;
        for (int i = 0; i < loadedPhotos.size(); i++) {
            if (loadedPhotos.get(i).getIndex() == position) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Passed to MainActivity.registerCallback in setupRecycler and also called directly in this
     * class. It refreshes the adapter when a card is queued, and when a chain stops it shows the
     * empty text only if the queue is empty.
     */
    MainActivity.MainCallback mainListener = new MainActivity.MainCallback() {
        @Override
        public void onLoadingStarted() {
            if (photoAdapter != null) {
                photoAdapter.notifyDataSetChanged();
            }
            progressBar.setVisibility(View.GONE);
            noDataText.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingFinished() {
            if (loadedPhotos != null && loadedPhotos.size() > 0) {
                progressBar.setVisibility(View.GONE);
                noDataText.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Reads the start position, builds the views, adds one to this screen's open count stored
     * under the class's simple name, and asks for a random interstitial. It then loads the cards
     * in the background. setupAdapter runs only after that load, so allCards is set before any
     * fetch begins.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findphoto);
        context = FindPhotoActivity.this;
        photoFetcher = new CallerIdApi(this);
        adsManager = AdsManager.getInstance(this);
        startIndex = PreferenceManager.getLastActionIndex();
        // -1 means no card has been acted on yet, and the first chain then starts at position 1.
        if (startIndex == -1) {
            startIndex = 1;
        }

        setupRecycler();
        setupToolbar();
        bindViews();
        int counter = PreferenceManager.getInt(getClass().getSimpleName());
        counter++;
        PreferenceManager.setInt(getClass().getSimpleName(), counter);
        adsManager.showInterstitialRandomly(5);

        new CardLoadTask().execute();
    }

    /**
     * Also creates the permission checker and registers mainListener with MainActivity; the
     * adapter is attached later, in setupAdapter.
     */
    private void setupRecycler() {
        permissionHelper = new PermissionChecker(this);
        recyclerView = findViewById(R.id.photosRecycler);

        final LinearLayoutManager llm =
                new LinearLayoutManager(FindPhotoActivity.this, RecyclerView.VERTICAL, false) {
                    @Override
                    public boolean supportsPredictiveItemAnimations() {
                        return true;
                    }
                };
        recyclerView.setLayoutManager(llm);

        MainActivity.registerCallback(mainListener);
    }

    private void bindViews() {
        noDataText = findViewById(R.id.txtNoData);
        progressBar = findViewById(R.id.activity_main_progress_bar);
        retryLayout = findViewById(R.id.linear_tryagain);
    }

    /**
     * Rebuilds allCards from preferences and gives each card its list position as its index, which
     * the queue and removeCard use to reach it. It runs on CardLoadTask's background thread, and a
     * card that throws is skipped without using up an index.
     */
    private void loadAllCards() {
        ArrayList<Contact> rawData = readSavedCards();
        allCards = new ArrayList<>();
        if (rawData != null) {
            int index = 0;
            for (Contact data : rawData) {
                try {
                    Log.d("FindPhotoActivity", "getData: " + data.getPhotoUrl());
                    data.setIndex(index);
                    allCards.add(data);
                    index++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.d("FindPhotoActivity", "getData: found:::" + allCards.size());
        }
    }

    /**
     * Runs on the main thread after the cards load. It reuses or creates the queue and adapter,
     * shows the spinner and starts the first chain unless one is already running.
     */
    private void setupAdapter() {
        if (loadedPhotos == null) {
            loadedPhotos = new ArrayList<>();
        }
        if (photoAdapter == null) {
            photoAdapter = new ProfilePhotoAdapter(FindPhotoActivity.this, loadedPhotos);
        }
        photoAdapter.setListener(adapterListener);

        recyclerView.setAdapter(photoAdapter);

        progressBar.setVisibility(View.VISIBLE);
        // No cards, nothing to fetch: the empty text shows.
        if (allCards.isEmpty()) {
            mainListener.onLoadingFinished();
            return;
        }
        if (!FindPhotoActivity.loading) {
            // For example, with 10 cards and a saved index of 4, the chain starts at 4 not yet
            // wrapped; with a saved index of 9, it starts at 0 already wrapped.
            int loadAt = startIndex;
            boolean isEnd = false;
            // When the last acted-on index reaches the final card, or the start lies past it (a
            // single card), fetching restarts at 0 in the wrapped state.
            if (PreferenceManager.getLastActionIndex() >= allCards.size() - 1 || loadAt >= allCards.size()) {
                loadAt = 0;
                isEnd = true;
            }
            System.out.println(">>> search data 000::::" + loadAt + ":::" + isEnd);
            loadCardAt(allCards, loadAt, isEnd);
        } else {
            noDataText.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the JSON list saved in preferences; an empty string or a parse exception gives an
     * empty list.
     */
    private ArrayList<Contact> readSavedCards() {
        ArrayList<Contact> rawData;
        try {
            if (!PreferenceManager.getContactListData().equals("")) {
                rawData = new Gson().fromJson(PreferenceManager.getContactListData(),
                        recordType);
            } else {
                rawData = new ArrayList<>();
            }
        } catch (Exception e) {
            rawData = new ArrayList<>();
        }
        return rawData;
    }

    /**
     * The back arrow saves all cards and returns RESULT_OK before closing the screen.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAllCards();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Loads the cards off the main thread. Back on the main thread, onLoaded calls the base
     * onPostExecute and then setupAdapter.
     */
    class CardLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... none) {
            loadAllCards();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoaded(result);
        }

        protected void onLoaded(Void result) {
            super.onPostExecute(result);
            setupAdapter();
        }
    }

    /**
     * Runs on the background save task. It finds the contact id for the number, with 0 when there
     * is no match, no permission or an empty number, and writes the photo into that contact. It
     * then copies the contact's resulting photo URI into the saved card with the same name and
     * number. For example, a number with no contact gives null, which is parsed as 0, so nothing
     * is written.
     */
    private void savePhotoForCaller(String name, String number, Bitmap photoBitmap) {
        int contactId =
                Integer.parseInt(lookupContactId(number) == null ? "0" : lookupContactId(number));
        Log.d("FindPhotoActivity", "savePhotoToContact: " + contactId);
        if (contactId != 0) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            if (photoBitmap != null) {
                photoBitmap.compress(Bitmap.CompressFormat.PNG, 75, stream);
                writeContactPhoto(photoBitmap, contactId);
                String photoURI = lookupPhotoUri(number);
                if (photoURI != null && !photoURI.equalsIgnoreCase("")) {
                    updateSavedPhotoUri(name, number, photoURI);
                }
            }
        }
    }

    /**
     * Reloads the saved list rather than using allCards, and finds the card through contains and
     * indexOf with a probe Contact that carries only a name and number, so the match follows
     * Contact's equals. The list is saved back whether or not a card matched.
     */
    private void updateSavedPhotoUri(String name, String number, String photoURI) {
        ArrayList<Contact> allCards = readSavedCards();
        Contact card = new Contact();
        card.setName(name);
        card.setNumber(number);
        if (allCards.contains(card)) {
            int index = allCards.indexOf(card);
            if (index != -1) {
                Contact updatedCard = allCards.get(index);
                updatedCard.setPhotoUrl(photoURI);
            }
        }
        PreferenceManager.setContactListData(new Gson().toJson(allCards));
    }

    /**
     * Marks the card at this card's index in allCards as photo-loaded and saves the whole list;
     * the list read back here only feeds the log line. The card's index must be a valid position
     * in allCards.
     */
    private void removeCard(final Contact card) {
        System.out.println(">>> removing card 111::::" + card.getLabel() + ":::" + card.getIndex());
        allCards.get(card.getIndex()).setPhotoLoaded(true);
        PreferenceManager.setContactListData(new Gson().toJson(allCards));
        ArrayList<Contact> allCards = readSavedCards();
        System.out.println(
                ">> after saved data::::" + allCards.get(card.getIndex()).getLabel() + "::" +
                        allCards.get(card.getIndex()).isPhotoLoaded());
    }

    private void saveAllCards() {
        PreferenceManager.setContactListData(new Gson().toJson(allCards));
    }

    /**
     * Looks the number up through PhoneLookup and returns PHOTO_URI from the last matching row,
     * which can be null if that row has no photo. It returns an empty string when nothing matches
     * or the query throws.
     */
    private String lookupPhotoUri(String phone) {
        String photoURI = "";
        try {
            Uri lookupContactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phone));
            Cursor contactLookupCursor = getContentResolver().query(lookupContactUri,
                    new String[] {PhoneLookup.PHOTO_URI, PhoneLookup._ID}, null, null, null);
            if (contactLookupCursor.moveToFirst()) {
                do {
                    photoURI = contactLookupCursor.getString(
                            contactLookupCursor.getColumnIndex(PhoneLookup.PHOTO_URI));
                } while (contactLookupCursor.moveToNext());
            }
        } catch (Exception e) {
        }
        return photoURI;
    }

    /**
     * Writes the bitmap as a full-quality JPEG into the contact's photo data row. It takes the
     * first raw contact of the contact id, looks for an existing photo row for that raw contact,
     * updates that row or inserts a new one, and marks the photo super-primary. Any exception is
     * caught and logged.
     */
    private void writeContactPhoto(Bitmap photoBitmap, int rowContactId) {
        try {
            if (photoBitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                final Cursor rawcontacts =
                        this.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                                new String[] {
                                        ContactsContract.RawContacts._ID
                                }, ContactsContract.RawContacts.CONTACT_ID + " = " + rowContactId,
                                null, null);
                Uri rawContactUri = null;
                if (!rawcontacts.isAfterLast()) {
                    rawcontacts.moveToFirst();
                    long rawcontactid = rawcontacts.getLong(0);
                    rawContactUri = ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                            .appendPath("" + rawcontactid).build();
                }
                rawcontacts.close();

                ContentValues values = new ContentValues();
                int photoRow = -1;
                // Selects the photo rows of that raw contact by raw contact id and the photo MIME
                // type.
                String where = ContactsContract.Data.RAW_CONTACT_ID +
                        " == " + ContentUris.parseId(rawContactUri) + " AND " +
                        ContactsContract.CommonDataKinds.Photo.MIMETYPE +
                        "=='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";
                Cursor cursor = this.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                        null, where, null, null);

                int idIdx =
                        cursor.getColumnIndexOrThrow(ContactsContract.Data._ID);
                if (cursor.moveToFirst()) {
                    photoRow = cursor.getInt(idIdx);
                }
                cursor.close();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, ContentUris.parseId(rawContactUri));
                values.put(ContactsContract.CommonDataKinds.Photo.IS_SUPER_PRIMARY, 1);
                values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray());
                values.put(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                // photoRow stays -1 when no photo row was found, and that case inserts a new row.
                if (photoRow >= 0) {
                    this.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,
                            ContactsContract.Data._ID + " = " + photoRow, null);
                } else {
                    this.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                }
            }
        } catch (Exception ex) {
            Log.e("!_@@Image_Exception", "" + ex);
        }
    }

    /**
     * Returns the _ID of the first PhoneLookup match for the number as a string. It returns null
     * when the number is empty, nothing matches or contacts permission is missing, and the
     * missing-permission case also shows a toast.
     */
    private String lookupContactId(String phone) {
        String contactId = null;
        if (!TextUtils.isEmpty(phone)) {
            if (permissionHelper.hasContactsPermission()) {
                Uri lookupContactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(phone));
                Cursor contactLookupCursor = this.getContentResolver().query(lookupContactUri,
                        new String[] {
                                PhoneLookup._ID
                        }, null, null, null);
                if (contactLookupCursor != null) {
                    if (contactLookupCursor.moveToFirst()) {
                        contactId = contactLookupCursor.getString(
                                contactLookupCursor.getColumnIndex(PhoneLookup._ID));
                        contactLookupCursor.close();
                    } else {
                        contactLookupCursor.close();
                    }
                }
            } else {
                // this lookup also runs from a background task
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FindPhotoActivity.this, "Please give contact read permission.",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        return contactId;
    }
}
