/*
 * Shows a list of Contact items in a RecyclerView as three kinds of rows: native ad rows, section
 * header rows and contact rows. getItemViewType reads each item's isAd() and header flags to pick
 * a row type. onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * fills it. Contact rows load the contact's photo URI with Picasso; when there is no URI or the
 * load fails, they draw a tile from the name's initials through LetterTileProvider. Tapping a
 * contact row opens UserProfileActivity with the contact's id and number.
 */
package com.prisazo.find.number.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisazo.find.number.Activity.UserProfileActivity;
import com.prisazo.find.number.CustomViews.LetterTileProvider;
import com.prisazo.find.number.R;
import com.prisazo.find.number.ads.AdsManager;
import com.prisazo.find.number.ads.CompactNativeAdViewHolder;
import com.prisazo.find.number.contacts.Contact;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept as the very list passed to the constructor, not a copy. Its order defines row
     * positions, and the one list mixes ad, header and contact items.
     */
    private final ArrayList<Contact> contacts;
    private final Context context;
    /**
     * Used only for the tile of names that start with a digit or '+'; the letter tile branch
     * builds its own provider on each call.
     */
    private final LetterTileProvider tileProvider;
    /**
     * Side in pixels of every generated tile, read from the letter_tile_size dimension and used
     * for both width and height.
     */
    private final int tileSize;
    /**
     * Singleton taken from AdsManager.getInstance in the constructor.
     */
    private AdsManager adsManager;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Contact contact = contacts.get(position);
        View v = holder.itemView;
        // Ad rows are chosen from the item's isAd() flag rather than from the holder's type.
        // getItemViewType maps the same flag to type 2, so the holder here is the
        // CompactNativeAdViewHolder created for that type.
        if (contacts.get(position).isAd()) {
            ((CompactNativeAdViewHolder) holder).bindAd(adsManager.getNativeAd());
        } else if (holder.getItemViewType() == 1) {
            ((HeaderViewHolder) holder).titleText.setText(contact.getName());
        } else {
            // Reached only for type 0 rows; the cast holds because onCreateViewHolder creates a
            // ContactViewHolder for every type other than 1 and 2.
            final ContactViewHolder contactHolder = (ContactViewHolder) holder;
            contactHolder.nameText.setText(contact.getName());
            // The listener is set again on every bind, so a recycled row opens the contact now
            // bound to it and not the one it showed before.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The extras mark the source as "Contact" and carry the contact's id and
                    // number to UserProfileActivity.
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID", contact.getId());
                    intent.putExtra("contactNumber", contact.getNumber());
                    context.startActivity(intent);
                }
            });
            // A null or empty photo URI skips Picasso and goes straight to the initials tile in
            // the else branch.
            if (contact.getPhotoUri() != null && !contact.getPhotoUri().equals("")) {
                // The name is read once at bind time, so the asynchronous error callback works
                // from that value.
                final String name = contact.getName();
                Picasso.with(context).load(contact.getPhotoUri()).into(contactHolder.photoView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // When the photo fails to load, the row falls back to initials. A null
                        // name, or any exception while the tile is drawn, gives the white default
                        // icon.
                        try {
                            if (name != null) {
                                String[] initials = name.split(" ");
                                loadInitialsTile(initials, position, contactHolder);
                            } else {
                                contactHolder.photoView.setImageResource(R.drawable.ic_user_default_white);
                            }
                        } catch (Exception e) {
                            contactHolder.photoView.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                });
            } else {
                // A photo still loading for the contact this row showed before must not land here.
                Picasso.with(context).cancelRequest(contactHolder.photoView);
                try {
                    if (contact.getName() != null) {
                        // Words are split on single spaces, so "Ann Lee" gives ["Ann", "Lee"] and
                        // then the tile "AL".
                        String[] initials = contact.getName().split(" ");
                        loadInitialsTile(initials, position, contactHolder);
                    } else {
                        contactHolder.photoView.setImageResource(R.drawable.ic_user_default_white);
                    }
                } catch (Exception e) {
                    contactHolder.photoView.setImageResource(R.drawable.ic_user_default_white);
                }
            }
        }
    }

    /**
     * Draws a row's placeholder from the words of a name. A first word starting with a digit or
     * '+', such as in "+1 555", gets the provider's default tile. Otherwise the first letters of
     * the first two words are drawn: "Ann Lee" gives "AL" and "Ann" gives "A". An empty word
     * array, or any exception, gives the white default icon.
     */
    private void loadInitialsTile(String[] initials, int position, ContactViewHolder holder) {
        if (initials.length > 0) {
            try {
                if (initials[0].length() > 0) {
                    char ch = initials[0].charAt(0);
                    // Names that look like phone numbers get no letters.
                    if (('0' <= ch && ch <= '9') || ch == '+') {
                        try {
                            Bitmap defaultImage;
                            // The key passed to the provider is the row index as a string, not the
                            // name.
                            defaultImage = tileProvider.getDefaultTile("" + position, tileSize, tileSize);
                            holder.photoView.setImageBitmap(defaultImage);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.photoView.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        Bitmap defaultImage;
                        // A new LetterTileProvider is built on each call here, separate from the
                        // field.
                        LetterTileProvider letterTileProvider = new LetterTileProvider(context);
                        // Two non-empty leading words give two letters; later words are ignored,
                        // so "Mary Jane Watson" gives "MJ".
                        if (initials.length >= 2 && initials[0].length() > 0 && initials[1].length() > 0) {
                            defaultImage = letterTileProvider.getLetterTile(initials[0].charAt(0) + "" + initials[1].charAt(0), "" + position, tileSize, tileSize);
                        } else if ((initials[0] != null) && initials[0].length() > 0) {
                            defaultImage = letterTileProvider.getLetterTile(initials[0].charAt(0) + "", "" + position, tileSize, tileSize);
                        } else if ((initials[1] != null) && initials[1].length() > 0) {
                            initials[1].replaceAll(" ", "");
                            defaultImage = letterTileProvider.getLetterTile(initials[1].charAt(0) + "", "" + position, tileSize, tileSize);
                        } else {
                            defaultImage = letterTileProvider.getLetterTile("##", "" + position, tileSize, tileSize);
                        }
                        holder.photoView.setImageBitmap(defaultImage);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.photoView.setImageResource(R.drawable.ic_user_default_white);
            }
        } else
            holder.photoView.setImageResource(R.drawable.ic_user_default_white);
    }

    @Override
    public int getItemViewType(int position) {
        // 2: native ad, 1: header, 0: contact row
        int viewType = 0;
        // Any exception while reading the item, such as an index past the end of the list, is
        // logged, and the row is treated as a header (type 1).
        try {
            if (contacts.get(position).isAd())
                viewType = 2;
            else
                viewType = contacts.get(position).header ? 1 : 0;
        } catch (Exception e) {
            Log.d("adapter", "getItemViewType: Error>>>>>>>>>>>>>");
            e.printStackTrace();
            viewType = 1;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        // Ad and header items are counted too, since they sit in the same list.
        return contacts.size();
    }

    /**
     * Reads the tile size and creates the shared tile provider from the given context. The same
     * context later starts UserProfileActivity.
     */
    public ContactAdapter(Context context, ArrayList<Contact> contacts) {
        this.context = context;
        this.contacts = contacts;
        // Each ad row is bound with adsManager.getNativeAd() at bind time.
        adsManager = AdsManager.getInstance(context);
        tileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 1 gives the header layout, 2 the native ad layout, and any other value the
        // contact line layout. These values must match those returned by getItemViewType.
        RecyclerView.ViewHolder holder = null;
        View v;
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_item, parent, false);
            holder = new HeaderViewHolder(v);
        } else {
            if (viewType == 2) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fb_native_ads_item, parent, false);
                holder = new CompactNativeAdViewHolder(v);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_line_item, parent, false);
                holder = new ContactViewHolder(v);
            }
        }
        return holder;
    }

    /**
     * Caches the views of list_line_item, so binding avoids repeated findViewById calls.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout mainLayout;
        private TextView nameText;
        private TextView countText;
        private final ImageView photoView;

        public ContactViewHolder(View view) {
            super(view);
            mainLayout = view.findViewById(R.id.mainLayout);
            photoView = view.findViewById(R.id.ivProfile);
            nameText = view.findViewById(R.id.text);
            countText = view.findViewById(R.id.tvCount);
        }

        /**
         * Reports the name currently shown in the row.
         */
        @Override
        public String toString() {
            return nameText.getText().toString();
        }
    }

    /**
     * Holds the single text view of list_header_item, which shows the header item's name.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;

        public HeaderViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.text);
        }

        @Override
        public String toString() {
            return titleText.getText().toString();
        }
    }

}
