// Replacement for the RateThisApp library, which no registry here serves: it keeps the first start's
// time and counts launches, and once both thresholds of the Config given to init are reached it asks
// for a rating until the user opens the store page.
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateThisApp {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static Config sConfig;

    public static class Config {

        private final int mDays;
        private final int mLaunches;

        public Config(int days, int launches) {
            mDays = days;
            mLaunches = launches;
        }
    }

    public static void init(Config config) {
        sConfig = config;
    }

    public static void onStart(Context context) {
        SharedPreferences preferences = preferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        if (!preferences.contains("first_start")) {
            editor.putLong("first_start", System.currentTimeMillis());
        }
        editor.putInt("launches", preferences.getInt("launches", 0) + 1).apply();
    }

    public static void showRateDialogIfNeeded(final Context context) {
        final SharedPreferences preferences = preferences(context);
        long days = (System.currentTimeMillis() - preferences.getLong("first_start", System.currentTimeMillis())) / DAY_MILLIS;

        if (preferences.getBoolean("rated", false) || preferences.getInt("launches", 0) < sConfig.mLaunches || days < sConfig.mDays) {
            return;
        }

        // Offers only Rate now and Later, unlike the library, whose dialog also has a No thanks
        // button that stops further prompts.
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean("rated", true).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE);
    }
}
