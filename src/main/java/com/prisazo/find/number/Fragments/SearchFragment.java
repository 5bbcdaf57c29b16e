/*
 * A phone-number lookup screen: the user types a number under a fixed country code and presses
 * search. The fragment first looks for the number in a contact list stored as JSON in preferences.
 * If there is no match, it starts a network search and a separate photo request, and both replies
 * fill one shared profile card. A SIM-data lookup runs alongside every search and sets the
 * location line. The flags photoLoaded, hasLocation and hasSearched are reset per search and
 * decide, whatever order the results arrive in, whether a letter avatar replaces the photo. A
 * per-class counter in preferences counts shown results to pace interstitial ads.
 */
package com.prisazo.find.number.Fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.prisazo.find.number.CustomViews.EditTextBackEvent;
import com.prisazo.find.number.CustomViews.LetterTileProvider;
import com.prisazo.find.number.CustomViews.RoundedImageView;
import com.prisazo.find.number.R;
import com.prisazo.find.number.Utils.ApiConstants;
import com.prisazo.find.number.Utils.CallerIdApi;
import com.prisazo.find.number.Utils.NetworkChecker;
import com.prisazo.find.number.Utils.PreferenceManager;
import com.prisazo.find.number.Utils.SearchApiClient;
import com.prisazo.find.number.Utils.SimDataLoader;
import com.prisazo.find.number.ads.AdsManager;
import com.prisazo.find.number.contacts.Contact;
import com.prisazo.find.number.hbb20.CountryCodePicker;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds view references that bindViews fills, so onCreateView must finish before any listener or
 * lookup below touches them.
 */
public class SearchFragment extends Fragment {

    /**
     * Set in onAttach and overwritten with the hosting activity at the end of onCreateView; most
     * calls here use getContext() instead.
     */
    private Context context;

    private CardView profileCard;
    private RelativeLayout profileLayout;
    private ImageView clearButton;
    private RoundedImageView profileImage;
    private TextView nameText, locationText, phoneNumberText, simCardNameText, noDataText;
    private EditTextBackEvent searchBar;
    private ProgressBar searchProgress, photoProgress;

    private CountryCodePicker countryPicker;

    /**
     * Refreshed from NetworkChecker on each queryApi call, so it reflects only the state at the
     * latest query.
     */
    private boolean connected = false;
    /**
     * Set by the SIM-data location callback and read by showCallerInfo to decide whether the
     * location line stays visible, so its value depends on which reply arrived first.
     */
    private boolean hasLocation = false;
    /**
     * True once the remote photo has been drawn; showCallerInfo then skips the letter avatar so it
     * does not paint over the photo.
     */
    private boolean photoLoaded = false;
    /**
     * Set when showCallerInfo runs; the photo failure paths draw initials from nameText only after
     * that, since before it nameText may still hold the previous search's name.
     */
    private boolean hasSearched = false;

    private SimDataLoader locationLookup;

    public static String apiVersion = "API_C2L/1";

    private SearchApiClient apiClient;

    private AdView adView;
    private AdsManager adManager;
    private NetworkChecker networkChecker;
    private CallerIdApi photoFetcher;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's layout attributes are not resolved
        // against the container.
        View rootView = inflater.inflate(R.layout.searchfragment, null);

        // The helpers are created before bindViews because bindViews loads the banner through
        // adManager.
        networkChecker = new NetworkChecker(getContext());
        locationLookup = new SimDataLoader(getContext());
        apiClient = new SearchApiClient();
        photoFetcher = new CallerIdApi(getContext());
        adManager = AdsManager.getInstance(getContext());


