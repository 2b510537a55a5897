/*
 * Holds at most one progress dialog: showing a new one first closes the one before it.
 */
package cc.dorledex.minor.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress message shown while the app works.
 */
public class AppMessage {

    private ProgressDialog progressDialog;

    public void showProgress(Context context, String message) {
        // Closes any dialog still open, so repeated calls never stack dialogs.
        cancelProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // The user cannot dismiss the dialog with back; only cancelProgress closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void cancelProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so the next call starts
        // fresh.
        progressDialog = null;
    }
}
