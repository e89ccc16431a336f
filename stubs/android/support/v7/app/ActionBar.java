/*
 * Stand-in for the support library's ActionBar (com.android.support:appcompat-v7), which no
 * registry here serves: only the members the app calls, handed on to the framework's ActionBar.
 */
package android.support.v7.app;

import android.view.View;

public class ActionBar {

    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void show() {
        actionBar.show();
    }

    public void hide() {
        actionBar.hide();
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        actionBar.setDisplayShowHomeEnabled(showHome);
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        actionBar.setDisplayShowCustomEnabled(showCustom);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        actionBar.setDisplayShowTitleEnabled(showTitle);
    }

    public void setCustomView(View view, LayoutParams layoutParams) {
        actionBar.setCustomView(view, layoutParams);
    }

    public View getCustomView() {
        return actionBar.getCustomView();
    }

    public static class LayoutParams extends android.app.ActionBar.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
