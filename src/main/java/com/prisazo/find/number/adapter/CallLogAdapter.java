/*
 * Shows call log records as a checkable list for picking entries, with a text filter. The
 * constructor copies the given records into allItems and sizes checked to match. items is the
 * filtered view that bind and filter work on, and each selection maps back to allItems through
 * indexOf. Each tick updates selectedCount, the outside "N selected" label and the floating
 * button's visibility. Names and images come from the record first, then from a JSON cache of
 * searched contacts read from PreferenceManager; avatars fall back to letter tiles.
 */
package com.prisazo.find.number.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.prisazo.find.number.CustomViews.CustomTextView;
import com.prisazo.find.number.CustomViews.LetterTileProvider;
import com.prisazo.find.number.CustomViews.RoundedImageView;
import com.prisazo.find.number.Model.ContactRecord;
import com.prisazo.find.number.R;
import com.prisazo.find.number.Utils.PreferenceManager;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CallLogAdapter extends RecyclerView.Adapter {


    /**
     * checked is sized once, from the items passed to the constructor, and is indexed by a
     * record's position in that full list, so a tick stays with its record across filters.
     */
    public boolean[] checked;
    /**
     * Count of ticked records; toggleSelection never lets it go below zero.
     */
    private int selectedCount;
    private ArrayList<ContactRecord> items;
    /**
     * Fixed copy of the constructor's records; filter rebuilds items from it each time.
     */
    private ArrayList<ContactRecord> allItems;


    private final int tileSize;


    private final LetterTileProvider letterTiles;

    private Context context;
    private TextView selectedText;
    private FloatingActionButton fab;
    /**
     * JSON object keyed by sim name, where each value holds "name" and "image" strings; it is read
     * once, when the adapter is built.
     */
    private JSONObject nameCache;

    /**
     * items is kept as the caller's own list, so filter's clear and refill change that list as
     * well. Every record shown must be one of those passed in here, because only they have a slot
     * in checked.
     */
    public CallLogAdapter(Context context, ArrayList<ContactRecord> items, TextView selectedText, FloatingActionButton fab) {
        this.selectedCount = 0;
        this.context = context;
        this.items = items;
        this.selectedText = selectedText;
        this.fab = fab;
        nameCache = PreferenceManager.getSearchedContacts();

        allItems = new ArrayList<>();
        allItems.addAll(items);
        checked = new boolean[items.size()];

        letterTiles = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    public CallLogViewHolder newViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(context);
        View view = li.inflate(R.layout.call_log_for_block_item, parent, false);
        return new CallLogViewHolder(view);
    }

    public void bind(final CallLogViewHolder holder, final int position) {
        ContactRecord contact = items.get(position);


        //  Setting contact name
        String name = "";
        String savedImage = "";
        // Names are chosen in this order: a non-empty time, then the cached name for the sim name,
        // then a non-empty location, then the sim name. A cache entry needs both keys: if "image"
        // is missing, getString throws after the name was read, and the catch replaces that name
        // with the location or the sim name.
        if (contact.getTime() != null && !contact.getTime().equalsIgnoreCase("")) {
            name = contact.getTime();
        } else if (nameCache.has(contact.getSimName())) {
            try {
                name = nameCache.getJSONObject(contact.getSimName()).getString("name");
                savedImage = nameCache.getJSONObject(contact.getSimName()).getString("image");
            } catch (JSONException e) {
                e.printStackTrace();
                if (contact.getLocation() != null && !contact.getLocation().equalsIgnoreCase(""))
                    name = contact.getLocation();
                else
                    name = contact.getSimName();
            }
        } else if (contact.getLocation() != null && !contact.getLocation().equalsIgnoreCase("")) {
            name = contact.getLocation();
        } else {
            name = contact.getSimName();
        }

        holder.nameText.setText(name);


        // Setting Checked Items
        if (checked[allItems.indexOf(contact)]) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        //  Setting contact image
        if (contact.getPhoneNumber() != null && !contact.getPhoneNumber().equals("")) {

            final String finalName = name;
            // The phone number field is the default image model; a non-empty cached image takes
            // its place.
            String image = contact.getPhoneNumber();
            // A cached online image is loaded in place of the number.
            if (savedImage == null || savedImage.length() == 0) {
            } else {
                if (savedImage != null && savedImage.length() != 0) {
                    image = savedImage;
                }
            }

            // submit() loads without a view target, so the listener itself puts the drawable into
            // the avatar on success and draws a letter tile on failure. Returning false lets Glide
            // carry on with its normal handling.
            Glide.with(context)
                    .load(image)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            try {
                                if (finalName != null) {
                                    String[] words = finalName.split(" ");
                                    loadLetterImage(words, position, holder);
                                } else
                                    holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                            } catch (Exception e1) {
                                holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.avatar.setImageDrawable(resource);
                            return false;

                        }
                    }).submit();


        } else {
            // Show letter tile


            try {
                if (name != null) {
                    String[] words = name.split(" ");
                    loadLetterImage(words, position, holder);
                } else
                    holder.avatar.setImageResource(R.drawable.ic_user_default_white);
            } catch (Exception e) {

                holder.avatar.setImageResource(R.drawable.ic_user_default_white);
            }
        }

        // The checkbox and the whole row toggle the same selection, so a tap on either flips the
        // same slot.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSelection(position, holder);
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSelection(position, holder);
            }
        });

    }

    /**
     * Flips the record's slot in checked and adjusts selectedCount. The button is shown only while
     * at least one record is ticked, and the label is updated: unticking one of 2 gives "1
     * selected", and unticking the last hides the button. notifyItemChanged rebinds the row so the
     * checkbox matches checked, even after the checkbox has already toggled itself.
     */
    private void toggleSelection(int position, CallLogViewHolder holder) {
        int index = allItems.indexOf(items.get(position));
        checked[index] = !checked[index];
        if (checked[index])
            selectedCount = selectedCount + 1;
        else {
            if (selectedCount > 0)
                selectedCount = selectedCount - 1;
        }

        if (selectedCount > 0)
            fab.setVisibility(View.VISIBLE);
        else
            fab.setVisibility(View.GONE);

        selectedText.setText(selectedCount + " selected");
        notifyItemChanged(position);
    }

    /**
     * Builds the avatar from the words of a name. A first word starting with a digit or "+" gets
     * the shared default tile, set directly. Otherwise the tile shows initials, such as "MA" for
     * "Mary Ann Lee" or "B" for "Bob", and that bitmap is loaded into the avatar through Glide. An
     * empty first word sets nothing, and any exception shows the default user icon.
     */
    private void loadLetterImage(String words[], int position, CallLogViewHolder holder) {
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
                        Glide.with(context)
                                .load(letterTile)
                                .into(holder.avatar);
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
     * A null text leaves the list untouched, and an empty text restores every item. Otherwise a
     * record is kept if its location, time or sim name contains the text, so "jo" matches "John".
     */
    public void filter(String text) {

        if (text != null) {
            // The text and each field are both lowercased with the default locale, which makes the
            // match case-insensitive.
            text = text.toLowerCase(Locale.getDefault());
            // items is emptied before any check and then refilled in allItems order;
            // notifyDataSetChanged below redraws every row.
            items.clear();

            if (text.length() == 0)
                items.addAll(allItems);
            else {
                for (ContactRecord record : allItems) {

                    if ((record.getLocation() != null && record.getLocation().toLowerCase(Locale.getDefault()).contains(text)) || (record.getTime() != null && record.getTime().toLowerCase(Locale.getDefault()).contains(text)))
                        items.add(record);
                    else if ((record.getSimName() != null && record.getSimName().toLowerCase(Locale.getDefault()).contains(text)) || (record.getTime() != null && record.getTime().toLowerCase(Locale.getDefault()).contains(text))) {
                        items.add(record);
                    }

                }

            }
            notifyDataSetChanged();
        }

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
        bind((CallLogViewHolder) holder, position);
    }

    /**
     * Views of one call_log_for_block_item row; container is the whole row, which toggles
     * selection just like the checkbox.
     */
    class CallLogViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        RoundedImageView avatar;
        CustomTextView nameText;
        CheckBox checkBox;

        public CallLogViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.mainLayout);
            avatar = itemView.findViewById(R.id.ivProfile);
            nameText = itemView.findViewById(R.id.txtNameOrNumber);
            checkBox = itemView.findViewById(R.id.chk_contact);
        }
    }

}
