/*
 * Shows blocked records in a RecyclerView and lets each row be unblocked. Each row shows a label
 * from the record's location or sim name, an optional line from its time, and an avatar. That
 * avatar is a rule icon for starred or hidden records, an image loaded from the phone number
 * field, or a letter tile built from the name. Unblocking removes the entry from the JSON list
 * kept in PreferenceManager and saves the result, then replaces the adapter's items with that list
 * and redraws every row.
 */
package com.prisazo.find.number.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisazo.find.number.CustomViews.LetterTileProvider;
import com.prisazo.find.number.CustomViews.RoundedImageView;
import com.prisazo.find.number.Model.ContactRecord;
import com.prisazo.find.number.R;
import com.prisazo.find.number.Utils.PreferenceManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BlockListAdapter extends RecyclerView.Adapter {

    /**
     * Gson needs this captured generic type to rebuild a List of ContactRecord from JSON, since a
     * plain class literal would lose the element type.
     */
    Type listType = new TypeToken<List<ContactRecord>>() {
    }.getType();
    private ArrayList<ContactRecord> items;

    /**
     * Pixel size used for both sides of every letter tile, read once from the letter_tile_size
     * dimension.
     */
    private final int tileSize;


    private final LetterTileProvider letterTiles;

    private final Context context;

    /**
     * items holds the caller's own list, not a copy, so removeAt's clear and refill change that
     * list too.
     */
    public BlockListAdapter(Context context, ArrayList<ContactRecord> items) {
        this.context = context;
        this.items = items;

        letterTiles = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }


    public BlockListViewHolder newViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        View view = li.inflate(R.layout.blocklist_select_item, parent, false);
        return new BlockListViewHolder(view);
    }

    public void bindItem(final BlockListViewHolder holder, final int position) {
        ContactRecord blockedRecord = items.get(position);
        View view = holder.itemView;

        String name = "";
        // A non-empty location wins. Otherwise a plain record shows its sim name as is, while a
        // starred or hidden record shows it with each % turned into ?, so "555%" reads "555?".
        if (blockedRecord.getLocation() != null && !blockedRecord.getLocation().equalsIgnoreCase("")) {
            holder.numberText.setText(blockedRecord.getLocation());
        } else if (!blockedRecord.isStarred() && !blockedRecord.isHidden()) {
            holder.numberText.setText(blockedRecord.getSimName());
        } else {
            holder.numberText.setText(blockedRecord.getSimName().replaceAll("%", "?"));
        }
        // A non-empty time becomes the visible name line and the source for the tile. Otherwise
        // that line is hidden and the location is used instead, which may be null or empty.
        if (blockedRecord.getTime() != null && !blockedRecord.getTime().equalsIgnoreCase("")) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(blockedRecord.getTime());
            name = blockedRecord.getTime();
        } else {
            holder.nameText.setVisibility(View.GONE);
            name = blockedRecord.getLocation();
        }

        holder.unblockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured at bind time; removeAt ends with notifyDataSetChanged,
                // which rebinds every row and so refreshes these captured positions.
                removeAt(position);
            }
        });

        // Starred records get the begins-with icon and other hidden ones the contains icon, both
        // with a 1px border. The early return skips image loading and letter tiles for them.
        if (blockedRecord.isStarred() || blockedRecord.isHidden()) {
            if (blockedRecord.isStarred())
                holder.avatar.setImageResource(R.drawable.icn_number_begins_with);
            else
                holder.avatar.setImageResource(R.drawable.icn_number_contains);

            holder.avatar.setBorderWidth(1);
            return;
        } else {

            if (blockedRecord.getPhoneNumber() != null && !blockedRecord.getPhoneNumber().equals("")) {

                holder.avatar.setBorderWidth(0);
                final String finalName = name;
                // Picasso treats the phone number field as an image path or URI. If loading fails,
                // onError falls back to a letter tile from the captured name, or to the default
                // icon when that name is null.
                Picasso.with(context)
                        .load(blockedRecord.getPhoneNumber())
                        .into(holder.avatar, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {

                                try {
                                    if (finalName != null) {
                                        String[] words = finalName.split(" ");
                                        loadLetterImage(words, position, holder);
                                    } else
                                        holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                                } catch (Exception e) {
                                    holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                                }
                            }
                        });
            } else {
                // Show letter tile


                try {
                    // With no image source, a letter tile is drawn at once; any exception while
                    // building it shows the default user icon.
                    if (name != null) {
                        String[] words = name.split(" ");
                        loadLetterImage(words, position, holder);
                    } else
                        holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                } catch (Exception e) {

                    holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                }

                holder.avatar.setBorderWidth(0);


            }


        }


    }

    /**
     * Builds the avatar from the words of a name. If the first word starts with a digit or "+",
     * the shared provider's default tile is used. Otherwise the tile shows initials: two letters
     * from the first two words ("John Smith" gives "JS"), or one letter when there is a single
     * word ("Alice" gives "A"). An empty first word, as from an empty name, sets nothing and
     * leaves the previous avatar in place. Any exception shows the default user icon.
     */
    private void loadLetterImage(String words[], int position, BlockListViewHolder holder) {
        if (words.length > 0) {
            try {
                if (words[0].length() > 0) {
                    char ch = words[0].charAt(0);

                    if (('0' <= ch && ch <= '9') || ch == '+') {
                        try {
                            Bitmap letterTile = letterTiles.getDefaultTile("" + position, tileSize, tileSize);
                            holder.avatar.setImageBitmap(letterTile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                        }

                    } else {
                        Bitmap letterTile;
                        // A new provider is created for the initials tile, while the digit case
                        // uses the shared letterTiles; both receive the position as a string key
                        // and tileSize for width and height.
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        if (words.length >= 2) {
                            if (words[0].length() > 0 && words[1].length() > 0) {
                                letterTile = tileProvider.getLetterTile(String.valueOf(words[0].charAt(0)) + String.valueOf(words[1].charAt(0)), "" + position, tileSize, tileSize);
                            } else {
                                if (words[0] != null && words[0].length() > 0)
                                    letterTile = tileProvider.getLetterTile(String.valueOf(words[0].charAt(0)), "" + position, tileSize, tileSize);
                                else if (words[1] != null && words[1].length() > 0) {
                                    String newtemp = words[1].replaceAll(" ", "");
                                    letterTile = tileProvider.getLetterTile(String.valueOf(words[1].charAt(0)), "" + position, tileSize, tileSize);
                                } else
                                    letterTile = tileProvider.getLetterTile("##", "" + position, tileSize, tileSize);
                            }
                        } else {
                            if (words[0] != null && words[0].length() > 0)
                                letterTile = tileProvider.getLetterTile(String.valueOf(words[0].charAt(0)), "" + position, tileSize, tileSize);
                            else if (words[1] != null && words[1].length() > 0) {
                                String newtemp = words[1].replaceAll(" ", "");
                                letterTile = tileProvider.getLetterTile(String.valueOf(words[1].charAt(0)), "" + position, tileSize, tileSize);
                            } else
                                letterTile = tileProvider.getLetterTile("##", "" + position, tileSize, tileSize);
                        }
                        holder.avatar.setImageBitmap(letterTile);
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.avatar.setImageResource(R.drawable.ic_user_default_white);
            }
        } else
            holder.avatar.setImageResource(R.drawable.ic_user_default_white);
    }

    /**
     * Removes by index from the list read back from preferences, not from items, so it relies on
     * the stored list and the shown list being in the same order. An empty or unreadable stored
     * value becomes an empty list, and remove then throws IndexOutOfBoundsException for any
     * position.
     */
    public void removeAt(int position) {

        ArrayList<ContactRecord> blockedRecords;
        try {
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                blockedRecords = new Gson().fromJson(PreferenceManager.getBlockedContacts(), listType);
            } else {
                blockedRecords = new ArrayList<>();
            }
        } catch (Exception e) {

            blockedRecords = new ArrayList<>();
        }

        blockedRecords.remove(position);
        if (blockedRecords.size() >= 0) {
            // The shortened list is saved as JSON before items is refilled from it, so the rows
            // show exactly what was saved.
            String json = new Gson().toJson(blockedRecords);
            PreferenceManager.setBlockedContacts(json);

        }

        items.clear();
        items.addAll(blockedRecords);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BlockListViewHolder) holder, position);
    }

    /**
     * Holds the views of one blocklist_select_item row; bindItem and loadLetterImage read these
     * fields directly.
     */
    class BlockListViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView avatar;

        private TextView nameText, numberText, unblockButton;

        public BlockListViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.ivProfile);

            numberText = itemView.findViewById(R.id.txt_number);
            nameText = itemView.findViewById(R.id.txt_name);
            unblockButton = itemView.findViewById(R.id.unblock);
        }
    }

}
