package android.internal.telephony;

/**
 * The telephony service's call control, which ActionUtils.endCall reaches through
 * TelephonyManager.getITelephony.
 */
public interface ITelephony {

    boolean endCall();
}