        // callFrom tells which backend format the reply uses; each format has its own success
        // test.
        apiClient.setListener(new SearchApiClient.SearchCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, String url, String params, int paramLength, String callFrom) {
                String response = new String(responseBody);
                try {
                    System.out.println(">>> response from ::::" + callFrom);

                    Log.d("Responce", "Data Responce :- " + response);

                    // Any parse failure or missing key jumps to the catch, which shows the same
                    // no-data state as an unrecognised reply.
                    JSONObject jsonObject = new JSONObject(response);

                    // Succeeds only when status.code is 0, and only the first entry of data is
                    // used; an empty data array throws and lands in the catch. This format carries
                    // no image URL, so an empty one is passed.
                    if (callFrom.equalsIgnoreCase("whosthat") && jsonObject.getJSONObject("status").getInt("code") == 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        JSONObject firstResult = jsonArray.getJSONObject(0);
                        String name = firstResult.getString("title");
                        String imageUrl = "";
                        String carrier = firstResult.getString("carrier");

                        showCallerInfo(name, imageUrl, carrier);
                    } else if (callFrom.equalsIgnoreCase("our_api_responce") && jsonObject.getString("status_code").equalsIgnoreCase("1")) {
                        JSONObject info = jsonObject.getJSONObject("info");
                        PreferenceManager.saveSearchedContact(info, params);
                        String name = info.getString("name");
                        String imageUrl = info.getString("image");
                        String carrier = info.getString("carrier");

                        showCallerInfo(name, imageUrl, carrier);
                    } else {
                        // Any other callFrom value or status code ends in the no-data state.
                        profileLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        searchProgress.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    profileLayout.setVisibility(View.GONE);
                    searchProgress.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(int statusCode, Header[] headers, byte[] responseBody, Throwable error, int paramLength) {
                // A failed request ends in the same no-data state as an unrecognised response.
                profileLayout.setVisibility(View.GONE);
                searchProgress.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }

            // Nothing to do here; visibility is already settled in onSuccess or onError.
            @Override
            public void onFinished(int paramLength) {

            }
        });

        // Registering the listener first is harmless: it can only fire after a search, and a
        // search needs the bound search bar.
        bindViews(rootView);
        context = getActivity();

        return rootView;
    }

