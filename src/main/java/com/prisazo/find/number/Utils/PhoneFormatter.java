/*
 * Turns a raw phone number into libphonenumber's international format, using a country calling
 * code to pick the parsing region for numbers that carry no prefix of their own. Calls that pass a
 * code change the selection of the one picker built in the constructor, so that picker state is
 * shared across calls.
 */
package com.prisazo.find.number.Utils;

import android.content.Context;

import com.prisazo.find.number.hbb20.CountryCodePicker;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class PhoneFormatter {

    private final Context context;
    private final PhoneNumberUtil phoneUtil;
    private final CountryCodePicker countryPicker;

    public PhoneFormatter(Context context) {
        this.context = context;
        phoneUtil = PhoneNumberUtil.getInstance();
        countryPicker = new CountryCodePicker(context);
    }

    // Format number according to given country code (in case of no country code already in number)
    public String format(String numberString, String countryCode) {
        String result;
        try {
            String countryNameCode;
            // A non-empty code such as "44" is parsed to an int and set on the picker, whose name
            // code becomes the parse region; a null or empty code uses the picker's default
            // instead. A non-numeric code throws NumberFormatException, which the outer catch
            // turns into returning the input unchanged.
            if (countryCode != null && !countryCode.equalsIgnoreCase("")) {
                countryPicker.setCountryForPhoneCode(Integer.parseInt(countryCode));
                countryNameCode = countryPicker.getSelectedCountryNameCode();
            } else {
                countryNameCode = countryPicker.getDefaultCountryNameCode();
            }
            Phonenumber.PhoneNumber number;
            try {
                number = phoneUtil.parse(numberString, countryNameCode);
            } catch (NumberParseException e) {
                e.printStackTrace();
                return numberString;
            }
            // Input that already starts with "+" keeps its own calling code whatever region was
            // chosen; the output always begins with "+" and that code.
            result = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (Exception e) {
            return numberString;
        }
        return result;
    }
}
