package com.prisazo.find.number.Utils;

/**
 * Addresses of the app's own backend. The base address is the system property api.base.url
 * (default http://127.0.0.1:8080/). Values that callers read through CharShift.decodeShift are kept
 * encoded; photoUrl and baseUrl are plain and end in "?", so that "cv=..." can follow.
 */
public class ApiConstants {

    private static final String BASE = baseAddress();

    public static String EMAIL_LOGIN_URL = CharShift.encodeShift(BASE + "api/email_login");
    public static String THIRD_PARTY_LOGIN_URL = CharShift.encodeShift(BASE + "api/thirdparty_login");
    public static String UPDATE_USER_URL = CharShift.encodeShift(BASE + "api/update_user");
    public static String DELETE_ACCOUNT_URL = CharShift.encodeShift(BASE + "api/delete_account");
    public static String OUR_API_URL = CharShift.encodeShift(BASE + "api/search");
    public static String ENCODED_SEARCH_URL = CharShift.encodeShift(BASE + "api/search");
    public static String cidUrl = CharShift.encodeShift(BASE + "api/cid");
    public static String oneSignalUrl = CharShift.encodeShift(BASE + "api/onesignal");
    public static String markReadUrl = CharShift.encodeShift(BASE + "api/mark_read");

    // Sent as the "Bearer" parameter; the backend does not check it.
    public static String BEARER_TOKEN = CharShift.encodeShift("placeholder-bearer-token");
    public static String BEARER_VALUE = CharShift.encodeShift("placeholder-bearer-token");
    public static String ENCODED_BEARER = CharShift.encodeShift("placeholder-bearer-token");

    // Photo probe (status code only) and photo image, followed by "cv=...&cli=...&cid=...".
    public static String photoUrl = BASE + "photo_probe?";
    public static String baseUrl = BASE + "photo?";

    private static String baseAddress() {
        String base = System.getProperty("api.base.url", "http://127.0.0.1:8080/");
        return base.endsWith("/") ? base : base + "/";
    }
}
