/*
 * Keeps a persistent count of book-read activity in the app's private shared preferences under the
 * BOOKREAD_ACTIVITY key. One method adds one to it and the other reads it, and both treat a
 * missing value as 0.
 */
package com.ixvinor.okuma.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixvinor.okuma.R;

public final class UserTrackingService {

    static final String BOOKREAD_ACTIVITY = "BOOKREAD_ACTIVITY";

    public static void incrementBookReadActivityCount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // This read and write are separate steps, so two calls running at the same time can both
        // write the same count. apply updates the in-memory preferences at once and writes to disk
        // in the background, so a getBookReadActivityCount call right afterwards already sees the
        // new value.
        int bookReadActivityCount = preferences.getInt(BOOKREAD_ACTIVITY, 0) + 1;
        editor.putInt(BOOKREAD_ACTIVITY, bookReadActivityCount);
        editor.apply();
        Log.d("TRACKING", "incrementBookReadActivityCount = " + bookReadActivityCount);
    }

    public static int getBookReadActivityCount(Context context) {
        return context.getSharedPreferences(context.getString(R.string.shared_preferences), Context.MODE_PRIVATE)
                .getInt(BOOKREAD_ACTIVITY, 0);
    }

}
