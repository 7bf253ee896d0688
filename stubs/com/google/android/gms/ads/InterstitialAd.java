// Stand-in for the ad service's InterstitialAd (no ad service here): no ad is fetched or drawn.
// loadAd makes it loaded; show makes it unloaded and tells the listener that the ad was closed.
// Each load and show is logged under the tag "InterstitialAd".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {
  private static final String TAG = "InterstitialAd";
  private String adUnitId;
  private AdListener adListener;
  private boolean loaded;

  public InterstitialAd(Context context) {
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  public void loadAd(AdRequest request) {
    Log.i(TAG, "load " + adUnitId);
    // Loaded at once here; the SDK fetches the ad asynchronously.
    loaded = true;
  }

  public boolean isLoaded() {
    return loaded;
  }

  public void show() {
    Log.i(TAG, "show " + adUnitId);
    loaded = false;
    if (adListener != null) {
      // Called at once here; the SDK waits until the user dismisses the ad.
      adListener.onAdClosed();
    }
  }
}
