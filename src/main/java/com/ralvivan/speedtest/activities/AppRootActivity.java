/*
 * Base activity that reports each pause and resume to UsageTracker with the base context, calling
 * the tracker before the parent's own lifecycle handling.
 */
package com.ralvivan.speedtest.activities;

import cn.com.senter.toolkit.app.RootAppCompatActivity;

import com.ralvivan.UsageTracker;

public class AppRootActivity  extends RootAppCompatActivity {
    public AppRootActivity() {
        super();
    }

    @Override
    protected void onPause() {
        UsageTracker.onPause(getBaseContext());
        super.onPause();
    }

    @Override
    protected void onResume() {
        UsageTracker.onResume(getBaseContext());
        super.onResume();
    }
}
