/*
 * Shows the numbers of one duplicate-contact group inside a nested RecyclerView, one row per
 * Contact with name, formatted number, avatar and selection checkbox. A checkbox tap flips the
 * Contact's selected flag, in the list shared with the parent adapter, and then calls the
 * DataChangeListener so the parent can refresh its merge buttons. Tapping the rest of a row opens
 * UserProfileActivity for that contact. Avatars come from the photo URL through Picasso, or from
 * setProfileTile, which draws initials or a default tile when there is no URL or the load fails.
 */
package com.prisazo.find.number.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisazo.find.number.Activity.UserProfileActivity;
import com.prisazo.find.number.CustomViews.LetterTileProvider;
import com.prisazo.find.number.R;
import com.prisazo.find.number.contacts.Contact;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SubContactAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final LetterTileProvider tileProvider;
    private final int tileSize;
    private final DuplicateContactAdapter.DataChangeListener listener;
    /**
     * Held by reference, so selection changes land in the same Contact objects the parent counts
     * for its merge button.
     */
    private final ArrayList<Contact> contacts;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not consulted.
        return createSubContactViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates SubContactViewHolder
        // instances.
        bindSubContact((SubContactViewHolder) holder, position);
    }

    public SubContactAdapter(Context context, ArrayList<Contact> list, DuplicateContactAdapter.DataChangeListener listener) {
        this.context = context;
        this.contacts = list;
        this.listener = listener;
        tileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    public SubContactViewHolder createSubContactViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.duplicate_contact_subitem, parent, false);
        return new SubContactViewHolder(v);
    }

    public void bindSubContact(final SubContactViewHolder holder, final int position) {
        final Contact contact = contacts.get(position);

        View view = holder.itemView;

        holder.numberView.setText(contact.getFormattedNumber());

        String text = "";
        // When the name is empty, the formatted number is shown in the name slot, and that number
        // also becomes the text the avatar tile is drawn from.
        if (!contact.getName().equalsIgnoreCase("")) {
            holder.nameView.setText(contact.getName());
            text = contact.getName();
        } else {
            text = contact.getFormattedNumber();
            holder.nameView.setText(text);
        }

        if (contacts.get(position).isSelected()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // Uses the position captured at bind time: toggles that Contact's selected flag, sets the
        // checkbox to match, then notifies the parent.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!contacts.get(position).isSelected()) {
                    holder.checkBox.setChecked(true);
                    contacts.get(position).setSelected(true);
                } else {
                    holder.checkBox.setChecked(false);
                    contacts.get(position).setSelected(false);
                }
                // The parent's refresh rebinds this list as well, so every checkbox is set again
                // from its Contact's flag.
                listener.onDataChanged();
            }
        });
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras carry the contact's id and number, with "From" set to "Contact".
                Intent i = new Intent(context, UserProfileActivity.class);
                i.putExtra("From", "Contact");
                i.putExtra("contactID", contact.getId());
                i.putExtra("contactNumber", contact.getNumber());
                context.startActivity(i);
            }
        });

        if (contact.getPhotoUrl() != null && !contact.getPhotoUrl().equals("")) {
            // Copied to a final local so the anonymous callback can read it.
            final String finalText = text;
            Picasso.with(context).load(contact.getPhotoUrl()).into(holder.photo, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                    try {
                        if (finalText != null) {

                            String[] parts = finalText.split(" ");
                            // On a failed load the tile is drawn from the name, or from the number
                            // when the name was empty.
                            setProfileTile(parts, position, holder);

                        } else {
                            holder.photo.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } catch (Exception e) {
                        holder.photo.setImageResource(R.drawable.ic_user_default_white);
                    }
                }
            });
        } else {
            // Without a photo URL the tile is drawn straight away from the same text.
            try {
                if (text != null) {

                    String[] parts = text.split(" ");
                    setProfileTile(parts, position, holder);

                } else {
                    holder.photo.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception e) {
                holder.photo.setImageResource(R.drawable.ic_user_default_white);
            }

        }

    }

    /**
     * Picks the avatar from the space-split text: a first part starting with a digit or '+' gets
     * the default tile, so a formatted number like "+1 555" does; otherwise the initials are
     * drawn, and an empty array gets the white icon.
     */
    private void setProfileTile(String[] name, int position, SubContactViewHolder holder) {

        if (name.length > 0) {
            try {
                if (name[0].length() > 0) {
                    char c = name[0].charAt(0);
                    if (('0' <= c && c <= '9') || c == '+') {
                        try {
                            Bitmap letterTile = tileProvider.getDefaultTile("" + position, tileSize, tileSize);
                            holder.photo.setImageBitmap(letterTile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.photo.setImageResource(R.drawable.ic_user_default_white);
                        }

                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        Bitmap letterBitmap = null;
                        if (name.length >= 2 && name[0].length() > 0 && name[1].length() > 0) {


                            // Both of the first two parts are non-empty here, e.g. "Ann Lee" gives
                            // "AL"; a one-part name like "Ann" takes the next branch and gives
                            // "A".
                            letterBitmap = tileProvider.getLetterTile(String.valueOf(name[0].charAt(0)) + String.valueOf(name[1].charAt(0)), "" + position, tileSize, tileSize);
                        } else if (name[0] != null && name[0].length() > 0) {

                            letterBitmap = tileProvider.getLetterTile(String.valueOf(name[0].charAt(0)), "" + position, tileSize, tileSize);
                        } else if (name[1] != null && name[1].length() > 0) {
                            name[1].replaceAll(" ", "");

                            letterBitmap = tileProvider.getLetterTile(String.valueOf(name[1].charAt(0)), "" + position, tileSize, tileSize);
                        } else {

                            letterBitmap = tileProvider.getLetterTile("##", "" + position, tileSize, tileSize);
                        }
                        holder.photo.setImageBitmap(letterBitmap);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                holder.photo.setImageResource(R.drawable.ic_user_default_white);
            }

        } else {
            holder.photo.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    class SubContactViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView numberView;
        private CheckBox checkBox;
        private ImageView photo;
        private final LinearLayout itemLayout;

        public SubContactViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.ivProfile);
            checkBox = itemView.findViewById(R.id.itemCheckBox);
            numberView = itemView.findViewById(R.id.txt_number);
            nameView = itemView.findViewById(R.id.txt_name);
            itemLayout = itemView.findViewById(R.id.itemLayout);

            // Checked once, when the holder is created, against the list size at that moment: a
            // group of two or fewer numbers hides the checkbox, while a group of three shows it.
            if (contacts.size() <= 2) {
                checkBox.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.VISIBLE);
            }

        }
    }

}
