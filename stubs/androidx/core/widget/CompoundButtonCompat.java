// Stand-in for androidx.core's CompoundButtonCompat (served only as an AAR that needs a newer
// framework than Debian's aapt links against): hands on to the framework's own tint.
package androidx.core.widget;

import android.content.res.ColorStateList;
import android.widget.CompoundButton;

public final class CompoundButtonCompat {
    public static void setButtonTintList(CompoundButton button, ColorStateList tint) {
        // No API-level check here, unlike AndroidX.
        button.setButtonTintList(tint);
    }
}
