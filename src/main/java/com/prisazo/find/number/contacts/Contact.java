package com.prisazo.find.number.contacts;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One phone contact as ContactLoader reads it. Lists of contacts are stored as Gson JSON in the
 * preferences, so every field is a plain value (the photo is kept as its URI text).
 */
public class Contact implements Cloneable {
    public static final String TYPE_UNNAMED = "unnamed";
    public static final String TYPE_STARRED = "starred";
    public static final String TYPE_NORMAL = "normal";
    public static final String FLAG_DELETED = "deleted";

    /**
     * The shown name: the contact's display name, or the title of a header row.
     */
    public String name;
    public boolean header;
    /**
     * Picked for a merge. Every number of a duplicate group starts picked, so a group of two, which
     * shows no check boxes, can be merged as it is; not stored, so an unpicked one is picked again
     * on the next load.
     */
    public transient boolean selected = true;
    public int colorIndex;
    /**
     * Position of the section's header row in the shown list.
     */
    public int sectionPosition;

    String id, number, formattedNumber, countryCode, country, city, state, carrier;
    String email, organization, title, accountName, accountType;
    String timesContacted, lastContacted;
    String photoUri, photoUrl, label, location, type, sectionName, flag, socialId, optionType, searchText;
    HashMap<Integer, ArrayList<String>> numbersByType;
    int index;
    boolean photoLoaded;
    boolean starred;
    boolean ad;

    public Contact() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The national number, digits only.
     */
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * The number as it is written in the contact.
     */
    public String getFormattedNumber() {
        return formattedNumber;
    }

    public void setFormattedNumber(String formattedNumber) {
        this.formattedNumber = formattedNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    /**
     * The job title from the contact's organization.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getTimesContacted() {
        return timesContacted;
    }

    public void setTimesContacted(String timesContacted) {
        this.timesContacted = timesContacted;
    }

    public void setLastContacted(String lastContacted) {
        this.lastContacted = lastContacted;
    }

    /**
     * The contact's own photo on the device.
     */
    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    /**
     * The same photo as getPhotoUri, as a Uri; null when there is none.
     */
    public Uri getPhoto() {
        return photoUri == null || photoUri.equals("") ? null : Uri.parse(photoUri);
    }

    /**
     * A photo found online for this contact.
     */
    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getLabel() {
        return label;
    }

    public String getLocation() {
        return location;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getFlag() {
        return flag;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getOptionType() {
        return optionType;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * The contact's numbers, digits only, grouped by phone type.
     */
    public HashMap<Integer, ArrayList<String>> getNumbersByType() {
        return numbersByType;
    }

    public void setNumbersByType(HashMap<Integer, ArrayList<String>> numbersByType) {
        this.numbersByType = numbersByType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * True once the user has acted on the contact's found photo.
     */
    public boolean isPhotoLoaded() {
        return photoLoaded;
    }

    public void setPhotoLoaded(boolean photoLoaded) {
        this.photoLoaded = photoLoaded;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public boolean isAd() {
        return ad;
    }

    /**
     * A shallow copy: the copy shares the numbersByType map.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Two contacts are the same when their numbers match, and their country codes too when both
     * have one. A contact without a number equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o instanceof Contact) {
            Contact contact = (Contact) o;
            if (number == null || !number.equals(contact.number))
                return false;
            if (countryCode == null || countryCode.equals("") || contact.countryCode == null || contact.countryCode.equals(""))
                return true;
            return countryCode.equals(contact.countryCode);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return number == null ? 0 : number.hashCode();
    }
}
