package com.facebook.imagepipeline.l;

import android.net.Uri;

/**
 * Stand-in for the image library's request builder, written from the app's callers: a request
 * names a drawable of the app or an image at a URL.
 */
public final class b_2
{
    private final Uri uri;
    private final int resId;

    private b_2(Uri uri, int resId)
    {
        this.uri = uri;
        this.resId = resId;
    }

    public static b_2 a(Uri uri)
    {
        return new b_2(uri, 0);
    }

    public static b_2 a(int resId)
    {
        return new b_2(null, resId);
    }

    public Request a()
    {
        return new Request(uri, resId);
    }

    public static final class Request
    {
        public final Uri uri;
        public final int resId;

        Request(Uri uri, int resId)
        {
            this.uri = uri;
            this.resId = resId;
        }
    }
}
