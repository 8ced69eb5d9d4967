/*
 * Reads two theme strings from resources into a mutable Theme that screens and tests may change
 * later; colorActionBar applies the action bar colour to each activity.
 */
package com.wellaren.context;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;

import com.delivery.manaus.R;

/** The app's theme, read from the settings in res/values. */
public final class ThemeManager
{
    public final Theme theme = new Theme();

    public ThemeManager(Resources resources)
    {
        theme.PrimaryBgColor = resources.getString(R.string.theme_primary_bg_color);
        theme.ActionBarBgColor = resources.getString(R.string.theme_action_bar_bg_color);
    }

    /** Colours the activity's action bar, against which the screens pick their menu icons. */
    public void colorActionBar(AppCompatActivity activity)
    {
        // The string is parsed on each call, so a changed ActionBarBgColor shows on the next
        // activity; a string parseColor cannot read throws IllegalArgumentException.
        activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(theme.ActionBarBgColor)));
    }

    public static final class Theme
    {
        /** "DARK" picks the dark layouts. */
        public String PrimaryBgColor;
        /** A colour string, as Color.parseColor reads it. */
        public String ActionBarBgColor;
    }
}
