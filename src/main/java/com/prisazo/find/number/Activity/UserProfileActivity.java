/*
 * Shows one contact's profile screen: a header with avatar and name, sections listing the
 * contact's phone numbers, emails and addresses, a call-log tab, quick-action buttons and WhatsApp
 * shortcuts. onCreate finds a contact id from the launching intent, either directly or by phone
 * lookup on the number. initViews then wires the views and starts two AsyncTasks: one loads the
 * contact's phones, emails and addresses and then renders the header and detail rows, the other
 * fetches call-log entries for the number into a RecyclerView. The action buttons read the shared
 * phoneContacts, emailContacts and addressContacts lists, which are null until the loading task
 * fills them. Blocking keeps a Gson JSON list through PreferenceManager.
 */
package com.prisazo.find.number.Activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisazo.find.number.CustomViews.CustomTextView;
import com.prisazo.find.number.CustomViews.LetterTileProvider;
import com.prisazo.find.number.Model.ContactDetail;
import com.prisazo.find.number.Model.ContactRecord;
import com.prisazo.find.number.R;
import com.prisazo.find.number.Utils.ActionUtils;
import com.prisazo.find.number.Utils.PermissionChecker;
import com.prisazo.find.number.Utils.PreferenceManager;
import com.prisazo.find.number.adapter.CallLogAdapter2;
import com.prisazo.find.number.ads.AdsManager;
import com.prisazo.find.number.calllog.CallLogEntry;
import com.prisazo.find.number.calllog.CallLogFetcher;
import com.prisazo.find.number.contacts.ContactLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the click listener for the four quick-action layouts; detail rows, WhatsApp rows
 * and the tab group use their own anonymous listeners.
 */
