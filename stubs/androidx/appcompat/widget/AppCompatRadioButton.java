// Stand-in for androidx.appcompat's AppCompatRadioButton (served only as an AAR that needs
// Android's Gradle resource merge): a plain RadioButton.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.RadioButton;

public class AppCompatRadioButton extends RadioButton {
    public AppCompatRadioButton(Context context) {
        super(context);
    }
}
