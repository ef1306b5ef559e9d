package com.ralvivan.support.util;

import android.app.ActivityThread;
import android.content.Intent;

/** Sends broadcasts to another app on the handheld. */
public class BroadcastHelper {
    /** A broadcast to the app named by target (its action is the app's name), with its extras. */
    public static class Builder {
        private final Intent intent = new Intent();

        public Builder target(String app) {
            intent.setAction(app).setPackage(app);
            return this;
        }

        public Builder extra(String name, String value) {
            intent.putExtra(name, value);
            return this;
        }
    }

    public static void send(Builder builder) {
        ActivityThread.currentApplication().sendBroadcast(builder.intent);
    }
}
