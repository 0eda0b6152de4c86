// Stand-in for androidx.appcompat's AlertDialog (served only as an AAR that needs Android's Gradle
// resource merge): the framework's AlertDialog, built through the calls the app makes.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog extends android.app.AlertDialog {
    AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final AlertDialog dialog;

        public Builder(Context context) {
            dialog = new AlertDialog(context);
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        /**
         * Returns the same dialog on every call, whereas the AndroidX builder makes a new one each
         * time.
         */
        public AlertDialog create() {
            return dialog;
        }
    }
}
