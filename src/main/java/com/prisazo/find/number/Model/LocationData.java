/*
 * A Serializable group of Contact entries under one state name, with an int type, a list position,
 * and two separate flags, checked and selected. Equality depends on the state string alone, and
 * toString prints state, contacts and type.
 */
package com.prisazo.find.number.Model;

import com.prisazo.find.number.contacts.Contact;

import java.io.Serializable;
import java.util.ArrayList;

public class LocationData implements Serializable {

    public String state;
    /**
     * Private with both accessors, unlike selected, which is public and has only a setter.
     */
    private boolean checked;
    public boolean selected = false;
    public int type;
    public int position = 0;

    public ArrayList<Contact> contactDatas;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public ArrayList<Contact> getContactDatas() {
        return contactDatas;
    }

    public void setContactDatas(ArrayList<Contact> contactDatas) {
        this.contactDatas = contactDatas;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "LocationData{" +
                "state='" + state + '\'' +
                ", contactDatas=" + contactDatas +
                ", type=" + type +
                '}';
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Two groups with the same state string are equal even when their contact lists, types or
     * positions differ; any other class, or null, gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (o instanceof LocationData) {
            LocationData other = (LocationData) o;
            return this.getState().equals(other.getState());
        }
        return false;
    }

}
