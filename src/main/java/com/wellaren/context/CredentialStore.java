/*
 * Keeps credentials in a private SharedPreferences file keyed by module id: module 7 uses
 * "userName.7" and "password.7".
 */
package com.wellaren.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumModule;

/** Each forum module's user name and password, kept across starts; a null value removes it. */
public final class CredentialStore
{
    private final SharedPreferences preferences;

    public CredentialStore(Context context)
    {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumModule module)
    {
        return preferences.getString("userName." + module.id, null);
    }

    public String getPassword(ForumModule module)
    {
        return preferences.getString("password." + module.id, null);
    }

    public void setUserName(ForumModule module, String userName)
    {
        // Passing null removes the key, so later reads return null; apply updates the in-memory
        // values at once and writes to disk later, so a get right after sees the new value.
        preferences.edit().putString("userName." + module.id, userName).apply();
    }

    public void setPassword(ForumModule module, String password)
    {
        preferences.edit().putString("password." + module.id, password).apply();
    }
}
