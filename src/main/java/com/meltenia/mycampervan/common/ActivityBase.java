/*
 * Base activity that must supply its main content view, where ErrorController shows messages;
 * updateViews does nothing and getSwipeLayout returns null unless overridden.
 */
package com.meltenia.mycampervan.common;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public abstract class ActivityBase extends AppCompatActivity {

    public abstract View getMainContentView();

    public void updateViews(Object obj) {

    }

    public SwipeRefreshLayout getSwipeLayout() {
        return null;
    }
}
