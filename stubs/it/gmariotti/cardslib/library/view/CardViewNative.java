// Stand-in for the shrunk card library's card view: no registry serves it; written from this app's callers.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

/** Shows a card: its header layout, then one row view per row. */
public class CardViewNative extends LinearLayout {
    private a_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public a_2 getCard() {
        return card;
    }

    public void setCard(a_2 card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View headerView = inflater.inflate(card.header.layoutId, this, false);
        addView(headerView);
        card.header.a(headerView);
        for (final a_2.c_2 row : card.rows) {
            View rowView = card.a(row, inflater.inflate(card.d(), this, false));
            rowView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (row.getListener() != null)
                        row.getListener().a(row);
                }
            });
            addView(rowView);
        }
    }

    /** Replaces the shown card with the given one. */
    public void a(a_2 card) {
        setCard(card);
    }
}
