package com.jalnenor.statement;

import android.content.Context;

import java.io.File;

/**
 * A newer statement may be saved in the app's files under the bundled asset's name; the getters
 * return its path, or null when there is none.
 */
public class SaveFileUtil {
    public static String getNewUserAgreementPath(Context context) {
        return getSavedPath(context, "locale_user.html");
    }

    public static String getNewPrivacyPath(Context context) {
        return getSavedPath(context, "locale_privacy.html");
    }

    private static String getSavedPath(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        return file.exists() ? file.getAbsolutePath() : null;
    }
}
