package com.prisazo.find.number.calllog;

import java.util.ArrayList;
import java.util.List;

/**
 * One call of the phone's call log, as CallLogFetcher reads it. Lists of calls can also hold
 * header rows (header set, name holding the row's title) and ad rows (isAd).
 */
public class CallLogEntry implements Cloneable {
    public boolean header;
    public int colorIndex;
    public int relativeIndex;

    /**
     * name is the title of a header row; the fetcher leaves it unset on calls.
     */
    String name, number, cachedName, date, timeAgo, photoUri, callType;
    long duration;
    boolean ad;

    public CallLogEntry() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    /**
     * The contact name the call log keeps for the number.
     */
    public String getCachedName() {
        return cachedName;
    }

    /**
     * The call's start, in epoch milliseconds as text.
     */
    public String getDate() {
        return date;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    /**
     * The contact's photo, or "exceptions" when the call log gave none to read and it has to be
     * looked up by number.
     */
    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    /**
     * "Incoming", "Outgoing", "Missed" or "Rejected".
     */
    public String getCallType() {
        return callType;
    }

    /**
     * The types of the calls this entry stands for.
     */
    public List<String> getCallTypes() {
        ArrayList<String> callTypes = new ArrayList<>();
        callTypes.add(callType);
        return callTypes;
    }

    /**
     * The call's length in seconds.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * The call's length in seconds if it was an incoming call, else 0.
     */
    public long getReceivedDuration() {
        return "Incoming".equals(callType) ? duration : 0;
    }

    public boolean isAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
