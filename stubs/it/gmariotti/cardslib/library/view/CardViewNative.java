package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.prototypes.a_2;

/**
 * Stand-in for the card library's card view, written from the app's callers: shows a card's header
 * and one row view per row, and calls a row's listener when the row is clicked.
 */
public class CardViewNative extends LinearLayout
{
    private b_2 card;

    public CardViewNative(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public b_2 getCard()
    {
        return card;
    }

    public void setCard(b_2 card)
    {
        this.card = card;
        removeAllViews();
        if (!(card instanceof a_2))
        {
            return;
        }
        final a_2 listCard = (a_2) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (listCard.cardHeader != null)
        {
            View header = inflater.inflate(listCard.cardHeader.innerLayout, this, false);
            listCard.cardHeader.a(header);
            addView(header);
        }
        for (final a_2.c_2 row : listCard.cardRows)
        {
            View rowView = listCard.a(row, inflater.inflate(listCard.d(), this, false));
            if (row instanceof a_2.a_3 && ((a_2.a_3) row).clickListener != null)
            {
                rowView.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        ((a_2.a_3) row).clickListener.a(row);
                    }
                });
            }
            addView(rowView);
        }
    }

    /** Shows the given card in place of the one shown. */
    public void a(b_2 card)
    {
        setCard(card);
    }
}
