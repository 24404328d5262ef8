/*
 * Gathers static helpers used across screens: a connectivity check, two ways to show a message, a
 * timestamp string, verbose logging, and converting dates to and from text. None of them keeps
 * state between calls.
 */
package jalritec.sales.androidecommerceshop.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small shared helpers: network state, messages and date text.
 */
public class Helper {
    private static final String DATE_FORMAT = "dd-MM-yyyy";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both give false, not an exception.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnectionAvailable(Context context) {
        // Gives the same answer as isNetworkAvailable, under a second name.
        return isNetworkAvailable(context);
    }

    public static void displayErrorMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showMessageDialog(Context context, String message) {
        // The Ok button has no listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("Ok", null).show();
    }

    public static String getUpdateAt() {
        // Formats the device's current local time with the default locale, seconds included.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    public static void Log_StringShow(String text) {
        Log.v("Helper", text);
    }

    public static Date convertStringToDate(String text) {
        try {
            // Expects year-month-day text. Text that cannot be parsed gives the current date
            // instead of throwing.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return new Date();
        }
    }

    public static String convertDateToString(Date date) {
        // Writes day-month-year, the reverse of the order convertStringToDate reads, so a round
        // trip changes the text's layout.
        return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(date);
    }
}
