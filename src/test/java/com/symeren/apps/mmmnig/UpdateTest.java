/*
 * Robolectric tests of the update check, the update prompt and the push token against a local
 * AppServer. Each test calls serve first, which starts the server with at most one release for the
 * package and points ClassUtils.WEB_URL at it. The app's start queues services, and
 * Start.runStartedServices runs them. The results are read back from the prefs _NVERCODE,
 * _NVERFEAT and _fcmId_, or from the server.
 */
package com.symeren.apps.mmmnig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import appserver.AppServer;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The update check, the update prompt and the push token, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
  private static final String PKG = "com.symeren.apps.mmmnig";
  private final Application app = RuntimeEnvironment.getApplication();
  private AppServer server;

  private void serve(AppServer.Release release) throws Exception {
    // A null release serves an empty map, so the server has no release for the package.
    server = AppServer.start(release == null ? Collections.<String, AppServer.Release>emptyMap()
        : Collections.singletonMap(PKG, release));
    ClassUtils.WEB_URL = server.url();
  }

  @After
  public void tearDown() {
    // Every test must call serve, or server is still null here.
    server.stop();
  }

  private String pref(String key) {
    // Returns null when the key was never written.
    return new ClassUtils(app).getSharedPref().getString(key, null);
  }

  @Test
  public void startChecksForUpdatesAndKeepsANewerRelease() throws Exception {
    serve(new AppServer.Release(5, "Faster lists"));
    Robolectric.buildActivity(ChooseActivity.class).setup();
    Start.runStartedServices(app);
    // Release 5 is stored as the text "5" together with its feature line.
    assertEquals("5", pref("_NVERCODE"));
    assertEquals("Faster lists", pref("_NVERFEAT"));
  }

  @Test
  public void emptyReplyChangesNothing() throws Exception {
    serve(null);
    new ClassUtils(app).saveStrSharedPref("_NVERCODE", "3");
    Robolectric.buildActivity(ChooseActivity.class).setup();
    Start.runStartedServices(app);
    // With nothing to offer, the stored code 3 stays and no feature text is written.
    assertEquals("3", pref("_NVERCODE"));
    assertNull(pref("_NVERFEAT"));
  }

  @Test
  public void newerReleaseIsOfferedOnStart() throws Exception {
    serve(null);
    // The server offers nothing here, so the prompt depends only on the stored prefs. Code 1 shows
    // no dialog; code 2 with a feature line does.
    new ClassUtils(app).saveStrSharedPref("_NVERCODE", "1");
    ChooseActivity activity = Robolectric.buildActivity(ChooseActivity.class).setup().get();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());

    new ClassUtils(app).saveStrSharedPref("_NVERCODE", "2");
    new ClassUtils(app).saveStrSharedPref("_NVERFEAT", "Faster lists");
    activity = Robolectric.buildActivity(ChooseActivity.class).setup().get();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(activity.getString(R.string.upbvw), shadowOf(dialog).getTitle().toString());
    // The positive button opens the store page for the package.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("https://play.google.com/store/apps/details?id=" + PKG,
        shadowOf(activity).getNextStartedActivity().getDataString());

    // The neutral button shows the NEW FEATURES dialog fragment. It holds the stored feature line
    // and an UPGRADE button that opens the same store page.
    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    ShadowLooper.idleMainLooper();
    DialogFragment features =
        (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NEW FEATURES");
    assertEquals("Faster lists",
        ((TextView) features.getView().findViewById(R.id.msgView)).getText().toString());
    TextView upgrade = (TextView) features.getView().findViewById(R.id.subCbut);
    assertEquals("UPGRADE", upgrade.getText().toString());
    upgrade.performClick();
    assertEquals("https://play.google.com/store/apps/details?id=" + PKG,
        shadowOf(activity).getNextStartedActivity().getDataString());
  }

  @Test
  public void refreshedTokenIsKeptAndReachesTheServer() throws Exception {
    serve(null);
    // A token refresh stores the token under _fcmId_ and queues a service that sends it; once that
    // service runs, the server holds the same token for the package.
    Robolectric.buildService(MyFireBaseInstanceIDService.class).create().get().onTokenRefresh();
    String token = FirebaseInstanceId.getInstance().getToken();
    assertEquals(token, pref("_fcmId_"));
    Start.runStartedServices(app);
    assertEquals(token, server.token(PKG));
  }
}
