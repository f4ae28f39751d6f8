/*
 * Keeps app settings and session values in an Android SharedPreferences file, encrypting each
 * value written with AES in CBC mode and, when the key flag is set, encrypting each preference
 * name with AES in ECB mode. getInstance lazily builds one shared instance; its constructor
 * creates three Cipher objects, and initCiphers keys them with a SHA-256 digest of the given
 * secret and a fixed IV. Typed setters turn values into text, then toKey, putValue and encrypt
 * encrypt, Base64-encode and commit them. Typed getters reverse that path through toKey, decrypt
 * and a parse. Most public accessors go through the static instance, so getInstance must run
 * before they are used.
 */
package com.galtarel.shamir.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.utils.constants.Constants;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypted SharedPreferences wrapper that derives its AES key from a SHA-256
 * of the given secret key.
 *
 */
@SuppressWarnings("ALL")
public class SecurePreferences {

    /**
     * Shared instance built on the first getInstance call; most public accessors and
     * clearSecureSharedPreferences act on it rather than on this.
     */
    private static SecurePreferences mSecurePreferences;
    private static final String CHARSET = "UTF-8";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String SECRET_KEY_HASH_TRANSFORMATION = "SHA-256";
    /**
     * ECB takes no IV, so a given preference name encrypts to the same text on every call, which
     * lets toKey find a stored entry again by name.
     */
    private static final String KEY_TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final String LOG_TAG = SecurePreferences.class.getSimpleName();

    /**
     * Preference names; with encryptKeys on, the file holds only their encrypted Base64 form, so
     * renaming a constant leaves the old stored value unreachable.
     */
    private final String AUTH_TOKEN = "token";
    private final String FCM_TOKEN = "fcmToken";
    private final String UPLOAD_RESOLUTION = "uploadResolution";
    private final String FENCE_RESOLUTION = "fenceResolution";
    private final String QUESTIONNAIRE_FILLED = "questionnaireFilled";
    private final String SIGN_UP_COUPON_FILLED = "signUpCouponFilled";
    private final String DAY_ONE_SHOWN = "dayOneShown";
    private final String TUTORIAL_SHOWN = "tutorialShown";
    private final String IS_HUAWEI_DIALOG_NEED_TO_SHOW = "isHuaweiDialogNeedToShow";
    private final String IS_FIVE_FIRST_DAYS_DIALOG_NEED_TO_SHOW="isFiveFirstDaysDialogNeedToShow";
    private static final String USER_LANGUAGE_CODE = "userLanguageCode";
    private final String IS_USER_CANCEL_GPS_NOTIFICATION="isUserCancelGpsNotification";
    private final String IS_WIFI_NOTIFICATION_ON ="isWifiNotificationOn";
    private final String WIFI_NOTIFICATION_COUNTER ="wifiNotificationCounter";
    private final String IS_FIRST_WIFI_NOTIFICATION_HAS_SHOWN ="IS_FIRST_WIFI_NOTIFICATION_HAS_SHOWN";
    private final String IS_FIRST_GPS_NOTIFICATION_HAS_SHOWN ="isFirstGpsNotificationHasShown";
    private final String GPS_NOTIFICATION_COUNTER ="GpsNotificationCounter";
    private final String IS_REPORT_COUNTER_FINISHED ="IS_REPORT_COUNTER_FINISHED";
    private final String IS_LORVIVEL_USER_DETAILS_SENT ="IS_LORVIVEL_USER_DETAILS_SENT";
    private final String REFRESH_TOKEN ="REFRESH_TOKEN";
    private final String APP_CONFIG_VEESION ="APP_CONFIG_VEESION";
    private final String USER_ID ="userId";
    private final String EMAIL ="email";
    private final String USER_NAME = "userFirstName";
    private final String LORVIVEL_USER_ID ="lorvivelUserId";
    private final String LORVIVEL_USER_ACCESS_TOKEN ="lorvivelUserAccessToken";
    private final String USER_REGISTRATION_DATE ="userRegistrationDate";
    private final String USER_PHONE_NUMBER ="userPhoneNumber";
    private final String USER_PHONE_NUMBER_PREFIX ="userPhoneNumberPrefix";
    private final String STORED_APP_VERSION_CODE ="STORED_APP_VERSION_CODE";
    private final String IS_CONTACT_A_PROFESSIONAL_DIALOG_SHOWN ="isContactProfessionalDialogShown";

