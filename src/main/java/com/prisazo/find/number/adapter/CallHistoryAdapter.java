/*
 * Shows call log entries in a RecyclerView as three kinds of row: header rows, native ad rows and
 * call rows. getItemViewType maps each CallLogEntry to type 2 when isAd, 1 when header and 0
 * otherwise, and onCreateViewHolder inflates the matching layout, with header and call rows both
 * using CallLogViewHolder. onBindViewHolder picks a display name in this order: the entry's own
 * name, then the searched-contacts JSON from PreferenceManager, then the cached name, then the raw
 * number. It then draws up to three call-type icons and loads the avatar from the photo URI or a
 * letter tile. The JSON is read at construction and read again only by reloadJson; setCalls swaps
 * the list and redraws every row.
 */
package com.prisazo.find.number.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.prisazo.find.number.Activity.UserProfileActivity;
import com.prisazo.find.number.CustomViews.LetterTileProvider;
import com.prisazo.find.number.R;
import com.prisazo.find.number.Utils.ActionUtils;
import com.prisazo.find.number.Utils.PreferenceManager;
import com.prisazo.find.number.ads.AdsManager;
import com.prisazo.find.number.ads.CompactNativeAdViewHolder;
import com.prisazo.find.number.calllog.CallLogEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds call rows from a list that mixes ads and header entries in with calls, so list positions
 * are adapter positions one-to-one.
 */
