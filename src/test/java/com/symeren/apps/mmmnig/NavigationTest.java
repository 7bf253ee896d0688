/*
 * Robolectric tests of the screens reached from home's buttons and the drawer's items, using
 * ChooseActivityTest's helpers. Screens that show a web page are checked through openedPage. It
 * asserts that LoadSiteFragment is shown, replays the WebView's page start and reads the address
 * box. Other items are checked through the intent they start, the dialog they show, the toast, or
 * the InterstitialAd log lines.
 */
package com.symeren.apps.mmmnig;

import static com.symeren.apps.mmmnig.ChooseActivityTest.pick;
import static com.symeren.apps.mmmnig.ChooseActivityTest.start;
import static com.symeren.apps.mmmnig.ChooseActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Home's buttons and the drawer's items. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
  /**
   * The store page of the app's own package, which the share text ends with and the feedback
   * dialog opens.
   */
  private static final String STORE = "https://play.google.com/store/apps/details?id=com.symeren.apps.mmmnig";

  /** The page in LoadSiteFragment after the WebView starts loading it, as the address box shows it. */
  private static String openedPage(ChooseActivity activity) {
    Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
    assertTrue(shown instanceof LoadSiteFragment);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
    // ShadowWebView only records the loaded address and calls no client callbacks, so the test
    // fires onPageStarted itself to reach the host's address box.
    WebView webView = (WebView) shown.getView().findViewById(R.id.webView);
    ShadowWebView page = shadowOf(webView);
    page.getWebViewClient().onPageStarted(webView, page.getLastLoadedUrl(), null);
    ActionBar bar = activity.getSupportActionBar();
    // The address box is the bar's custom view, so custom display must be on.
    assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0);
    String box = ((EditText) bar.getCustomView().findViewById(R.id.txt_filter)).getText().toString();
    assertEquals(page.getLastLoadedUrl(), box);
    return box;
  }

  @Test
  public void homeButtonsOpenLoginAndRegistrationInTheApp() {
    ChooseActivity activity = start().get();
    ClassUtils cls = new ClassUtils(activity);
    activity.findViewById(R.id.logBut).performClick();
    ShadowLooper.idleMainLooper();
    // Login opens getLoginUrl's address inside the app, not in a browser.
    assertEquals(cls.getLoginUrl(), openedPage(activity));

    activity.onBackPressed();
    ShadowLooper.idleMainLooper();
    // Back from the web page hides the floating button again and turns the bar's custom view off.
    assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
    assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM);

    activity.findViewById(R.id.regBut).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(cls.getRegUrl(), openedPage(activity));
  }

  @Test
  public void privacyItemOpensThePolicyPage() {
    ChooseActivity activity = start().get();
    pick(activity, R.id.nav_prvcy);
    // The privacy item does the same with getPcyUrl's address.
    assertEquals(new ClassUtils(activity).getPcyUrl(), openedPage(activity));
  }

  @Test
  public void infoScreensShowTheirOwnTextsAlsoWhenBackedTo() {
    ChooseActivity activity = start().get();
    pick(activity, R.id.mbriefs);
    assertEquals(activity.getString(R.string.mt), text(activity, R.id.mt));
    assertEquals(activity.getString(R.string.mmwim), text(activity, R.id.mb));
    // The briefs screen shows the mrm view and the rules screen hides it; going back restores the
    // briefs texts and mrm with them.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.mrm).getVisibility());

    pick(activity, R.id.mrules);
    assertEquals(activity.getString(R.string.mdd), text(activity, R.id.mt));
    assertEquals(activity.getString(R.string.mddb), text(activity, R.id.mb));
    assertEquals(View.GONE, activity.findViewById(R.id.mrm).getVisibility());

    activity.onBackPressed();
    ShadowLooper.idleMainLooper();
    assertEquals(activity.getString(R.string.mt), text(activity, R.id.mt));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.mrm).getVisibility());
    // mrm on the briefs screen opens getMMMIsUrl's address in the app.
    activity.findViewById(R.id.mrm).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(new ClassUtils(activity).getMMMIsUrl(), openedPage(activity));
  }

  @Test
  public void shareItemOffersTheAppWithItsStoreLink() {
    ChooseActivity activity = start().get();
    pick(activity, R.id.nav_share);
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser carries the share intent in EXTRA_INTENT. Its text begins with the app's pitch
    // and ends with the store address.
    String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
        .getStringExtra(Intent.EXTRA_TEXT);
    assertTrue(text.startsWith("MMM-NIG safeguards your MMM account"));
    assertTrue(text.endsWith(STORE));
  }

  @Test
  public void feedbackDialogOpensTheStorePageOrCloses() {
    ChooseActivity activity = start().get();
    pick(activity, R.id.nav_send);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Feedback", shadowOf(dialog).getTitle().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());

    pick(activity, R.id.nav_send);
    dialog = ShadowAlertDialog.getLatestAlertDialog();
    // The negative button only closes the dialog; no activity is started.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertFalse(dialog.isShowing());
    assertEquals(null, shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void moreAppsOpensTheStoreSearchOnlineAndToastsOffline() {
    ChooseActivity activity = start().get();
    pick(activity, R.id.nav_mapps);
    assertEquals("market://search?q=pub:Sample Studio",
        shadowOf(activity).getNextStartedActivity().getDataString());

    // With the default network marked inactive, the same item starts nothing and shows the offline
    // toast instead.
    shadowOf((ConnectivityManager) activity.getApplicationContext()
        .getSystemService(Context.CONNECTIVITY_SERVICE))
        .setDefaultNetworkActive(false);
    pick(activity, R.id.nav_mapps);
    assertEquals(null, shadowOf(activity).getNextStartedActivity());
    assertEquals("No Internet Connection Found", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void drawerPickShowsTheLoadedAdAndRequestsAnother() {
    ChooseActivity activity = start().get();
    // Clearing the log first leaves only the lines from this pick: one show of the loaded ad, then
    // one load of the next.
    ShadowLog.clear();
    pick(activity, R.id.nav_haw);
    List<ShadowLog.LogItem> ads = ShadowLog.getLogsForTag("InterstitialAd");
    assertEquals(2, ads.size());
    assertTrue(ads.get(0).msg.startsWith("show"));
    assertTrue(ads.get(1).msg.startsWith("load"));
  }
}
