// Stand-in for androidx.appcompat's AppCompatCheckBox (served only as an AAR that needs Android's
// Gradle resource merge): a plain CheckBox.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.CheckBox;

public class AppCompatCheckBox extends CheckBox {
    public AppCompatCheckBox(Context context) {
        super(context);
    }
}