    /**
     * All three ciphers share one key; writer and reader also share one IV, so text written by
     * writer decrypts with reader. doFinal returns a cipher to its initialized state, so each can
     * be reused for the next value.
     */
    private final SharedPreferences preferences;
    private final Cipher writer;
    private final Cipher reader;
    private final Cipher keyWriter;
    /**
     * If true, the preference keys are encrypted as well as the values.
     */
    private final boolean encryptKeys;

    /**
     * The first call reads the file name from a string resource and turns key encryption on; later
     * calls return the same object, ignoring any change to the resource or secret.
     */
    public static SecurePreferences getInstance() {
        if (mSecurePreferences == null) {
            String keyRes = "YOUR_SECURE_KEY_HERE";
            String prefName = ShamirApplication.getContext().getString(R.string.pref_name);
            mSecurePreferences = new SecurePreferences(ShamirApplication.getContext(),prefName, keyRes, true);
        }
        return mSecurePreferences;
    }

    /**
     * Will initialize the instance with the given context, and create an
     * encrypted shared preferences under the given file name.
     *
     * @param context Context
     * @param preferenceName String
     * @param secureKey String
     * @param encryptKeys boolean
     * @throws SecurePreferencesException if the ciphers cannot be initialized
     */
    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) throws SecurePreferencesException {
        // The ciphers are created before initCiphers because getIv reads the block size from
        // writer.
        try {
            this.writer = Cipher.getInstance(TRANSFORMATION);
            this.reader = Cipher.getInstance(TRANSFORMATION);
            this.keyWriter = Cipher.getInstance(KEY_TRANSFORMATION);
            initCiphers(secureKey);
            preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
            this.encryptKeys = encryptKeys;
        } catch (GeneralSecurityException e) {
            throw new SecurePreferencesException(e);
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
    }

    /**
     * keyWriter is initialized without an IV because its ECB transformation takes none, while the
     * two CBC ciphers get the shared IV.
     */
    protected void initCiphers(String secureKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException {

        IvParameterSpec ivSpec = getIv();
        SecretKeySpec secretKey = getSecretKey(secureKey);

        writer.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
        reader.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
        keyWriter.init(Cipher.ENCRYPT_MODE, secretKey);
    }

    protected IvParameterSpec getIv() {
        // AES has a 16-byte block, so the first 16 bytes of the constant string become the IV;
        // that string must stay at least 16 bytes long or arraycopy throws
        // IndexOutOfBoundsException.
        byte[] iv = new byte[writer.getBlockSize()];
        System.arraycopy("fldsjfodasjifudslfjdsaofshaufihadsf".getBytes(), 0, iv, 0, writer.getBlockSize());
        return new IvParameterSpec(iv);
    }

    protected SecretKeySpec getSecretKey(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] keyBytes = createKeyBytes(key);
        // The digest from createKeyBytes is 32 bytes, giving a 256-bit AES key.
        return new SecretKeySpec(keyBytes, TRANSFORMATION);
    }

    protected byte[] createKeyBytes(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // SHA-256 yields 32 bytes for any input length, so a 5-character secret and a 50-character
        // one both produce a full-length key.
        MessageDigest md = MessageDigest.getInstance(SECRET_KEY_HASH_TRANSFORMATION);
        md.reset();
        byte[] keyBytes = md.digest(key.getBytes(CHARSET));
        return keyBytes;
    }

    private boolean containsKey(String key) {
        // The name is run through toKey first, because entries are stored under their encrypted
        // names when encryptKeys is set.
        return preferences.contains(toKey(key));
    }

    private void removeValue(String key) {
        // commit writes synchronously, so the removal is on disk before the method returns.
        preferences.edit().remove(toKey(key)).commit();
    }

    private void setString(String key, String value) {
        // A null value removes the entry instead of being encrypted, since encrypt would fail
        // calling getBytes on null; getString then returns null for that name.
        if (value == null) {
            preferences.edit().remove(toKey(key)).commit();
        } else {
            putValue(toKey(key), value);
        }
    }

    private void setInt(String key, int value) {
        // Numbers are stored as decimal text and encrypted like strings, so getInt and getLong
        // must parse that text back.
        putValue(toKey(key), String.valueOf(value));
    }

    private int getInt(String key) throws SecurePreferencesException {
        // Returns -1 when the entry is absent, so a stored -1 and a missing entry look the same to
        // callers.
        int v = -1;
        if (preferences.contains(toKey(key))) {
            String securedEncodedValue = preferences.getString(toKey(key), "-1");
            String securedValue = decrypt(securedEncodedValue);
            // parseInt throws NumberFormatException if the entry holds non-numeric text, for
            // example "true" written by setBoolean under the same name.
            v = Integer.parseInt(securedValue);
        }
        return v;
    }

    /**
     * Same as getInt(key) except that the caller picks the value returned for a missing entry,
     * e.g. 0 for the notification counters.
     */
    private int getInt(String key, int defualt) throws SecurePreferencesException {
        int v = defualt;
        if (preferences.contains(toKey(key))) {
            String securedEncodedValue = preferences.getString(toKey(key), String.valueOf(defualt));
            String securedValue = decrypt(securedEncodedValue);
            v = Integer.parseInt(securedValue);
        }
        return v;
    }

    private void setLong(String key, long value) {
        putValue(toKey(key), String.valueOf(value));
    }

    /**
     * Returns -1 when the entry is absent; getUploadResolution and getFenceResolution treat -1 as
     * not set.
     */
    private long getLong(String key) throws SecurePreferencesException {
        long v = -1;
        if (preferences.contains(toKey(key))) {
            String securedEncodedValue = preferences.getString(toKey(key), "-1");
            String securedValue = decrypt(securedEncodedValue);
            v = Long.parseLong(securedValue);
        }
        return v;
    }

    /**
     * Returns null only when the entry is absent; a stored empty string comes back as "".
     */
    private synchronized String getString(String key) throws SecurePreferencesException {
        String v = null;
        if (preferences.contains(toKey(key))) {
            String securedEncodedValue = preferences.getString(toKey(key), "");
            v = decrypt(securedEncodedValue);
        }
        return v;
    }

    private synchronized String getString(String key, String defaultValue) throws SecurePreferencesException {
        String v = getString(key);
        // An empty result counts as absent, so a stored "" also yields defaultValue.
        return !TextUtils.isEmpty(v)?v:defaultValue;
    }

    private void setBoolean(String key, boolean value) {
        setString(key,String.valueOf(value));
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        String  v = getString(key); // returns null only if no such value exists or it has been removed
        // parseBoolean returns false for any text except "true" in any letter case.
        return !TextUtils.isEmpty(v)?Boolean.parseBoolean(v):defaultValue;
    }


    /**
     * Clears the file behind the shared instance, removing every entry in it, including any not
     * written through this class.
     */
    public void clearSecureSharedPreferences(){
        if (mSecurePreferences != null)
            mSecurePreferences.clear();
    }

    private void clear() {
        preferences.edit().clear().commit();
    }

    /**
     * With encryption on, "token" (5 bytes) pads to one 16-byte AES block, which Base64 turns into
     * a 24-character name ending in "==".
     */
    private String toKey(String key) {
        return encryptKeys ? encrypt(key, keyWriter) : key;
    }

    private void putValue(String key, String value) throws SecurePreferencesException {
        // NO_WRAP keeps the Base64 text on one line, so the stored string has no embedded
        // newlines.
        String secureValueEncoded = encrypt(value, writer);
        preferences.edit().putString(key, secureValueEncoded).commit();
    }

    /**
     * The cipher parameter hides the writer field: toKey passes keyWriter for names, and putValue
     * passes writer for values.
     */
    protected String encrypt(String value, Cipher writer) throws SecurePreferencesException {
        byte[] secureValue;
        try {
            secureValue = convert(writer, value.getBytes(CHARSET));
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
        String secureValueEncoded = Base64.encodeToString(secureValue, Base64.NO_WRAP);
        return secureValueEncoded;
    }

    protected String decrypt(String securedEncodedValue) {
        // A corrupt Base64 string, a wrong key or bad padding fails inside convert and surfaces as
        // SecurePreferencesException.
        byte[] securedValue = Base64.decode(securedEncodedValue, Base64.NO_WRAP);
        byte[] value = convert(reader, securedValue);
        try {
            return new String(value, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
    }

    /**
     * Static and synchronized, so every doFinal call on any of the three ciphers is serialized on
     * the class lock, since a Cipher object keeps state between calls.
     */
    private static synchronized byte[] convert(Cipher cipher, byte[] bs) throws SecurePreferencesException {
        try {
            return cipher.doFinal(bs);
        } catch (Exception e) {
            throw new SecurePreferencesException(e);
        }
    }

    /**
     * Unchecked wrapper, so crypto failures need no throws clause on the typed getters and
     * setters.
     */
    public static class SecurePreferencesException extends RuntimeException
    {
        private static final long serialVersionUID = -2841329574410383766L;

        public SecurePreferencesException(Throwable e)
        {
            super(e);
        }
    }

    public void clearToken() {
        setToken(null);
    }

    @Nullable
    public String getToken() {
        // Returns null both when no token is stored and when the stored token is empty.
        return mSecurePreferences.getString(AUTH_TOKEN, null);
    }

    @Nullable
    public String getEmail() { return mSecurePreferences.getString(EMAIL, null); }

    @Nullable
    public String getFcmToken() {
        return mSecurePreferences.getString(FCM_TOKEN, null);
    }

    public boolean isQuestionnaireFilled() {
        return mSecurePreferences.getBoolean(QUESTIONNAIRE_FILLED, false);
    }

    public boolean isDayOnePopUpShown() {
        return mSecurePreferences.getBoolean(DAY_ONE_SHOWN, false);
    }

    public void setSignUpCouponFilled(boolean isFilled){
        mSecurePreferences.setBoolean(SIGN_UP_COUPON_FILLED, isFilled);
    }

    public boolean isSignUpCouponFilled() {
        return mSecurePreferences.getBoolean(SIGN_UP_COUPON_FILLED,false);
    }

    @Nullable
    public String getUserId() {
        return mSecurePreferences.getString(USER_ID, null);
    }

    public long getUploadResolution() {
        // The value is read and decrypted twice; a stored -1, as after updateUploadResolution(-1),
        // also falls back to the Constants default.
        return mSecurePreferences.getLong(UPLOAD_RESOLUTION) == -1 ?
                Constants.DEFAULT_UPLOAD_INTERVAL_MILLIS :
                mSecurePreferences.getLong(UPLOAD_RESOLUTION);
    }

    public long getFenceResolution() {
        // Falls back to 300000L when the entry is absent or holds -1.
        return mSecurePreferences.getLong(FENCE_RESOLUTION) == -1 ?
                300000L :
                mSecurePreferences.getLong(FENCE_RESOLUTION);
    }

    public void updateUploadResolution(long resolutuon) {
        mSecurePreferences.setLong(UPLOAD_RESOLUTION, resolutuon);
    }

    @Nullable
    public String getRefreshToken() {
        return mSecurePreferences.getString(REFRESH_TOKEN, null);
    }

    /**
     * getInt returns -1 when the entry is absent, so any versionApp other than -1 counts as a
     * change; e.g. stored 3 and versionApp 4 stores 4 and returns true, while 4 again returns
     * false.
     */
    public boolean updateAppConfigVersionIfNecessary(int versionApp) {
        int currentAppConfigVersionCode = getInt(APP_CONFIG_VEESION);
        if (versionApp != currentAppConfigVersionCode) {
            setInt(APP_CONFIG_VEESION, versionApp);
            return true;
        }
        return false;
    }

    public void setToken(String token) {
        mSecurePreferences.setString(AUTH_TOKEN, token);
    }

    public void setFcmToken(String token) {
        mSecurePreferences.setString(FCM_TOKEN, token);
    }

    public void clearAppConfigVersion(){
        // Stores -1 rather than removing the entry; getInt reads it the same as absent, so the
        // next update with a real version returns true.
        setInt(APP_CONFIG_VEESION,-1);
    }

    public void setEmail(final String email) {
        mSecurePreferences.setString(EMAIL, email);
    }

    public void setQuestionnaireFilled(boolean filled) {
        Log.d(LOG_TAG, "setQuestionnaireFilled: " + filled);
        mSecurePreferences.setBoolean(QUESTIONNAIRE_FILLED, filled);
    }

    public void setDayOneShown(boolean shown) {
        mSecurePreferences.setBoolean(DAY_ONE_SHOWN, shown);
    }

    public void setUserId(String userId) {
        mSecurePreferences.setString(USER_ID, userId);
    }

    public void setRefreshToken(String token) {
        mSecurePreferences.setString(REFRESH_TOKEN, token);
    }

    /**
     * True only for a non-null, non-empty token, matching the null-for-empty rule in getToken.
     */
    public boolean hasToken() {
        String token = getToken();
        boolean hasToken = token != null && !token.isEmpty();
        Log.d(LOG_TAG, "token present: " + hasToken);
        return hasToken;
    }

    public boolean hasTutorialBeenShown() {
        return mSecurePreferences.getBoolean(TUTORIAL_SHOWN,false);
    }

    public void setTutorialShown(boolean shown) {
        Log.d(LOG_TAG, "setTutorialShown: " + shown);
        mSecurePreferences.setBoolean(TUTORIAL_SHOWN,shown);
    }
    public boolean isHauweiDialogNeedToShow() {
        // This and the five-first-days flag default to true, so the dialog counts as needing to
        // show until it is explicitly set false.
        return mSecurePreferences.getBoolean(IS_HUAWEI_DIALOG_NEED_TO_SHOW,true);
    }

    public void setHauweDialogNeedToShow(boolean isNeedToShow) {
        mSecurePreferences.setBoolean(IS_HUAWEI_DIALOG_NEED_TO_SHOW,isNeedToShow);
    }

    public boolean isUserCancelGpsNotification() {
        return mSecurePreferences.getBoolean(IS_USER_CANCEL_GPS_NOTIFICATION,false);
    }

    public void setUserCancelGpsNotification(boolean isCancel) {
        mSecurePreferences.setBoolean(IS_USER_CANCEL_GPS_NOTIFICATION,isCancel);
    }

    public String getUserName() {
        // Uses the one-argument getString, so a stored empty name comes back as "" rather than
        // null.
        return mSecurePreferences.getString(USER_NAME);
    }

    public void setUserName(String name) {
        mSecurePreferences.setString(USER_NAME,name);
    }

    public boolean isFiveFirstDaysDialogNeedToShow() {
        return mSecurePreferences.getBoolean(IS_FIVE_FIRST_DAYS_DIALOG_NEED_TO_SHOW,true);
    }

    public void setFiveFirstDaysDialogNeedToShow(boolean isNeedToShow) {
        mSecurePreferences.setBoolean(IS_FIVE_FIRST_DAYS_DIALOG_NEED_TO_SHOW,isNeedToShow);
    }

    public boolean isWifiNotificationOn() {
        return mSecurePreferences.getBoolean(IS_WIFI_NOTIFICATION_ON,false);
    }

    public void setWifiNotificationOn(boolean isNotificationOn) {
        mSecurePreferences.setBoolean(IS_WIFI_NOTIFICATION_ON,isNotificationOn);
    }

    public boolean isFirstWifiNotificationHasShown() {
        return mSecurePreferences.getBoolean(IS_FIRST_WIFI_NOTIFICATION_HAS_SHOWN,false);
    }

    public void setFirstWifiNotificationHasShown(boolean isShown) {
        mSecurePreferences.setBoolean(IS_FIRST_WIFI_NOTIFICATION_HAS_SHOWN,isShown);
    }

    public boolean isFirstGpsNotificationHasShown() {
        return mSecurePreferences.getBoolean(IS_FIRST_GPS_NOTIFICATION_HAS_SHOWN,false);
    }

    public void setFirstGpsNotificationHasShown(boolean isShown) {
        mSecurePreferences.setBoolean(IS_FIRST_GPS_NOTIFICATION_HAS_SHOWN,isShown);
    }

    public boolean isReportCounterFinished() {
        return mSecurePreferences.getBoolean(IS_REPORT_COUNTER_FINISHED,false);
    }

    public void setReportCounterFinished(boolean isFinished) {
        mSecurePreferences.setBoolean(IS_REPORT_COUNTER_FINISHED,isFinished);
    }

    public int getWifiNotificationCounter() {
        return mSecurePreferences.getInt(WIFI_NOTIFICATION_COUNTER , 0);
    }

    public void addCountToWifiNotificationCounter() {
        // A missing counter reads as 0, so the first call stores 1.
        int newValue = getWifiNotificationCounter() +1;
        mSecurePreferences.setInt(WIFI_NOTIFICATION_COUNTER , newValue);
    }

    public int getGpsNotificationCounter() {
        return mSecurePreferences.getInt(GPS_NOTIFICATION_COUNTER , 0);
    }

    public void addCountToGpsNotificationCounter() {
        int newValue = getGpsNotificationCounter() +1;
        mSecurePreferences.setInt(GPS_NOTIFICATION_COUNTER , newValue);
    }


    public void setUserPhoneNumber(String phoneNumber) {
        mSecurePreferences.setString(USER_PHONE_NUMBER, phoneNumber);
    }

    public String getUserPhoneNumber() {
        return mSecurePreferences.getString(USER_PHONE_NUMBER);
    }

    public void setUserPhoneNumberPrefix(String phoneNumberPrefix) {
        mSecurePreferences.setString(USER_PHONE_NUMBER_PREFIX, phoneNumberPrefix);
    }

    public String getUserPhoneNumberPrefix() {
        return mSecurePreferences.getString(USER_PHONE_NUMBER_PREFIX);
    }

    public void setStoredAppVersionCode(int versionCode) {
        mSecurePreferences.setInt(STORED_APP_VERSION_CODE, versionCode);
    }

    public String getLorvivelUserId() { return mSecurePreferences.getString(LORVIVEL_USER_ID);  }

    public void setLorvivelUserId(String lorvivelUserId) {
        mSecurePreferences.setString(LORVIVEL_USER_ID, lorvivelUserId);
    }

    public String getLorvivelUserAccessToken() { return mSecurePreferences.getString(LORVIVEL_USER_ACCESS_TOKEN);  }

    public void setLorvivelUserAccessToken(String lorvivelUserAccessToken) {
        mSecurePreferences.setString(LORVIVEL_USER_ACCESS_TOKEN, lorvivelUserAccessToken);
    }

    public int getStoredAppVersionCode(){
        // Returns -1 until setStoredAppVersionCode has been called.
        return mSecurePreferences.getInt(STORED_APP_VERSION_CODE, -1);
    }
    //is contact professional dialog shown
    public boolean isContactProfessionalDialogShown() {
        return mSecurePreferences.getBoolean(IS_CONTACT_A_PROFESSIONAL_DIALOG_SHOWN,false);
    }

    public void setContactProfessionalDialogShown(boolean isShown) {
        mSecurePreferences.setBoolean(IS_CONTACT_A_PROFESSIONAL_DIALOG_SHOWN,isShown);
    }

    public void setRegistrationDate(long regDate) {
        mSecurePreferences.setLong(USER_REGISTRATION_DATE, regDate);
    }

    public long getRegistrationDate() {
        // Returns -1 when no registration date has been stored.
        return mSecurePreferences.getLong(USER_REGISTRATION_DATE);
    }

    public void setLorvivelUserDetailsSent(boolean lorvivelUserDetailsSent) {
        mSecurePreferences.setBoolean(IS_LORVIVEL_USER_DETAILS_SENT,
                lorvivelUserDetailsSent);
    }

    public boolean isLorvivelUserDetailsSent() {
        return mSecurePreferences.getBoolean(IS_LORVIVEL_USER_DETAILS_SENT,false);
    }

    public String getUserLanguage() {
        return mSecurePreferences.getString(USER_LANGUAGE_CODE);
    }

    public void setUserLanguage(String language) {
        // A null language is ignored and keeps the previous value, unlike the other string
        // setters, where null removes the entry.
        if (language != null)
            mSecurePreferences.setString(USER_LANGUAGE_CODE, language);
    }
}
