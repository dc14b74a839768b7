/*
 * Saves each forum account's user name and password in the private "credentials" preferences under
 * keys built from the module id, so module 1 uses "username.1" and "password.1". A key that was
 * never set, or was removed, reads back as null.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.model.ForumAccount;

/**
 * Keeps the user name and password of each forum account on the device.
 */
public class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
    }

    public String getUsername(ForumAccount account) {
        return preferences.getString("username." + account.moduleId, null);
    }

    public String getPassword(ForumAccount account) {
        return preferences.getString("password." + account.moduleId, null);
    }

    public void setUsername(ForumAccount account, String value) {
        put("username." + account.moduleId, value);
    }

    public void setPassword(ForumAccount account, String value) {
        put("password." + account.moduleId, value);
    }

    /** A null value removes the key. */
    private void put(String key, String value) {
        // Every write goes through apply(), which updates the in-memory values at once and saves
        // to disk later. Removing on null is what lets a cleared credential read back as null.
        if (value == null)
            preferences.edit().remove(key).apply();
        else
            preferences.edit().putString(key, value).apply();
    }
}
