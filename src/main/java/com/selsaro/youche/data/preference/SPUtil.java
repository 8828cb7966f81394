package com.selsaro.youche.data.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.selsaro.youche.UrcarApp;

import java.util.HashSet;
import java.util.Set;

/**
 * The program's preferences. The store is looked up from the application on every call.
 * Unset keys read as "" (String), false (boolean), -1 (int) and an empty HashSet (Set).
 */
public class SPUtil {

    private static final String NAME = "urcar";

    /**
     * Keys the auth steps write (AuthStepOneFragment: driving licence, AuthStepTwoFragment: ID
     * card), read back by AuthStepThreeFragment when it submits.
     */
    private static final String[] AUTH_KEYS = {
            "driveFileNo", "driveClass", "driveLicenceNo", "driveExpired",
            "idCardName", "idCardNo", "idCardExpired", "idCardGender"};

    /**
     * Keys that belong to the logged-in user: the log-in flag, the user info, the session cookies.
     */
    private static final String[] USER_KEYS = {"islogin", "userinfo", "cookies"};

    private static SharedPreferences getSp() {
        return UrcarApp.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getSp().getString(key, "");
    }

    public static void setString(String key, String value) {
        getSp().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return getSp().getBoolean(key, false);
    }

    public static void setBoolean(String key, boolean value) {
        getSp().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key) {
        return getSp().getInt(key, -1);
    }

    public static void setInt(String key, int value) {
        getSp().edit().putInt(key, value).apply();
    }

    /**
     * Returns a copy as a HashSet, never null; the stored set itself must not be modified.
     */
    public static Set<String> getStringSet(String key) {
        return new HashSet<>(getSp().getStringSet(key, new HashSet<String>()));
    }

    public static void setStringSet(String key, Set<String> value) {
        getSp().edit().putStringSet(key, value).apply();
    }

    /**
     * Forgets the logged-in user, including any auth details entered but not yet submitted.
     * Device-wide keys (init data, location city, push token, first-open flag, face id) stay.
     */
    public static void removeUser() {
        SharedPreferences.Editor editor = getSp().edit();
        for (String key : USER_KEYS) {
            editor.remove(key);
        }
        for (String key : AUTH_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * Forgets the details collected by the auth steps, once they have been submitted.
     */
    public static void removeAuthInfo() {
        SharedPreferences.Editor editor = getSp().edit();
        for (String key : AUTH_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }
}
