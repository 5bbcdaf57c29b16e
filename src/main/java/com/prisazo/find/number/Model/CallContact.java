/*
 * Holds one contact's call statistics: name, location, phone number, SIM name, received and
 * talking durations, a last-time value and the call log entries behind them. The fragments that
 * rank contacts copy these fields one by one into fresh instances. Equality is decided by phone
 * number alone.
 */
package com.prisazo.find.number.Model;

import com.prisazo.find.number.calllog.CallLogEntry;

import java.util.ArrayList;

public class CallContact {
    String name,location,phoneNumber,simName,contactId;
    long receivedDuration,talkingDuration,lastTime;
    /**
     * The setter and getter pass this list by reference, so copies made with setCallRecords share
     * one list with their source.
     */
    ArrayList<CallLogEntry> callRecords;

    public String getName() {
        return name;
    }

    public void setCallRecords(ArrayList<CallLogEntry> callRecords) {
        this.callRecords = callRecords;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReceivedDuration(long receivedDuration) {
        this.receivedDuration = receivedDuration;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setTalkingDuration(long talkingDuration) {
        this.talkingDuration = talkingDuration;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public String getSimName() {
        return simName;
    }

    public void setSimName(String simName) {
        this.simName = simName;
    }

    public long getReceivedDuration() {
        return receivedDuration;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public long getTalkingDuration() {
        return talkingDuration;
    }

    public long getLastTime() {
        return lastTime;
    }

    public ArrayList<CallLogEntry> getCallRecords() {
        return callRecords;
    }

    /**
     * Two contacts are equal when their phone numbers match, but an empty phone number never
     * matches anything, not even itself: "" against "" gives false. Null and objects of any other
     * class give false.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (o instanceof CallContact) {
            CallContact callContact = (CallContact) o;
            return !getPhoneNumber().equals("") && this.getPhoneNumber().equals(callContact.getPhoneNumber());
        }
        return false;
    }
}
