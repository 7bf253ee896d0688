/*
 * Robolectric tests of ChooseActivity as started from the launcher, sharing the start, pick and
 * text helpers with NavigationTest. Each test builds the activity and drives it through its
 * drawer, floating button, back key or recreate. It idles the main looper so posted fragment work
 * runs. It then checks the fragment in R.id.container, view texts and visibility, the notices
 * table and the unread badge.
 */
package com.symeren.apps.mmmnig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The main screen from the launcher start: home, badge, back and recreate. */
@RunWith(RobolectricTestRunner.class)
public class ChooseActivityTest {
  /**
   * setup runs the activity through create, start and resume. Idling the main looper afterwards
   * lets posted fragment transactions finish before the caller looks at the screen.
   */
  static ActivityController<ChooseActivity> start() {
    ActivityController<ChooseActivity> controller =
        Robolectric.buildActivity(ChooseActivity.class).setup();
    ShadowLooper.idleMainLooper();
    return controller;
  }

  /**
   * Runs the drawer menu item's action directly, as if the user had tapped it, then idles so the
   * screen it picks is in place.
   */
  static void pick(ChooseActivity activity, int itemId) {
    NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
    nav.getMenu().performIdentifierAction(itemId, 0);
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void startShowsHomeAndStoresTheBuiltInNoticesOnce() {
    ChooseActivity activity = start().get();
    assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container)
        instanceof HomeFragment);
    assertEquals("Login", ((Button) activity.findViewById(R.id.logBut)).getText().toString());
    assertEquals("Register", ((Button) activity.findViewById(R.id.regBut)).getText().toString());
    assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
    assertEquals("MMM-NIG", activity.getSupportActionBar().getTitle().toString());
    assertEquals("3", new MySqliteDb(activity).getNotsCount());

