/*
 * Lists LocationData entries as native ad rows, section header rows and location rows; each
 * location row shows a state name, its contact count and an initials tile. getItemViewType picks
 * the row type from each entry's isChecked() and selected flags. onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it. setLocations swaps in a whole new list and
 * refreshes every row. Tapping a location row stores that location's contacts in the static
 * sharedContacts field and then starts ContactSubListActivity with the state name as an extra.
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

import com.bumptech.glide.Glide;
import com.prisazo.find.number.Activity.ContactSubListActivity;
import com.prisazo.find.number.CustomViews.LetterTileProvider;
import com.prisazo.find.number.Model.LocationData;
import com.prisazo.find.number.R;
import com.prisazo.find.number.ads.AdsManager;
import com.prisazo.find.number.ads.CompactNativeAdViewHolder;
import com.prisazo.find.number.contacts.Contact;

import java.util.ArrayList;

public class LocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static hand-off slot. onClick assigns the tapped location's contact list here just before
     * starting ContactSubListActivity, so it holds the list of the row tapped last. Nothing in
     * this class clears it.
     */
    public static ArrayList<Contact> sharedContacts;
    private final Context context;
    /**
     * Not final, because setLocations replaces it.
     */
    private ArrayList<LocationData> locations;
    private final LetterTileProvider tileProvider;
    private final int tileSize;
    private AdsManager adsManager;

    public LocationAdapter(Context context, ArrayList<LocationData> locations) {
        this.context = context;
        this.locations = locations;
        adsManager = AdsManager.getInstance(context);
        tileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    /**
     * Replaces the list by reference and calls notifyDataSetChanged, so every row is rebound.
     * Changes made to the old list after this no longer show.
     */
    public void setLocations(ArrayList<LocationData> locations) {
        this.locations = locations;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v;
        // viewType 1 gives the header layout, 2 the native ad layout, and any other value the
        // location line layout, matching the values from getItemViewType.
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_item, parent, false);
            holder = new LocationHeaderViewHolder(v);
        } else if (viewType == 2) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fb_native_ads_item, parent, false);
            holder = new CompactNativeAdViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_line_item, parent, false);
            holder = new LocationViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final LocationData location = locations.get(position);
        View v = holder.itemView;
        // An entry whose isChecked() is true is bound as an ad; getItemViewType maps the same flag
        // to type 2, so this holder is the ad holder. A header row shows the state followed by
        // getPosition() in parentheses: state "Kerala" with position 3 shows "Kerala (3)".
        if (locations.get(position).isChecked()) {
            ((CompactNativeAdViewHolder) holder).bindAd(adsManager.getNativeAd());
        } else if (holder.getItemViewType() == 1) {
            ((LocationHeaderViewHolder) holder).titleText.setText(location.getState() + " (" + location.getPosition() + ")");
        } else {
            // Reached only for type 0 rows, for which onCreateViewHolder creates a
            // LocationViewHolder.
            final LocationViewHolder locationHolder = (LocationViewHolder) holder;
            locationHolder.nameText.setText(location.getState());
            // The count text is the size of this location's contact list; 12 contacts show as
            // "12".
            locationHolder.countText.setText(location.getContactDatas().size() + "");
            // The listener is set again on every bind, so a recycled row opens the location now
            // bound to it.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any exception from building the intent or starting the activity is caught
                    // and ignored, so a failed tap leaves the screen as it is.
                    try {
                        Intent intent = new Intent(context, ContactSubListActivity.class);
                        intent.putExtra("state", location.getState());
                        // Only the state name travels in the intent; the contact list goes through
                        // the static field, assigned before startActivity runs.
                        sharedContacts = location.getContactDatas();
                        context.startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });
            // Only a non-empty state gets a tile; its words are split on single spaces.
            if (location.getState() != null && !location.getState().equals("")) {
                try {
                    if (location.getState() != null) {
                        String[] initials = location.getState().split(" ");
                        loadInitialsTile(initials, position, locationHolder);
                    } else {
                        Log.d("ContactsListAdapter", "setProfileTile: 0");
                        locationHolder.photoView.setImageResource(R.drawable.ic_user_default_white);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("ContactsListAdapter", "setProfileTile: 1");
                    locationHolder.photoView.setImageResource(R.drawable.ic_user_default_white);
                }
            }
        }
    }

    /**
     * Builds a location row's tile from the words of the state name and loads it with Glide. When
     * the first two words are both non-empty, it collects the first character of up to two words
     * that begin with a letter or digit, so "Jammu & Kashmir" skips "&" and gives "JK". If fewer
     * than two such words exist, letters.get(1) throws, and the catch uses the first characters of
     * the first two words instead, so "New (North)" gives "N(". A single word gives one letter.
     * Any other exception gives the white default icon.
     */
    private void loadInitialsTile(String[] initials, int position, LocationViewHolder holder) {
        if (initials.length > 0) {
            try {
                if (initials[0].length() > 0) {
                    Bitmap defaultImage;
                    LetterTileProvider letterTileProvider = new LetterTileProvider(context);
                    if (initials.length >= 2 && initials[0].length() > 0 && initials[1].length() > 0) {
                        try {
                            // first letters of up to two words that start with a letter or digit
                            ArrayList<String> letters = new ArrayList<>();
                            // Stops as soon as two letters are found; words that are blank after
                            // trimming are skipped.
                            for (int i = 0; i < initials.length; i++) {
                                if (letters.size() < 2) {
                                    if (!initials[i].trim().equalsIgnoreCase("")) {
                                        if (Character.isLetterOrDigit(initials[i].trim().charAt(0))) {
                                            letters.add(initials[i].trim().charAt(0) + "");
                                        }
                                    }
                                } else {
                                    break;
                                }
                            }
                            defaultImage = letterTileProvider.getLetterTile(letters.get(0) + "" + letters.get(1), "" + position, tileSize, tileSize);
                        } catch (Exception e) {
                            defaultImage = letterTileProvider.getLetterTile(initials[0].charAt(0) + "" + initials[1].charAt(0), "" + position, tileSize, tileSize);
                        }
                    } else if ((initials[0] != null) && initials[0].length() > 0) {
                        defaultImage = letterTileProvider.getLetterTile(initials[0].charAt(0) + "", "" + position, tileSize, tileSize);
                    } else if ((initials[1] != null) && initials[1].length() > 0) {
                        initials[1].replaceAll(" ", "");
                        defaultImage = letterTileProvider.getLetterTile(initials[1].charAt(0) + "", "" + position, tileSize, tileSize);
                    } else {
                        defaultImage = letterTileProvider.getLetterTile("##", "" + position, tileSize, tileSize);
                    }

                    // Glide loads the finished Bitmap into the view.
                    Glide.with(context).load(defaultImage).into(holder.photoView);
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.photoView.setImageResource(R.drawable.ic_user_default_white);
                Log.d("ContactsListAdapter", "setProfileTile: 2");
            }
        } else {
            Log.d("ContactsListAdapter", "setProfileTile: 3");
            holder.photoView.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 2: native ad, 1: header, 0: location row
        int viewType = 0;
        // Any exception while reading the entry is logged, and the row is treated as a header
        // (type 1).
        try {
            if (locations.get(position).isChecked())
                viewType = 2;
            else
                viewType = locations.get(position).selected ? 1 : 0;
        } catch (Exception e) {
            Log.d("adapter", "getItemViewType: Error>>>>>>>>>>>>>");
            e.printStackTrace();
            viewType = 1;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        // Counts ad and header entries too, since they sit in the same list.
        return locations.size();
    }

    /**
     * Caches the views of list_line_item; binding sets the name, the count and the photo.
     */
    class LocationViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout mainLayout;
        private TextView nameText;
        private TextView countText;
        private final ImageView photoView;

        public LocationViewHolder(View view) {
            super(view);
            mainLayout = view.findViewById(R.id.mainLayout);
            photoView = view.findViewById(R.id.ivProfile);
            nameText = view.findViewById(R.id.text);
            countText = view.findViewById(R.id.tvCount);
        }

        @Override
        public String toString() {
            return nameText.getText().toString();
        }
    }

    /**
     * Holds the single text view of list_header_item, which shows the state and position.
     */
    class LocationHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;

        public LocationHeaderViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.text);
        }

        @Override
        public String toString() {
            return titleText.getText().toString();
        }
    }
}
