/*
 * Groups the LocationData entries of one country. Equality uses only the country string, and
 * toString prints the country with its entries.
 */
package com.prisazo.find.number.Model;

import java.util.ArrayList;

public class StateData {
    public String country;
    public ArrayList<LocationData> locationDatas;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public ArrayList<LocationData> getLocationDatas() {
        return locationDatas;
    }

    public void setLocationDatas(ArrayList<LocationData> locationDatas) {
        this.locationDatas = locationDatas;
    }

    @Override
    public String toString() {
        return "StateData{" +
                "Country='" + country + '\'' +
                ", sLocationDatas=" + locationDatas +
                '}';
    }


    /**
     * True only for another StateData with an equal country string, whatever its locationDatas
     * hold; the instanceof test also rejects null.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof StateData && this.getCountry().equals(((StateData) o).getCountry());
    }
}
