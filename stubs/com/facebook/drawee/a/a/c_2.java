// Stand-in for the shrunk image loader's controller builder: no registry serves it; written from this app's callers.
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

/** Builds a controller for one image request; the built controller is this object. */
public class c_2 {
    public b_2 request;
    public boolean autoPlay;
    public c_2 oldController;

    public c_2 a(b_2 request) {
        this.request = request;
        return this;
    }

    public c_2 a(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public c_2 a(c_2 oldController) {
        this.oldController = oldController;
        return this;
    }

    /** Builds the controller. */
    public c_2 c() {
        return this;
    }
}
