/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics, a Google service that no registry
 * here serves: it only writes each event to the log.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Only logs; Firebase uploads the event.
        Log.i("FirebaseAnalytics", "logEvent " + name + " " + params);
    }
}
