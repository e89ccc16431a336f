/*
 * Stand-in for the support library's AlertDialog (com.android.support:appcompat-v7), which no
 * registry here serves: its Builder is the framework's AlertDialog.Builder.
 */
package android.support.v7.app;

import android.content.Context;

public class AlertDialog {

    /**
     * create() here gives the framework's AlertDialog, unlike the support library, whose Builder
     * makes its own AlertDialog.
     */
    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
