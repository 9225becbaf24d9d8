/*
 * Static UI helpers shared across screens. The single progress dialog lives in a static field, so
 * showProgressDialog and dismissDialog work across calls from any screen. showError picks the
 * toast text from the RetrofitError kind, and the submit time is saved to and read from Prefs as a
 * formatted string.
 */
package com.melmezo.girlstask.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.melmezo.girlstask.Prefs;
import com.melmezo.girlstask.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.RetrofitError;

/**
 * Toasts, the progress dialog, the keyboard, unit conversion and the survey's submit time.
 */
public class Utils {
    /**
     * Shared by every caller; only the most recently shown dialog is tracked.
     */
    private static ProgressDialog progressDialog;

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Only one progress dialog is shown at a time; dismissDialog closes it.
     */
    public static void showProgressDialog(Context context, String message) {
        dismissDialog();
        // Indeterminate and not cancelable, so Back does not close it; only dismissDialog does.
        progressDialog = ProgressDialog.show(context, null, message, true, false);
    }

    public static void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was already gone, so the next call starts fresh.
        progressDialog = null;
    }

    /**
     * A network failure shows err_network; an error answer shows the server's "detail" text,
     * else the error's own message.
     */
    public static void showError(Context context, RetrofitError error) {
        // Kinds other than NETWORK and HTTP keep this message.
        String message = error.getMessage();
        if (error.getKind() == RetrofitError.Kind.NETWORK) {
            message = context.getString(R.string.err_network);
        } else if (error.getKind() == RetrofitError.Kind.HTTP) {
            try {
                // If the body cannot be read or has no "detail", the RuntimeException thrown is
                // caught and the error's own message stays.
                message = ((JsonObject) error.getBodyAs(JsonObject.class)).get("detail").getAsString();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        showLongToast(context, message);
    }

    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel: 11 dp at density 1.5 gives 16.5 + 0.5 = 17.0, so 17.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Stores now as the survey's last submit time.
     */
    public static void saveSubmitTime(Context context) {
        // Stored as month-day-year and 24-hour time to the minute, in the device's default locale
        // and time zone.
        Prefs.setStringProperty(context, R.string.surveySubmitTime, new SimpleDateFormat("MM-dd-yyyy HH:mm").format(new Date()));
    }

    public static String getSubmitTime(Context context) {
        return Prefs.getStringProperty(context, R.string.surveySubmitTime);
    }
}
