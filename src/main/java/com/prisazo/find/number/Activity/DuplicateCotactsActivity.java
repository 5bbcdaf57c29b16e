/*
 * Finds and merges duplicate device contacts from three contact lists that are cached as JSON in
 * preferences. A LoadContactsTask rebuilds allContacts off the main thread, then
 * runDuplicateSearch groups contacts by case-insensitive name and then by shared phone number, and
 * stores both sorted lists in the static resultsByTab map. The number search must follow the name
 * search, because it skips contacts whose name already forms a name group. Only the number groups
 * are shown, with ad placeholder rows mixed in. mergeContacts collects groups and, on a background
 * thread, deletes the ticked members from the contacts provider, inserts one merged contact per
 * group, writes the trimmed lists back to preferences and starts the load and search again.
 */
package com.prisazo.find.number.Activity;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisazo.find.number.Model.ContactProfile;
import com.prisazo.find.number.R;
import com.prisazo.find.number.Utils.PreferenceManager;
import com.prisazo.find.number.Utils.NetworkChecker;
import com.prisazo.find.number.adapter.DuplicateContactAdapter;
import com.prisazo.find.number.ads.AdsManager;
import com.prisazo.find.number.contacts.Contact;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DuplicateCotactsActivity extends AppCompatActivity {
    private Context context;
    private AdsManager adsManager;
    private NetworkChecker networkChecker;

    private LinearLayout noContactsLayout;
    private ProgressBar progressBar;
    private TextView countText;
    private RecyclerView recyclerView;
    private DuplicateContactAdapter adapter;
    /**
     * Rows handed to the adapter: the number groups plus, when online, placeholder ad rows. Ad
     * rows are marked by isFavorite() returning true, which is how showNoContactsView tells them
     * apart.
     */
    private ArrayList<ContactProfile> displayedGroups;

    /**
     * Union built by prepareContacts: mainNumbers, then contactsWithoutNumbers, then temp contacts
     * whose id is in neither. The i and j indices used by the searches and addToGroup are
     * positions in this list, so it must not change while a search runs.
     */
    public ArrayList<Contact> allContacts;
    /**
     * Decoded from their preference entries with null-id contacts removed. removeContactFromLists
     * trims them during a merge, and saveAndReload writes them back.
     */
    private ArrayList<Contact> tempContacts, contactsWithoutNumbers;
    /**
     * Main list; its preference entry being non-empty is what lets a load start at all.
     */
    private ArrayList<Contact> mainNumbers;
    private Toolbar toolbar;
    /**
     * Keys into resultsByTab. The search here fills the first key with name groups and the second
     * with number groups; mergeContacts checks each key for null before reading it.
     */
    final String[] tabTitles = {"Duplicate Contacts","Duplicate Phones","Similar Names"};

    /**
     * Static, so results outlive the activity instance. It is created in onPreExecute if absent,
     * and every search run overwrites both keys it fills.
     */
    public static HashMap<String, ArrayList<ContactProfile>> resultsByTab;
    /**
     * Reset at the start of each mergeGroups call. deletedCount counts queued deletes across all
     * groups and drives the flush every 100.
     */
    int deletedCount = 0, processedGroups = 0;
    private CoordinatorLayout coordinatorLayout;
    private String sourceName = "DuplicateContacts";
    /**
     * Size of allContacts after the last prepareContacts call.
     */
    private int totalCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicatecontacts);
        // Kept as a field because inside the AsyncTask callbacks this refers to the task, while
        // the adapter needs the activity.
        context = this;
        adsManager = AdsManager.getInstance(this);
        adsManager.refreshAdsRandomly(3);
        networkChecker = new NetworkChecker(this);
        initToolbar();
        // Runs last because it may start the load at once, and that load's callback later uses
        // networkChecker and context, which are assigned above.
        initViews();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar's bar only after setSupportActionBar above, so
        // these calls depend on that order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up navigation reports RESULT_OK to the caller before closing.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void initViews() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        countText = findViewById(R.id.txt_duplicatecontact_count);
        progressBar = findViewById(R.id.progUpdating);
        noContactsLayout = findViewById(R.id.noBlockedContact);
        recyclerView = findViewById(R.id.recyclerview_duplicatecontact);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        displayedGroups = new ArrayList<>();

        // The load starts only when the main list's preference is non-empty. Otherwise the empty
        // view shows and no search runs, even if the other two lists hold data.
        if (!PreferenceManager.getContactListData().equals("")) {
            new LoadContactsTask().execute();
        } else {
            System.out.println("THREADING.....NO DATA AVAILABLE");
            noContactsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the no-duplicates view while no group is listed; ad rows do not count.
     */
    public void showNoContactsView() {
        boolean hasGroup = false;
        for (ContactProfile group : displayedGroups) {
            // isFavorite() true marks the ad rows added in runDuplicateSearch; any other row is a
            // real group.
            hasGroup = hasGroup || !group.isFavorite();
        }
        noContactsLayout.setVisibility(hasGroup ? View.GONE : View.VISIBLE);
    }

    @SuppressWarnings("unchecked")
    private void loadContactsFromPrefs() {
        Gson gson = new Gson();
        // TypeToken captures the generic List<Contact> type that Gson needs. Gson builds an
        // ArrayList for a List target, which the ArrayList fields accept.
        Type type = new TypeToken<List<Contact>>(){}.getType();

        // Each of the three entries is decoded the same way: an empty string or a parse exception
        // gives an empty list instead of an error.
        if (!PreferenceManager.getContactListData().equals("")) {
            try {
                mainNumbers = gson.fromJson(PreferenceManager.getContactListData(), type);
            } catch (Exception e) {
                mainNumbers = new ArrayList<>();
            }
        } else {
            mainNumbers = new ArrayList<>();
        }

        if (!PreferenceManager.getOtherContactData().equals("")) {
            try {
                contactsWithoutNumbers = gson.fromJson(PreferenceManager.getOtherContactData(), type);
            } catch (Exception e) {
                contactsWithoutNumbers = new ArrayList<>();
            }
        } else {
            contactsWithoutNumbers = new ArrayList<>();
        }

        if (!PreferenceManager.getNotFoundContactListData().equals("")) {
            try {
                tempContacts = gson.fromJson(PreferenceManager.getNotFoundContactListData(), type);
            } catch (Exception e) {
                tempContacts = new ArrayList<>();
            }
        } else {
            tempContacts = new ArrayList<>();
        }

        System.out.println(">>>> contact list 1111:::" + mainNumbers.size());
        System.out.println(">>>> contact list 2222:::" + contactsWithoutNumbers.size());
        System.out.println(">>>> contact list 3333:::" + tempContacts.size());

        // Dropping contacts with a null id here lets containsId, listContainsId and
        // removeContactFromLists call getId().equals without a null check.
        removeInvalidContacts(mainNumbers);
        removeInvalidContacts(contactsWithoutNumbers);
        removeInvalidContacts(tempContacts);

        System.out.println(">>>> contact list 1111:::" + mainNumbers.size());
        System.out.println(">>>> contact list 2222:::" + contactsWithoutNumbers.size());
        System.out.println(">>>> contact list 3333:::" + tempContacts.size());
    }

    // removes contacts without an id
    public void removeInvalidContacts(ArrayList<Contact> list) {
        // Walks backwards so that removing index i does not shift the next element still to be
        // checked. Example: for [x, y] with both ids null, going down removes y at 1 and then x at
        // 0, whereas a forward loop would skip y once x's removal shifts it to 0.
        for (int i = list.size()-1; i >= 0; i--) {
            if (list.get(i).getId() == null) {
                list.remove(i);
            }
        }
    }

    private void prepareContacts() {
        // Reloading first means allContacts always reflects what is stored, including what a merge
        // has just written back.
        loadContactsFromPrefs();
        allContacts = new ArrayList<>();
        allContacts.addAll(mainNumbers);

        if (contactsWithoutNumbers != null) {
            allContacts.addAll(contactsWithoutNumbers);
        }

        ArrayList<Contact> notFoundTemp = new ArrayList<>();
        // A temp contact joins only when its id is not already among the main and without-number
        // contacts. The check runs against allContacts before notFoundTemp is added, so two temp
        // entries that share an id new to allContacts are both kept.
        for (int i = 0; i < tempContacts.size(); i++) {
            if (!containsId(tempContacts.get(i).getId())) {
                notFoundTemp.add(tempContacts.get(i));
                System.out.println("NotFound ::: " + tempContacts.get(i).getName()+" "
                        + tempContacts.get(i).getNumber());
            }
        }

        if (notFoundTemp.size() > 0) {
            allContacts.addAll(notFoundTemp);
        }

        totalCount = allContacts.size();
    }

    /**
     * Linear scan over allContacts, so the temp filter above costs one full pass per temp contact.
     */
    private boolean containsId(String id) {
        boolean found = false;
        for (int i = 0; i < allContacts.size(); i++) {
            if (allContacts.get(i).getId().equals(id)) {
                found = true;
                break;
            }
        }
        return found;
    }

    private void runDuplicateSearch() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The name search runs first because findDuplicatesByNumber reads its result from
                // resultsByTab.
                findDuplicatesByName();
                findDuplicatesByNumber();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The count shows number groups only and is taken before any ad rows are added.
                countText.setText(" (" + resultsByTab.get(tabTitles[1]).size() +")");
                System.out.println(">>>> all duplicate data:::::"
                        + resultsByTab.get(tabTitles[1]).size() + "::"
                        + resultsByTab.get(tabTitles[0]).size());

                displayedGroups.clear();
                displayedGroups.addAll(resultsByTab.get(tabTitles[1]));
                // Ads are mixed in only when online and there are more than 3 groups: one row at
                // index 3, and the same row object again at the end once the list has at least 10
                // rows. Example: 9 groups become 10 rows after the first insert, so a second ad
                // makes 11; 8 groups end at 9 rows with one ad.
                if (networkChecker.isConnected() && displayedGroups.size() >3  ) {
                    ContactProfile adRow = new ContactProfile();
                    adRow.setFavorite(true);
                    displayedGroups.add(3, adRow);

                    if (displayedGroups.size() >= 10) {
                        displayedGroups.add(adRow);
                    }
                }
                // A new adapter is built on each search, bound to displayedGroups and the
                // coordinator layout.
                adapter = new DuplicateContactAdapter(context, coordinatorLayout, displayedGroups);
                recyclerView.setAdapter(adapter);
                showNoContactsView();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Created on the main thread before doInBackground puts results into it.
                if (resultsByTab == null) {
                    resultsByTab = new HashMap<>();
                }
            }
        }.execute();
    }

    private void findDuplicatesByName() {
        Log.d("DUPLICATE CONTACT::","STARTING OF DUPLICATE CONTACTS");
        ArrayList<ContactProfile> contactProfiles = new ArrayList<>();

        // Every pair i < j is compared once. Example with A "Bob", B "bob", C "BOB": (0,1) creates
        // [A,B], (0,2) finds that group and adds C, and (1,2) finds C already there and changes
        // nothing, so the group's count is 3.
        for (int i = 0; i < allContacts.size(); i++) {
            for (int j = i+1; j < allContacts.size(); j++) {
                // Only i's name is null-checked; a null name at j simply fails equalsIgnoreCase.
                if (allContacts.get(i).getName() != null) {
                    if (allContacts.get(i).getName().equalsIgnoreCase(allContacts.get(j).getName())) {
                        // The group is looked up by name rather than by id, so each
                        // case-insensitive name ends up in a single group.
                        int posOfExistingData = indexOfGroupByName(contactProfiles,
                                allContacts.get(j).getName());

                        if (posOfExistingData != -1) {
                            if (!listContainsId(contactProfiles.get(posOfExistingData).getContactDatas(),
                                    allContacts.get(j).getId())) {
                                addToGroup(contactProfiles, posOfExistingData, i, j);
                            }
                        } else {
                            // With no group yet, a new one is made with i as its first member, and
                            // i's fields head the group.
                            addToGroup(contactProfiles, posOfExistingData, i, j);
                        }
                    }
                }
            }
        }

        sortGroups(contactProfiles);
        resultsByTab.put(tabTitles[0], contactProfiles);
    }

    /**
     * Matches ids with equals, relying on every stored contact having a non-null id.
     */
    private boolean listContainsId(ArrayList<Contact> list, String id) {
        boolean found = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(id)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Groups are looked up by contact i's id among their members, so a set sharing a number is one
     * group. Example: A, B and C share a number. i=0 builds [A,B,C], and i=1 finds B and C in it.
     */
    private void findDuplicatesByNumber() {
        Log.d("DUPLICATE NAMES::","STARTING OF DUPLICATE NUMBERS");
        // Name groups from the run just before. A contact whose name matches one of them does not
        // start a number group, though it can still be added as j.
        ArrayList<ContactProfile> nameGroups = resultsByTab.get(tabTitles[0]);
        ArrayList<ContactProfile> contactProfiles = new ArrayList<>();
        // A pair is skipped when contact i's main number is in this dismissed list, whatever j's
        // number is.
        ArrayList<String> dismissedContacts = PreferenceManager.getDismissedContacts();

        for (int i = 0; i < allContacts.size(); i++) {
            // Only contacts with a main number start a group, since sharePhoneNumber calls equals
            // on that number.
            if (allContacts.get(i).getNumber() != null) {
                int posOfExistingData = indexOfGroupByName(nameGroups, allContacts.get(i).getName());

                if (posOfExistingData == -1) {
                    for (int j = i+1; j < allContacts.size(); j++) {
                        if (i != j) {
                            if (sharePhoneNumber(i, j)) {
                                if (!dismissedContacts.contains(allContacts.get(i).getNumber())) {
                                    int existingPos =
                                            indexOfGroupById(contactProfiles, allContacts.get(i).getId());
                                    // A new group is made when i is in none; otherwise j is
                                    // appended unless it is already a member.
                                    if (existingPos == -1 || !listContainsId(contactProfiles.get(existingPos).getContactDatas(),
                                            allContacts.get(j).getId())) {
                                        addToGroup(contactProfiles, existingPos, i, j);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        sortGroups(contactProfiles);
        resultsByTab.put(tabTitles[1], contactProfiles);
    }

    /**
     * Returns the first group whose members include the id, or -1.
     */
    private int indexOfGroupById(ArrayList<ContactProfile> list, String id) {
        int pos = -1;
        for (int i = 0; i < list.size(); i++) {
            if (listContainsId(list.get(i).getContactDatas(), id)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    // true when both contacts have the same main number or share any of their other numbers
    private boolean sharePhoneNumber(int pos1, int pos2) {
        boolean found = false;

        // j's main number may be null; equals then returns false and the typed numbers decide.
        if (allContacts.get(pos1).getNumber().equals(allContacts.get(pos2).getNumber())) {
            found = true;
        } else if (allContacts.get(pos1).getNumbersByType() != null &&
                allContacts.get(pos2).getNumbersByType() != null) {
            // Every type of one contact is compared with every type of the other, so a number
            // stored under different types still matches. Example: A {home:[333]} and B
            // {mobile:[333]} with different main numbers returns true on the first hit.
            for (Integer type1 : allContacts.get(pos1).getNumbersByType().keySet()) {
                for (Integer type2 : allContacts.get(pos2).getNumbersByType().keySet()) {
                    ArrayList<String> numbers1 =
                            allContacts.get(pos1).getNumbersByType().get(type1);

                    if (numbers1 != null && numbers1.size() > 0) {
                        ArrayList<String> numbers2 =
                                allContacts.get(pos2).getNumbersByType().get(type2);
                        for (int i = 0; i < numbers2.size(); i++) {
                            if (numbers1.contains(numbers2.get(i))) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return found;
    }

    private int indexOfGroupByName(ArrayList<ContactProfile> list, String name) {
        int pos = -1;
        for (int i = 0; i < list.size(); i++) {
            // Only name-group lists are passed here, and their groups take their name from a
            // contact whose name was non-null, so getName() is non-null here; a null search name
            // never matches and gives -1.
            if (list.get(i).getName().equalsIgnoreCase(name)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    private void addToGroup(ArrayList<ContactProfile> list, int pos, int pos1, int pos2) {
        // Existing group: only contact pos2 is appended and the count raised by one, because pos1
        // is already a member.
        if (pos != -1) {
            int groupDataCount = list.get(pos).getCount() + 1;
            list.get(pos).setCount(groupDataCount);
            list.get(pos).getContactDatas().add(allContacts.get(pos2));
        } else {
            ContactProfile contactProfile = new ContactProfile();
            // New groups start at count 2 with pos1 then pos2. pos1's fields, with its main number
            // stored as location, head the group until mergeGroups picks a head from the ticked
            // members.
            contactProfile.setCount(2);

            ArrayList<Contact> contactDataList = new ArrayList<>();

            contactDataList.add(allContacts.get(pos1));
            contactDataList.add(allContacts.get(pos2));

            contactProfile.setContactDatas(contactDataList);
            contactProfile.setContactId(allContacts.get(pos1).getId());
            contactProfile.setLocation(allContacts.get(pos1).getNumber());
            contactProfile.setName(allContacts.get(pos1).getName());
            contactProfile.setLabel(allContacts.get(pos1).getLabel());
            contactProfile.setEmail(allContacts.get(pos1).getEmail());
            contactProfile.setNumbersByType(allContacts.get(pos1).getNumbersByType());
            contactProfile.setPhoto(allContacts.get(pos1).getPhoto());

            if (allContacts.get(pos1).getPhotoUri() != null &&
                    !allContacts.get(pos1).getPhotoUri().equals("")) {
                contactProfile.setPhotoPath(allContacts.get(pos1).getPhotoUri());
            }

            // A non-empty photo URI replaces the photo set from getPhoto above.
            if (allContacts.get(pos1).getPhotoUri() != null &&
                    !allContacts.get(pos1).getPhotoUri().equals("")) {
                contactProfile.setPhoto(Uri.parse(allContacts.get(pos1).getPhotoUri()));
            }

            list.add(contactProfile);
        }
    }

    private void sortGroups(ArrayList<ContactProfile> list) {
        // Collections.sort is stable, so groups with equal names keep the order in which the
        // search found them.
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareContacts((ContactProfile)o1, (ContactProfile)o2);
            }

            public int compareContacts(ContactProfile contact1, ContactProfile contact2) {
                if (contact1.getName() != null &&
                        contact2.getName() != null) {
                    if(contact1.getName().equalsIgnoreCase(contact2.getName())) {
                        return 0;
                    } else {
                        return contact1.getName().compareToIgnoreCase(contact2.getName());
                    }
                } else {
                    // groups without a name come first
                    return contact1.getName() != null ? 1 : contact2.getName() != null ? -1 : 0;
                }
            }
        });
    }

    public void mergeContacts(final ContactProfile contactProfile, final boolean isAll) {

        // build the list of selected groups depending on whether we're merging all contacts or just particular ones
        final ArrayList<ContactProfile> selected = new ArrayList<>();

        // Merge-all takes every group flagged by isVerified from each key that has results.
        if (isAll) {
            for (int i = 0; i < tabTitles.length; i++) {
                if (resultsByTab != null && resultsByTab.size() > 0 && resultsByTab.get(tabTitles[i]) != null) {
                    for (int k = 0; k < resultsByTab.get(tabTitles[i]).size(); k++) {
                        if (resultsByTab.get(tabTitles[i]).get(k).isVerified()) {
                            selected.add(resultsByTab.get(tabTitles[i]).get(k));
                            Log.d("Merge Contacts::","::::GOT CHECKED ITEM:::"+resultsByTab.get(tabTitles[i]).get(k).getContactId());
                        }
                    }
                }
            }
        } else {
            // Otherwise only the given group is merged.
            selected.add(contactProfile);
        }

        // After a 500 ms delay on a Handler bound to the calling thread's looper, the merge runs
        // in an AsyncTask. Its onPostExecute adds nothing, because mergeGroups saves and reloads
        // by itself from the background thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        mergeGroups(selected);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                    }
                }.execute();
            }
        }, 500);

    }

    // Deletes the contacts of each group and inserts one merged contact per group
    private void mergeGroups(ArrayList<ContactProfile> list) {
        // Both counters start at zero per merge, so the every-100 flush counts only this merge's
        // deletes.
        deletedCount = 0;
        processedGroups = 0;
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        int deletedResults = 0;

        // Groups are handled from last to first, each with its own delete batch followed by its
        // insert.
        for (int i = list.size()-1; i >= 0; i--) {
            ContactProfile contactProfile = list.get(i);
            // Only the ticked contacts are merged and deleted; the first ticked one heads the
            // merged contact.
            for (Contact member : contactProfile.getContactDatas()) {
                if (member.isSelected()) {
                    contactProfile.setContactId(member.getId());
                    contactProfile.setLocation(member.getNumber());
                    contactProfile.setName(member.getName());
                    contactProfile.setEmail(member.getEmail());
                    contactProfile.setNumbersByType(member.getNumbersByType());
                    break;
                }
            }

            for (int j = contactProfile.getContactDatas().size()-1; j >= 0; j--) {
                if (!contactProfile.getContactDatas().get(j).isSelected()) {
                    continue;
                }
                //delete data from contacts
                Log.d("Contact Ids::",":::"+contactProfile.getContactId()+"::"+contactProfile.getContactDatas().get(j).getId());

                // Deleting raw contacts by CONTACT_ID removes every raw contact whose contact id
                // equals the member's id, the head's included.
                ops.add(ContentProviderOperation
                        .newDelete(ContactsContract.RawContacts.CONTENT_URI)
                        .withSelection(ContactsContract
                                        .RawContacts.CONTACT_ID + " = ?",
                                new String[]{contactProfile.getContactDatas().get(j).getId()}).build());


                deletedCount++;

                // The head's entry stays in the cached lists; only the other ticked members are
                // removed from them.
                if (!contactProfile.getContactId().equals(contactProfile.getContactDatas().get(j).getId())) {
                    removeContactFromLists(contactProfile, contactProfile.getContactDatas().get(j).getId());
                }

                // Deletes are flushed every 100 queued operations and the list is replaced by a
                // fresh one. Example: 250 deletes of one group apply batches at 100 and 200, and
                // the last 50 go out before the group's merged contact is inserted.
                if (deletedCount % 100 == 0) {
                    try {
                        ContentProviderResult[] results = getContentResolver()
                                .applyBatch(ContactsContract.AUTHORITY, ops);

                        // Reached only when applyBatch returns. If it throws, the queued deletes
                        // stay in ops and go out again with the group's final batch below.
                        ops = new ArrayList<>(100);

                        if (results != null) {
                            deletedResults += results.length;
                            Log.d("Insert Result::",":::SUCCESS TO DELETE "+(results.length));
                        } else {
                            Log.d("Insert Result::",":::FAILED TO DELETE ");
                        }

                    } catch (RemoteException e) {
                        e.printStackTrace();
                        Log.d("Insert Result::",":::FAILED TO DELETE");
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                        Log.d("Insert Result::",":::FAILED TO DELETE");
                    }
                }
            }

            // The group's deletes go out before its merged contact is inserted, so the new raw
            // contact cannot join a contact id that a later delete removes. When they fail,
            // nothing is inserted.
            try {
                getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                // insert the merged contact
                insertMergedContact(contactProfile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A fresh list per group, whether or not the batch above succeeded.
            ops = new ArrayList<>();
            processedGroups++;
        }

        // Each group's deletes were applied before its insert, so ops is empty here.
        if (deletedCount % 100 != 0) {
            try {
                getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            } catch (Exception e) {
            }
        }
        // count merges and reset after the fifth
        PreferenceManager.setInt(getClass().getSimpleName(),PreferenceManager.getInt(getClass().getSimpleName())+1);

        // The count is keyed by this class's simple name. On the fifth merge an interstitial is
        // requested and the count goes back to zero.
        if (PreferenceManager.getInt(getClass().getSimpleName()) == 5) {
            adsManager.showInterstitialRandomly(1);
            PreferenceManager.setInt(getClass().getSimpleName(),0);
        }

        // Writes the trimmed lists back and starts a new load and search, so resultsByTab and the
        // screen are rebuilt.
        saveAndReload();
    }

    /**
     * Removes the first match from the main and without-number lists. The temp list is searched
     * only when neither of them held the id. The group is used only for logging.
     */
    private void removeContactFromLists(ContactProfile group, String id) {
        boolean isExist = false;
        for (int i = mainNumbers.size()-1; i >= 0; i--) {
            if (mainNumbers.get(i).getId().equals(id)) {
                mainNumbers.remove(i);
                System.out.println("got contact Id....." + group.getContactId());
                isExist = true;
                Log.d("Merge Contact::", ":::::DATA REMOVED FROM MAIN NUMBERS");
                break;
            }
        }

        boolean isExistHidden = false;
        for (int i = contactsWithoutNumbers.size()-1; i >= 0; i--) {
            if (contactsWithoutNumbers.get(i).getId().equals(id)) {
                contactsWithoutNumbers.remove(i);
                isExistHidden = true;
                Log.d("Merge Contact::", ":::::DATA REMOVED FROM WITHOUT NUMBERS");
                break;
            }
        }

        // Temp contacts joined allContacts only when their id was in neither other list, so the
        // temp list is searched only as a fallback.
        if (!isExistHidden && !isExist) {
            for (int i = tempContacts.size()-1; i >= 0; i--) {
                if (tempContacts.get(i).getId().equals(id)) {
                    tempContacts.remove(i);
                    Log.d("Merge Contact::", ":::::DATA REMOVED FROM TEMP NUMBERS");
                    break;
                }
            }
        }
    }

    private boolean insertMergedContact(ContactProfile contactProfile) {
        boolean isStored = false;
        // The head's main number is used only to skip equal main numbers of other members; it is
        // written itself only if it also appears in the head's typed map.
        String phoneNumber = contactProfile.getLocation();
        HashMap<Integer, ArrayList<String>> phonesByType = contactProfile.getNumbersByType();
        // Collects every number written so far, and typed numbers of the other members are checked
        // against it.
        ArrayList<String> addedNumbers = new ArrayList<>();
        String email = contactProfile.getEmail();

        ArrayList<ContentProviderOperation> operations =
                new ArrayList<>();

        // This raw contact insert must stay at index 0, because every data row below points to it
        // with a back reference to 0. Null account type and name leave it tied to no sync account.
        operations.add(ContentProviderOperation
                .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        if (contactProfile.getName() != null) {
            operations.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contactProfile.getName())
                    .build());
        }

        if (phonesByType != null && phonesByType.size() > 0) {
            for (Integer type : phonesByType.keySet()) {
                ArrayList<String> phones = phonesByType.get(type);
                // A null phone gets no row but is still recorded in addedNumbers.
                for (int i = 0; i < phones.size(); i++) {
                    if (phones.get(i) != null) {
                        operations.add(ContentProviderOperation
                                .newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phones.get(i))
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type)
                                .build());
                    }
                    addedNumbers.add(phones.get(i));
                }
            }
        }

        // The email goes in as a work email. StructuredName.RAW_CONTACT_ID names the same
        // raw_contact_id column as Data.RAW_CONTACT_ID.
        if (email != null && !email.equals("")) {
            operations.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, email)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .build());
        }

        // The head is skipped because its name, phones and email were written above. Other members
        // contribute their main number as mobile when it differs from the head's main number, plus
        // any typed phone not already in addedNumbers. Unticked members are left out.
        for (int i = 0; i < contactProfile.getContactDatas().size(); i++) {
            Contact contactData = contactProfile.getContactDatas().get(i);
            Log.d("both IDs>>>>", contactProfile.getContactId() + ":::" + contactData.getId());

            if (!contactProfile.getContactId().equals(contactData.getId()) && contactData.isSelected()) {
                if (contactData.getNumber() != null &&
                        !contactData.getNumber().equals(phoneNumber)) {
                    Log.d("Phone number:::", ":::" + contactData.getNumber());
                    operations.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactData.getNumber())
                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                            .build());

                    addedNumbers.add(contactData.getNumber());
                }
                if (contactData.getNumbersByType() != null && contactData.getNumbersByType().size() > 0) {
                    for (Integer type : contactData.getNumbersByType().keySet()) {
                        if (contactData.getNumbersByType().get(type) != null) {
                            for (int k = 0; k < contactData.getNumbersByType().get(type).size(); k++) {
                                // Typed numbers keep their type and are skipped when already in
                                // addedNumbers, which also stops one number from being written
                                // twice when it comes from different members.
                                if (!addedNumbers.contains(contactData.getNumbersByType().get(type).get(k))) {
                                    String secondPhoneNumber = contactData.getNumbersByType().get(type).get(k);
                                    operations.add(ContentProviderOperation
                                            .newInsert(ContactsContract.Data.CONTENT_URI)
                                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, secondPhoneNumber)
                                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type)
                                            .build());
                                    addedNumbers.add(secondPhoneNumber);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Failures are only logged. The caller ignores the returned flag; the group's deletes
        // have been applied when this insert runs.
        try {
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
            Log.d("Insert Result::",":::SUCCESS TO INSERT");
            isStored = true;
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.d("Insert Result::",":::FAILED TO INSERT");
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            Log.d("Insert Result::",":::FAILED TO INSERT");
        }

        return isStored;
    }

    private void saveAndReload() {
        Gson gson = new Gson();
        Type type = new TypeToken<List<Contact>>(){}.getType();

        // The lists go back into the same three preference entries they were loaded from, so the
        // reload sees the merge's removals.
        String contactsData = gson.toJson(mainNumbers, type);
        String othersData = gson.toJson(contactsWithoutNumbers, type);
        String notFoundData = gson.toJson(tempContacts, type);

        PreferenceManager.setContactListData(contactsData);
        PreferenceManager.setOtherContactData(othersData);
        PreferenceManager.setNotFoundContactListData(notFoundData);

        for (Contact contactData : mainNumbers) {
            System.out.println("Location data :::  "
                    + contactData.getName() + contactData.getNumber());
        }
        for (Contact contactData : contactsWithoutNumbers) {
            System.out.println("Others data :::  "
                    + contactData.getName() + contactData.getNumber());
        }
        // When the main list's entry is empty, no reload runs and the rows on screen are left as
        // they were.
        if (!PreferenceManager.getContactListData().equals("")) {
            new LoadContactsTask().execute();
        } else {
            System.out.println("THREADING.....NO DATA AVAILABLE");
        }
    }

    /**
     * Chains loading and searching: prepareContacts runs off the main thread, and onPostExecute,
     * back on it, starts runDuplicateSearch. The search therefore never sees a half-built
     * allContacts.
     */
    private class LoadContactsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            prepareContacts();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            runDuplicateSearch();
        }
    }
}
