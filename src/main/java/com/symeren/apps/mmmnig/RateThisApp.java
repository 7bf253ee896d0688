/*
 * Decides when to ask the user for a rating. onStart runs on each app start, records the first
 * start time once and counts starts. showRateDialogIfNeeded reads those prefs and shows a
 * three-button dialog only when both thresholds are met. The buttons either opt out for good or
 * reset both the time and the count.
 */
package com.symeren.apps.mmmnig;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.Date;

/**
 * Asks for a rating once the app was first started INSTALL_DAYS ago and started LAUNCH_TIMES
 * times. Its state lives in the app's preferences; "rta_opt_out" ends the asking for good.
 */
public class RateThisApp {
  private static final int INSTALL_DAYS = 7;
  private static final int LAUNCH_TIMES = 10;
  private static final String KEY_INSTALL_DATE = "rta_install_date";
  private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
  private static final String KEY_OPT_OUT = "rta_opt_out";

  /**
   * Keeps the date of the first start and counts every start.
   */
  public static void onStart(Context context) {
    ClassUtils cls = new ClassUtils(context);
    // An empty value means no first start is stored yet, so the time is written once and later
    // starts keep it.
    if (cls.getSharedPref().getString(KEY_INSTALL_DATE, "").isEmpty()) {
      cls.saveStrSharedPref(KEY_INSTALL_DATE, "" + new Date().getTime());
    }
    cls.saveIntSharedPref(KEY_LAUNCH_TIMES, cls.getSharedPref().getInt(KEY_LAUNCH_TIMES, 0) + 1);
  }

  public static void showRateDialogIfNeeded(final Context context) {
    final ClassUtils cls = new ClassUtils(context);
    String installDate = cls.getSharedPref().getString(KEY_INSTALL_DATE, "");
    if (cls.getSharedPref().getBoolean(KEY_OPT_OUT, false) || installDate.isEmpty()) {
      return;
    }
    // The 24L makes the product long. Seven days is 604,800,000 ms, so a first start stored at
    // 1,000,000 gives a due time of 605,800,000.
    long dueTime = Long.parseLong(installDate) + INSTALL_DAYS * 24L * 60 * 60 * 1000;
    // Both limits must be met: seven days with only nine starts, or ten starts within two days,
    // returns without a dialog.
    if (new Date().getTime() < dueTime
        || cls.getSharedPref().getInt(KEY_LAUNCH_TIMES, 0) < LAUNCH_TIMES) {
      return;
    }
    new AlertDialog.Builder(context)
        .setTitle("Rate " + context.getString(R.string.app_name))
        .setMessage("If you enjoy using " + context.getString(R.string.app_name)
            + ", please take a moment to rate it. Thanks for your support!")
        .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://play.google.com/store/apps/details?id=" + cls.getAppPackageName()));
            context.startActivity(intent);
            // Rating also opts out, so the dialog never comes back after the store page opens.
            cls.saveBoolSharedPref(KEY_OPT_OUT, true);
          }
        })
        .setNeutralButton("Later", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The count starts again from now.
            cls.saveStrSharedPref(KEY_INSTALL_DATE, "" + new Date().getTime());
            cls.saveIntSharedPref(KEY_LAUNCH_TIMES, 0);
          }
        })
        .setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            cls.saveBoolSharedPref(KEY_OPT_OUT, true);
          }
        })
        .create()
        .show();
  }
}
