// Stand-in for the shrunk card library's card class: no registry serves it; written from this app's callers.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

/** A card, made with a Context that it keeps. */
public class b_2 {
    protected Context v;

    public b_2(Context context) {
        v = context;
    }
}
