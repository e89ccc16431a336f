/*
 * Stand-in for the support library's AppCompatActivity (com.android.support:appcompat-v7), which no
 * registry here serves: only getSupportActionBar, handing on to the framework's Toolbar as the
 * activity's action bar (the app's theme is a framework NoActionBar theme).
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class AppCompatActivity extends Activity {

    private ActionBar supportActionBar;

    /**
     * Puts a toolbar above the content on the first call and hands back the action bar it holds.
     * As in the support library, the content comes first in the view tree, so that findViewById
     * finds the content's views before the bar's.
     */
    public ActionBar getSupportActionBar() {
        // Unlike the support library, which gives null under a NoActionBar theme, this builds a
        // toolbar itself.
        if (supportActionBar == null) {
            Toolbar toolbar = new Toolbar(this);
            toolbar.setId(View.generateViewId());
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            ViewGroup parent = (ViewGroup) content.getParent();
            int index = parent.indexOfChild(content);
            ViewGroup.LayoutParams slot = content.getLayoutParams();
            parent.removeView(content);
            RelativeLayout screen = new RelativeLayout(this);
            RelativeLayout.LayoutParams below = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            below.addRule(RelativeLayout.BELOW, toolbar.getId());
            screen.addView(content, below);
            screen.addView(toolbar, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            parent.addView(screen, index, slot);
            setActionBar(toolbar);
            supportActionBar = new ActionBar(getActionBar());
        }
        return supportActionBar;
    }
}
