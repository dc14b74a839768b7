// Stand-in for the shrunk image loader's request builder: no registry serves it; written from this app's callers.
package com.facebook.imagepipeline.l;

import android.net.Uri;

/** Builds an image request for a drawable resource or a URI; the built request is this object. */
public class b_2 {
    public final int resourceId;
    public final Uri uri;

    private b_2(int resourceId, Uri uri) {
        this.resourceId = resourceId;
        this.uri = uri;
    }

    public static b_2 a(int resourceId) {
        return new b_2(resourceId, null);
    }

    public static b_2 a(Uri uri) {
        return new b_2(0, uri);
    }

    /** Builds the request. */
    public b_2 a() {
        return this;
    }
}
