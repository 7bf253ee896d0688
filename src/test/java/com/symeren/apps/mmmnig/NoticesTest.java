/*
 * Robolectric tests of the notices list in NotisActivity and NotisFragment, and of incoming push
 * messages through MyFireBaseService. The list loads in an AsyncTask, so setUp sends every
 * AsyncTask to a paused executor. showList runs the work in order: main-looper work first, then
 * the background part, then the delivery back on the main looper. Checks read the notices table
 * directly through MySqliteDb and the notification manager's shadow.
 */
package com.symeren.apps.mmmnig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The notices list and incoming push messages. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /** Runs the list's load on a background thread, as the device does, when the test says. */
  private final PausedExecutorService background = new PausedExecutorService();

  @Before
  public void setUp() {
    // With this override, no AsyncTask work runs until the test calls runAll.
    ShadowPausedAsyncTask.overrideExecutor(background);
  }

  @After
  public void tearDown() {
    // Each test gets a fresh executor, and the old one is shut down here.
    background.shutdown();
  }

  private ListView showList(Fragment fragment) {
    // Runs the main-thread work queued by starting the fragment, then the background load. It then
    // idles a further second so the results posted back, and any delayed work, are handled before
    // the list is read.
    ShadowLooper.idleMainLooper();
    background.runAll();
    ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    return (ListView) fragment.getView().findViewById(android.R.id.list);
  }

  @Test
  public void listShowsEveryNoticeNewestFirstAndMarksThemRead() {
    MySqliteDb sql = new MySqliteDb(app);
    for (int i = 1; i <= 3; i++) {
      // Three unread notices with ids 101 to 103. The count of 3 shows the table held none before,
      // so NotisActivity alone stores no built-in notices.
      sql.insNotis(new NotisMe("10" + i, "Title " + i, "Text " + i, "" + i));
    }
    assertEquals("3", sql.getNotsCount());

    NotisActivity activity = Robolectric.buildActivity(NotisActivity.class).setup().get();
    ListView list = showList(activity.getSupportFragmentManager().findFragmentById(R.id.container));
    assertEquals(3, list.getAdapter().getCount());
    // Title 3 comes first and Title 1 last. Showing the list also drops the unread count from 3 to
    // 0.
    assertEquals("Title 3", ((NotisMe) list.getAdapter().getItem(0)).getNotTitle());
    assertEquals("Title 1", ((NotisMe) list.getAdapter().getItem(2)).getNotTitle());
    assertEquals("0", sql.getNotsCount());

    // The first row's mrm button shares that notice's title and text with the store link.
    list.getChildAt(0).findViewById(R.id.mrm).performClick();
    Intent share = shadowOf(activity).getNextStartedActivity();
    assertEquals("MMM Updates\n\nTitle 3\nText 3\n\nDownload MMM-NIG @ "
            + "https://play.google.com/store/apps/details?id=com.symeren.apps.mmmnig",
        ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

    // Up goes to the manifest's parent (Robolectric carries out no up navigation); back leaves.
    assertTrue((activity.getSupportActionBar().getDisplayOptions()
        & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    assertEquals(ChooseActivity.class.getName(),
        NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void emptyTableToastsAndStartExtraOpensTheList() {
    NotisActivity activity = Robolectric.buildActivity(NotisActivity.class).setup().get();
    showList(activity.getSupportFragmentManager().findFragmentById(R.id.container));
    // An empty table gives a toast rather than a list.
    assertEquals("No Notification Found!!!", ShadowToast.getTextOfLatestToast());

    Intent intent = new Intent(app, ChooseActivity.class).putExtra("isNotisMe", true);
    ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class, intent).setup().get();
    Fragment fragment = choose.getSupportFragmentManager().findFragmentById(R.id.container);
    assertTrue(fragment instanceof NotisFragment);
    // Started with the isNotisMe extra, ChooseActivity shows the notices first. The three rows are
    // the built-in notices it stores on start.
    assertEquals(3, showList(fragment).getAdapter().getCount());
  }

  @Test
  public void pushMessageIsStoredOnceAndNotifiesWithTheList() {
    Map<String, String> data = new HashMap<>();
    data.put("nid", "77");
    data.put("ntitle", "New Notice");
    RemoteMessage message = new RemoteMessage("sender", data,
        new RemoteMessage.Notification("New Notice", "Read this"));
    MyFireBaseService service = Robolectric.buildService(MyFireBaseService.class).create().get();
    service.onMessageReceived(message);
    // The same message a second time still leaves one row for nid 77.
    service.onMessageReceived(message);

    Cursor c = new MySqliteDb(app).getReadableDatabase()
        .rawQuery("SELECT ntitle, nMsg FROM nots_tb WHERE nid=?", new String[] {"77"});
    assertEquals(1, c.getCount());
    c.moveToFirst();
    // The row takes its title and body from the message's notification part.
    assertEquals("New Notice", c.getString(0));
    assertEquals("Read this", c.getString(1));
    c.close();

    NotificationManager manager =
        (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // The posted notification shows the body and opens NotisActivity when tapped.
    Notification notification = shadowOf(manager).getAllNotifications().get(0);
    assertEquals("Read this", shadowOf(notification).getContentText().toString());
    Intent open = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(NotisActivity.class.getName(), open.getComponent().getClassName());
  }
}
