/*
 * Gson target for a response holding a status code and a list of last-location entries. The
 * SerializedName annotations map JSON keys whose spelling and capitalization differ from the Java
 * field names.
 */
package com.prisazo.find.number.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LastLocationResponse {

    @SerializedName("status_code")
    public int statusCode;

    @SerializedName("last_locations")
    public ArrayList<LastLocation> lastLocations;

    /**
     * Every field is a String, and Gson leaves a field null when its key is absent from the JSON.
     */
    public class LastLocation {
        @SerializedName("Simname")
        public String simName;

        @SerializedName("Phonenumber")
        public String phoneNumber;

        @SerializedName("state")
        public String state;

        @SerializedName("Country")
        public String country;

        @SerializedName("CountryCode")
        public String countryCode;

        @SerializedName("ContactID")
        public String contactId;

        @SerializedName("Name")
        public String name;
    }
}
