package com.facebook.accountkit;

/**
 * Stand-in for an Account Kit phone number: the calling code (digits, no "+") and the national
 * number. toString() gives the national number, which callers send beside the calling code.
 */
public final class PhoneNumber {
    private final String countryCode;
    private final String phoneNumber;

    public PhoneNumber(String countryCode, String phoneNumber) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public String toString() {
        return phoneNumber;
    }
}
