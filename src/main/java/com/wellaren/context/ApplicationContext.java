/*
 * Builds the app-wide services once in onCreate, before any activity runs, and exposes them as
 * public fields that activities reach by casting getApplication(). The single ForumModule is
 * filled from resources and handed to ForumManager, which keys it by id.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.res.Resources;

import com.delivery.manaus.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.data.forum.ForumModule;
import com.wellaren.service.forum.ForumManager;

/**
 * The application: holds the theme, the forum manager with the app's forum module, and the stored
 * credentials, made once at start from the settings in res/values.
 */
public class ApplicationContext extends Application
{
    public ThemeManager themeManager;
    public ForumManager forumManager;
    public CredentialStore credentialStore;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Fresco must be initialized before any of its image views is inflated.
        Fresco.initialize(this);
        Resources resources = getResources();
        themeManager = new ThemeManager(resources);

        ForumModule module = new ForumModule();
        module.id = resources.getInteger(R.integer.forum_module_id);
        module.serverUrl = resources.getString(R.string.forum_server_url);
        module.peopleHidden = resources.getBoolean(R.bool.forum_people_hidden);
        forumManager = new ForumManager(module);

        credentialStore = new CredentialStore(this);
    }
}
