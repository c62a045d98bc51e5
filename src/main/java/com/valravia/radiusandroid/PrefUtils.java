/*
 * Persists one logged-in user's profile in the app's default SharedPreferences and reads it back,
 * with all three static methods sharing the same key constants. saveUserToPrefs writes each field
 * under its key, and getUserFromPrefs rebuilds a RadiusUser from those keys, falling back to
 * defaults for missing ones. removeUserFromPrefs overwrites the keys so that a later read yields
 * exactly those defaults.
 */
package com.valravia.radiusandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valravia.radiusandroid.models.RadiusUser;

public class PrefUtils {

    // preferences keys
    public static final String PREFS_LOGIN_ID_KEY = "ID";
    /**
     * Changing any key string makes values already saved under the old string unreachable by
     * getUserFromPrefs.
     */
    public static final String PREFS_LOGIN_NAME_KEY = "NAME";
    public static final String PREFS_LOGIN_LAST_NAME_KEY = "LAST_NAME";
    public static final String PREFS_LOGIN_EMAIL_KEY = "EMAIL";
    public static final String PREFS_LOGIN_PASSWORD_KEY = "PASSWORD";
    public static final String PREFS_LOGIN_PHONE_NUMBER_KEY = "PHONE_NUMBER";
    public static final String PREF_LOGIN_CHANGE_DEVICE = "DEVICE";

    public static void saveUserToPrefs(Context context, com.valravia.radiusandroid.models.RadiusUser user) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(PREFS_LOGIN_ID_KEY, user.getId());
        editor.putString(PREFS_LOGIN_EMAIL_KEY, user.getEmail());
        editor.putString(PREFS_LOGIN_NAME_KEY, user.getName());
        editor.putString(PREFS_LOGIN_LAST_NAME_KEY, user.getLastName());
        editor.putString(PREFS_LOGIN_PHONE_NUMBER_KEY, user.getPhoneNumber());
        editor.putBoolean(PREF_LOGIN_CHANGE_DEVICE, user.isChangeDevice());
        // commit writes synchronously before returning, so a read made right after this call sees
        // the new values.
        editor.commit();
    }

    public static com.valravia.radiusandroid.models.RadiusUser getUserFromPrefs(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        com.valravia.radiusandroid.models.RadiusUser user;

        // A missing user is not treated as an error: with nothing saved, the result is a user with
        // id 0, null strings and changeDevice false, not null. The catch covers a key holding a
        // value of another type, for which SharedPreferences getters throw ClassCastException; in
        // that case the method returns null.
        try {
            String name = sharedPrefs.getString(PREFS_LOGIN_NAME_KEY, null);
            String lastName = sharedPrefs.getString(PREFS_LOGIN_LAST_NAME_KEY, null);
            int id = sharedPrefs.getInt(PREFS_LOGIN_ID_KEY, 0);
            String email = sharedPrefs.getString(PREFS_LOGIN_EMAIL_KEY, null);
            String phoneNumber = sharedPrefs.getString(PREFS_LOGIN_PHONE_NUMBER_KEY, null);
            boolean changeDevice = sharedPrefs.getBoolean(PREF_LOGIN_CHANGE_DEVICE, false);

            user = new com.valravia.radiusandroid.models.RadiusUser(email, "");
            user.setName(name);
            user.setLastName(lastName);
            user.setEmail(email);
            user.setId(id);
            user.setPhoneNumber(phoneNumber);
            user.setChangeDevice(changeDevice);
        } catch (Exception e) {
            e.printStackTrace();
            user = null;
        }
        return user;
    }

    public static void removeUserFromPrefs(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        // Values are overwritten rather than the keys removed. putString with null removes that
        // key, and the id and flag are reset to the same defaults that getUserFromPrefs falls back
        // to.
        editor.putInt(PREFS_LOGIN_ID_KEY, 0);
        editor.putString(PREFS_LOGIN_EMAIL_KEY, null);
        editor.putString(PREFS_LOGIN_NAME_KEY, null);
        editor.putString(PREFS_LOGIN_LAST_NAME_KEY, null);
        editor.putString(PREFS_LOGIN_PHONE_NUMBER_KEY, null);
        editor.putBoolean(PREF_LOGIN_CHANGE_DEVICE, false);
        editor.commit();
    }
}
