/*
 * Turns on UsageTracker when the app process starts, before the base Application's own onCreate
 * runs.
 */
package com.ralvivan.speedtest;

import android.app.Application;

import com.ralvivan.UsageTracker;

public class SpeedTestApplication extends Application {

     @Override
    public void onCreate() {
        UsageTracker.setEnabled(true);
        super.onCreate();
    }
}
