/*
 * Stand-in for the support library's Toolbar (com.android.support:appcompat-v7), which no
 * registry here serves: the framework's Toolbar, which AppCompatActivity sets as the action bar.
 */
package android.support.v7.widget;

import android.content.Context;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context) {
        super(context);
    }
}
