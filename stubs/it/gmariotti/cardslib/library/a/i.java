package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the card library's card header, written from the app's callers: a title and the
 * layout that CardViewNative inflates and hands to a(View) to be filled.
 */
public class i
{
    public final int innerLayout;
    public String A;

    public i(Context context, int innerLayout)
    {
        this.innerLayout = innerLayout;
    }

    public void a(View view)
    {
    }
}
