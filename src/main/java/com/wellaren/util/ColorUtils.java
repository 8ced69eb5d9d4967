/*
 * Picks a foreground colour by weighted luminance: #1A237E scores about 0.17 and gets white, while
 * #FFF59D scores about 0.93 and gets near black.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils
{
    private ColorUtils()
    {
    }

    /** White on a dark colour, near black on a light one, by the colour's luminance. */
    public static int getContrastColor(int color)
    {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5 ? Color.rgb(33, 33, 33) : Color.WHITE;
    }
}
