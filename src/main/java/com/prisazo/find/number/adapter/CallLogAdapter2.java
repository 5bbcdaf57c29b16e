/*
 * Shows call log entries in a RecyclerView, one row per entry, with the call time, number,
 * duration and an icon for the call type. The adapter holds the list it is given by reference.
 * setCallLogs replaces that list and redraws every row. onCreateViewHolder and onBindViewHolder
 * only hand off to inflateViewHolder and bindCallLog, so every holder this adapter binds is a
 * CallLogViewHolder.
 */
package com.prisazo.find.number.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisazo.find.number.CustomViews.CustomTextView;
import com.prisazo.find.number.R;
import com.prisazo.find.number.calllog.CallLogEntry;
import com.prisazo.find.number.calllog.CallLogFetcher;

import java.util.ArrayList;

public class CallLogAdapter2 extends RecyclerView.Adapter {


    private Context context;

    private ArrayList<CallLogEntry> callLogs;


    public CallLogAdapter2(Context context, ArrayList<CallLogEntry> callLogs) {

        this.context = context;

        this.callLogs = callLogs;
    }


    public void setCallLogs(ArrayList<CallLogEntry> callLogs) {

        this.callLogs = callLogs;

        // All rows are redrawn because the new list may differ from the old one in both length and
        // order.
        notifyDataSetChanged();
    }


    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return inflateViewHolder(parent, viewType);
    }

    public CallLogViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.user_profile_calllog_item, parent, false);

        return new CallLogViewHolder(itemView);
    }


    @Override

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // This cast holds because onCreateViewHolder creates only CallLogViewHolder instances.
        bindCallLog((CallLogViewHolder) holder, position);

    }


    public void bindCallLog(CallLogViewHolder holder, int position) {

        CallLogEntry entry = callLogs.get(position);

        // The call time and the duration (seconds) are both formatted for display.
        holder.callTimeView.setText(CallLogFetcher.formatCallTime(entry.getDate()));

        holder.numberView.setText(entry.getNumber());

        // The factor of 1000 turns the duration into milliseconds before formatting, so a
        // 65-second call is passed as 65000.
        holder.durationView.setText(CallLogFetcher.formatDuration(entry.getDuration() * 1000));

        // Only the exact strings "Outgoing" and "Incoming" pick their own icons. Any other value,
        // including "outgoing" in lower case, gets the missed-call icon.
        if (entry.getCallType().equals("Outgoing")) {

            holder.callTypeIcon.setImageResource(R.drawable.iv_outgoingcall);

        } else if (entry.getCallType().equals("Incoming")) {

            holder.callTypeIcon.setImageResource(R.drawable.iv_incomingcall);

        } else {

            holder.callTypeIcon.setImageResource(R.drawable.iv_misscalled);

        }

    }


    @Override
    public int getItemCount() {

        return callLogs.size();

    }


    /**
     * Looks up the four row views once, when the row is inflated, so that binding can set them
     * without searching the layout again.
     */
    class CallLogViewHolder extends RecyclerView.ViewHolder {

        CustomTextView callTimeView;

        CustomTextView numberView;

        CustomTextView durationView;

        ImageView callTypeIcon;


        public CallLogViewHolder(View itemView) {

            super(itemView);


            callTimeView = itemView.findViewById(R.id.txtCallTime);

            numberView = itemView.findViewById(R.id.txtNumber);

            durationView = itemView.findViewById(R.id.txtCallDuration);

            callTypeIcon = itemView.findViewById(R.id.icnCallType);
        }
    }

}
