package com.torrovo.help;

import android.app.ProgressDialog;
import android.content.Context;

/*

A "Please wait" spinner that stays until its caller dismisses it (used while uploading)

*/
public class CustomProgressDialogWithoutTime {

    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        return dialog;
    }
}