    // A second start on the same database keeps the count at 3, so the built-in notices are stored
    // only once.
    start();
    assertEquals("3", new MySqliteDb(activity).getNotsCount());
  }

  /**
   * Native graphics mode draws real pixels, so the badge bitmap can be scanned for its red panel
   * and compared.
   */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void badgeShowsTheUnreadCountAndOpensTheNotices() {
    ChooseActivity activity = start().get();
    Bitmap three = badge(activity);
    assertTrue(hasRed(three));

    new MySqliteDb(activity).insNotis(new NotisMe("004", "Title", "Text", "1"));
    // Rebuilding the options menu redraws the badge from the table, so a fourth unread notice
    // gives a different bitmap.
    activity.supportInvalidateOptionsMenu();
    ShadowLooper.idleMainLooper();
    Bitmap four = badge(activity);
    assertTrue(hasRed(four));
    assertFalse(four.sameAs(three));

    ContentValues read = new ContentValues();
    read.put("nread", "1");
    // A null where clause updates every row, so all notices become read and the badge draws no red
    // count.
    new MySqliteDb(activity).getWritableDatabase().update("nots_tb", read, null, null);
    activity.supportInvalidateOptionsMenu();
    ShadowLooper.idleMainLooper();
    assertFalse(hasRed(badge(activity)));

    shadowOf(activity).clickMenuItem(R.id.mnots);
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(NotisActivity.class.getName(), next.getComponent().getClassName());
  }

  private static Bitmap badge(ChooseActivity activity) {
    MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.mnots);
    return ((BitmapDrawable) item.getIcon()).getBitmap();
  }

  /** The count's panel is the only red in the icon. */
  private static boolean hasRed(Bitmap bitmap) {
    for (int x = 0; x < bitmap.getWidth(); x++) {
      for (int y = 0; y < bitmap.getHeight(); y++) {
        // The match is exact ARGB equality, and one matching pixel is enough to return.
        if (bitmap.getPixel(x, y) == 0xFFC62828) {
          return true;
        }
      }
    }
    return false;
  }

  @Test
  public void backClosesTheDrawerPopsScreensAndLeavesOnTheSecondPress() {
    ChooseActivity activity = start().get();
    pick(activity, R.id.mrules);
    activity.findViewById(R.id.fab).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container)
        instanceof HomeFragment);

    pick(activity, R.id.mrules);
    DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
    // Opening without animation and idling a second leaves the drawer fully open before back is
    // pressed.
    drawer.openDrawer(GravityCompat.START, false);
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    activity.onBackPressed();
    // Sixty 16 ms steps give the close animation about 960 ms to finish.
    for (int frame = 0; frame < 60; frame++) {
      // Robolectric draws no frames: the drawer's slide runs in computeScroll, as in a draw.
      drawer.computeScroll();
      ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }
    assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    // Still the rules screen: the first back only closed the drawer and popped nothing.
    assertEquals(activity.getString(R.string.mdd), text(activity, R.id.mt));

    activity.onBackPressed();
    ShadowLooper.idleMainLooper();
    assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container)
        instanceof HomeFragment);
    // Popping back to home shows no exit toast; only a back press on home does.
    assertNull(ShadowToast.getLatestToast());

    activity.onBackPressed();
    assertEquals("Press Again To Exit", ShadowToast.getTextOfLatestToast());
    assertFalse(activity.isFinishing());

    // System.exit is stopped through a security manager whose checkExit throws, so the test can
    // see the exit status. checkPermission allows everything else, including putting the old
    // manager back.
    SecurityManager before = System.getSecurityManager();
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkPermission(Permission perm) {
      }

      @Override
      public void checkExit(int status) {
        throw new SecurityException("exit " + status);
      }
    });
    try {
      activity.onBackPressed();
      fail("the second press leaves the app");
    } catch (SecurityException expected) {
      // The second press on home exits with status 0.
      assertEquals("exit 0", expected.getMessage());
    } finally {
      System.setSecurityManager(before);
    }
    // The activity is finishing even though the exit itself was stopped.
    assertTrue(activity.isFinishing());
  }

  @Test
  public void recreateShowsTheSameScreen() {
    ActivityController<ChooseActivity> controller = start();
    controller.recreate();
    ShadowLooper.idleMainLooper();
    assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.container)
        instanceof HomeFragment);
    assertEquals(View.VISIBLE, controller.get().findViewById(R.id.logBut).getVisibility());
    // Home sits on the back stack as one entry, also after recreate.
    assertEquals(1, controller.get().getSupportFragmentManager().getBackStackEntryCount());

    // After recreate on the briefs screen, the restored fragment shows the briefs texts again.
    pick(controller.get(), R.id.mbriefs);
    controller.recreate();
    ShadowLooper.idleMainLooper();
    assertEquals(controller.get().getString(R.string.mt), text(controller.get(), R.id.mt));
    assertEquals(controller.get().getString(R.string.mmwim), text(controller.get(), R.id.mb));
  }

  @Test
  public void recreateAfterANoticeStartKeepsTheScreenAndAfterTheLastPopShowsHome() {
    Intent notice = new Intent(RuntimeEnvironment.getApplication(), ChooseActivity.class)
        .putExtra("isNotisMe", true);
    ActivityController<ChooseActivity> controller =
        Robolectric.buildActivity(ChooseActivity.class, notice).setup();
    pick(controller.get(), R.id.mrules);
    controller.recreate();
    ShadowLooper.idleMainLooper();
    assertEquals(controller.get().getString(R.string.mdd), text(controller.get(), R.id.mt));
    // There are two entries: the notices list from the start extra and the rules screen.
    assertEquals(2, controller.get().getSupportFragmentManager().getBackStackEntryCount());

    // The notices list loads at once when the first press brings it back; the second leaves none.
    ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    // Each floating-button press pops one entry; after the second, the container holds no
    // fragment.
    for (int press = 0; press < 2; press++) {
      controller.get().findViewById(R.id.fab).performClick();
      ShadowLooper.idleMainLooper();
    }
    assertNull(controller.get().getSupportFragmentManager().findFragmentById(R.id.container));
    // Recreating with an empty container puts home back.
    controller.recreate();
    ShadowLooper.idleMainLooper();
    assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.container)
        instanceof HomeFragment);
  }

  static String text(ChooseActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }
}
