package com.prisazo.find.number.CallerDialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.prisazo.find.number.R;
import com.prisazo.find.number.Utils.ActionUtils;
import com.prisazo.find.number.Utils.PreferenceManager;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Watches the phone state from app start. A ringing call from a blocked number is ended; any
 * other ringing call gets a small caller-ID window with the caller's name, carrier and state,
 * which closes when the call ends.
 */
public class CallerDialogManager {

    private final Context context;
    private final WindowManager windowManager;
    /**
     * Kept here: the telephony service holds its listener only weakly.
     */
    private final CallStateListener callStateListener = new CallStateListener();
    private final CallerIdApi callerIdApi = new CallerIdApi();

    private View popup;
    private TextView nameView;
    private TextView numberView;
    private TextView carrierView;
    private TextView stateView;
    /**
     * Identifies the lookup of the popup on screen, so answers about an earlier call are dropped.
     */
    private int requestId = 0;

    public CallerDialogManager(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        callerIdApi.setListener(new NameListener());
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                onRinging(incomingNumber);
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                closePopup();
            }
        }
    }

    private void onRinging(String incomingNumber) {
        // Without the phone-state permission the number is empty, and there is nobody to show.
        if (incomingNumber == null || incomingNumber.trim().equals("")) {
            return;
        }
        String[] parts = splitNumber(incomingNumber);
        // The block list holds numbers as typed or as digits only, so each form is tried.
        String digits = incomingNumber.replaceAll("[^0-9]", "");
        if (ActionUtils.isBlocked(incomingNumber) || ActionUtils.isBlocked(digits)
                || ActionUtils.isBlocked(parts[1])) {
            ActionUtils.endCall(context);
            return;
        }
        showPopup(parts[0], parts[1]);
    }

    /**
     * Gives the country calling code and the national number. A number without an international
     * prefix is read as one of the default country.
     */
    private String[] splitNumber(String number) {
        String defaultCode = PreferenceManager.getDefaultCountryCode();
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            String region = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(defaultCode));
            Phonenumber.PhoneNumber parsed = phoneUtil.parse(number, region);
            return new String[]{String.valueOf(parsed.getCountryCode()),
                    String.valueOf(parsed.getNationalNumber())};
        } catch (Exception e) {
            return new String[]{defaultCode, number.replaceAll("[^0-9]", "")};
        }
    }

    private void showPopup(String countryCode, String number) {
        closePopup();
        popup = LayoutInflater.from(context).inflate(R.layout.caller_dialog, null);
        nameView = popup.findViewById(R.id.callerName);
        numberView = popup.findViewById(R.id.callerNumber);
        carrierView = popup.findViewById(R.id.callerCarrier);
        stateView = popup.findViewById(R.id.callerState);
        numberView.setText("+" + countryCode + " " + number);
        popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopup();
            }
        });

        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        try {
            windowManager.addView(popup, params);
        } catch (Exception e) {
            // No permission to draw over other apps.
            Log.d("CallerDialogManager", "caller popup not shown: " + e.getMessage());
            popup = null;
            return;
        }

        new SimDataLoader(context).loadSimData(number, countryCode, new SimDataLoader.SimDataCallback() {
            @Override
            public void onNumber(String value) {
            }

            @Override
            public void onAddress(String value) {
            }

            @Override
            public void onName(String carrier) {
                carrierView.setText(carrier);
            }

            @Override
            public void onState(String state) {
                stateView.setText(state);
            }

            @Override
            public void onComplete() {
            }
        });

        requestId++;
        callerIdApi.lookupNumber(context, countryCode, number, requestId);
    }

    private void closePopup() {
        if (popup != null) {
            try {
                windowManager.removeView(popup);
            } catch (Exception e) {
                e.printStackTrace();
            }
            popup = null;
        }
    }

    /**
     * Every lookup ends in one onResponse or one onLookupFailure; the popup then shows the name
     * found, or that there is none.
     */
    class NameListener implements CallerIdApi.ApiListener {
        @Override
        public void onFallbackLookup(int id, String originalCountryCode, String number) {
        }

        @Override
        public void onResponse(int statusCode, Header[] headers, byte[] bytes, String originalCountryCode, String number, int id, String tag) {
            showName(id, readName(bytes, tag));
        }

        @Override
        public void onLookupFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable, int id, String countryCode, String number) {
            showName(id, null);
        }
    }

    private void showName(int id, String name) {
        if (id != requestId || popup == null) {
            return;
        }
        nameView.setText(name != null ? name : "Unknown caller");
    }

    /**
     * Reads the name from a source's answer: whosthat gives data[0].title, the scraped page
     * {name}, and our API {status_code "1", info{name}}. "null" marks a missing name.
     */
    private String readName(byte[] bytes, String tag) {
        try {
            JSONObject json = new JSONObject(new String(bytes));
            String name = null;
            if (tag.equals(callerIdApi.whosThatTag)) {
                name = json.getJSONArray("data").getJSONObject(0).getString("title");
            } else if (tag.equals(callerIdApi.showCallerTag)) {
                name = json.getString("name");
            } else if (json.optString("status_code").equals("1")) {
                name = json.getJSONObject("info").getString("name");
            }
            if (name == null || name.trim().equals("") || name.equalsIgnoreCase("null")) {
                return null;
            }
            return name;
        } catch (Exception e) {
            return null;
        }
    }
}
