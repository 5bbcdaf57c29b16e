/*
 * Holds one contact entry's name, location, time, phone number and SIM name, with starred and
 * hidden flags. Two records are treated as equal when their SIM names match.
 */
package com.prisazo.find.number.Model;

public class ContactRecord {
    String name,location,time,phoneNumber;
    String simName;
    /**
     * Both flags start false.
     */
    boolean starred = false;
    boolean hidden = false;

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSimName() {
        return simName;
    }

    public void setSimName(String simName) {
        this.simName = simName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Only the SIM name counts: two records with the same non-empty SIM name are equal even if
     * their names and numbers differ. An empty SIM name never equals anything, including itself.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (o instanceof ContactRecord) {
            ContactRecord contactRecord = (ContactRecord) o;
            return !getSimName().equals("") && this.getSimName().equals(contactRecord.getSimName());
        }
        return false;
    }
}
