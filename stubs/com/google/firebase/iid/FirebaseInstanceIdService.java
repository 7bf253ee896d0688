// Stand-in for Firebase's FirebaseInstanceIdService (Google's servers can't be reached here): a plain
// Service whose subclass is told in onTokenRefresh that the instance token changed.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
  /**
   * Nothing here calls it, unlike Firebase when the token changes.
   */
  public void onTokenRefresh() {
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
