package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

/**
 * Stand-in for the card library's card with a list of rows, written from the app's callers. w()
 * builds the header, sets the card up and makes the rows; CardViewNative shows them.
 */
public abstract class a_2 extends b_2
{
    public i cardHeader;
    public List<c_2> cardRows;

    public a_2(Context context)
    {
        super(context);
    }

    protected abstract i a();

    protected void b()
    {
    }

    protected abstract List<c_2> c();

    /** Fills the row view made from the layout d() for one row. */
    public abstract View a(c_2 row, View rowView);

    public abstract int d();

    public void w()
    {
        cardHeader = a();
        b();
        cardRows = c();
    }

    /** A row of the card. */
    public interface c_2
    {
    }

    /** Called when a row is clicked. */
    public interface d_2
    {
        void a(c_2 row);
    }

    public static class a_3 implements c_2
    {
        public d_2 clickListener;

        public a_3(b_2 parent)
        {
        }

        public void a(d_2 listener)
        {
            clickListener = listener;
        }
    }
}
