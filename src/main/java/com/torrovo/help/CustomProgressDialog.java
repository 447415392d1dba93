/*
 * Wraps the untimed, non-cancelable "Please wait..." dialog from CustomProgressDialogWithoutTime
 * with a show listener that schedules a dismissal TIMEOUT_MILLIS (30 seconds) after each showing.
 */
package com.torrovo.help;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

/*

A "Please wait" spinner that also closes itself after a while, so a lost reply can't leave it up

*/
public class CustomProgressDialog {

    private static final long TIMEOUT_MILLIS = 30000;

    public static ProgressDialog createProgressDialog(Context context) {
        final ProgressDialog dialog = CustomProgressDialogWithoutTime.createProgressDialog(context);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Handler() binds to the looper of the thread calling onShow, the UI thread, so
                // dismiss runs there too.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped if the caller has already dismissed the dialog.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }, TIMEOUT_MILLIS);
            }
        });
        return dialog;
    }
}
