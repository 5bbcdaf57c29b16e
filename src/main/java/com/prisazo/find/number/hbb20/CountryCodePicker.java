package com.prisazo.find.number.hbb20;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * Shows the selected country's calling code, e.g. "+91". Regions and calling codes are mapped with
 * libphonenumber. The default country is the SIM's, else the device locale's, else India.
 */
public class CountryCodePicker extends TextView {

    private final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    private String defaultCountryNameCode;
    private String selectedCountryNameCode;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultCountryNameCode = findDefaultCountry(context);
        selectCountry(defaultCountryNameCode);
    }

    private String findDefaultCountry(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String region = telephonyManager != null ? telephonyManager.getSimCountryIso() : null;
        if (region == null || region.equals("")) {
            region = Locale.getDefault().getCountry();
        }
        region = region.toUpperCase(Locale.US);
        if (!phoneUtil.getSupportedRegions().contains(region)) {
            region = "IN";
        }
        return region;
    }

    private void selectCountry(String nameCode) {
        selectedCountryNameCode = nameCode;
        setText("+" + getSelectedCountryCode());
    }

    /**
     * Selects the main country of a calling code, e.g. 1 gives US. An unknown code changes nothing.
     */
    public void setCountryForPhoneCode(int phoneCode) {
        String region = phoneUtil.getRegionCodeForCountryCode(phoneCode);
        if (phoneUtil.getSupportedRegions().contains(region)) {
            selectCountry(region);
        }
    }

    /**
     * @return the calling code in digits, e.g. "91"
     */
    public String getSelectedCountryCode() {
        return String.valueOf(phoneUtil.getCountryCodeForRegion(selectedCountryNameCode));
    }

    /**
     * @return the region code, e.g. "IN"
     */
    public String getSelectedCountryNameCode() {
        return selectedCountryNameCode;
    }

    public String getDefaultCountryNameCode() {
        return defaultCountryNameCode;
    }
}
