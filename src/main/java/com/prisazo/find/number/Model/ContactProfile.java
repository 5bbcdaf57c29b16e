/*
 * A mutable holder for a contact's profile: photo Uri, name, location, time, SIM name, id, state,
 * country, type, flags, a count, label, email, photo path, the Contact entries behind it, and
 * phone numbers grouped under integer keys. It has no logic: each setter stores its argument and
 * each getter returns the stored field.
 */
package com.prisazo.find.number.Model;

import android.net.Uri;

import com.prisazo.find.number.contacts.Contact;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactProfile {
    Uri photo ;
    String name, location, time,simName,contactId,state,country;
    int type;
    /**
     * setContactDatas stores the caller's list itself, so the profile and the caller share one
     * list.
     */
    ArrayList<Contact> contactDatas;
    /**
     * Groups lists of number strings under integer keys. The map and its lists are kept by
     * reference from setNumbersByType.
     */
    HashMap<Integer,ArrayList<String>> numbersByType;
    /**
     * Read by isVerified; it starts false.
     */
    boolean verified;
    boolean favorite;
    /**
     * Starts at 0 until setCount is called.
     */
    int count;
    String label, email, photoPath;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public HashMap<Integer, ArrayList<String>> getNumbersByType() {
        return numbersByType;
    }

    public void setNumbersByType(HashMap<Integer, ArrayList<String>> numbersByType) {
        this.numbersByType = numbersByType;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setSimName(String simName){
        this.simName = simName;
    }

    public void setPhoto(Uri photo) {
        this.photo = photo;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<Contact> getContactDatas() {
        return contactDatas;
    }

    public void setContactDatas(ArrayList<Contact> contactDatas) {
        this.contactDatas = contactDatas;
    }
}
