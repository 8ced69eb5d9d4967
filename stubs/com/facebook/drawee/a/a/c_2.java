package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

/**
 * Stand-in for the image library's controller builder, written from the app's callers: the
 * controller that c() builds makes SimpleDraweeView show the request's image.
 */
public final class c_2
{
    private b_2.Request request;

    public c_2 a(b_2.Request request)
    {
        this.request = request;
        return this;
    }

    /** Animations are not played by this stand-in, so the flag changes nothing. */
    public c_2 a(boolean flag)
    {
        return this;
    }

    /** This stand-in reuses nothing of the view's old controller. */
    public c_2 a(Controller oldController)
    {
        return this;
    }

    public Controller c()
    {
        return new Controller(request);
    }

    public static final class Controller
    {
        public final b_2.Request request;

        Controller(b_2.Request request)
        {
            this.request = request;
        }
    }
}
