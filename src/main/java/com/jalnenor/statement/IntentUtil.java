/*
 * Opens the hosted privacy policy or user agreement page in whatever app handles a view intent for
 * that web address.
 */
package com.jalnenor.statement;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtil {
    public static void intentToPrivacy(Context context){
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://photo.statement-host.example/ruankong/cxtq/privacy.html"));
        // NEW_TASK lets the call start an activity from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }
    public static void intentToUserAgreement(Context context){
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://photo.statement-host.example/ruankong/cxtq/service.html"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
