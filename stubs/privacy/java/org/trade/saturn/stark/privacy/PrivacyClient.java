// Stand-in for the privacy-consent SDK: a plain consent dialog, with the agreement kept in SharedPreferences.
package org.trade.saturn.stark.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class PrivacyClient {
    private static final String PREFS = "privacy_client";
    private static final String KEY_AGREED = "privacyAgreed";

    public static boolean isPrivacyAgreed(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false);
    }

    public static void showPrivacy(Activity activity, String privacyUrl, String serviceUrl, PrivacyListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Please read and agree to the privacy policy (" + privacyUrl
                        + ") and the terms of service (" + serviceUrl + ") to use this app.")
                .setCancelable(false)
                .setPositiveButton("Agree", (dialog, which) -> {
                    activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                            .putBoolean(KEY_AGREED, true).commit();
                    listener.onAgreed();
                })
                .setNegativeButton("Disagree", (dialog, which) -> listener.onDisAgreed())
                .show();
    }
}
