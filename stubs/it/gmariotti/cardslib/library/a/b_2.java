package it.gmariotti.cardslib.library.a;

import android.content.Context;

/**
 * Stand-in for the card library's card, written from the app's callers: a card made for a context,
 * with one flag that the app's cards clear when they are set up.
 */
public class b_2
{
    protected final Context v;
    private boolean flag = true;

    public b_2(Context context)
    {
        v = context;
    }

    public void a(boolean flag)
    {
        this.flag = flag;
    }
}
