/*
 * Writes exceptions to the Android log under the tag ErrorLogger; String.valueOf turns a null
 * message into "null".
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger
{
    private ErrorLogger()
    {
    }

    /** Logs the exception with its stack trace. */
    public static void log(Exception ex)
    {
        Log.e("ErrorLogger", String.valueOf(ex.getMessage()), ex);
    }
}
