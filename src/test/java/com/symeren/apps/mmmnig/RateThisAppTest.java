/*
 * Robolectric tests of RateThisApp as driven by starting ChooseActivity. Each case writes the
 * first-start time and start count into the prefs, starts the activity and looks for the rate
 * dialog. The starting activity counts one more start before checking, which is why nine stored
 * starts already reach ten.
 */
package com.symeren.apps.mmmnig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The rate prompt from ChooseActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class RateThisAppTest {
  private final ClassUtils cls = new ClassUtils(RuntimeEnvironment.getApplication());

  private AlertDialog startApp() {
    // Resetting first makes a null result mean this start showed no dialog.
    ShadowAlertDialog.reset();
    Robolectric.buildActivity(ChooseActivity.class).setup();
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  /** The first start as long ago as the given days, with the given number of starts since. */
  private void firstStartedDaysAgo(int days, int starts) {
    cls.saveStrSharedPref("rta_install_date", "" + (new Date().getTime() - days * 24L * 3600 * 1000));
    cls.saveIntSharedPref("rta_launch_times", starts);
  }

  @Test
  public void asksOnlyWhenDueAndNeverAfterNoThanks() {
    // The first start stores the time now, so nothing is due.
    assertNull(startApp());
    // Eight days with six starts, then two days with twenty-one starts: neither shows the dialog.
    firstStartedDaysAgo(8, 5);
    assertNull(startApp());
    firstStartedDaysAgo(2, 20);
    assertNull(startApp());

    firstStartedDaysAgo(8, 9);
    AlertDialog dialog = startApp();
    assertEquals("No, Thanks", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(cls.getSharedPref().getBoolean("rta_opt_out", false));

    // After No, Thanks, even thirty days and fifty starts bring no dialog.
    firstStartedDaysAgo(30, 50);
    assertNull(startApp());
  }

  @Test
  public void laterStartsTheCountAgainAndRateNowOpensTheStore() {
    firstStartedDaysAgo(8, 9);
    startApp().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    ShadowLooper.idleMainLooper();
    // Later stored the time now and a count of 0, so this start counts 1 and asks nothing.
    assertNull(startApp());

    firstStartedDaysAgo(8, 9);
    startApp().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(cls.getSharedPref().getBoolean("rta_opt_out", false));
    assertEquals("https://play.google.com/store/apps/details?id=com.symeren.apps.mmmnig",
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
            .getNextStartedActivity().getDataString());
  }
}
