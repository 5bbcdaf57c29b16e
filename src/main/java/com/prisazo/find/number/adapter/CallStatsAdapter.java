/*
 * Lists contacts ranked by call statistics. The fragment name passed to the constructor decides
 * what each row's figure shows: the number of calls, a talking duration or a received duration. A
 * row's title is the location if there is one, and otherwise the phone number. The avatar is
 * loaded with Picasso from the value returned by getSimName when that value is non-empty. When it
 * is empty, or the load fails, setAvatar draws a letter tile instead. Tapping a row opens
 * UserProfileActivity with that contact's number.
 */
package com.prisazo.find.number.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisazo.find.number.Activity.UserProfileActivity;
import com.prisazo.find.number.CustomViews.LetterTileProvider;
import com.prisazo.find.number.Model.CallContact;
import com.prisazo.find.number.R;
import com.prisazo.find.number.calllog.CallLogFetcher;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CallStatsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private final Context context;
    /**
     * Pixel size taken from the letter_tile_size dimension and used as both the width and the
     * height of every generated tile.
     */
    private final int tileSize;
    /**
     * Public and held by reference. getItemCount and onBindViewHolder read it directly, so any
     * change to it shows only after the adapter is notified.
     */
    public ArrayList<CallContact> items;
    /**
     * Compared without regard to case against three names in onBindViewHolder. Any other name
     * leaves the figure text on the row unset.
     */
    private final String fragmentName;
    /**
     * Shared provider used for the plain tiles of phone numbers. Name tiles are drawn by a new
     * provider on each call.
     */
    private final LetterTileProvider letterTiles;


    public CallStatsAdapter(Context context, ArrayList<CallContact> topCallList, String fragmentName) {
        this.context = context;
        this.items = topCallList;
        this.fragmentName = fragmentName;
        letterTiles = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);


    }


    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        // Type 1 inflates the header layout and every other type inflates the contact row. Both
        // are wrapped in the same holder, so the header layout has to carry the same view ids.
        switch (viewType) {

            case 1:

                v = LayoutInflater.from(parent.getContext())

                        .inflate(R.layout.list_header_item, parent, false);



                break;

            default:

                v = LayoutInflater.from(parent.getContext())

                        .inflate(R.layout.most_contact_item, parent, false);

                break;

        }

        return new CallStatsViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final CallContact contact = items.get(position);

        if (holder instanceof CallStatsViewHolder) {

            final CallStatsViewHolder viewHolder = (CallStatsViewHolder) holder;

            final View itemView = viewHolder.itemView;


            // With both a location and a number, the row shows two lines, the location above the
            // number. With only a number, the number becomes the title and the second line is
            // hidden.
            if (contact.getLocation() != null && !contact.getLocation().equalsIgnoreCase("")) {

                viewHolder.nameView.setText(contact.getLocation());

                if (contact.getPhoneNumber() != null && !contact.getPhoneNumber().equalsIgnoreCase("")) {

                    viewHolder.numberView.setText(contact.getPhoneNumber());
                    viewHolder.numberView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.numberView.setVisibility(View.GONE);
                }

            } else if (contact.getPhoneNumber() != null && !contact.getPhoneNumber().equalsIgnoreCase("")) {

                viewHolder.nameView.setText(contact.getPhoneNumber());
                viewHolder.numberView.setVisibility(View.GONE);

            }else{
                // With neither location nor number, the title is empty and the second line hidden.
                viewHolder.nameView.setText("");
                viewHolder.numberView.setVisibility(View.GONE);
            }


            // For example, a contact with 3 call records shows "3 Calls", while a null or empty
            // record list shows "0 Calls".
            if (fragmentName.equalsIgnoreCase("mostcontactFragment")) {

                if (contact.getCallRecords() != null && contact.getCallRecords().size() > 0) {

                    viewHolder.timeView.setText(contact.getCallRecords().size() + " Calls");

                } else {
                    viewHolder.timeView.setText("0 Calls");
                }

            } else if (fragmentName.equalsIgnoreCase("mosttalkingFragment")) {


                // The value is multiplied by 1000 before formatting, so 90 is passed as 90000.
                // Zero or a negative value shows "0s".
                if (contact.getLastTime() > 0) {

                    viewHolder.timeView.setText("" + CallLogFetcher.formatDuration(contact.getLastTime() * 1000));

                } else {
                    viewHolder.timeView.setText("0s");
                }

            } else if (fragmentName.equalsIgnoreCase("mostreceivingFragment")) {


                // Works the same way as the talking branch, except that it uses the received
                // duration.
                if (contact.getReceivedDuration() > 0) {

                    viewHolder.timeView.setText("" + CallLogFetcher.formatDuration(contact.getReceivedDuration() * 1000));

                } else {
                    viewHolder.timeView.setText("0s");
                }
            }


            // The avatar uses its own fallback order (location, then name, then number), unlike
            // the title. It is null when the location and the name are empty and the number is
            // null.
            final String displayName;


            if (contact.getLocation() != null && !contact.getLocation().equalsIgnoreCase("")) {

                displayName = contact.getLocation();

            } else if (contact.getName() != null && !contact.getName().equalsIgnoreCase("")) {

                displayName = contact.getName();

            } else {

                displayName = contact.getPhoneNumber();
            }


            // If the load fails, the error callback builds the same tile as the branch with no
            // image. It uses the displayName and position captured when this row was bound.
            if (contact.getSimName() != null && !contact.getSimName().equals("")) {

                Picasso.with(context).load(contact.getSimName()).into(viewHolder.photo, new Callback() {

                    @Override
                    public void onSuccess() {

                    }


                    @Override
                    public void onError() {

                        try {

                            // A null name cannot be split into initials, so the default user icon
                            // is shown instead.
                            if (displayName != null) {


                                String[] words = displayName.split(" ");


                                setAvatar(words, position, viewHolder);

                            } else {

                                viewHolder.photo.setImageResource(R.drawable.ic_user_default_white);

                            }

                        } catch (Exception ex) {

                            // Any exception thrown while the tile is being made leaves the default
                            // icon in place rather than an empty image.
                            viewHolder.photo.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                });


            } else {


                // With no image source, the tile is drawn straight away, and a photo still
                // loading for the contact this row showed before is cancelled.
                Picasso.with(context).cancelRequest(viewHolder.photo);
                try {

                    if (displayName != null) {

                        String[] words = displayName.split(" ");

                        setAvatar(words, position, viewHolder);

                    } else {

                        viewHolder.photo.setImageResource(R.drawable.ic_user_default_white);

                    }

                } catch (Exception ex) {

                    viewHolder.photo.setImageResource(R.drawable.ic_user_default_white);
                }

            }

            // The listener is set again on every bind and captures this contact, so a recycled row
            // opens the profile of the contact it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, UserProfileActivity.class);

                    intent.putExtra("From", "CallHistory");

                    intent.putExtra("contactNumber", contact.getPhoneNumber());

                    context.startActivity(intent);

                }

            });


        }

    }


    // Numbers get a plain letter tile; names get a tile with their initials.
    private void setAvatar(String[] words, int position, CallStatsViewHolder viewHolder) {

        // Splitting a name made only of spaces, such as "  ", gives an empty array, which leads to
        // the default icon below.
        if (words.length > 0) {

            try {

                if (words[0].length() > 0) {

                    char c = words[0].charAt(0);

                    // A first word that starts with a digit or '+' is treated as a phone number
                    // and gets a plain tile. The row position, as a string, is passed as the tile
                    // key.
                    if (('0' <= c && c <= '9') || c == '+') {

                        try {

                            Bitmap avatar = letterTiles.getDefaultTile("" + position, tileSize, tileSize);

                            viewHolder.photo.setImageBitmap(avatar);

                        } catch (Exception ex) {

                            ex.printStackTrace();

                            viewHolder.photo.setImageResource(R.drawable.ic_user_default_white);
                        }

                    } else {


                        LetterTileProvider tileProvider = new LetterTileProvider(context);

                        Bitmap tile;

                        // "John Smith" gives the initials "JS" and "John" gives "J". "John
                        // Smith", with two spaces, splits into "John", "" and "Smith", so the
                        // empty second word drops it to the single letter "J".
                        if (words.length >= 2 && words[0].length() > 0 && words[1].length() > 0) {

                            tile = tileProvider.getLetterTile(String.valueOf(words[0].charAt(0)) + String.valueOf(words[1].charAt(0)), "" + position, tileSize, tileSize);

                        } else if (words[0] != null && words[0].length() > 0) {

                            tile = tileProvider.getLetterTile(String.valueOf(words[0].charAt(0)), "" + position, tileSize, tileSize);

                        } else if (words[1] != null && words[1].length() > 0) {

                            words[1].replaceAll(" ", "");

                            tile = tileProvider.getLetterTile(String.valueOf(words[1].charAt(0)), "" + position, tileSize, tileSize);

                        } else {

                            tile = tileProvider.getLetterTile("##", "" + position, tileSize, tileSize);

                        }

                        viewHolder.photo.setImageBitmap(tile);

                    }

                }

            } catch (Exception ex) {

                // Any failure while making the initials tile falls back to the default user icon.
                ex.printStackTrace();

                viewHolder.photo.setImageResource(R.drawable.ic_user_default_white);
            }

        } else {

            viewHolder.photo.setImageResource(R.drawable.ic_user_default_white);
        }

    }


    @Override

    public int getItemViewType(int position) {

        // Every position reports type 0, so onCreateViewHolder inflates the contact row layout for
        // each item.
        return 0;
    }


    @Override

    public int getItemCount() {

        return items.size();

    }


    class CallStatsViewHolder extends RecyclerView.ViewHolder {

        private final ImageView photo;

        private TextView nameView;

        private TextView numberView;

        private TextView timeView;


        public CallStatsViewHolder(View v) {

            super(v);

            photo = v.findViewById(R.id.ivProfile);
            nameView = v.findViewById(R.id.txt_name);
            numberView = v.findViewById(R.id.txt_number);
            timeView = v.findViewById(R.id.txt_call_time);

        }
    }
}
