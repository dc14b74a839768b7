// Stand-in for the shrunk image loader's entry point: no registry serves it; written from this app's callers.
package com.facebook.drawee.a.a;

/** a.b() hands out a new controller builder. */
public class a_2 {
    public static final a_2 a = new a_2();

    public c_2 b() {
        return new c_2();
    }
}
