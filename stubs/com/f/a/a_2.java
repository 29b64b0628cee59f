// Stand-in for the popup-menu library that the code imports as com.f.a (no registry serves it):
// the listener that a popup reports its clicked item to.
package com.f.a;

import android.view.View;

public interface a_2 {
    /** Called with the clicked row and its item once the popup has closed. */
    void a(View view, e_2 item);
}
