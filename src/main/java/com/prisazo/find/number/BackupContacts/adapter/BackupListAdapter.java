/*
 * Shows a list of backup entries as RecyclerView rows, each with a formatted time, a size label, a
 * type label and a selection checkbox. createBackupRow inflates a row and bindBackupRow fills it
 * from the item at that position. Tapping a row opens BackupRestoreActivity with the entry's name
 * and formatted time. Checkbox changes are written onto the item and reported through one static
 * BackupChangeListener, shared by every instance of the adapter, so the last listener set is the
 * one called. The constructor keeps the caller's list itself rather than a copy, so changes to
 * that list show up on the next bind.
 */
package com.prisazo.find.number.BackupContacts.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisazo.find.number.BackupContacts.BackupRestoreActivity;
import com.prisazo.find.number.Model.ContactSummary;
import com.prisazo.find.number.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class BackupListAdapter extends RecyclerView.Adapter<BackupListAdapter.BackupViewHolder> {

    /**
     * Read by getItemCount and by each bind; the selection of each entry lives on its item through
     * setBlocked and isBlocked.
     */
    public ArrayList<ContactSummary> items;
    /**
     * Static, so one listener serves all adapters of this type; while it is null, checkbox changes
     * are stored but not reported.
     */
    private static BackupChangeListener changeListener;
    Activity activity;

    public BackupListAdapter(Activity activity, ArrayList<ContactSummary> items) {
        this.items = items;
        this.activity = activity;
    }

    public static void setChangeListener(BackupChangeListener listener){
        changeListener = listener;
    }


    @Override
    public BackupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBackupRow(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BackupViewHolder holder, final int position) {
        bindBackupRow(holder, position);
    }

    public BackupViewHolder createBackupRow(ViewGroup parent, int viewType) {

        // Passing parent gives the row its layout params, and false leaves adding the view to the
        // RecyclerView itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.backup_list_item, parent, false);
        return new BackupViewHolder(v);
    }

    public void bindBackupRow(BackupViewHolder holder, final int position) {

        Calendar cal = Calendar.getInstance();
        // getLocation must hold epoch milliseconds as a decimal string; any other text throws
        // NumberFormatException out of the bind.
        cal.setTimeInMillis(Long.parseLong(items.get(position).getLocation()));
        // The pattern gives an abbreviated month, day, year, then 12-hour time with an AM/PM
        // marker, in the default locale and time zone.
        final String time = new SimpleDateFormat("MMM, dd yyyy  hh:mm aa").format(cal.getTime());
        holder.timeLabel.setText(time);
        // The value from getSimName is shown as the size with " Kb" appended and no conversion.
        holder.sizeLabel.setText(items.get(position).getSimName() + " Kb");
        // The listener uses the position captured at bind time, not one looked up at click time.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, BackupRestoreActivity.class);
                // The extras are keyed by plain strings, so any reader must use the same
                // "fileName" and "backupTime" keys.
                intent.putExtra("fileName", items.get(position).getName());
                intent.putExtra("backupTime", time);
                activity.startActivity(intent);
            }
        });

        // Selection is stored on the item, so a recycled row shows its own state and not the
        // previous row's. The previous row's listener goes first, so setting the box does not
        // write into that row's item.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(items.get(position).isBlocked());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                items.get(position).setBlocked(isChecked);
                if(changeListener != null){
                    changeListener.onChanged();
                }
            }
        });
        holder.backupLabel.setText("Full backup (" + items.get(position).getType() + ")");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's views once per inflated row, so later binds only set values on them.
     */
    class BackupViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mainLayout;
        ImageView accountImage;
        AppCompatCheckBox checkBox;
        TextView backupLabel, timeLabel, sizeLabel;

        public BackupViewHolder(View itemView) {

            super(itemView);

            mainLayout = itemView.findViewById(R.id.mainLayout);
            accountImage = itemView.findViewById(R.id.imgAccount);
            checkBox = itemView.findViewById(R.id.chkBackup);
            backupLabel = itemView.findViewById(R.id.txtBackup);
            timeLabel = itemView.findViewById(R.id.txtTimeOfBackup);
            sizeLabel = itemView.findViewById(R.id.txtFileSize);

        }
    }

    /**
     * Carries no arguments; a listener reads the current selection from the items list.
     */
    public interface BackupChangeListener{
        public void onChanged();
    }

}
