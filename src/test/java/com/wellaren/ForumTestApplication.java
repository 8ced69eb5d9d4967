/*
 * Subclass of ApplicationContext whose only change is to switch SoLoader to test mode before the
 * app's own start-up runs.
 */
package com.wellaren;

import com.facebook.soloader.SoLoader;
import com.wellaren.context.ApplicationContext;

/**
 * The app as robolectric.properties starts it: Robolectric gives the app no native library folder,
 * which SoLoader reads when the image library starts, so SoLoader runs in its test mode.
 */
public class ForumTestApplication extends ApplicationContext
{
    @Override
    public void onCreate()
    {
        // This must come before super.onCreate() so that test mode is already in effect when
        // start-up first reaches SoLoader.
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
