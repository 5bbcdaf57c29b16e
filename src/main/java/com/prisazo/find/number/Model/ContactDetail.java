package com.prisazo.find.number.Model;

/**
 * One phone number, email or address of a contact, with its type code and readable label.
 */
public class ContactDetail {
    String value, label;
    int type;

    public ContactDetail(String value, int type, String label) {
        this.value = value;
        this.type = type;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
