/*
 * Shows groups of duplicate contacts in a RecyclerView, one row per ContactProfile, each holding a
 * nested list of that group's numbers driven by a SubContactAdapter. Profiles whose isFavorite()
 * is true are drawn as native ad rows instead. The per-row sub-adapters are cached in subAdapters
 * by adapter position and share one listener: ticking a checkbox in any nested list refreshes
 * every cached sub-adapter and then this adapter, which recounts each group's selections to enable
 * or disable its merge button. Dismissing a group removes it from the shared list, records its
 * location through PreferenceManager and offers an undo that puts it back at the same index;
 * merging itself is handed to the hosting activity.
 */
package com.prisazo.find.number.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisazo.find.number.Activity.DuplicateCotactsActivity;
import com.prisazo.find.number.CustomViews.LetterTileProvider;
import com.prisazo.find.number.R;
import com.prisazo.find.number.Model.ContactProfile;
import com.prisazo.find.number.Utils.PreferenceManager;
import com.prisazo.find.number.ads.AdsManager;
import com.prisazo.find.number.ads.NativeAdViewHolder;
import com.prisazo.find.number.contacts.Contact;

import java.util.ArrayList;

public class DuplicateContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Nested adapters indexed by group position; an entry stays null until that group's row is
     * first bound, and the whole array is replaced with nulls whenever the list length changes.
     */
    SubContactAdapter[] subAdapters;
    private final Context context;
    private final LetterTileProvider tileProvider;
    /**
     * Held by reference as passed in, so dismiss and undo change the caller's list directly.
     */
    private ArrayList<ContactProfile> contacts;
    private CoordinatorLayout coordinatorLayout;
    private final int tileSize;
    /**
     * The same object as context, kept with its concrete type so mergeContacts and
     * showNoContactsView can be called.
     */
    DuplicateCotactsActivity activity;
    private AdsManager adManager;


    /**
     * The context must be a DuplicateCotactsActivity, or the cast throws ClassCastException.
     * subAdapters gets one slot per profile, sized from the list as it is at construction and
     * again after each dismiss or undo.
     */
    public DuplicateContactAdapter(Context context, CoordinatorLayout coordinatorLayout,ArrayList<ContactProfile> contacts) {
        this.context = context;
        this.contacts = contacts;
        this.coordinatorLayout = coordinatorLayout;
        activity = (DuplicateCotactsActivity) context;
        adManager = AdsManager.getInstance(context);
        tileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        subAdapters = new SubContactAdapter[contacts.size()];
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 selects the ad layout and 0 the group layout; onBindViewHolder tests the same
        // flag to pick the matching cast.
        return contacts.get(position).isFavorite()?1:0;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_layout, parent, false);
            vh = new NativeAdViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.duplicate_contact_item, parent, false);
            vh = new ContactViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final ContactProfile contact = contacts.get(position);
        System.out.println(">>>>> mItems isNative::::"+position+":::"+contacts.get(position).isFavorite());

        if (contacts.get(position).isFavorite()) {
            NativeAdViewHolder adHolder = (NativeAdViewHolder) holder;
            adHolder.bindAd(adManager.getNativeAd());
        } else {

            final ContactViewHolder contactHolder = (ContactViewHolder) holder;
            contactHolder.nameView.setText(contact.getName());
            final ArrayList<Contact> list = contact.getContactDatas();

            // The length check avoids indexing an empty array; a sub-adapter is built only once
            // per position, so later binds of that position reuse it.
            if (subAdapters.length > 0 && subAdapters[position] == null) {
                subAdapters[position] = new SubContactAdapter(context, list, new DataChangeListener() {
                    @Override
                    public void onDataChanged() {
                        Log.d("DuplicateContactAdapter", "dataChanged: ");
                        // A checkbox change in one group is reported here, then every cached
                        // nested list and this whole adapter are refreshed, and the rebind
                        // recounts selections for the merge button.
                        for (int i = 0; i < subAdapters.length; i++)
                            if (subAdapters[i] != null) {
                                subAdapters[i].notifyDataSetChanged();
                            }
                        notifyDataSetChanged();
                    }
                });
            }
            // Merging needs at least two selected numbers
            int selCount = 0;
            for(Contact c : list){
                if(c.isSelected()){
                    selCount++;
                }
            }
            // For example, a group of three numbers with two ticked gives selCount 2 and enables
            // merge; with one ticked the button stays disabled and ignores taps.
            if(selCount< 2){
                contactHolder.mergeView.setEnabled(false);
                contactHolder.mergeView.setClickable(false);
            }else{
                contactHolder.mergeView.setEnabled(true);
                contactHolder.mergeView.setClickable(true);
            }

            // The adapter is attached again on every bind because the row view may have been
            // recycled from another group.
            if (subAdapters.length > 0 && subAdapters[position] != null) {
                (contactHolder.subRecyclerView).setAdapter(subAdapters[position]);
                subAdapters[position].notifyDataSetChanged();
            }

            // Replaces the name set above with the profile's location when the name is null or
            // empty.
            if (contact.getName() != null && !contact.getName().equalsIgnoreCase("")) {
                contactHolder.nameView.setText(contact.getName());
            } else {
                contactHolder.nameView.setText(contact.getLocation());
            }

            contactHolder.dismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when tapped, so it follows the groups removed above.
                    showDismissDialog(contactHolder.getAdapterPosition());
                }
            });
            contactHolder.mergeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The merge acts on the profile captured when this row was bound.
                    activity.mergeContacts(contact,false);
                }
            });

        }
    }


    /**
     * Removes the group at position only after confirmation; Cancel just closes the dialog and
     * leaves the list and preferences as they were.
     */
    private void showDismissDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Dismiss Contact");
        builder.setMessage("This contact will be removed permanently from this list. Are you sure, you want to dismiss it?");
        builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The profile is kept before removal so the undo snackbar can restore it to the
                // same index.
                final ContactProfile contact = contacts.get(position);
                contacts.remove(position);
                // Sub-adapters are kept by position, so they are made again for the moved groups.
                subAdapters = new SubContactAdapter[contacts.size()];
                // The dismissal is stored under the profile's location, the same key the undo path
                // removes.
                PreferenceManager.addDismissedContact(contact.getLocation());
                notifyItemRemoved(position);
                // Runs after the removal so the activity checks the list in its shortened state.
                activity.showNoContactsView();
                showUndoSnackbar(contact, position);

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Offers an undo that reverses the dismiss step for step: reinsert at the old index, reset the
     * sub-adapter cache to the new size, drop the stored dismissal and notify the insertion.
     */
    private void showUndoSnackbar(final ContactProfile contact, final int position) {
        Snackbar.make(coordinatorLayout, "Contact dismissed.", Snackbar.LENGTH_LONG)
                .setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        contacts.add(position, contact);
                        subAdapters = new SubContactAdapter[contacts.size()];
                        PreferenceManager.removeDismissedContact(contact.getLocation());
                        notifyItemInserted(position);
                        activity.showNoContactsView();
                        Snackbar.make(coordinatorLayout, "Contact is restored.", Snackbar.LENGTH_SHORT).show();
                    }
                }).show();

    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Holds one group row; the nested list gets its own vertical LinearLayoutManager once, when
     * the view holder is created and before any adapter is attached.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private final RecyclerView subRecyclerView;
        private TextView dismissView;
        private TextView mergeView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            subRecyclerView = itemView.findViewById(R.id.recyclerview_subcontact);
            subRecyclerView.setLayoutManager(new LinearLayoutManager(context));

            nameView = itemView.findViewById(R.id.txt_main_name);
            dismissView = itemView.findViewById(R.id.txt_dismiss);
            mergeView = itemView.findViewById(R.id.txt_merge);
        }
    }

    /**
     * Callback through which each nested adapter reports a checkbox change back to this adapter.
     */
    public interface DataChangeListener {
        void onDataChanged();
    }


}