    /**
     * Fills the profile card from a successful network reply; hits from the stored contact list
     * are shown by lookupNumber directly.
     */
    private void showCallerInfo(String name, String imageUrl, String carrier) {
        // Lets later photo-failure callbacks build initials from nameText.
        hasSearched = true;

        // The number is read from the search bar when the reply arrives, e.g. name code XX, code
        // 12 and text 5551234 give "(XX) +12 5551234".
        String phoneNumber = searchBar.getText().toString();
        if (phoneNumber != null && phoneNumber.length() > 0) {
            String countryCode = countryPicker.getSelectedCountryCode();
            String countryCodeName = countryPicker.getSelectedCountryNameCode();
            phoneNumberText.setText("(" + countryCodeName + ") +" + countryCode + " " + phoneNumber);
            phoneNumberText.setVisibility(View.VISIBLE);
        } else {
            phoneNumberText.setVisibility(View.GONE);
        }

        // A name that is empty, or the text "null", is treated like an absent name and takes the
        // else branch.
        if (name != null && name.length() > 0 && !name.equalsIgnoreCase("null")) {

            nameText.setText(name);

            // Initials are drawn only while no photo has loaded; a photo that arrives later
            // replaces them in onResourceReady.
            if (!photoLoaded) {
                String nameArray[] = name.split(" ");
                setLetterAvatar(nameArray);
            }

            if (carrier != null && carrier.length() > 0) {
                simCardNameText.setText(carrier);
                simCardNameText.setVisibility(View.VISIBLE);
            } else {
                simCardNameText.setVisibility(View.GONE);
            }

            // The location text was set by the SIM-data callback, which may also arrive after this
            // point and then sets visibility itself.
            if (hasLocation) {
                locationText.setVisibility(View.VISIBLE);
            } else {
                locationText.setVisibility(View.GONE);
            }


            if (name == null || name.length() == 0 || name.equalsIgnoreCase("null")) {
                profileLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                searchProgress.setVisibility(View.GONE);

            } else {
                noDataText.setVisibility(View.GONE);
                searchProgress.setVisibility(View.GONE);
                profileLayout.setVisibility(View.VISIBLE);

            }

            searchProgress.setVisibility(View.GONE);
            profileCard.setVisibility(View.VISIBLE);

            // Counter keyed by this class's simple name, raised once per shown result; when it
            // reaches 2 an interstitial is preloaded, and lookupNumber shows one on every third
            // stored hit.
            PreferenceManager.setInt(this.getClass().getSimpleName(), PreferenceManager.getInt(this.getClass().getSimpleName()) + 1);

            if (PreferenceManager.getInt(this.getClass().getSimpleName()) == 2) {
                adManager.preloadInterstitial();
            }


        } else {

            // No usable name: a default gray icon is set, the card is hidden and the no-data text
            // shown.
            nameText.setText(name);
            profileImage.setImageResource(R.drawable.ic_user_default_gray);
            profileCard.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            searchProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Builds an initials tile from the name split on spaces. With two or more non-empty leading
     * parts, it takes the first character of up to two parts whose trimmed first character is a
     * letter or digit, e.g. "Ann Lee" gives "AL". If fewer than two qualify, get(1) throws and the
     * catch uses the raw first characters of parts 0 and 1: "Ann -x" collects only "A", then falls
     * back to "A-".
     */
    private void setLetterAvatar(String nameArray[]) {

        // One dimension resource is used for both width and height, so the tile is square.
        int tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        try {

            // A name starting with a space yields an empty first part, and then nothing is drawn:
            // the image and photo spinner stay as they were.
            if (nameArray[0].length() > 0) {
                LetterTileProvider letterTileProvider = new LetterTileProvider(getContext());
                Bitmap letterBitmap = null;

                if (nameArray.length >= 2 && nameArray[0].length() > 0 && nameArray[1].length() > 0) {
                    try {
                        ArrayList<String> character = new ArrayList<>();

                        for (int i = 0; i < nameArray.length; i++) {
                            if (character.size() < 2) {
                                if (!nameArray[i].trim().equalsIgnoreCase("")) {
                                    if (Character.isLetterOrDigit(nameArray[i].trim().charAt(0)))
                                        character.add(String.valueOf(nameArray[i].trim().charAt(0)));
                                }
                            } else {
                                break;
                            }
                        }
                        String displayName = character.get(0) + character.get(1);

                        letterBitmap = letterTileProvider.getLetterTile(displayName, "0", tileSize, tileSize);
                    } catch (Exception ex) {
                        String displayName = String.valueOf(nameArray[0].charAt(0)) + String.valueOf(nameArray[1].charAt(0));
                        letterBitmap = letterTileProvider.getLetterTile(displayName, "0", tileSize, tileSize);
                    }

                } else {
                    // A single-part name gives a one-letter tile, e.g. "Ann" gives "A".
                    if (nameArray[0] != null && nameArray[0].length() > 0) {
                        letterBitmap = letterTileProvider.getLetterTile(String.valueOf(nameArray[0].charAt(0)), "0", tileSize, tileSize);
                    } else if (nameArray[1] != null && nameArray[1].length() > 0) {
                        nameArray[1].replaceAll(" ", "");
                        letterBitmap = letterTileProvider.getLetterTile(String.valueOf(nameArray[1].charAt(0)), "0", tileSize, tileSize);
                    } else {
                        String displayName = "##";
                        letterBitmap = letterTileProvider.getLetterTile(displayName, "0", tileSize, tileSize);

                    }
                }

                // The tile stands in for the photo, so the photo spinner is hidden.
                profileImage.setImageBitmap(letterBitmap);

                photoProgress.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the tile falls back to the white default icon.
            profileImage.setImageResource(R.drawable.ic_user_default_white);
        }
    }


    /**
     * Looks up views, sets the country and wires the input listeners; adManager must already exist
     * for the banner call.
     */
    private void bindViews(View view) {
        clearButton = view.findViewById(R.id.clear_btn);

        searchBar = view.findViewById(R.id.search_bar_text);

        profileLayout = view.findViewById(R.id.profileLayout);
        searchProgress = view.findViewById(R.id.searchProgress);
        photoProgress = view.findViewById(R.id.photoLoadProgress);
        profileImage = view.findViewById(R.id.imgProfile);

        nameText = view.findViewById(R.id.txtName);
        profileCard = view.findViewById(R.id.profileCard);
        locationText = view.findViewById(R.id.txtLocation);
        phoneNumberText = view.findViewById(R.id.txtPhoneNumber);
        simCardNameText = view.findViewById(R.id.txtSimCardName);
        noDataText = view.findViewById(R.id.txtNoData);

        countryPicker = view.findViewById(R.id.spCountryPicker);
        // The picker is disabled, so the country comes only from the stored default.
        countryPicker.setEnabled(false);

        // Stores a fallback code when none is saved, so the parse below has a value.
        if (PreferenceManager.getDefaultCountryCode() == null || PreferenceManager.getDefaultCountryCode().equalsIgnoreCase("")) {
            PreferenceManager.setDefaultCountryCode("91");
        }

        // A stored code that is not an integer is only logged, and the picker keeps its own
        // selection.
        try {
            countryPicker.setCountryForPhoneCode(Integer.parseInt(PreferenceManager.getDefaultCountryCode()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }


        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) profileImage.getLayoutParams();

        // Both sides come from the same scaled value, so the avatar stays square.
        params.width = PreferenceManager.scaleToScreen(500);
        params.height = PreferenceManager.scaleToScreen(500);


        adView = view.findViewById(R.id.bannerAdView);
        adManager.loadBanner(adView);


        searchBar.setOnEditTextImeBackListener(new EditTextBackEvent.ImeBackListener() {

            @Override
            public void onImeBack(EditTextBackEvent ctrl, String text) {
                // Pressing back to close the keyboard hides the profile layout.
                profileLayout.setVisibility(View.GONE);

            }
        });

        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action starts a lookup; other actions return false so the
                // editor's default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(profileLayout.getWindowToken(), 0);
                    // The old image is cleared and the flags reset before the lookup, so results
                    // from the previous search cannot decide the avatar for this one.
                    profileImage.setImageResource(0);
                    photoLoaded = false;
                    hasSearched = false;
                    noDataText.setVisibility(View.GONE);
                    searchProgress.setVisibility(View.VISIBLE);
                    lookupNumber(searchBar.getText().toString().trim(), countryPicker.getSelectedCountryCode());
                    handled = true;
                }
                return handled;
            }
        });

        searchBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    // On finger lift, the previous result, the no-data text and the spinner are
                    // hidden, ready for new input. Returning false lets the text field still
                    // handle the touch.
                    case MotionEvent.ACTION_UP:
                        profileCard.setVisibility(View.GONE);
                        noDataText.setVisibility(View.GONE);
                        searchProgress.setVisibility(View.GONE);
                        profileLayout.setVisibility(View.VISIBLE);
                        break;
                }
                return false;
            }

        });


        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the text is non-empty.
                if (s.length() > 0) {
                    System.out.println(">>> onTextChanged 000::::" + s);
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    System.out.println(">>> onTextChanged 111::::" + s);
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing leaves the same layout state as touching the bar, plus empty text.
                searchBar.setText("");
                clearButton.setVisibility(View.GONE);
                searchProgress.setVisibility(View.GONE);
                profileCard.setVisibility(View.GONE);
                noDataText.setVisibility(View.GONE);
                profileLayout.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Matches against the stored list with contains and indexOf, using a probe Contact with only
     * number and country code set. A stored hit is shown directly; no list, an empty list or no
     * match falls through to queryApi.
     */
    public void lookupNumber(String phoneNumber, String countryCode) {

        Gson gson = new Gson();
        ArrayList<Contact> savedContacts;

        Type type = new TypeToken<ArrayList<Contact>>() {
        }.getType();

        // An empty stored string means no saved contacts, so Gson is not called.
        if (!PreferenceManager.getContactListData().equals("")) {
            savedContacts = gson.fromJson(PreferenceManager.getContactListData(), type);
        } else {
            savedContacts = new ArrayList<>();
        }

        if (savedContacts != null) {
            if (savedContacts.size() > 0) {
                try {
                    Contact contact = new Contact();
                    contact.setNumber(phoneNumber);
                    contact.setCountryCode(countryCode);
                    if (savedContacts.contains(contact)) {
                        int index = savedContacts.indexOf(contact);

                        if (index != -1) {
                            String name = savedContacts.get(index).getName();
                            String carrier = savedContacts.get(index).getCarrier();
                            String city = savedContacts.get(index).getCity();
                            String state = savedContacts.get(index).getState();
                            String image = savedContacts.get(index).getPhotoUrl();

                            nameText.setText(name);

                            // A stored photo URL is loaded straight into the avatar; without one,
                            // initials are drawn from the stored name.
                            if (image != null && !image.equalsIgnoreCase("")) {
                                Glide.with(getContext())
                                        .load(image)
                                        .into(profileImage);
                            } else {
                                String nameArray[] = name.split(" ");
                                setLetterAvatar(nameArray);
                            }

                            // This format differs from showCallerInfo: code 12 and number 5551234
                            // give "(+12) - 5551234".
                            phoneNumberText.setText("(+" + countryCode + ") - " + phoneNumber);

                            // City and state are joined with a bare comma, e.g. "Pune" and "MH"
                            // give "Pune,MH".
                            locationText.setText(city + "," + state);
                            simCardNameText.setText(carrier);
                            profileCard.setVisibility(View.VISIBLE);
                            searchProgress.setVisibility(View.GONE);

                            PreferenceManager.setInt(this.getClass().getSimpleName(), PreferenceManager.getInt(this.getClass().getSimpleName()) + 1);

                            if (PreferenceManager.getInt(this.getClass().getSimpleName()) == 2) {
                                adManager.preloadInterstitial();
                            }

                            // Shares the counter with showCallerInfo; here counts 3, 6, 9 and so
                            // on also request an interstitial.
                            if (PreferenceManager.getInt(this.getClass().getSimpleName()) % 3 == 0) {

                                adManager.showInterstitialRandomly(1);
                            }
                        }
                    } else {
                        queryApi(phoneNumber);
                    }
                } catch (Exception ex) {
                }


            } else {
                queryApi(phoneNumber);
            }
        } else {
            queryApi(phoneNumber);
        }


        // Runs on every search, whether the number was found locally or not; only the location
        // callback changes anything.
        locationLookup.loadSimData(phoneNumber, countryPicker.getSelectedCountryCode().toString(), new SimDataLoader.SimDataListener() {
            @Override
            public void onName(String name) {
                // Do nothing
            }

            @Override
            public void onCarrier(String carrier) {
            }

            @Override
            public void onLocation(String location) {
                System.out.println(">>> location detail:::" + location);
                // An empty location hides the line and clears hasLocation, so showCallerInfo keeps
                // it hidden.
                if (!location.equalsIgnoreCase("")) {
                    locationText.setText(location);
                    locationText.setVisibility(View.VISIBLE);
                    hasLocation = true;
                } else {
                    locationText.setText("");
                    locationText.setVisibility(View.GONE);
                    hasLocation = false;
                }
            }

            @Override
            public void onState(String state) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Requests photo data for the number; the result callback builds an image URL from
     * ApiConstants.baseUrl and stored values, then loads it with Glide.
     */
    private void fetchPhoto(String phoneNumber) {

        photoFetcher.getPhoto(countryPicker.getSelectedCountryCode().toString(), phoneNumber, 0, new CallerIdApi.ApiCallback() {
            @Override
            public void onStart(String cv, String cli, int requestCode) {
                // The photo spinner is shown at start and hidden in onFinish.
                photoProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(String cv, String cli, String cid, int requestCode) {

                // The URL joins the stored cv and cid with the returned cli and cid values as
                // query parameters.
                final String imageUrl = ApiConstants.baseUrl + "cv=" + PreferenceManager.getCv() + "&cli=" + cli + cid + "&cid=" + PreferenceManager.getCid();

                System.out.println(">>> photo url ::::" + imageUrl);

                // The Glide load and the view changes it triggers are posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        Glide.with(getContext())
                                .load(imageUrl)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                        System.out.println(">>> onLoadFailed......");
                                        // Initials are drawn here only after a name has been
                                        // shown; otherwise showCallerInfo draws them when the name
                                        // arrives.
                                        if (hasSearched) {
                                            String nameArray[] = nameText.getText().toString().split(" ");
                                            setLetterAvatar(nameArray);
                                        }
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        System.out.println(">>> onResourceReady......");
                                        // The image is applied here because the SimpleTarget below
                                        // does nothing; photoLoaded then stops later initials from
                                        // painting over it.
                                        profileImage.setImageDrawable(resource);
                                        photoLoaded = true;
                                        return false;
                                    }
                                })
                                .into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    }
                                });
                    }
                });
            }

            @Override
            public void onError(String cv, String cli, String cid, int requestCode) {
                // A failed photo request falls back to initials in the same way as a failed image
                // load.
                if (hasSearched) {
                    String nameArray[] = nameText.getText().toString().split(" ");
                    setLetterAvatar(nameArray);
                }

            }

            @Override
            public void onFinish(String cv, String cli, int requestCode) {
                photoProgress.setVisibility(View.GONE);
            }
        });
    }

    /* -------------------- Query Api Based on the number ---------------------- */

    public void queryApi(String phoneNumber) {
        // When offline, no request is sent and only the spinner is hidden here.
        connected = networkChecker.isConnected();

        // When connected, the text search and the photo request start together, and their replies
        // may arrive in either order.
        if (connected) {
            try {
                apiClient.search(getContext(), countryPicker.getSelectedCountryCode().toString(), phoneNumber, 0);
                fetchPhoto(phoneNumber);
            } catch (Exception e) {
            }
        } else {
            searchProgress.setVisibility(View.GONE);
        }
    }

}