public class CallHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * List owned by the caller and stored by reference; getItemCount, getItemViewType and binding
     * all index into it directly.
     */
    private ArrayList<CallLogEntry> calls;
    /**
     * Searched contacts keyed by the exact number string, each value an object read for its "name"
     * and "image" strings.
     */
    private JSONObject contactsJson;
    private AdsManager adsManager;
    /**
     * Stored by setExpanded, which also rebinds every header row.
     */
    private boolean expanded;
    /**
     * Used for the default tile drawn when a name starts with a digit or '+'.
     */
    private final LetterTileProvider letterTiles;
    /**
     * Pixel size used for both the width and the height of every letter tile.
     */
    private final int tileSize;

    /**
     * Loads the searched-contacts snapshot once; later changes in preferences are not seen until
     * reloadJson runs.
     */
    public CallHistoryAdapter(Context context, int color, ArrayList<CallLogEntry> calls) {
        this.context = context;
        this.calls = calls;
        adsManager = AdsManager.getInstance(context);
        contactsJson = PreferenceManager.getSearchedContacts();
        letterTiles = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    /**
     * Only replaces the snapshot, with no notify, so the caller must trigger a rebind before rows
     * show new names.
     */
    public void reloadJson() {
        this.contactsJson = PreferenceManager.getSearchedContacts();
    }

    /**
     * Replaces the list reference and redraws every row, because positions and types may all have
     * changed.
     */
    public void setCalls(ArrayList<CallLogEntry> calls) {
        this.calls = calls;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        View view;
        // viewType 1 is a header and 2 is an ad; any other value gets a normal call row. Header
        // rows reuse CallLogViewHolder, and binding touches only nameText for them.
        if(viewType == 1) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_header_item, parent, false);
            holder = new CallLogViewHolder(view);
        } else if (viewType ==2){
            view  = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fb_native_ads_item, parent, false);
            holder = new CompactNativeAdViewHolder(view);
        }else {

            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.callhistorylist_line_item, parent, false);
            holder = new CallLogViewHolder(view);
        }

        return  holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (position <= calls.size()) {
            // The cast below works only because getItemViewType returned 2 for this same isAd
            // entry, which created a CompactNativeAdViewHolder.
            if (calls.get(position).isAd()) {
                final CompactNativeAdViewHolder holder = (CompactNativeAdViewHolder) viewHolder;
                // Each ad row binds whatever native ad the AdsManager hands back at bind time.
                holder.bindAd(adsManager.getNativeAd());
            }
            else {
                final CallLogViewHolder holder = (CallLogViewHolder) viewHolder;
                final CallLogEntry entry = calls.get(position);
                final View view = holder.itemView;
                String contactName = "";
                String contactImage = "";

                // An entry with its own name shows it and hides the verified badge. Example: no
                // name, number in the JSON with a name → JSON name plus a visible badge; no name,
                // not in the JSON, blank cached name → the number itself.
                if (entry.getName() != null && !entry.getName().equalsIgnoreCase("")) {
                    contactName = entry.getName();
                    if(!entry.header){
                        holder.verifiedIcon.setVisibility(View.GONE);
                    }
                } else { //SEARCHED
                    // The lookup matches the number string exactly, so a number stored in another
                    // format falls through to the cached name.
                    if (contactsJson.has(entry.getNumber())) {
                        try {
                            // If "image" is missing, the catch below overwrites the name just
                            // read, so the row falls back to the cached name or the number.
                            contactName = contactsJson.getJSONObject(entry.getNumber()).getString("name");
                            contactImage = contactsJson.getJSONObject(entry.getNumber()).getString("image");
                            // Header rows skip the badge, as with every call-row-only view in this
                            // method.
                            if(!entry.header) {
                                holder.verifiedIcon.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (entry.getCachedName() != null && !entry.getCachedName().equalsIgnoreCase("")) {
                                contactName = entry.getCachedName();
                            } else {
                                contactName = entry.getNumber();
                            }
                            if(!entry.header) {
                                holder.verifiedIcon.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (entry.getCachedName() != null && !entry.getCachedName().equalsIgnoreCase("")) {
                            contactName = entry.getCachedName();
                        } else {
                            contactName = entry.getNumber();
                        }
                        if(!entry.header) {
                            holder.verifiedIcon.setVisibility(View.GONE);
                        }
                    }
                }


                holder.nameText.setText(contactName);

                // Header rows only get larger text; they get no click handlers, icons or avatar.
                if (entry.header) {
                    holder.nameText.setTextSize(16);
                } else {
                    // Tapping the detail area places a call to the entry's number.
                    holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActionUtils.callNumber(context, entry.getNumber());
                        }
                    });

                    holder.profileImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the avatar opens the profile screen with the source tag and
                            // the number as extras.
                            Intent in = new Intent(context, UserProfileActivity.class);
                            in.putExtra("From", "CallHistory");
                            in.putExtra("contactNumber", entry.getNumber());
                            context.startActivity(in);
                        }
                    });
                    String timeAgo = entry.getTimeAgo();
                    // Blank times are cleared explicitly so a recycled holder does not keep the
                    // previous row's time.
                    if (timeAgo != null && !timeAgo.equalsIgnoreCase("")) {
                        holder.callTimeText.setText(timeAgo);
                    } else {
                        holder.callTimeText.setText("");
                    }
                    // Ends up holding the type of the call at index min(size, 3) - 1. Example:
                    // [Missed, Outgoing] → false; [Outgoing, Incoming, Missed, Missed] → true,
                    // with "(4)," shown as the count.
                    boolean lastCallMissed = false;
                    try {
                        // Up to three calls show as icons, so the count appears only above three;
                        // five calls → "(5),".
                        if (entry.getCallTypes().size() > 3) {
                            holder.callCountText.setVisibility(View.VISIBLE);
                            holder.callCountText.setText("(" + entry.getCallTypes().size() + "),");
                        } else {
                            holder.callCountText.setVisibility(View.GONE);
                        }
                        // Each pass shows the icons up to index i and hides the rest, so after the
                        // loop exactly min(size, 3) icons are visible. Any type string other than
                        // "Outgoing" or "Incoming" gets the missed icon.
                        for (int i = 0; i < entry.getCallTypes().size(); i++) {
                            if (i < 3) {
                                if (i == 0) {
                                    if (entry.getCallTypes().get(i).equals("Outgoing")) {
                                        holder.callTypeIcon.setBackgroundResource(R.drawable.iv_outgoingcall);
                                        lastCallMissed = false;
                                    } else if (entry.getCallTypes().get(i).equals("Incoming")) {
                                        holder.callTypeIcon.setBackgroundResource(R.drawable.iv_incomingcall);
                                        lastCallMissed = false;
                                    } else {
                                        holder.callTypeIcon.setBackgroundResource(R.drawable.iv_misscalled);
                                        lastCallMissed = true;
                                    }
                                    holder.callTypeIcon.setVisibility(View.VISIBLE);
                                } else {
                                    holder.callTypeIcon1.setVisibility(View.GONE);
                                    holder.callTypeIcon2.setVisibility(View.GONE);
                                    holder.callTypeIcon.setVisibility(View.GONE);
                                }
                                if (i == 1) {
                                    if (entry.getCallTypes().get(i).equals("Outgoing")) {
                                        holder.callTypeIcon1.setBackgroundResource(R.drawable.iv_outgoingcall);
                                        lastCallMissed = false;
                                    } else if (entry.getCallTypes().get(i).equals("Incoming")) {
                                        holder.callTypeIcon1.setBackgroundResource(R.drawable.iv_incomingcall);
                                        lastCallMissed = false;
                                    } else {
                                        holder.callTypeIcon1.setBackgroundResource(R.drawable.iv_misscalled);
                                        lastCallMissed = true;
                                    }
                                    holder.callTypeIcon.setVisibility(View.VISIBLE);
                                    holder.callTypeIcon1.setVisibility(View.VISIBLE);
                                } else {
                                    holder.callTypeIcon2.setVisibility(View.GONE);
                                    holder.callTypeIcon1.setVisibility(View.GONE);
                                }
                                if (i == 2) {
                                    if (entry.getCallTypes().get(i).equals("Outgoing")) {
                                        holder.callTypeIcon2.setBackgroundResource(R.drawable.iv_outgoingcall);
                                        lastCallMissed = false;
                                    } else if (entry.getCallTypes().get(i).equals("Incoming")) {
                                        holder.callTypeIcon2.setBackgroundResource(R.drawable.iv_incomingcall);
                                        lastCallMissed = false;
                                    } else {
                                        holder.callTypeIcon2.setBackgroundResource(R.drawable.iv_misscalled);
                                        lastCallMissed = true;
                                    }
                                    holder.callTypeIcon.setVisibility(View.VISIBLE);
                                    holder.callTypeIcon1.setVisibility(View.VISIBLE);
                                    holder.callTypeIcon2.setVisibility(View.VISIBLE);
                                } else {
                                    holder.callTypeIcon2.setVisibility(View.GONE);
                                }
                                if (entry.getNumber().contains("5550100199")) {
                                    System.out.println(">>> are All missed calls 2:::" + lastCallMissed);
                                }
                            }
                        }
                        // A missed call colors the name, time and count with the block color;
                        // otherwise black and dark gray are restored, which recycled rows need.
                        if (lastCallMissed) {
                            holder.nameText.setTextColor(context.getResources().getColor(R.color.block));
                            holder.callTimeText.setTextColor(context.getResources().getColor(R.color.block));
                            holder.callCountText.setTextColor(context.getResources().getColor(R.color.block));
                        } else {
                            holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
                            holder.callTimeText.setTextColor(context.getResources().getColor(R.color.dark_gray));
                            holder.callCountText.setTextColor(context.getResources().getColor(R.color.dark_gray));
                        }
                    } catch (Exception e) {
                    }
                    // Rows with a photo URI load it through Glide, and letter tiles are shown only
                    // if that load fails.
                    if (entry.getPhotoUri() != null && !entry.getPhotoUri().equals("")) {
                        if (entry.getPhotoUri() != null && entry.getPhotoUri().length() > 0) {
                            // The outer check already guarantees a non-empty URI, so this branch
                            // is the one taken and the photo URI is what gets loaded.
                            contactImage = entry.getPhotoUri();
                        } else if (contactImage!=null && contactImage.length()>0) {
                            contactImage = contactImage;
                        } else {
                            contactImage = entry.getPhotoUri();
                        }
                        // A final copy is needed so the anonymous listener can capture the name.
                        final String finalContactName = contactName;
                        // submit() loads with no target view, so onResourceReady places the
                        // drawable itself. Returning false from both callbacks leaves Glide's own
                        // handling in place.
                        Glide.with(context).load(contactImage).listener(new RequestListener<Drawable>() {
                            @Override public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                try{
                                    if (finalContactName != null){ // display letter in avatar image
                                        // Splitting on single spaces gives the words for the
                                        // initials; "John Smith" → ["John", "Smith"].
                                        String arrayString[] = finalContactName.split(" ");
                                        setLetterAvatar(arrayString,position,holder);
                                    } else { //display default icon in avatar image
                                        holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } catch (Exception e1) {
                                    holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                                }
                                return false;
                            }
                            @Override public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                holder.profileImage.setImageDrawable(resource);
                                return false;
                            }
                        }).submit();
                    }
                    else {
                        // With no photo URI the letter avatar is drawn at once.
                        try{
                            if (contactName != null){ // display letter in avatar image
                                String arrayString[] = contactName.split(" ");
                                setLetterAvatar(arrayString,position,holder);
                            }
                            else { //display default icon in avatar image
                                holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                            }
                        } catch (Exception e1) {
                            holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }


                }

            }

        }
    }

    /**
     * Chooses the avatar from the first characters of the words. A first word starting with a
     * digit or '+' gets the default tile keyed by position; otherwise up to two initials. An empty
     * first word leaves the image unchanged.
     */
    private void setLetterAvatar(String[] arrayString,int position, CallLogViewHolder holder) { //display image with letter
        if (arrayString.length > 0) {
            try {
                if (arrayString[0].length() > 0) {
                    char firstChar = arrayString[0].charAt(0);
                    if (('0' <= firstChar && firstChar <= '9' ) || (firstChar=='+' )) { //number starting
                        try { //direct number
                            // The row position, as a string, is the tile key.
                            Bitmap bm = letterTiles.getDefaultTile("" + position, tileSize, tileSize);
                            holder.profileImage.setImageBitmap(bm);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else { //character starting
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        Bitmap letterBitmap = null;
                        // "John Smith" → "JS". "John  Smith" splits as ["John", "", "Smith"], so
                        // its empty second word falls to the single letter "J".
                        if (arrayString.length>=2 && arrayString[0].length() >0 && arrayString[1].length() >0){
                            String imgLetter = String.valueOf(arrayString[0].charAt(0))
                                    + String.valueOf(arrayString[1].charAt(0));
                            letterBitmap = tileProvider.getLetterTile(imgLetter,""+position,tileSize, tileSize);
                        } else if (arrayString[0]!=null && arrayString[0].length() >0 ) {
                            String imgLetter = String.valueOf(arrayString[0].charAt(0));
                            letterBitmap = tileProvider.getLetterTile(imgLetter,""+position,tileSize, tileSize);
                        } else if (arrayString[1]!=null && arrayString[1].length() >0 ) {
                            arrayString[1].replaceAll(" ","");
                            String imgLetter = String.valueOf(arrayString[1].charAt(0));
                            letterBitmap = tileProvider.getLetterTile(imgLetter,""+position,tileSize, tileSize);
                        } else {
                            letterBitmap = tileProvider.getLetterTile("##",""+position,tileSize, tileSize);
                        }

                        // Glide places the bitmap into the avatar view.
                        Glide.with(context).load(letterBitmap).into(holder.profileImage);
                    }
                }
            } catch(Exception e){
                e.printStackTrace();
                holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
            }

        } else {
            holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    @Override public int getItemCount() {
        return calls.size();
    }

    @Override public int getItemViewType(int position) {
        // The ad flag is checked before the header flag, so an entry marked as both is bound as an
        // ad.
        return calls.get(position).isAd() ? 2 : (calls.get(position).header ? 1 : 0);
    }

    /**
     * Stores the flag and rebinds only the header rows.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        refreshFlagged();
    }

    private void refreshFlagged() {
        // Notifies header indexes one by one, so call and ad rows are not rebound.
        for(int i = 0; i < calls.size(); i++)
            if(calls.get(i).header) notifyItemChanged(i);
    }

    /**
     * Looks up every child view by id once. Ids missing from the inflated layout, such as in the
     * header layout, come back null.
     */
    class CallLogViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView searchFlagText;
        private TextView callCountText;
        private TextView callTimeText;
        private ImageView profileImage;
        private LinearLayout detailLayout;
        ImageView callTypeIcon;
        ImageView callTypeIcon1;
        ImageView callTypeIcon2;
        private ImageView verifiedIcon;

        public CallLogViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.text);
            searchFlagText = view.findViewById(R.id.search_flag);
            callCountText = view.findViewById(R.id.txtCallCount);
            callTimeText = view.findViewById(R.id.txtCallTime);
            profileImage = view.findViewById(R.id.ivProfile);
            detailLayout = view.findViewById(R.id.detailLayout);
            callTypeIcon = view.findViewById(R.id.ivCallType);
            callTypeIcon1 = view.findViewById(R.id.ivCallType1);
            callTypeIcon2 = view.findViewById(R.id.ivCallType2);
            verifiedIcon = view.findViewById(R.id.imgVerified);
        }

        /**
         * Returns the displayed name.
         */
        @Override
        public String toString() {
            return nameText.getText().toString();
        }
    }

}
