/*
 * Lists contacts for restore, each row showing a letter tile, a display name, labelled numbers and
 * a selection checkbox. bindContactRow builds the name from getSimName, or else by joining getName
 * and getLocation with their spaces removed. It then draws a tile from that name's initials
 * through LetterTileProvider and lists the getTags, getPhoneNumbers and getEmails values as "Mo",
 * "Work" and "Home" lines. Checkbox changes are stored with setVerified and reported through one
 * static ContactChangeListener, shared by all instances.
 */
package com.prisazo.find.number.BackupContacts.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.prisazo.find.number.CustomViews.LetterTileProvider;
import com.prisazo.find.number.CustomViews.RoundedImageView;
import com.prisazo.find.number.Model.ContactMetadata;
import com.prisazo.find.number.R;

import java.util.ArrayList;

public class RestoreContactsAdapter extends RecyclerView.Adapter<RestoreContactsAdapter.ContactViewHolder> {

    ArrayList<ContactMetadata> items;
    Activity activity;
    int tileSize;
    /**
     * Static, so the last listener set serves every instance; null means changes are stored but
     * not reported.
     */
    private static ContactChangeListener changeListener;

    public RestoreContactsAdapter(Activity activity, ArrayList<ContactMetadata> items) {
        this.items = items;
        this.activity = activity;
        // Read once in pixels and used as both the width and the height of each tile.
        tileSize = activity.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    public static void setChangeListener(ContactChangeListener listener){
        changeListener = listener;
    }


    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createContactRow(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, final int position) {
        bindContactRow(holder, position);
    }

    public ContactViewHolder createContactRow(ViewGroup parent, int viewType) {

        // Inflates with the activity's inflater; parent still supplies the layout params.
        View v = LayoutInflater.from(activity).inflate(R.layout.restore_contact_list_item, parent, false);
        return new ContactViewHolder(v);
    }

    public void bindContactRow(final ContactViewHolder holder, final int position) {

        // Stays empty when no source has text, which selects the default user image below.
        String name = "";
        // A non-empty getSimName wins; getName and getLocation are used only when it is null or
        // empty.
        if(items.get(position).getSimName() != null && items.get(position).getSimName().length() > 0){
            name = items.get(position).getSimName();
        }else {
            if(items.get(position).getName() != null || items.get(position).getLocation() != null) {
                if(items.get(position).getName() != null && items.get(position).getName().length() > 0) {
                    // Spaces are removed from both parts before joining: getName "Ann Lee" and
                    // getLocation "Smith" give "AnnLeeSmith".
                    name = items.get(position).getName().replaceAll(" ", "");
                }
                if(items.get(position).getLocation() != null && items.get(position).getLocation().length() > 0){
                    String lName = items.get(position).getLocation().replaceAll(" ","");
                    if(name.length() > 0){
                        name = name+lName;
                    }else{
                        name = lName;
                    }

                }
            }
        }
        if(name.length() > 0) {
            try {
                // A name built from getName and getLocation has no spaces, so the split gives one
                // part; only a getSimName with spaces gives more. For example "Ann Lee" gives
                // ["Ann", "Lee"] and the tile "AL".
                String[] names = name.split(" ");
                Bitmap image = null;
                LetterTileProvider tileProvider = new LetterTileProvider(activity);
                if (names.length >= 2 && names[0].length() > 0 && names[1].length() > 0) {
                    image = tileProvider.getLetterTile(String.valueOf(names[0].charAt(0)) + String.valueOf(names[1].charAt(0)), position + "", tileSize, tileSize);
                } else {
                    // With a leading space, " Ann" splits to ["", "Ann"]; the first part is empty,
                    // so the branch below uses names[1] and draws "A".
                    if (names[0] != null && names[0].length() > 0) {
                        image = tileProvider.getLetterTile(String.valueOf(names[0].charAt(0)), position + "", tileSize, tileSize);
                    } else if (names[1] != null && names[1].length() > 0) {
                        image = tileProvider.getLetterTile(String.valueOf(names[1].charAt(0)), position + "", tileSize, tileSize);
                    } else {
                        // "##" is drawn when neither of the first two parts has text.
                        image = tileProvider.getLetterTile("##", position + "", tileSize, tileSize);
                    }
                }
                // A new LetterTileProvider is made on every bind, and the tile is passed the
                // position as a string.
                holder.tileImage.setImageBitmap(image);
            } catch (Exception e) {
                // Any exception here, including an index past the end of names, is printed, and
                // the view keeps whatever image it already had.
                e.printStackTrace();
            }
        }else{
            holder.tileImage.setImageResource(R.drawable.ic_user_default_white);
        }

        // The shown name is the built one, so names taken from getName and getLocation appear
        // without spaces.
        holder.nameText.setText(name);

        // Each entry adds a labelled line ending in a newline, so the text ends with one whenever
        // any entry exists, and is empty when all three lists are null or empty.
        String number = "";
        // Null lists are skipped, and the order is fixed: tags, then phone numbers, then emails.
        if(items.get(position).getTags() != null){
            //mobile
            for(String mobileNumber : items.get(position).getTags()){
                number += "Mo : "+mobileNumber+"\n";
            }
        }

        if(items.get(position).getPhoneNumbers() != null){
            //work
            for(String workNumber : items.get(position).getPhoneNumbers()){
                number += "Work : "+workNumber+"\n";
            }
        }

        if(items.get(position).getEmails()!=null){
            //home
            for(String homeNumber : items.get(position).getEmails()){
                number += "Home : "+homeNumber+"\n";
            }
        }

        holder.numberText.setText(number);
        // Checked state comes from the stored item, so a recycled row does not carry over the
        // previous row's check. The previous row's listener goes first, so setting the box does
        // not write into that row's contact.
        holder.selectBox.setOnCheckedChangeListener(null);
        holder.selectBox.setChecked(items.get(position).isVerified());
        holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                items.get(position).setVerified(isChecked);
                if(changeListener != null){
                    changeListener.onChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's views once per inflated row, so binds only set values.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView tileImage;
        TextView nameText, numberText;
        AppCompatCheckBox selectBox;

        public ContactViewHolder(View itemView) {

            super(itemView);

            tileImage = itemView.findViewById(R.id.imgNameTile);
            nameText = itemView.findViewById(R.id.txtUserName);
            numberText = itemView.findViewById(R.id.txtNumber);
            selectBox = itemView.findViewById(R.id.chkContact);
        }
    }


    /**
     * Carries no arguments; a listener reads the selection from each item's isVerified.
     */
    public interface ContactChangeListener{
        public void onChanged();
    }

}
