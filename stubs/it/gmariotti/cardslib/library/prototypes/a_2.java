// Stand-in for the shrunk card library's card-with-list: no registry serves it; written from this app's callers.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import java.util.List;

/** A card with a header and a list of rows, built by w() from what the subclass gives. */
public abstract class a_2 extends it.gmariotti.cardslib.library.a.b_2 {
    public it.gmariotti.cardslib.library.a.i header;
    public List<c_2> rows;
    /** Whether an empty list shows an empty view; set up by b(). */
    protected boolean useEmptyView = true;

    public a_2(Context context) {
        super(context);
    }

    /** The header. */
    protected abstract it.gmariotti.cardslib.library.a.i a();

    /** Set-up, run after the header and before the rows. */
    protected abstract void b();

    /** The rows. */
    protected abstract List<c_2> c();

    /** Fills the view of one row. */
    public abstract View a(c_2 row, View view);

    /** The layout of a row. */
    public abstract int d();

    protected void a(boolean useEmptyView) {
        this.useEmptyView = useEmptyView;
    }

    /** Builds the card: header, set-up, rows. */
    public void w() {
        header = a();
        b();
        rows = c();
    }

    /** A row of the list. */
    public interface c_2 {
        d_2 getListener();
    }

    /** Listens for taps on a row. */
    public interface d_2 {
        void a(c_2 row);
    }

    /** A row that belongs to a card and may have a tap listener. */
    public static class a_3 implements c_2 {
        protected final it.gmariotti.cardslib.library.a.b_2 parentCard;
        private d_2 listener;

        public a_3(it.gmariotti.cardslib.library.a.b_2 parentCard) {
            this.parentCard = parentCard;
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }

        @Override
        public d_2 getListener() {
            return listener;
        }
    }
}
