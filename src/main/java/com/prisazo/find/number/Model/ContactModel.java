/*
 * A Serializable contact record with public fields for name, place, time, ids, photo and
 * coordinates. Default Java serialization writes every non-static, non-transient field.
 * writeObject and readObject then add the profile picture Uri as one extra string after the
 * default fields.
 */
package com.prisazo.find.number.Model;

import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ContactModel implements Serializable {
    /**
     * Static, so both keys are shared by every instance and are left out of the serialized form.
     */
    public static String SEARCHED_CONTACT_KEY = "searched_contact";
    public static String CONTACT_BOOK_KEY = "contact_book";
    public String name, location, time,contactId;
    public String photoId;
    public String phoneNumber;
    public String simName, state,country,email;
    public String countryCode;
    public long timeMillis;
    // Uri is not serializable; writeObject and readObject carry it as text.
    public transient Uri profilePic;
    public int type;
    public double latitude;
    public double longitude;
    public String originalNumber;

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Written after defaultWriteObject, so readObject must read it at the same point. A null
        // Uri is written as a null string.
        out.writeObject(profilePic == null ? null : profilePic.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Reads the string that writeObject wrote last. Null restores a null Uri; any other text
        // is parsed back with Uri.parse.
        String pic = (String) in.readObject();
        profilePic = pic == null ? null : Uri.parse(pic);
    }

    public void setCountryCode(String countryCode){
        this.countryCode = countryCode;
    }


    public void setContactId(String contactId){
        this.contactId = contactId;
    }

    public void setPhoneNumber(String number){
        this.phoneNumber = number;
    }

    public void setName(String name){
        this.name = name;
    }

    @Override
    public String toString() {
        return "ContactData{" +
                "Name='" + name + '\'' +
                ", Location='" + location + '\'' +
                ", Time='" + time + '\'' +
                ", Simname='" + simName + '\'' +
                ", Phonenumber='" + phoneNumber + '\'' +
                ", state='" + state + '\'' +
                ", ContactID='" + contactId + '\'' +
                ", CountryCode='" + countryCode + '\'' +
                ", PhotoId='" + photoId + '\'' +
                ", Country='" +country+ '\'' +
                ", TimeMilisecond=" + timeMillis +
                ", ProfilePic=" + profilePic +
                ", Email='" + email + '\'' +
                ", lat=" + latitude +
                ", longi=" + longitude +
                ", originalNumber='" + originalNumber + '\'' +
                ", type=" + type +
                '}';
    }
}
