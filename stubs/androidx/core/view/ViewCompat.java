// Stands in for the part of androidx.core's ViewCompat that flexbox 3.0.0 calls (androidx core is
// not brought by its POM): the platform answers directly on API 17 and later.
package androidx.core.view;

import android.view.View;

public final class ViewCompat {
    private ViewCompat() {
    }

    public static int getLayoutDirection(View view) {
        return view.getLayoutDirection();
    }
}
