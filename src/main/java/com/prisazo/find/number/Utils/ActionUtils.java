package com.prisazo.find.number.Utils;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telecom.TelecomManager;
import android.net.Uri;
import android.widget.Toast;

import com.prisazo.find.number.Model.ContactRecord;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * class that do some operation on data
 */
public class ActionUtils {

    private static final long MINUTE_MILLIS = 60 * 1000L;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final long DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * format a millisecond string with the given pattern
     *
     * @param date   milliseconds as string
     * @param format date pattern
     * @return formatted date, or null when the value is empty or not positive
     */
    public static String formatMillis(String date, String format) {

        if (date == null || date.trim().length() <= 0 || Long.parseLong(date) <= 0) {
            return null;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());

        return sdf.format(new Date(Long.parseLong(date)));
    }

    /**
     * format and convert timestamp to date and time string
     *
     * @param timestamp store timestamp
     * @return formatted date and time string
     */
    public static String formatTimestamp(long timestamp) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        return sdf.format(new Date(timestamp));
    }


    /**
     * format timestamp to relative date
     *
     * @param timestamp store timestamp
     * @param format    store format string
     * @return compare date and return string
     */
    public static String formatRelativeDate(long timestamp, String format) {

        Calendar cDate = Calendar.getInstance();
        cDate.setTimeInMillis(timestamp);

        Calendar cToday = Calendar.getInstance();

        String dateString;

        if (cToday.get(Calendar.YEAR) == cDate.get(Calendar.YEAR) &&
                cToday.get(Calendar.DAY_OF_MONTH) == cDate.get(Calendar.DAY_OF_MONTH) &&
                cToday.get(Calendar.MONTH) == cDate.get(Calendar.MONTH)) {
            dateString = "Today";
        } else if (cToday.get(Calendar.YEAR) == cDate.get(Calendar.YEAR) &&
                cToday.get(Calendar.DAY_OF_MONTH) - cDate.get(Calendar.DAY_OF_MONTH) == 1 &&
                cToday.get(Calendar.MONTH) == cDate.get(Calendar.MONTH)) {
            dateString = "Yesterday";
        } else {
            dateString = android.text.format.DateFormat.format(format, cDate).toString();
        }

        return dateString;
    }



    /*method to calculate elapsed time between times and returns time string*/
    public static String timeAgo(long timestamp) {
        String convTime = null;

        // timestamps given in seconds are converted to milliseconds
        if (timestamp < 1000000000000L) {
            timestamp *= 1000;
        }

        long now = new Date().getTime();
        if (timestamp > now || timestamp <= 0) {
            return null;
        }

        long timeDiff = now - timestamp;

        if (timeDiff < MINUTE_MILLIS) {
            convTime = "just now";
        } else if (timeDiff < 2 * MINUTE_MILLIS) {
            convTime = "1 min ago";
        } else if (timeDiff < 50 * MINUTE_MILLIS) {
            convTime = (timeDiff / MINUTE_MILLIS) + " mins ago";
        } else if (timeDiff < 90 * MINUTE_MILLIS) {
            convTime = " 1 hr ago";
        } else if (timeDiff < 24 * HOUR_MILLIS) {
            convTime = (timeDiff / HOUR_MILLIS) + " hrs ago";
        } else if (timeDiff < 48 * HOUR_MILLIS) {

            long daysAgo = timeDiff / DAY_MILLIS;

            if(daysAgo == 0){

                convTime ="yesterday";
            }else if (daysAgo > 7) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(timestamp);
                convTime = "" + sdf.format(cal.getTime());

            } else {
                convTime = daysAgo + " day ago";
            }

        } else {

            long days = timeDiff / DAY_MILLIS;

            if (days > 7) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(timestamp);
                convTime = "" + sdf.format(cal.getTime());

            } else {
                convTime = days + " days ago";
            }
        }
        return convTime;


    }

    /**
     * method to make call to specified number
     *
     * @param pContext store touch to activity
     * @param pNumber  store number of make call
     */
    public static void callNumber(Context pContext, String pNumber) {

        Intent iCallAction = new Intent(Intent.ACTION_CALL);

        iCallAction.setData(Uri.parse("tel:" + pNumber));

        if (android.support.v4.app.ActivityCompat.checkSelfPermission(pContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            pContext.startActivity(iCallAction);
        }
    }

    /*method this is for email address*/
    public static void sendEmail(Context pContext, String pEmail) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + Uri.encode(pEmail)));

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

        try {

            pContext.startActivity(Intent.createChooser(emailIntent,
                    "Send email via..."));

        } catch (ActivityNotFoundException e) {
            // cannot send email for some reason
            Toast.makeText(pContext,
                    "There are no email clients installed.", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Method used to send sms.
     *
     * @param pContact number to send the sms to
     */
    public static void sendSms(Context pContext, String pContact) {
        try {

            pContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms",
                    pContact, null)));
        } catch (Exception e) {

        }
    }

    /**
     * Method used to open map.
     *
     * @param pAddress address to show on the map
     */
    public static void openMap(Context pContext, String pAddress) {

        try {

            String map = "http://maps.google.co.in/maps?q=" + Uri.encode(pAddress);

            pContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(map)));
        } catch (Exception e) {

        }
    }

    /* method to check if number is blocked or not*/
    public static boolean isBlocked(String mobNumber) {

        boolean toBlocked = false;

        Type dbContactListType = new TypeToken<List<ContactRecord>>() {
        }.getType();

        List<ContactRecord> arrayListContact;

        try {

            if (!PreferenceManager.getBlockedContacts().equals("")) {
                arrayListContact = new Gson()
                        .fromJson(
                                PreferenceManager.getBlockedContacts(),
                                dbContactListType);

            } else {
                arrayListContact = new ArrayList<ContactRecord>();
            }

        } catch (Exception ex) {

            arrayListContact = new ArrayList<ContactRecord>();
        }

        ContactRecord contactRecord = new ContactRecord();
        contactRecord.setSimName(mobNumber);

        if (arrayListContact.contains(contactRecord)) {
            toBlocked = true;

        } else {

            for (int i = 0; i < arrayListContact.size(); i++) {

                ContactRecord blockedContact = arrayListContact.get(i);
                String blockedNumber = blockedContact.getSimName().replaceAll("%", "");

                if (blockedContact.isHidden()) {

                    if (mobNumber.contains(blockedNumber)) {
                        toBlocked = true;
                        break;
                    }

                } else if (blockedContact.isStarred()) {

                    if (mobNumber.startsWith(blockedNumber)) {
                        toBlocked = true;
                        break;
                    }
                }
            }

        }
        return toBlocked;
    }

    public static void endCall(Context appContext) {

        // Ends the ringing call (API 28+, needs ANSWER_PHONE_CALLS); the framework's ITelephony has no endCall now.
        TelecomManager telMgr = (TelecomManager) appContext
                .getSystemService(Context.TELECOM_SERVICE);

        try {

            telMgr.endCall();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
