/*
 * Lists favourite contacts in a RecyclerView whose rows are one of three kinds, chosen per item:
 * native ads, section headers and callable contacts. Tapping a contact row dials its formatted
 * number through ActionUtils. Each contact's avatar is loaded from its photo URL with Picasso;
 * when there is no URL, or the load fails, setProfileTile draws a letter tile from the name's
 * initials or falls back to a default icon. setItems swaps the whole backing list, while
 * setHighlightedPosition and setShowAll store a value and then redraw only the header rows.
 */
package com.prisazo.find.number.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisazo.find.number.CustomViews.LetterTileProvider;
import com.prisazo.find.number.R;
import com.prisazo.find.number.Utils.ActionUtils;
import com.prisazo.find.number.ads.AdsManager;
import com.prisazo.find.number.ads.NativeAdViewHolder;
import com.prisazo.find.number.contacts.Contact;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FavoritesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced wholesale by setItems; every bind and view-type lookup reads it by adapter
     * position.
     */
    private ArrayList<Contact> items;
    private final Context context;
    private final LetterTileProvider tileProvider;
    private final int tileSize;
    private boolean showAll;
    int highlightedPosition;
    private AdsManager adManager;

    public FavoritesListAdapter(Context context, ArrayList<Contact> items) {
        this.context = context;
        this.items = items;
        adManager = AdsManager.getInstance(context);
        tileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    public void setItems(ArrayList<Contact> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Headers and contacts both use FavoriteViewHolder but inflate different layouts, and the
        // distinct view types keep their views from being swapped.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_item, parent, false);
            viewHolder = new FavoriteViewHolder(v);
        } else if (viewType == 2) {
            //inflate your layout and pass it to view holder
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_layout, parent, false);
            viewHolder = new NativeAdViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.favoriteslist_line_item, parent, false);
            viewHolder = new FavoriteViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Contact item = items.get(position);

        System.out.println(">>>> item type:::::"+item.isAd());
        // The ad check comes first because an ad row's holder is a NativeAdViewHolder, which the
        // FavoriteViewHolder cast below would reject.
        if (items.get(position).isAd()) {
            NativeAdViewHolder adHolder = (NativeAdViewHolder) holder;
            adHolder.bindAd(adManager.getNativeAd());
        } else {

            final FavoriteViewHolder viewHolder = (FavoriteViewHolder) holder;
            View view = viewHolder.itemView;
            viewHolder.nameText.setText(item.name);

            // Header rows only get a larger text size; they receive no click handler and no photo.
            if (item.header) {
                viewHolder.nameText.setTextSize(16);
            } else {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionUtils.callNumber(context, item.getFormattedNumber());
                    }
                });


                // A null or empty URL skips the network load; with a URL, the tile is drawn only
                // in onError, so it never replaces a photo that loaded.
                if (item.getPhotoUrl() != null && !item.getPhotoUrl().equals("")) {
                    Picasso.with(context).load(item.getPhotoUrl()).into(viewHolder.photo, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                            try {
                                if (item.getName() != null) {

                                    // Splits on single spaces, so "Ann Lee" becomes ["Ann","Lee"]
                                    // and ends up as the tile "AL".
                                    String[] parts = item.getName().split(" ");
                                    setProfileTile(parts, position, viewHolder);

                                } else {
                                    viewHolder.photo.setImageResource(R.drawable.ic_user_default_white);
                                }
                            } catch (Exception e) {
                                viewHolder.photo.setImageResource(R.drawable.ic_user_default_white);
                            }
                        }
                    });
                } else {
                    // Cancels any Picasso load still pending for this reused ImageView, so an
                    // earlier row's photo cannot arrive after the tile is set.
                    Picasso.with(context).cancelRequest(viewHolder.photo);
                    try {
                        if (item.getName() != null) {

                            String[] parts = item.getName().split(" ");
                            setProfileTile(parts, position, viewHolder);

                        } else {
                            // With no photo URL, a null name shows the blue default icon, while
                            // the load-error path above uses the white one.
                            viewHolder.photo.setImageResource(R.drawable.ic_user_default_blue);
                        }
                    } catch (Exception e) {
                        viewHolder.photo.setImageResource(R.drawable.ic_user_default_blue);
                    }

                }
            }
        }
    }

    /**
     * Same rules as SubContactAdapter's tile, except that the two-part case looks for
     * letter-or-digit initials and an empty first part gets the white default icon.
     */
    private void setProfileTile(String[] name, int position, FavoriteViewHolder viewHolder) {
        Bitmap letterBitmap;
        if (name.length > 0) {
            try {
                if (name[0].length() > 0) {
                    char c = name[0].charAt(0);
                    // A first part starting with a digit or '+' gets the provider's default tile
                    // instead of initials.
                    if (('0' <= c && c <= '9') || c == '+') {
                        try {
                            letterBitmap = tileProvider.getDefaultTile("" + position, tileSize, tileSize);
                            viewHolder.photo.setImageBitmap(letterBitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            viewHolder.photo.setImageResource(R.drawable.ic_user_default_white);
                        }

                    } else {
                        // This local provider shadows the field for the letter-tile branches
                        // below.
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        letterBitmap = null;
                        if (name.length >= 2 && name[0].length() > 0 && name[1].length() > 0) {
                            try {
                                // Take the first letter or digit of up to two name parts
                                ArrayList<String> list = new ArrayList<>();
                                for (int i = 0; i < name.length; i++) {
                                    if (list.size() < 2) {
                                        if (!name[i].trim().equalsIgnoreCase("")) {
                                            if (Character.isLetterOrDigit(name[i].trim().charAt(0))) {
                                                list.add(String.valueOf(name[i].trim().charAt(0)));
                                            } else if (Character.isLetterOrDigit(name[i].trim().charAt(1))) {
                                                // Reached when a part's first character is not a
                                                // letter or digit, so "(Bob" yields "B"; a
                                                // one-character part makes charAt(1) throw, and the
                                                // catch below takes over.
                                                list.add(String.valueOf(name[i].trim().charAt(1)));
                                                Log.d("FavoritesListAdapter", "setProfileTile: "+name[i].trim().charAt(1));
                                            }
                                        }
                                    } else {
                                        break;
                                    }

                                }
                                // Needs two collected initials, otherwise get(1) throws: for "Ann
                                // ()" only "A" is collected, so the catch draws "A(" from the raw
                                // first characters of the first two parts.
                                letterBitmap = tileProvider.getLetterTile(list.get(0) + list.get(1), "" + position, tileSize, tileSize);
                            } catch (Exception e) {
                                letterBitmap = tileProvider.getLetterTile(String.valueOf(name[0].charAt(0)) + String.valueOf(name[1].charAt(0)), "" + position, tileSize, tileSize);
                            }

                        } else if (name[0] != null && name[0].length() > 0) {

                            // Reached when there is one part or the second part is empty, e.g.
                            // "Ann  Lee" with two spaces splits into ["Ann","","Lee"] and gets
                            // only "A".
                            letterBitmap = tileProvider.getLetterTile(String.valueOf(name[0].charAt(0)), "" + position, tileSize, tileSize);
                        } else if (name[1] != null && name[1].length() > 0) {
                            name[1].replaceAll(" ", "");

                            letterBitmap = tileProvider.getLetterTile(String.valueOf(name[1].charAt(0)), "" + position, tileSize, tileSize);
                        } else {

                            letterBitmap = tileProvider.getLetterTile("##", "" + position, tileSize, tileSize);
                        }
                        viewHolder.photo.setImageBitmap(letterBitmap);
                    }
                } else {
                    // An empty first part, as from " Ann" splitting into ["","Ann"], gets the
                    // white default icon.
                    viewHolder.photo.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                viewHolder.photo.setImageResource(R.drawable.ic_user_default_white);
            }

        } else {
            // A name made only of spaces splits into an empty array and lands here.
            viewHolder.photo.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    @Override
    public int getItemViewType(int position) {

        System.out.println(">>> ");
        // Ad rows are type 2, headers type 1 and contacts type 0, so a header never reuses a
        // contact row's view with its click handler and photo.
        return items.get(position).isAd() ? 2 : items.get(position).header ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setHighlightedPosition(int pos) {
        this.highlightedPosition = pos;
        notifyHighlightedItems();
    }


    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        notifyHighlightedItems();
    }

    /**
     * Walks the whole list and calls notifyItemChanged once for each header index, leaving contact
     * and ad rows untouched.
     */
    private void notifyHighlightedItems() {
        for (int i = 0; i < items.size(); i++) {
            Contact contact = items.get(i);

            if (contact.header) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Header and contact layouts are both read through the same ids, text and ivProfile.
     */
    class FavoriteViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView photo;

        public FavoriteViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.text);
            photo = itemView.findViewById(R.id.ivProfile);
        }

        /**
         * Returns the text currently shown in the row, not anything from the bound Contact.
         */
        @Override
        public String toString() {
            return nameText.getText().toString();
        }
    }

}
