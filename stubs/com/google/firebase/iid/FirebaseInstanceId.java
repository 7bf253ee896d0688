// Stand-in for Firebase's FirebaseInstanceId (Google's servers can't be reached here): makes a random
// instance token on first use and keeps it for this process.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
  private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
  private String token;

  private FirebaseInstanceId() {
  }

  public static FirebaseInstanceId getInstance() {
    return INSTANCE;
  }

  public synchronized String getToken() {
    if (token == null) {
      // Never null here, unlike Firebase, which may return null until ready.
      token = UUID.randomUUID().toString().replace("-", "");
    }
    return token;
  }
}