public class UserProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView txtName;
    private ImageView ivProfile, ivProfileBanner, callIcon, messageIcon, emailIcon,callIconAlt,emailIconAlt,imgAddress,imgDirection;
    private RecyclerView callLogRecycler;


    /**
     * Mime types of WhatsApp data rows in the contacts provider. The voip one also decides in
     * onCreate whether the WhatsApp section is shown at all, and each is passed unchanged as the
     * intent type when a call is started.
     */
    private final String whatsAppVideoMime = "vnd.android.cursor.item/vnd.com.whatsapp.video.call";
    private final String whatsAppVoipMime = "vnd.android.cursor.item/vnd.com.whatsapp.voip.call";

    /**
     * Number the screen was opened for; it is null when the intent carries none, and the call-log
     * task is then skipped.
     */
    private String contactNumber;
    private LinearLayout callLayout, messageLayout, emailLayout,directionLayout,linearPhone,linearEmail,linearAddress;
    private RelativeLayout callLogLayout,userDetailLayout,relEmail,relAddress,whatsAppLayout,whatsAppTextLayout,whatsAppVoiceLayout,whatsAppVideoLayout;
    /**
     * All three stay null until loadContactSections or ContactLoadTask assigns them.
     * showActionDialog checks for null, while showContactHeader and populateDialogLayout need them
     * set.
     */
    private ArrayList<ContactDetail> phoneContacts,emailContacts,addressContacts;
    private RadioGroup tabRadioGroup;
    private RadioButton rdoCallLog,rdoDetail;

    private CallLogAdapter2 logAdapter;

    private PermissionChecker permissionHelper;
    /**
     * Shared by ContactLoadTask: the three list queries run on a background thread, and its
     * displayName and photoUri are read afterwards on the UI thread.
     */
    ContactLoader contactDataHelper;
    /**
     * Gson type for the blocked-contacts JSON. The TypeToken subclass keeps the generic
     * List<ContactRecord> type that erasure would otherwise drop.
     */
    Type contactListType = new TypeToken<List<ContactRecord>>() {
    }.getType();
    /**
     * contactName and photoUri start empty and are filled only when ContactLoadTask finishes. A
     * block made before then, or for a number with no contact id, stores empty strings for them.
     */
    private String contactName = "";
    private String contactId = "";
    private String photoUri = "";

    /**
     * Tile drawing state set up in initViews. letterTileColors is indexed by setActionIcon, and
     * tileSize is the pixel width and height of every tile drawn here.
     */
    private LetterTileProvider tileProvider;
    private int tileSize;
    private TypedArray letterTileColors;
    private Toolbar toolbar;
    private View appBarLayout;
    private AdsManager adsManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userdetail_activity);

        permissionHelper = new PermissionChecker(this);
        contactDataHelper = new ContactLoader(this);
        initToolbar();
        adsManager = AdsManager.getInstance(this);
        adsManager.showInterstitialRandomly(5);

        // The From extra picks how the contact id is found. Contact screens pass the id directly,
        // and call-history screens pass only a number. Any other value leaves contactId empty and
        // contactNumber null.
        String openedFrom = getIntent().getStringExtra("From");

        if (openedFrom.equalsIgnoreCase("Contact")) {

            contactId = getIntent().getStringExtra("contactID");
            contactNumber = getIntent().getStringExtra("contactNumber");

            // A missing or empty id is recovered by phone lookup on the number. If the number is
            // empty too, contactId keeps the null or empty value it had.
            if (contactId == null || contactId.equalsIgnoreCase("")) {
                Toast.makeText(UserProfileActivity.this, "No Contact ID Found.", Toast.LENGTH_SHORT).show();

                if(contactNumber != null && !contactNumber.equalsIgnoreCase("")) {
                    contactId = findContactId(contactNumber);

                }
            }

        } else if (openedFrom.equalsIgnoreCase("CallHistory")) {

            contactNumber = getIntent().getStringExtra("contactNumber");
            // The first contact matching the number, or null when none matches or the contacts
            // permission is missing.
            contactId = findContactId(contactNumber);

        }

        // initViews must follow the id resolution above, because it starts the loading tasks that
        // read contactId and contactNumber.
        initViews();

        // The WhatsApp section is shown only when the contact has a WhatsApp voip data row.
        // whatsAppLayout exists only after initViews, hence this order.
        String dataId = findWhatsAppDataId(contactId, whatsAppVoipMime);

        if (dataId == null) {
            whatsAppLayout.setVisibility(View.GONE);
        } else {
            whatsAppLayout.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Looks the number up through ContactsContract.PhoneLookup and returns the _ID of the first
     * row. It returns null for an empty number, a missing permission (after a toast), a null
     * cursor or no match.
     */
    private String findContactId(String number) {
        String contactId = null;
        if (TextUtils.isEmpty(number)) {
            return contactId;
        }
        if (permissionHelper.hasContactsPermission()) {
            Uri lookupUri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            String[] projection = {ContactsContract.PhoneLookup._ID};
            Cursor c = this.getContentResolver()
                    .query(lookupUri, projection,
                            null, null, null);
            if (c != null) {
                // The cursor is closed on both branches, so a lookup with no match does not leak
                // it.
                if (c.moveToFirst()) {
                    contactId = c.getString(
                            c.getColumnIndex(ContactsContract.PhoneLookup._ID));
                    c.close();
                } else {
                    c.close();
                }
            }

        } else {
            Toast.makeText(this, "Please give contact read permission.", Toast.LENGTH_SHORT).show();
        }

        return contactId;
    }


    /**
     * Finds the views, tints the action icons, starts loading through loadContactSections and
     * attaches listeners. It must run after contactId and contactNumber are resolved.
     */
    private void initViews() {


        // The tile provider and colours must exist before setActionIcon and the avatar code below
        // use them.
        tileProvider = new LetterTileProvider(this);

        tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        letterTileColors = getResources().obtainTypedArray(R.array.letter_tile_colors);

        ivProfile = findViewById(R.id.ivProfile);
        ivProfileBanner = findViewById(R.id.ivProfileBanner);
        txtName = findViewById(R.id.txtname);

        callLayout = findViewById(R.id.lyt_call);
        messageLayout = findViewById(R.id.lyt_msg);
        emailLayout = findViewById(R.id.lyt_email);
        directionLayout = findViewById(R.id.lyt_direction);

        whatsAppLayout = findViewById(R.id.rel_whatsApp);
        callLogRecycler = findViewById(R.id.userDetailCallLogRecycler);

        callLogLayout = findViewById(R.id.callLogMainLayout);
        userDetailLayout = findViewById(R.id.useDetailMainLayout);
        rdoCallLog = findViewById(R.id.rdoCallLog);
        rdoDetail = findViewById(R.id.rdoDetail);

        callLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        directionLayout.setOnClickListener(this);

        callIconAlt = findViewById(R.id.img_call1);
        emailIconAlt = findViewById(R.id.img_email1);


        callIcon = findViewById(R.id.img_call);
        messageIcon = findViewById(R.id.img_msg);
        emailIcon = findViewById(R.id.img_email);

        whatsAppTextLayout = findViewById(R.id.rel_whatsAppTextMessage);
        whatsAppVoiceLayout = findViewById(R.id.rel_whatsAppVoiceCall);
        whatsAppVideoLayout = findViewById(R.id.rel_whatsAppVideoCall);

        imgDirection = findViewById(R.id.img_direction);
        imgAddress = findViewById(R.id.img_address);
        tabRadioGroup = findViewById(R.id.myCustomTabRadios);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        callLogRecycler.setLayoutManager(layoutManager);

        // Each icon is drawn as a coloured tile. Both address-section icons use the Direction
        // icon.
        setActionIcon(callIconAlt,"Call");
        setActionIcon(callIcon,"Call");
        setActionIcon(messageIcon,"Msg");
        setActionIcon(emailIconAlt,"Email");
        setActionIcon(emailIcon,"Email");
        setActionIcon(imgDirection,"Direction");
        setActionIcon(imgAddress,"Direction");

        loadContactSections();


        // The voice and video rows differ only in the mime type handed to openWhatsAppCall, which
        // looks the contact id up again on each tap.
        whatsAppVoiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWhatsAppCall(whatsAppVoipMime);
            }
        });
        // Text chat goes by phone number rather than by contact data row, so it needs no contact
        // id.
        whatsAppTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println(">>> open whatsApp chat:::" + contactNumber);
                openWhatsAppChat(contactNumber);
            }
        });
        whatsAppVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWhatsAppCall(whatsAppVideoMime);
            }
        });
        // Two-tab switch: the checked button's section is shown and the other hidden. The checked
        // label turns blue and bold, and the other goes back to light black and normal weight. Any
        // id other than rdoCallLog is treated as the detail tab.
        tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (group.getCheckedRadioButtonId() == R.id.rdoCallLog) {
                    System.out.println(">>>> rdoCallLog selected;;;;;;");

                    callLogLayout.setVisibility(View.VISIBLE);
                    userDetailLayout.setVisibility(View.GONE);
                    rdoCallLog.setTextColor(getResources().getColor(R.color.blue));
                    rdoDetail.setTextColor(getResources().getColor(R.color.light_black));
                    rdoCallLog.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    rdoDetail.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                } else {
                    System.out.println(">>>> rdoCallLog userDetail selected;;;;;;");
                    callLogLayout.setVisibility(View.GONE);
                    userDetailLayout.setVisibility(View.VISIBLE);
                    rdoDetail.setTextColor(getResources().getColor(R.color.blue));
                    rdoCallLog.setTextColor(getResources().getColor(R.color.light_black));
                    rdoCallLog.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    rdoDetail.setTypeface(Typeface.DEFAULT, Typeface.BOLD);


                }
            }
        });

    }

    /**
     * Starts the contact-detail load when an id exists. Otherwise it builds a one-entry phone list
     * holding contactNumber plus empty email and address lists, and renders the header at once
     * with the number as both name and image argument. The call-log task runs separately whenever
     * a number is known.
     */
    private void loadContactSections(){

        linearPhone = findViewById(R.id.linear_phone);
        linearEmail = findViewById(R.id.linear_email);
        relEmail = findViewById(R.id.rel_email);
        linearAddress = findViewById(R.id.linear_address);
        relAddress = findViewById(R.id.rel_address);
        if(contactId != null) { new ContactLoadTask().execute(); }
        else {
            phoneContacts = new ArrayList<>();
            phoneContacts.add(new ContactDetail(contactNumber,0,""));
            emailContacts = new ArrayList<>();
            addressContacts = new ArrayList<>();
            // With a non-empty number this takes showContactHeader's Picasso branch. If loading
            // fails, onError draws the initials tile, which for a number starting with a digit or
            // '+' is the plain colour tile.
            showContactHeader(contactNumber, contactNumber);
        }

        if(contactNumber != null){
            new CallLogLoadTask(contactNumber).execute();
        }

    }

    /**
     * Renders the avatar, the name and the three detail sections from the lists already assigned.
     * An empty or null profileUrl draws an initials tile at once; otherwise Picasso loads the
     * image and onError falls back to the same tile. Rows are appended to the section layouts, so
     * each call adds a new set of rows.
     */
    private void showContactHeader(final String name, String profileUrl){

        if(profileUrl == null || profileUrl.equals("")){
            try {
                if (name != null) {
                    // The name is split on single spaces, e.g. "Ana Lopez" gives ["Ana","Lopez"]
                    // and initials "AL". Any exception falls back to the default user icon.
                    String[] NameArray = name.split(" ");
                    setInitialsAvatar(NameArray, 6, ivProfile);
                } else {
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            }catch (Exception ex){
                ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            Picasso.with(this).load(profileUrl)
                    .into(ivProfile, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            try {
                                if (name != null) {
                                    String[] NameArray = name.split(" ");
                                    setInitialsAvatar(NameArray, 6, ivProfile);
                                } else {
                                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                }
                            } catch (Exception ex) {
                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                            }
                        }
                    });
        }

        txtName.setText(name);

        // The phone section always stays visible, with a placeholder row when the list is empty.
        // Empty email and address sections hide relEmail or relAddress and also get a placeholder
        // row.
        if(phoneContacts.size() > 0) {
            for (int i = 0; i < phoneContacts.size(); i++) {
                addDetailRow(linearPhone, i, phoneContacts.get(i).getValue(), phoneContacts.get(i).getLabel(), "Call", "UserProfile");
            }
        } else addDetailRow(linearPhone, -1, "No Contact Found.", "", "", "UserProfile");

        if(emailContacts.size() > 0) {
            for (int i = 0; i < emailContacts.size(); i++) {

                addDetailRow(linearEmail, i, emailContacts.get(i).getValue(), emailContacts.get(i).getLabel(), "Email", "UserProfile");
            }
        }
        else {
            relEmail.setVisibility(View.GONE);
            addDetailRow(linearEmail, -1, "No Email Found.","","","UserProfile");
        }

        if(addressContacts.size() > 0) {
            for(int i =0;i<addressContacts.size();i++) {

                addDetailRow(linearAddress,i,addressContacts.get(i).getValue(),addressContacts.get(i).getLabel(),"Address","UserProfile");
            }
        }
        else {
            relAddress.setVisibility(View.GONE);
            addDetailRow(linearAddress, -1, "No Address Found.","","","UserProfile");
        }

    }

    /**
     * `detailValue` is the detail itself and `typeLabel` its type label, so the first,
     * larger line shows the number, email or address, and the click action reads it back from that
     * view. Index -1 marks a placeholder row: it gets no second line and no click handler, so the
     * empty action strings passed with it are never switched on.
     */
    private void addDetailRow(LinearLayout parentLayout,int i,final String detailValue,String typeLabel, final String action,String fromActivity){

        LinearLayout layout = new LinearLayout(UserProfileActivity.this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Rows after the first get a 35px top margin, so entries are spaced apart while the first
        // row sits flush. Index 0 and placeholders (-1) get no margin.
        if(i >= 1) {
            lp.setMargins(0, 35, 0, 0);
        }
        layout.setLayoutParams(lp);

        final CustomTextView phoneLabel = new CustomTextView(UserProfileActivity.this);
        phoneLabel.setFont(getResources().getString(R.string.font_helvetica_neue_regular));
        phoneLabel.setText(detailValue);
        phoneLabel.setTextSize(18);
        // Without a type label the value line gets its own 5px top margin, since no label line
        // follows it.
        if(typeLabel.equalsIgnoreCase("")){
            final LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp2.setMargins(0,5,0,0);
            phoneLabel.setLayoutParams(lp2);
        }
        layout.addView(phoneLabel);

        if(i != -1) {

            CustomTextView phoneType = new CustomTextView(UserProfileActivity.this);
            phoneType.setFont(getResources().getString(R.string.font_montserrat_light));
            phoneType.setText(typeLabel);
            // An empty label line is still added but set to GONE, so it takes no space. A
            // non-empty one is pulled up 5px toward the value.
            if(typeLabel.equalsIgnoreCase("")){
                phoneType.setVisibility(View.GONE);
            } else {
                final LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp1.setMargins(0, -5, 0, 0);
                phoneType.setLayoutParams(lp1);
            }
            layout.addView(phoneType);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A switch on a String compares with equals. An action matching no case, such
                    // as the empty string, does nothing.
                    switch (action) {
                        case "Call":
                            ActionUtils.callNumber(UserProfileActivity.this, phoneLabel.getText().toString());
                            break;
                        case "Msg":
                            ActionUtils.sendSms(UserProfileActivity.this, phoneLabel.getText().toString());
                            break;
                        case "Email":
                            ActionUtils.sendEmail(UserProfileActivity.this, phoneLabel.getText().toString());
                            break;
                        case "Address":
                            ActionUtils.openMap(UserProfileActivity.this, phoneLabel.getText().toString());
                            break;
                        case "Block":
                            blockContact(phoneLabel.getText().toString());
                            break;
                    }
                }
            });

        }
        parentLayout.addView(layout);
    }
    /**
     * Draws the action's icon bitmap on a coloured tile. The colour index is 6 for Call, 4 for Msg
     * and 2 for Email, and stays 0 for Direction and for anything else, which also switches to the
     * user_thumb image. An undefined colour entry yields lightgrey, and any failure sets the
     * default user icon instead.
     */
    private void setActionIcon(ImageView imageView,String action){

        try {
            Bitmap src = null;
            int colorIndex = 0;
            Resources resources = getResources();

            switch (action) {
                case "Call":
                    colorIndex = 6;
                    src = BitmapFactory.decodeResource(resources, R.drawable.ic_phone_receiver);
                    break;
                case "Msg":
                    colorIndex = 4;
                    src = BitmapFactory.decodeResource(resources, R.drawable.ic_message);
                    break;
                case "Email":
                    colorIndex = 2;
                    src = BitmapFactory.decodeResource(resources, R.drawable.ic_email);
                    break;
                case "Direction":
                    src = BitmapFactory.decodeResource(resources, R.drawable.ic_direction);
                    break;
                default:
                    src = BitmapFactory.decodeResource(resources, R.drawable.user_thumb);
                    break;
            }

            Bitmap tileBitmap = tileProvider.getIconTile(tileSize, tileSize, letterTileColors.getColor(colorIndex, getResources().getColor(R.color.lightgrey)), src);
            imageView.setImageBitmap(tileBitmap);
        } catch (Exception ex){
            ex.printStackTrace();
            imageView.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    private void initToolbar(){
        appBarLayout = findViewById(R.id.appbarlayout);
        toolbar = findViewById(R.id.toolbar);
        // toolbar becomes the action bar, with an empty title
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so these calls
        // must follow it. The up arrow arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
    }

    /**
     * Chooses the avatar from the first characters of the name parts. A first part starting with a
     * digit or '+' gets the plain colour tile, so "+44 20" shows no letters. Otherwise it shows
     * two initials when the first two parts are non-empty, else the first part's initial; "Ana
     * Lopez" with a double space splits into ["Ana","","Lopez"] and shows only "A". An empty first
     * part, as from an empty name, sets no image.
     */
    private void setInitialsAvatar(String[] parts, int colorIndex,ImageView imageView) {
        if (parts.length > 0) {

            try {
                if (parts[0].length() > 0) {
                    char firstChar = parts[0].charAt(0);
                    if ((('0' <= firstChar) && (firstChar <= '9')) || (firstChar == '+')) {
                        try {
                            // colorIndex is passed as its decimal string, which is "6" from both
                            // callers here.
                            Bitmap tileBitmap = tileProvider.getDefaultTile("" + colorIndex, tileSize, tileSize);
                            imageView.setImageBitmap(tileBitmap);
                        }catch (Exception ex){
                            ex.printStackTrace();
                            imageView.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        Bitmap tileBitmap;
                        // This local provider shadows the field for the letter tiles.
                        LetterTileProvider tileProvider = new LetterTileProvider(UserProfileActivity.this);
                        if (parts.length >= 2 && parts[0].length() > 0 && parts[1].length() > 0) {
                            tileBitmap = tileProvider.getLetterTile(String.valueOf(parts[0].charAt(0)) + String.valueOf(parts[1].charAt(0)), "" + colorIndex, tileSize, tileSize);
                        } else if (parts[0] != null && parts[0].length() > 0) {
                            tileBitmap = tileProvider.getLetterTile(String.valueOf(parts[0].charAt(0)), "" + colorIndex, tileSize, tileSize);
                        } else if (parts[1] != null && parts[1].length() > 0) {
                            parts[1].replaceAll(" ", "");
                            tileBitmap = tileProvider.getLetterTile(String.valueOf(parts[1].charAt(0)), "" + colorIndex, tileSize, tileSize);
                        } else {
                            tileBitmap = tileProvider.getLetterTile("##", "" + colorIndex, tileSize, tileSize);
                        }
                        imageView.setImageBitmap(tileBitmap);
                    }
                }
            } catch (Exception ex){
                ex.printStackTrace();
                imageView.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            imageView.setImageResource(R.drawable.ic_user_default_white);
        }

    }

    /**
     * Shared handler for Call, Msg, Email, Direction and Block. With more than one matching entry
     * it shows a dialog listing them, and with exactly one it acts on that entry at once. With
     * none, Call, Msg and Block fall back to contactNumber, while Email and Direction show a
     * toast. The dialog is built on every call but shown only when there are several entries.
     */
    private void showActionDialog(String action){

        Dialog contactDetailDialog = new Dialog(UserProfileActivity.this);
        contactDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contactDetailDialog.setContentView(R.layout.contact_detail_dialog);
        // A transparent window background leaves only the layout's own drawing visible. The
        // animation style applies when the dialog opens and closes.
        contactDetailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        contactDetailDialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        contactDetailDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        LinearLayout layoutDetail = contactDetailDialog.findViewById(R.id.linear_data);
        ImageView imgAction = contactDetailDialog.findViewById(R.id.imgAction);

        switch (action) {
            case "Call":

                // While phoneContacts is still null because contact data is loading, a tap goes
                // straight to contactNumber.
                if(phoneContacts != null && phoneContacts.size()>1) {
                    contactDetailDialog.show();
                    setActionIcon(imgAction,"Call");
                    populateDialogLayout(layoutDetail,"Call");

                } else {
                    if(phoneContacts != null && phoneContacts.size()>0) {
                        ActionUtils.callNumber(UserProfileActivity.this, phoneContacts.get(0).getValue());
                    } else {
                        if(contactNumber != null) {
                            ActionUtils.callNumber(UserProfileActivity.this, contactNumber);
                        }
                        else
                            Toast.makeText(UserProfileActivity.this,"No contact found.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case "Msg":

                if(phoneContacts != null && phoneContacts.size()>1) {
                    contactDetailDialog.show();
                    setActionIcon(imgAction,"Msg");
                    populateDialogLayout(layoutDetail,"Msg");

                } else {
                    if(phoneContacts != null && phoneContacts.size()>0) {
                        ActionUtils.sendSms(UserProfileActivity.this, phoneContacts.get(0).getValue());
                    } else {
                        if(contactNumber != null) {
                            ActionUtils.sendSms(UserProfileActivity.this, contactNumber);
                        }
                        else
                            Toast.makeText(UserProfileActivity.this,"No contact found.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case "Email":

                if(emailContacts != null && emailContacts.size()>1) {
                    contactDetailDialog.show();
                    setActionIcon(imgAction,"Email");
                    populateDialogLayout(layoutDetail,"Email");

                } else {
                    if (emailContacts != null && emailContacts.size() > 0) {
                        ActionUtils.sendEmail(UserProfileActivity.this, emailContacts.get(0).getValue());
                    } else {
                        Toast.makeText(UserProfileActivity.this, "No email address found.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case "Direction":

                if(addressContacts != null && addressContacts.size()>1) {
                    contactDetailDialog.show();
                    setActionIcon(imgAction,"Direction");
                    // Direction maps to the Address rows, whose clicks open the map.
                    populateDialogLayout(layoutDetail,"Address");

                } else {
                    if (addressContacts != null && addressContacts.size() > 0) {
                        ActionUtils.openMap(UserProfileActivity.this, addressContacts.get(0).getValue());
                    } else {
                        Toast.makeText(UserProfileActivity.this, "No address found.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case "Block":

                if(phoneContacts != null && phoneContacts.size()>1){
                    contactDetailDialog.show();
                    // Block reuses the phone list and the Call icon, and each dialog row blocks
                    // its own number when tapped.
                    setActionIcon(imgAction,"Call");
                    populateDialogLayout(layoutDetail,"Block");
                } else {
                    if(phoneContacts != null && phoneContacts.size()>0) {
                        blockContact(phoneContacts.get(0).getValue());
                    } else {
                        if (contactNumber != null) {
                            blockContact(contactNumber);
                        } else
                            Toast.makeText(UserProfileActivity.this, "No contact found.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

        }

    }

    /**
     * Reads the blocked list kept as JSON in PreferenceManager and adds a record for number unless
     * an equal one is present. The whole list is written back either way. An empty string, or JSON
     * that fails to parse, starts a new empty list.
     */
    private void blockContact(String number){

        ArrayList<ContactRecord> blockedContacts;
        try {
            if(!PreferenceManager.getBlockedContacts().equals("")){
                blockedContacts =  new Gson().fromJson(PreferenceManager.getBlockedContacts(),contactListType);
            } else {
                blockedContacts = new ArrayList<ContactRecord>();
            }
        } catch (Exception ex){
            blockedContacts = new ArrayList<ContactRecord>();
        }

        // simName keeps only digits, e.g. "+1 555-0100" becomes "15550100". The other fields take
        // the raw number, contactId, photoUri and contactName as they stand.
        String simName = number.replaceAll("[^0-9]","");
        ContactRecord record = new ContactRecord();
        record.setSimName(simName);
        record.setLocation(number);
        record.setName(contactId);
        record.setPhoneNumber(photoUri);
        record.setTime(contactName);

        // Duplicate detection depends on ContactRecord's equals, and the toast tells the user
        // which case happened.
        if (!blockedContacts.contains(record)) {
            blockedContacts.add(record);
            Toast.makeText(UserProfileActivity.this,"Contact blocked.",Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(UserProfileActivity.this,"Contact already blocked.",Toast.LENGTH_SHORT).show();
        }
        PreferenceManager.setBlockedContacts(new Gson().toJson(blockedContacts));

    }

    @Override
    public void onClick(View v) {

        // Routes the four quick-action layouts to showActionDialog; other ids are ignored.
        switch (v.getId()) {
            case R.id.lyt_call:

                showActionDialog("Call");
                break;
            case R.id.lyt_msg:

                showActionDialog("Msg");
                break;
            case R.id.lyt_email:

                showActionDialog("Email");
                break;
            case R.id.lyt_direction:

                showActionDialog("Direction");
                break;

        }
    }


    /********open whatsApp chat window */
    private void openWhatsAppChat(String contact) {
        // An smsto: URI with the WhatsApp package set asks WhatsApp, rather than the default SMS
        // app, to open a chat for the number. The empty sms_body leaves the message blank.
        Uri uri = Uri.parse("smsto:" + contact);
        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        i.putExtra("sms_body", "");
        i.setPackage("com.whatsapp");
        startActivity(i);
    }

    /**
     * Looks the contact id up again from contactNumber (this local shadows the field) and finds
     * the WhatsApp data row of the given mime type. It opens that row with ACTION_VIEW, typed with
     * the same mime so WhatsApp starts the matching voice or video call. If no row is found,
     * including when there is no contact, it shows a toast.
     */
    private void openWhatsAppCall(String mimeType) {
        String contactId = findContactId(contactNumber);
        String dataID = findWhatsAppDataId(contactId, mimeType);
        if (dataID != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("content://com.android.contacts/data/" + dataID),
                    mimeType);
            intent.setPackage("com.whatsapp");
            startActivity(intent);
        } else {
            Toast.makeText(UserProfileActivity.this, "cannot find this contact on whatsapp", Toast.LENGTH_SHORT).show();
        }
    }

    // id of the contact's WhatsApp data row with the given mime type, or null if there is none
    private String findWhatsAppDataId(String contact, String mimeType) {
        // The selection matches mimetype, account type com.whatsapp and contact_id. A null contact
        // becomes the text "null" through string concatenation and matches no row. When several
        // rows match, the loop leaves the last row's _id.
        String dataID = null;
        // Any exception, such as a missing contacts permission, ends the search and returns the id
        // read so far, or null if none was read.
        try {
            String id;

            ContentResolver cr = this.getContentResolver();
            Cursor cur = cr.query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[]{"contact_id", "mimetype", "_id", "account_type", "data3"},
                    "mimetype =? and account_type=? and contact_id=?", new String[]{mimeType,
                            "com.whatsapp", "" + contact
                    }, null);
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    id = cur.getString(
                            cur.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    dataID = cur.getString(
                            cur.getColumnIndex(ContactsContract.Data._ID));
                    cur.getString(cur.getColumnIndex(ContactsContract.Data.DATA3));
                    Cursor nameCursor = cr.query(
                            ContactsContract.Contacts.CONTENT_URI,
                            new String[]{ContactsContract.Contacts.DISPLAY_NAME}, "_id =?",
                            new String[]{id}, null);

                    while (nameCursor.moveToNext()) {
                    }
                    nameCursor.close();
                }
            }
            cur.close();
        } catch (Exception ex) {
        }

        return dataID;
    }

    /**
     * Runs the three ContactLoader queries for contactId off the UI thread and assigns the shared
     * lists. Then, on the UI thread, it takes the loader's displayName and photoUri and renders
     * the header. Because AsyncTask calls onPostExecute only after doInBackground returns,
     * showContactHeader sees the lists already set.
     */
    public class ContactLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            phoneContacts = contactDataHelper.getPhones(contactId);
            emailContacts = contactDataHelper.getEmails(contactId);
            addressContacts = contactDataHelper.getAddresses(contactId);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Kept in fields so blockContact can put them into block records.
            contactName = contactDataHelper.displayName;
            photoUri = contactDataHelper.photoUri;
            showContactHeader(contactName, photoUri);
        }


    }

    /**
     * Fetches call-log entries for one number in the background and hands them to the screen's
     * RecyclerView adapter on the UI thread.
     */
    public class CallLogLoadTask extends AsyncTask<Void, Void, ArrayList<CallLogEntry>> {

        CallLogFetcher fetcher;
        String phoneNumber = "";

        public CallLogLoadTask(String number) {
            phoneNumber = number;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The fetcher is created on the UI thread in onPreExecute, before doInBackground uses
            // it.
            fetcher = new CallLogFetcher(UserProfileActivity.this);
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<CallLogEntry> doInBackground(Void... params) {

            return fetcher.fetchCalls(CallLogFetcher.QUERY_NUMBER, phoneNumber);
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogEntry> callLogEntries) {
            super.onPostExecute(callLogEntries);

            showLogs(callLogEntries);

        }

        private void showLogs(ArrayList<CallLogEntry> callLogEntries) {

            System.out.println(">>>> logs data::::" + callLogEntries.size());
            // The adapter is created on the first result and reused later through setCallLogs, so
            // the RecyclerView keeps a single adapter.
            if (logAdapter == null) {

                logAdapter = new CallLogAdapter2(UserProfileActivity.this, callLogEntries);
                callLogRecycler.setAdapter(logAdapter);
            } else {
                logAdapter.setCallLogs(callLogEntries);
            }
        }
    }

    /**
     * Fills the dialog with one clickable row per entry of the list the action names. Each row
     * carries that action, so a tap calls, texts, emails, maps or blocks it, and Block rows use
     * the phone list. A placeholder row is added when the list is empty. The lists must be
     * non-null, which the size checks in showActionDialog ensure before calling here.
     */
    private void populateDialogLayout(LinearLayout linear,String action) {
        switch (action) {

            case "Call":

                if (phoneContacts.size() > 0) {
                    for (int i = 0; i < phoneContacts.size(); i++) {
                        addDetailRow(linear, i, phoneContacts.get(i).getValue(), phoneContacts.get(i).getLabel(), "Call", "Dialog");

                    }
                } else addDetailRow(linear, -1, "No Contact Found.", "", "", "Dialog");
                break;
            case "Block":

                if (phoneContacts.size() > 0) {
                    for (int i = 0; i < phoneContacts.size(); i++) {
                        addDetailRow(linear, i, phoneContacts.get(i).getValue(), phoneContacts.get(i).getLabel(), "Block", "Dialog");

                    }
                } else addDetailRow(linear, -1, "No Contact Found.", "", "", "Dialog");
                break;
            case "Msg":

                if (phoneContacts.size() > 0) {
                    for (int i = 0; i < phoneContacts.size(); i++) {
                        addDetailRow(linear, i, phoneContacts.get(i).getValue(), phoneContacts.get(i).getLabel(), "Msg", "Dialog");

                    }
                } else addDetailRow(linear, -1, "No Contact Found.", "", "", "Dialog");

                break;
            case "Email":

                if (emailContacts.size() > 0) {
                    for (int i = 0; i < emailContacts.size(); i++) {
                        addDetailRow(linear, i, emailContacts.get(i).getValue(), emailContacts.get(i).getLabel(), "Email", "Dialog");

                    }
                } else addDetailRow(linear, -1, "No Email Found.", "", "", "Dialog");
                break;
            case "Address":

                if (addressContacts.size() > 0) {
                    for (int i = 0; i < addressContacts.size(); i++) {
                        addDetailRow(linear, i, addressContacts.get(i).getValue(), addressContacts.get(i).getLabel(), "Address", "Dialog");

                    }
                } else addDetailRow(linear, -1, "No Address Found.", "", "", "Dialog");
                break;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_userprofile, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // menu_block opens the block flow for the contact's numbers, and the home arrow finishes
        // the activity. Both still fall through to super, whose result is returned.
        switch (item.getItemId()) {
            case R.id.menu_block:
                showActionDialog("Block");
                break;

            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }


}
