// Stand-in for the maker's com.tohsoft.lib.ExitAppHelper (not served): shows an exit confirmation
// dialog built in code, with a "don't show again" choice that is kept in SharedPreferences.
package com.tohsoft.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.LinearLayout;

public class ExitAppHelper {

    static final String PREFS_NAME = "com.tohsoft.lib.EXIT_APP_HELPER";
    static final String KEY_NEVER_SHOW_AGAIN = "NEVER_SHOW_AGAIN";

    private static volatile boolean exitConfirmed = false;

    /** True once the user has confirmed leaving the app; the caller polls it and then finishes. */
    public static boolean isExitConfirmed() {
        return exitConfirmed;
    }

    public static void setExitConfirmed(boolean confirmed) {
        exitConfirmed = confirmed;
    }

    /**
     * Asks the user whether to leave the app. Returns false when nothing could be shown (no activity,
     * or it is finishing); the caller then falls back to its own handling. After the user ticked
     * "Don't show again" and confirmed, later calls confirm the exit at once without a dialog.
     * The style and adUnitId arguments are accepted as the caller passes them; this stand-in has one
     * dialog style and shows no ad.
     */
    public static boolean showExitDialog(final Activity activity, int style, String adUnitId, String appName) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_NEVER_SHOW_AGAIN, false)) {
            exitConfirmed = true;
            return true;
        }

        int padding = Math.round(20 * activity.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding / 2, padding, 0);
        final CheckBox neverShowAgain = new CheckBox(activity);
        neverShowAgain.setText("Don't show again");
        content.addView(neverShowAgain);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(appName);
        builder.setMessage("Do you want to exit?");
        builder.setView(content);
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefs.edit().putBoolean(KEY_NEVER_SHOW_AGAIN, neverShowAgain.isChecked()).apply();
                dialog.dismiss();
                exitConfirmed = true;
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
        return true;
    }
}
