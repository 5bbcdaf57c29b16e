/*
 * A plain holder for a short contact entry: an integer type, name, location, time, SIM name and a
 * blocked flag, with getters and setters only.
 */
package com.prisazo.find.number.Model;

public class ContactSummary {
    int type;
    String name, location, time;
    boolean blocked;

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public String getSimName() {
        return simName;
    }

    public void setSimName(String simName) {
        this.simName = simName;
    }

    /**
     * Declared below its accessors; the position of a field in the class does not change how they
     * reach it.
     */
    String simName;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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
}
