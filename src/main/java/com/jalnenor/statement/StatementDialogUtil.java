package com.jalnenor.statement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

/**
 * The statement dialog MainActivity shows until the user agrees. The two link buttons open
 * StatementActivity and leave the dialog open.
 */
public class StatementDialogUtil {
    private static AlertDialog sDialog;

    public interface StatementDialogCallback {
        void onAgreeClick();
    }

    public static void showStatementDialog(final Activity activity, final StatementDialogCallback callback) {
        sDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.statement_dialog_title)
                .setMessage(R.string.statement_dialog_message)
                .setCancelable(false)
                .setPositiveButton(R.string.statement_agree, (dialog, which) -> callback.onAgreeClick())
                .setNegativeButton(R.string.about_user, null)
                .setNeutralButton(R.string.statement_activity_title, null)
                .show();
        // Set after show() so that a link tap does not dismiss the dialog.
        sDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> openStatement(activity, true));
        sDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> openStatement(activity, false));
    }

    public static void destroyStatementDialog() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    private static void openStatement(Activity activity, boolean isUserAgreement) {
        Intent intent = new Intent(activity, StatementActivity.class);
        intent.putExtra("isUserAgreement", isUserAgreement);
        activity.startActivity(intent);
    }
}
