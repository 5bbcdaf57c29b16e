/*
 * Shows a searchable contact list in a RecyclerView and highlights the typed query inside each
 * name and number. The constructor copies the given contacts into allContacts, while
 * displayedContacts stays the caller's own list. filter clears displayedContacts, refills it from
 * allContacts with the items whose name or number contains the query, and then refreshes all rows.
 * bindContact renders the name and number as HTML built by highlightMatch and then sets the photo.
 * Entries whose option type is "DefaultOptions" get action icons. Other entries get their photo
 * URI through Picasso, falling back to an initials tile from loadInitialsTile.
 */
package com.prisazo.find.number.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisazo.find.number.CustomViews.LetterTileProvider;
import com.prisazo.find.number.R;
import com.prisazo.find.number.contacts.Contact;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class SearchContactAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * This is the list passed to the constructor itself, not a copy. filter clears and refills it,
     * so the caller's list changes too.
     */
    private ArrayList<Contact> displayedContacts;
    /**
     * Copy taken at construction and not changed afterwards, so filter always starts from it.
     * Contacts added to the caller's list later are not searched.
     */
    private ArrayList<Contact> allContacts;
    private final LetterTileProvider letterTileProvider;
    private final int tileSize;
    /**
     * Last lowercased query given to filter; while it is empty, no highlighting is applied.
     */
    private String searchQuery = "";
    Resources resources;
    /**
     * Tile colors from letter_tile_colors, read once. setActionIcon picks index 6 or 0 from this
     * array.
     */
    private final TypedArray colors;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSearchViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row, header or not, is cast to SearchViewHolder, which createSearchViewHolder
        // returns for both types.
        bindContact((SearchViewHolder) holder, position);
    }

    public SearchContactAdapter(Context context, ArrayList<Contact> contacts) {
        this.context = context;
        this.displayedContacts = contacts;
        allContacts = new ArrayList<>();
        allContacts.addAll(contacts);
        resources = context.getResources();
        colors = context.getResources().obtainTypedArray(R.array.letter_tile_colors);
        letterTileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    /**
     * Type 1 inflates the header layout and any other type the search line layout; both kinds of
     * row use SearchViewHolder.
     */
    public SearchContactAdapter.SearchViewHolder createSearchViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_item, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_contact_line_item, parent, false);
        }
        return new SearchContactAdapter.SearchViewHolder(v);
    }

    public void bindContact(SearchViewHolder holder, int position) {
        final Contact contact = displayedContacts.get(position);
        View v = holder.itemView;
        // A null name is replaced by "" on the Contact itself, so binding changes the model, and
        // highlightMatch always receives a string.
        if (contact.name == null)
            contact.name = "";
        if (searchQuery == null)
            searchQuery = "";
        // Name and query are both lowercased before highlighting, so the row shows the name in
        // lower case. "John" with query "Jo" becomes "<font color='#00C853'>jo</font>hn", which
        // Html.fromHtml renders with "jo" in green.
        holder.nameText.setText(Html.fromHtml(highlightMatch(contact.name.toLowerCase(), searchQuery.toLowerCase())));
        if (contact.getNumber() != null)
            holder.numberText.setText(Html.fromHtml(highlightMatch(contact.getNumber().toLowerCase(), searchQuery.toLowerCase())));
        else
            holder.numberText.setText("");
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // A photo still loading for the contact this row showed before must not land here.
        Picasso.with(context).cancelRequest(holder.photoView);
        // Entries with option type "DefaultOptions" (in any case) are action rows, and their name
        // picks one of three action icons.
        if (contact.getOptionType() != null && contact.getOptionType().equalsIgnoreCase("DefaultOptions")) {
            if (contact.getName().equals("Create new contact")) {
                setActionIcon(holder.photoView, "Create new contact");
            } else if (contact.getName().equals("Add to contact")) {
                setActionIcon(holder.photoView, "Add to contact");
            } else if (contact.getName().equals("Send SMS")) {
                setActionIcon(holder.photoView, "Send SMS");
            }
        } else {
            // A non-empty photo URI is loaded by Picasso; if that load fails, the callback below
            // draws initials instead.
            if (contact.getPhotoUri() != null && !contact.getPhotoUri().equals("")) {
                Picasso.with(context).load(contact.getPhotoUri()).into(holder.photoView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // On load failure the row falls back to initials. A null name, or any
                        // exception while the tile is drawn, gives the white default icon.
                        try {
                            if (contact.getName() != null) {
                                String[] initials = contact.getName().split(" ");
                                loadInitialsTile(initials, position, holder);
                            } else {
                                holder.photoView.setImageResource(R.drawable.ic_user_default_white);
                            }
                        } catch (Exception e) {
                            holder.photoView.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                });
            } else {
                try {
                    if (contact.getName() != null) {
                        String[] initials = contact.getName().split(" ");
                        loadInitialsTile(initials, position, holder);
                    } else {
                        // Without a name, this path uses the blue default icon, while failures
                        // inside the tile code use the white one.
                        holder.photoView.setImageResource(R.drawable.ic_user_default_blue);
                    }
                } catch (Exception e) {
                    holder.photoView.setImageResource(R.drawable.ic_user_default_blue);
                }
            }
        }
    }

    /**
     * Returns the name with each occurrence of the lowercased query wrapped in a green font tag;
     * String.replace changes all matches. Highlighting runs only while the searchQuery field is
     * non-empty and the name contains the query, ignoring case. The tag's text is the lowercased
     * field value, which equals the query when bindContact is the caller. An empty name gives "".
     */
    public String highlightMatch(String name, String query) {
        if (query == null)
            query = "";
        if (name == null)
            name = "";
        StringBuilder builder = new StringBuilder(name.toCharArray().length);
        if (name.length() > 0) {
            if (searchQuery.toLowerCase().length() > 0) {
                if (name.toLowerCase().indexOf(query.toLowerCase()) != -1) {
                    String highlighted = wrapFontColor("#00C853", this.searchQuery);
                    if (highlighted != null) {
                        builder.append(name.replace(query.toLowerCase(), highlighted.toLowerCase()));
                    }
                } else {
                    builder.append(name);
                }
            } else {
                builder.append(name);
            }
        }
        return builder.toString();
    }

    /**
     * Builds the font tag that Html.fromHtml later renders in the given color; the text is
     * inserted as given.
     */
    public String wrapFontColor(String color, String text) {
        return String.format("<font color='%s'>%s</font>", new Object[]{color, text});
    }

    /**
     * Decodes the action's drawable and passes it to getIconTile together with the tile size and a
     * color. The three known actions use color index 6, and any other type uses index 0; lightgrey
     * is used when the array has no color at that index. Any exception gives the white default
     * icon.
     */
    private void setActionIcon(ImageView icon, String type) {
        Bitmap defaultImage = null;
        try {
            int index = 0;
            switch (type) {
                case "Create new contact":
                    defaultImage = BitmapFactory.decodeResource(resources, R.drawable.ic_create_contacts);
                    index = 6;
                    break;
                case "Add to contact":
                    defaultImage = BitmapFactory.decodeResource(resources, R.drawable.ic_add_contact);
                    index = 6;
                    break;
                case "Send SMS":
                    defaultImage = BitmapFactory.decodeResource(resources, R.drawable.ic_message);
                    index = 6;
                    break;
                default:
                    defaultImage = BitmapFactory.decodeResource(resources, R.drawable.user_thumb);
                    index = 0;
                    break;
            }
            defaultImage = letterTileProvider.getIconTile(tileSize, tileSize, colors.getColor(index, context.getResources().getColor(R.color.lightgrey)), defaultImage);
            icon.setImageBitmap(defaultImage);
        } catch (Exception e) {
            e.printStackTrace();
            icon.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Names whose first word starts with a digit or '+' get the plain default tile. Other names
     * get initials: "John Smith" gives "JS". split(" ") keeps empty words, so "John  Smith" gives
     * only "J". A name starting with a space, or an empty name, has an empty first word and gets
     * the white default icon.
     */
    private void loadInitialsTile(String[] initials, int position, SearchViewHolder holder) {
        if (initials.length > 0) {
            try {
                if (initials[0].length() > 0) {
                    char ch = initials[0].charAt(0);
                    if (('0' <= ch && ch <= '9') || ch == '+') {
                        try {
                            Bitmap defaultImage;
                            defaultImage = letterTileProvider.getDefaultTile("" + position, tileSize, tileSize);
                            holder.photoView.setImageBitmap(defaultImage);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.photoView.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        Bitmap defaultImage;
                        // A new provider shadows the field here; the digit branch above uses the
                        // field instead.
                        LetterTileProvider letterTileProvider = new LetterTileProvider(context);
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
                } else {
                    holder.photoView.setImageResource(R.drawable.ic_user_default_white);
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
        // The header flag alone picks the type: 1 for headers, 0 for everything else.
        return displayedContacts.get(position).header ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return displayedContacts.size();
    }

    /**
     * A null text is ignored entirely, with no list change and no refresh. Otherwise the query is
     * lowercased with the default locale and stored for highlighting. An empty query restores
     * every contact, and any other query keeps the contacts whose number or name contains it; for
     * example, "ann" keeps "Joanne" by name.
     */
    public void filter(String text) {
        if (text != null) {
            text = text.toLowerCase(Locale.getDefault());
            this.searchQuery = text;
            displayedContacts.clear();
            if (text.length() == 0) {
                displayedContacts.addAll(allContacts);
            } else {
                for (Contact contact : allContacts) {
                    // The test reads as (number matches) || (name matches), since && binds tighter
                    // than ||; a null number or name just skips that half of the test.
                    if (contact.getNumber() != null && contact.getNumber().toLowerCase(Locale.getDefault()).contains(text) || contact.getName() != null && contact.getName().toLowerCase(Locale.getDefault()).contains(text)) {
                        // Each match records the query on the contact itself; contacts that do not
                        // match keep whatever text an earlier filter stored.
                        contact.setSearchText(text);
                        displayedContacts.add(contact);
                    }
                }
            }
            // One full refresh follows the rebuild, since rows can both appear and disappear.
            notifyDataSetChanged();
        }
    }

    /**
     * Shared by header rows and contact rows, and looks up the number, name and photo views by id.
     */
    class SearchViewHolder extends RecyclerView.ViewHolder {
        private TextView numberText;
        private TextView nameText;
        private ImageView photoView;

        public SearchViewHolder(View view) {
            super(view);
            numberText = view.findViewById(R.id.textNumber);
            nameText = view.findViewById(R.id.text);
            photoView = view.findViewById(R.id.ivProfile);
        }

        @Override
        public String toString() {
            return nameText.getText().toString();
        }
    }
}
