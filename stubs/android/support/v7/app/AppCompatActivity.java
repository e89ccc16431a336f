/*
 * Stand-in for the support library's AppCompatActivity (com.android.support:appcompat-v7), which no
 * registry here serves: only getSupportActionBar, handing on to the framework's Toolbar as the
 * activity's action bar (the app's theme is a framework NoActionBar theme).
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

public class AppCompatActivity extends Activity {

    private ActionBar supportActionBar;

    /** Puts a toolbar above the content on the first call and hands back the action bar it holds. */
    public ActionBar getSupportActionBar() {
        if (supportActionBar == null) {
            Toolbar toolbar = new Toolbar(this);
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            ViewGroup parent = (ViewGroup) content.getParent();
            parent.addView(toolbar, parent.indexOfChild(content));
            setActionBar(toolbar);
            supportActionBar = new ActionBar(getActionBar());
        }
        return supportActionBar;
    }
}
