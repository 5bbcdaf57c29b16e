/*
 * Runs the dial screen: a keypad builds a digit string, one list shows up to twenty contacts from
 * ContactLoader, and a second list shows stored contacts filtered by the digits. Each key press
 * appends to the shared static dialedDigits and calls updateNumberField, which mirrors the digits
 * into the read-only number field, swaps the contact list for the search list once any digit is
 * present, and asks the search adapter to filter. Two AsyncTasks fill the lists: LoadContactsTask
 * parses the stored contact JSON into the search adapter, and LoadFavoritesTask hands contacts to
 * the favourites adapter one at a time on the UI thread. The call button, the text watcher and
 * both scroll listeners share dialpadHidden to show, hide and relabel the dialpad.
 */
package com.prisazo.find.number.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prisazo.find.number.Activity.ContactSyncActivity;
import com.prisazo.find.number.MainActivity;
import com.prisazo.find.number.R;
import com.prisazo.find.number.Utils.ActionUtils;
import com.prisazo.find.number.Utils.NetworkChecker;
import com.prisazo.find.number.Utils.PreferenceManager;
import com.prisazo.find.number.adapter.FavoritesListAdapter;
import com.prisazo.find.number.adapter.SearchContactAdapter;
import com.prisazo.find.number.contacts.Contact;
import com.prisazo.find.number.contacts.ContactLoader;
import com.prisazo.find.number.calllog.CallLogEntry;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DialerFragment extends Fragment {
    /**
     * Latest favourites load, kept so that starting a new load can cancel it.
     */
    private LoadFavoritesTask favoritesTask;
    private FavoritesListAdapter favoritesAdapter;
    private SearchContactAdapter searchAdapter;
    private NetworkChecker networkChecker;
    private MainActivity activity;
    private Context context;

    private RecyclerView favoritesList;
    /**
     * Backing list shared with favoritesAdapter; each favourites load replaces it with a fresh
     * list, and rows are appended to it only on the UI thread.
     */
    private ArrayList<Contact> favorites;

    private RecyclerView searchResults;

    /**
     * Contacts parsed from stored JSON for the search list; written by LoadContactsTask on its
     * background thread.
     */
    private ArrayList<Contact> contacts;
    /**
     * Gson needs the full generic type, which erasure removes from ArrayList.class, so an
     * anonymous TypeToken subclass keeps ArrayList<Contact> for fromJson.
     */
    Type contactListType = new TypeToken<ArrayList<Contact>>() {
    }.getType();

    /**
     * This and viewMode are not assigned in this class, so setupFavorites passes their defaults,
     * false and 0, to the favourites adapter.
     */
    private boolean showFavoritesOnly;
    private int viewMode;

    private LinearLayout dialpadLayout;

    /**
     * True while the dialpad is gone; initViews sets it false because the dialpad starts visible.
     */
    private boolean dialpadHidden = true;

    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout backspaceButton;
    private EditText numberField;
    private ImageView clearButton, dialerToggleIcon;

    RelativeLayout key1, key2, key3, key4, key5;
    RelativeLayout key6, key7, key8, key9, key0;
    RelativeLayout keyStar, keyHash, callButton;
    public static String apiVersion = "API_C2L/1";
    /**
     * Digits typed so far, which the number field always mirrors after updateNumberField. Being
     * static, it outlives this fragment and is shared by every instance.
     */
    public static String dialedDigits = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        this.activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialerfragment, null);
        networkChecker = new NetworkChecker(getContext());

        // context and activity are set again from the host before initViews, which needs both for
        // layout managers, adapters and calls.
        context = getActivity();
        activity = (MainActivity) context;

        initViews(rootView);
        return rootView;
    }

    public void initViews(View v) {
        key1 = v.findViewById(R.id.num_1);
        key2 = v.findViewById(R.id.num_2);
        key3 = v.findViewById(R.id.num_3);
        key4 = v.findViewById(R.id.num_4);
        key5 = v.findViewById(R.id.num_5);
        key6 = v.findViewById(R.id.num_6);
        key7 = v.findViewById(R.id.num_7);
        key8 = v.findViewById(R.id.num_8);
        key9 = v.findViewById(R.id.num_9);
        key0 = v.findViewById(R.id.num_0);

        keyStar = v.findViewById(R.id.num_star);
        keyHash = v.findViewById(R.id.num_hash);

        callButton = v.findViewById(R.id.call);
        dialerToggleIcon = v.findViewById(R.id.img_dialer);

        dialpadLayout = v.findViewById(R.id.lout_dialpad);
        dialpadHidden = false;
        dialpadLayout.setVisibility(View.VISIBLE);
        dialerToggleIcon.setImageResource(R.drawable.ic_header_dialer);

        // Acts in three ways: with the dialpad hidden it shows it again, choosing the contacts
        // icon if the field holds text and the dialer icon if not; with the dialpad shown and
        // digits typed it places the call; with the dialpad shown and no digits it hides the
        // dialpad. For example, "555" with the pad shown dials 555, while no digits hide the pad.
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialpadHidden) {
                    if (numberField.getText().toString().trim().length() > 0) {
                        dialpadHidden = false;
                        dialpadLayout.setVisibility(View.VISIBLE);
                        dialerToggleIcon.setImageResource(R.drawable.ic_header_contacts);
                    } else {
                        dialpadHidden = false;
                        dialpadLayout.setVisibility(View.VISIBLE);
                        dialerToggleIcon.setImageResource(R.drawable.ic_header_dialer);
                    }

                } else {
                    // dialedDigits decides whether to call, but the number dialled is the field's
                    // text, which updateNumberField keeps equal to it.
                    if (dialedDigits.trim().length() > 0) {
                        String phoneNumber = numberField.getText().toString();
                        if (phoneNumber != null || !phoneNumber.equals("") || phoneNumber.length() > 0) {
                            try {
                                ActionUtils.callNumber(activity, phoneNumber);
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        dialpadHidden = true;
                        dialpadLayout.setVisibility(View.GONE);
                        dialerToggleIcon.setImageResource(R.drawable.ic_header_dialer);
                    }
                }
            }
        });

        numberField = v.findViewById(R.id.etNumber);
        // TYPE_NULL keeps the soft keyboard from editing the field, so text only arrives through
        // the keypad and updateNumberField.
        numberField.setInputType(InputType.TYPE_NULL);
        backspaceButton = v.findViewById(R.id.rel_cancel);
        clearButton = v.findViewById(R.id.ivCancel);

        // Order matters: setupKeypad needs backspaceButton found above, and the refresh listener
        // and loadFavorites below need refreshLayout and favoritesAdapter, which setupFavorites
        // creates.
        setupSearch(v);
        setupKeypad();
        setupFavorites(v);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh reloads the contact list from scratch.
                loadFavorites();
            }
        });

        loadFavorites();

        numberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text keeps the pad shown with the contacts icon; empty text only
                // switches back to the dialer icon and leaves the pad's visibility as it is.
                if (s != null && s.length() != 0) {
                    dialpadHidden = false;
                    dialpadLayout.setVisibility(View.VISIBLE);
                    dialerToggleIcon.setImageResource(R.drawable.ic_header_contacts);
                } else {
                    dialpadHidden = false;
                    dialerToggleIcon.setImageResource(R.drawable.ic_header_dialer);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
    }

    private void setupFavorites(View v) {
        refreshLayout = v.findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeResources(
                com.prisazo.find.number.R.color.colorPrimary,
                com.prisazo.find.number.R.color.swipe_color1,
                com.prisazo.find.number.R.color.swipe_color2);

        favoritesList = v.findViewById(com.prisazo.find.number.R.id.favoritesRecyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Four columns: each contact takes one cell and a header row takes all four through the
        // lookup below.
        GridLayoutManager gridlayoutManager = new GridLayoutManager(context, 4);
        gridlayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int span = 1;
                // The size check skips positions past the list; any exception also leaves the span
                // at one.
                try {
                    // Header rows take the full grid width
                    if (position < favorites.size() && favorites.get(position).isHeader()) {
                        span = 4;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return span;
            }
        });

        favoritesList.setLayoutManager(gridlayoutManager);

        favorites = new ArrayList<>();
        favoritesAdapter = new FavoritesListAdapter(context, favorites);
        favoritesAdapter.setShowAll(showFavoritesOnly);
        favoritesAdapter.setHighlightedPosition(viewMode);

        favoritesList.setAdapter(favoritesAdapter);

        favoritesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // Any state but idle, that is dragging or settling, hides the dialpad; it stays
                // hidden after scrolling stops.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    dialpadHidden = true;
                    dialpadLayout.setVisibility(View.GONE);
                    dialerToggleIcon.setImageResource(R.drawable.ic_header_dialer);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Creates each LoadFavoritesTask, the only path in this class that fills the favourites list.
     */
    private void loadFavorites() {
        // A load still running is cancelled, so its contacts do not join those of this one.
        if (favoritesTask != null)
            favoritesTask.cancel(false);
        favoritesTask = new LoadFavoritesTask();
        if (favoritesTask != null) {
            // From Honeycomb on, execute() runs tasks one after another on a single serial
            // executor, so the thread pool lets this load run alongside LoadContactsTask instead
            // of waiting behind it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                favoritesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                favoritesTask.execute();
            }
        }
    }

    private void setupSearch(View v) {
        searchResults = v.findViewById(R.id.search_contact_recyclerview);
        searchResults.setLayoutManager(new LinearLayoutManager(activity));

        searchResults.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Same rule as the favourites list: any non-idle scroll state hides the dialpad.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    dialpadHidden = true;
                    dialpadLayout.setVisibility(View.GONE);
                    dialerToggleIcon.setImageResource(R.drawable.ic_header_dialer);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        System.out.println(">>>> loading start....");
        // Started with execute(); until it finishes searchAdapter is null and updateNumberField
        // skips filtering.
        LoadContactsTask task = new LoadContactsTask();
        task.execute();
    }

    public void setupKeypad() {
        // Every key appends its character to dialedDigits and redraws through updateNumberField;
        // no length limit is applied.
        key0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedDigits = dialedDigits + "0";
                updateNumberField();
            }
        });
        key1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedDigits = dialedDigits + "1";
                updateNumberField();
            }
        });
        key2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedDigits = dialedDigits + "2";
                updateNumberField();
            }
        });
        key3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedDigits = dialedDigits + "3";
                updateNumberField();
            }
        });
        key4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedDigits = dialedDigits + "4";
                updateNumberField();
            }
        });
        key5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedDigits = dialedDigits + "5";
                updateNumberField();
            }
        });
        key6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedDigits = dialedDigits + "6";
                updateNumberField();
            }
        });
        key7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedDigits = dialedDigits + "7";
                updateNumberField();
            }
        });
        key8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedDigits = dialedDigits + "8";
                updateNumberField();
            }
        });
        key9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedDigits = dialedDigits + "9";
                updateNumberField();
            }
        });
        // Star and hash are appended as the characters * and #, so the dialled string can hold
        // them.
        keyStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedDigits = dialedDigits + "*";
                updateNumberField();
            }
        });
        keyHash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedDigits = dialedDigits + "#";
                updateNumberField();
            }
        });

        backspaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteLastDigit();
            }
        });
        // A long press clears all digits, which brings the contact list back; returning true
        // consumes the press so no short click follows it.
        backspaceButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dialedDigits = "";
                updateNumberField();
                if (dialedDigits.length() != 0) {
                    dialedDigits = dialedDigits.substring(0, dialedDigits.length() - 1);
                    updateNumberField();
                }
                return true;
            }
        });
    }

    /**
     * Pushes dialedDigits to the screen; every keypad and backspace path ends here.
     */
    public void updateNumberField() {
        Log.d("DialerFragment", "setEditText: " + dialedDigits);
        numberField.setText(dialedDigits);
        // Keeps the cursor after the last digit, for example at index 3 for "123".
        numberField.setSelection(dialedDigits.length());

        // Blank digits show the refresh layout with the contact list and hide search results; any
        // digit does the reverse.
        if (dialedDigits.trim().length() == 0) {
            refreshLayout.setVisibility(View.VISIBLE);
            searchResults.setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.GONE);
            searchResults.setVisibility(View.VISIBLE);
        }

        // The filter is posted to the main looper rather than run inline, so it runs after the
        // current click finishes, and it reads dialedDigits when it runs, not when posted.
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (searchAdapter != null) {
                    searchAdapter.filter(dialedDigits.trim());
                }
            }
        });
    }

    /**
     * Removes the final character; a blank string is reset to empty so substring never gets a
     * negative end. For "123" the result is "12"; for "" it stays "".
     */
    public void deleteLastDigit() {
        if (dialedDigits.trim().length() == 0) {
            dialedDigits = "";
        } else {
            dialedDigits = dialedDigits.substring(0, dialedDigits.length() - 1);
        }
        updateNumberField();
    }

    /**
     * Builds the search adapter from the contact list saved as JSON in PreferenceManager.
     * doInBackground always returns null; the adapter reaches onPostExecute through the
     * searchAdapter field.
     */
    public class LoadContactsTask extends AsyncTask<Void, Void, ArrayList<CallLogEntry>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println(">>>> loading started onPreExecute>>>>>>>");
        }

        @Override
        protected ArrayList<CallLogEntry> doInBackground(Void... params) {
            System.out.println(">>>> loading started>>>>>>>");
            try {
                // Stored text is parsed with Gson; empty text gives an empty list, while text that
                // parses to null opens ContactSyncActivity and stops here.
                if (!PreferenceManager.getContactListData().equals("")) {
                    System.out.println(">>>> loading got data;;;;;;;;;;;;;" + PreferenceManager.getContactListData());
                    contacts = new Gson().fromJson(PreferenceManager.getContactListData(), contactListType);
                    if (contacts == null) {
                        openContactSync();
                        return null;
                    }
                } else {
                    contacts = new ArrayList<>();
                    System.out.println(">>>> loading no data;;;;;;;;;;;;;");
                }
                System.out.println(">>>> loading started got contacts>>>>>>>");
                if (contacts == null) {
                    contacts = new ArrayList<>();
                }
                // The adapter is built on the background thread and attached to the RecyclerView
                // only in onPostExecute, on the UI thread.
                searchAdapter = new SearchContactAdapter(context, contacts);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                openContactSync();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogEntry> result) {
            super.onPostExecute(result);
            System.out.println(">>>> loading finished got contacts>>>>>>>");
            try {
                // searchAdapter stays null when parsing failed and none was built before, and the
                // list is then left without an adapter.
                if (searchAdapter != null) {
                    searchResults.setAdapter(searchAdapter);
                    searchAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the favourites list with the first twenty contacts from ContactLoader, posting each
     * one to the UI thread as it is prepared.
     */
    public class LoadFavoritesTask extends AsyncTask<Void, Contact, Void> {
        private ContactLoader repository;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the UI thread, so the spinner and the list swap happen before
            // any background work.
            refreshLayout.setRefreshing(true);

            repository = new ContactLoader(activity);

            try {
                // A new list replaces the old one in both the field and the adapter, so rows from
                // an earlier load do not remain.
                favorites = null;
                favorites = new ArrayList<>();
                favoritesAdapter.setItems(favorites);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the background thread; a null or empty result adds no rows.
            ArrayList<Contact> contactList = repository.loadContactList(null);

            if (contactList != null) {
                if (contactList.size() > 0) {
                    // Only the first twenty contacts are used, for example 35 gives 20 and 7 gives
                    // 7.
                    int loadLimit = contactList.size() > 20 ? 20 : contactList.size();
                    // section counts sections seen, listPosition is the zero-based section index,
                    // and position is where the current section's header sits once earlier headers
                    // are counted.
                    int section = 0;
                    int listPosition = -1;
                    String lastSection = "";
                    int position = 0;

                    for (int index = 0; index < loadLimit; index += 1) {
                        Contact contact = contactList.get(index);
                        String tempSection = contact.getSectionName();
                        // A new section begins whenever the section name differs from the previous
                        // contact's. Trace for sections A, A, B: index 0 gives listPosition 0,
                        // position 0, section 1; index 2 gives listPosition 1, position 2 + 1 = 3,
                        // section 2.
                        if (!TextUtils.equals(lastSection, tempSection)) {
                            listPosition += 1;
                            position = index + section;
                            section += 1;

                            try {
                                // A clone named after the section is prepared as a header entry;
                                // if cloning fails, the section is still recorded so the next
                                // contact is not treated as a new section.
                                Contact item = (Contact) contact.clone();
                                item.setName(tempSection);
                                item.selected = false;
                                // colorIndex alternates 0, 1, 0 across sections, so neighbouring
                                // sections get different values.
                                item.colorIndex = listPosition % 2;
                                item.sectionPosition = position;

                                final int changedIndex = index;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        favoritesAdapter.notifyItemInserted(changedIndex);
                                        refreshLayout.setRefreshing(false);
                                    }
                                });

                                lastSection = tempSection;
                            } catch (Exception e) {
                                lastSection = tempSection;
                            }
                        }

                        try {
                            final Contact item = (Contact) contact.clone();
                            item.setName(contact.getName());
                            // Every row starts unselected and takes its section's colour and
                            // header position from the counters above.
                            item.selected = false;
                            item.colorIndex = listPosition % 2;
                            item.sectionPosition = position;

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Added on the UI thread, where the adapter reads the list,
                                    // and not once this load is cancelled.
                                    if (isCancelled()) return;
                                    favorites.add(item);
                                    favoritesAdapter.notifyItemInserted(favorites.size() - 1);
                                    refreshLayout.setRefreshing(false);
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Clears the spinner even when no contact was posted, and rebinds the whole list once
            // loading ends.
            refreshLayout.setRefreshing(false);
            favoritesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called from doInBackground, so the switch is posted to the UI thread; it opens
     * ContactSyncActivity and finishes the host activity, leaving the dialer.
     */
    private void openContactSync() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent syncIntent = new Intent(getContext(), ContactSyncActivity.class);
                startActivity(syncIntent);
                getActivity().finish();
            }
        });
    }
}
