/*
 * A plain holder for a contact's name, location, time kept as text, SIM name, country code, a
 * verified flag, and lists of phone numbers, emails and tags. It has no logic beyond getters and
 * setters.
 */
package com.prisazo.find.number.Model;

import java.util.ArrayList;

public class ContactMetadata {
    String name,location,time,simName,countryCode;
    /**
     * The list setters keep the caller's list objects, so later changes to those lists show
     * through the getters.
     */
    ArrayList<String> phoneNumbers;
    ArrayList<String> emails;
    ArrayList<String> tags;
    /**
     * Starts false until setVerified(true) is called.
     */
    boolean verified;

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getName() {
        return name;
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

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public ArrayList<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(ArrayList<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public ArrayList<String> getEmails() {
        return emails;
    }

    public void setEmails(ArrayList<String> emails) {
        this.emails = emails;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }
}
