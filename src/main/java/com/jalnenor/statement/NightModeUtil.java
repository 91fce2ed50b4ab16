/*
 * Tells whether the context's current configuration is in night mode, by masking the night bits
 * out of uiMode.
 */
package com.jalnenor.statement;

import android.content.Context;
import android.content.res.Configuration;

public class NightModeUtil {
    public static boolean isNightModeTheme(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
