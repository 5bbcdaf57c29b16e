/*
 * Lists NumberInfo items, each with a checkbox whose state mirrors the item's spam flag; tapping
 * the checkbox or the row flips that flag in place. getItemViewType always returns 0, so every row
 * is inflated from the import_sim_item layout. A row shows the number as its main text with the
 * label below it, the label alone when the number is blank, or empty text when both are blank.
 * Callers read the chosen items back from the public contacts list.
 */
package com.prisazo.find.number.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prisazo.find.number.Model.NumberInfo;
import com.prisazo.find.number.R;

import java.util.ArrayList;

public class ContactSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Public so callers can read the spam flags that the taps have changed.
     */
    public ArrayList<NumberInfo> contacts;

    public ContactSelectAdapter(Context context, ArrayList<NumberInfo> contactList) {
        this.context = context;
        this.contacts = contactList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.import_sim_item, parent, false);
        }
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        NumberInfo model = contacts.get(position);
        // Every holder this adapter creates is a ContactViewHolder, so this check always passes.
        if (viewHolder instanceof ContactViewHolder) {
            final ContactViewHolder holder = (ContactViewHolder) viewHolder;
            final View view = holder.itemView;
            // The label line is hidden when there is no label, or when the label already serves as
            // the main text.
            if (model.getNumber()!=null && !model.getNumber().equalsIgnoreCase("")) {
                holder.nameText.setText(model.getNumber());
                if (model.getLabel()!=null && !model.getLabel().equalsIgnoreCase("")) {
                    holder.numberText.setText(model.getLabel());
                    holder.numberText.setVisibility(View.VISIBLE);
                } else {
                    holder.numberText.setVisibility(View.GONE);
                }
            }
            else {
                if (model.getLabel()!=null && !model.getLabel().equalsIgnoreCase("")) {
                    holder.nameText.setText(model.getLabel());
                    holder.numberText.setVisibility(View.GONE);
                }
                else{
                    holder.nameText.setText("");
                    holder.numberText.setVisibility(View.GONE);
                }
            }
            // The check state is set on every bind because holders are recycled.
            if (this.contacts.get(position).isSpam()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag of the item at the position captured at bind time, then
                    // redraws every row so the checkbox shows the new flag.
                    boolean isChecked = !(contacts.get(position).isSpam());
                    contacts.get(position).setSpam(isChecked);
                    notifyDataSetChanged();
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isChecked = !(contacts.get(position).isSpam());
                    contacts.get(position).setSpam(isChecked);
                    notifyDataSetChanged();
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return this.contacts.size();
    }

    /**
     * Swaps the list without notifying, so the caller must call a notify method afterwards.
     */
    public void setContacts(ArrayList<NumberInfo> contacts) {
        this.contacts = contacts;
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView numberText;
        private CheckBox checkBox;

        public ContactViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.txt_name);
            numberText = view.findViewById(R.id.txt_number);
            checkBox = view.findViewById(R.id.chk_contact);
        }
    }

    @Override public int getItemViewType(int position) {
        return 0;
    }
}
