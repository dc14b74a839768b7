// Stand-in for the shrunk card library's card header: no registry serves it; written from this app's callers.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

/** A card header: its layout, its title, and how the inflated layout is filled. */
public class i {
    public final int layoutId;
    public String A;

    public i(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    /** Fills the inflated header layout; subclasses override it. */
    public void a(View view) {
    }
}
