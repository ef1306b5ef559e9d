// Stand-in for the analytics hook (an outside service that is not rebuilt): it keeps only
// whether tracking is on and sends nothing.
package com.ralvivan;

import android.content.Context;

public final class UsageTracker {
    private static boolean enabled;

    private UsageTracker() {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
