/*
 * Runs the app's launch the way a device would and records the result. It starts a local AppServer
 * for the app's package and points ClassUtils.WEB_URL at it. It then resolves and builds the
 * launcher activity and runs whatever services the start queued. Finally it draws the decor view
 * to a PNG and prints its visible texts. The server is stopped in a finally block, and
 * runStartedServices is shared with UpdateTest.
 */
package com.symeren.apps.mmmnig;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import appserver.AppServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start under Robolectric (README: the start command): does the device's part and no
 * more. It launches the manifest's launcher activity, runs the services that the app started
 * against the server stand-in on 127.0.0.1, saves the screen to target/start.png and prints the
 * texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    AppServer server = AppServer.start(Collections.singletonMap(app.getPackageName(),
        new AppServer.Release(1, "First release")));
    ClassUtils.WEB_URL = server.url();
    try {
      Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
          .setPackage(app.getPackageName());
      // Takes the first activity in the package that answers the launcher intent; the test fails
      // with an exception if there is none.
      ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
      launch.setClassName(app, info.activityInfo.name);
      Activity activity = (Activity) Robolectric
          .buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch)
          .setup().get();

      // Robolectric only queues started services, so they run here. Idling afterwards delivers
      // anything they posted to the main thread.
      runStartedServices(app);
      ShadowLooper.idleMainLooper();

      View screen = activity.getWindow().getDecorView();
      Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
          Bitmap.Config.ARGB_8888);
      screen.draw(new Canvas(bitmap));
      File png = new File("target/start.png");
      try (FileOutputStream out = new FileOutputStream(png)) {
        // PNG is lossless, so the quality value has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("Screen saved to " + png.getAbsolutePath());
      printTexts(screen);
    } finally {
      server.stop();
    }
  }

  /** Runs each service that the app started, as the device would. */
  static void runStartedServices(Application app) throws ClassNotFoundException {
    Intent started;
    // getNextStartedService removes each intent it returns. The loop therefore ends once the queue
    // is empty, and it also runs services queued by a service that ran before.
    while ((started = shadowOf(app).getNextStartedService()) != null) {
      Class<? extends IntentService> service =
          Class.forName(started.getComponent().getClassName()).asSubclass(IntentService.class);
      Robolectric.buildIntentService(service, started).create().handleIntent().destroy();
    }
  }

  private static void printTexts(View view) {
    // An invisible or gone view is skipped with all its children.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
