// Stand-in for the ad service's AdListener (no ad service here): only the callback the app overrides.
package com.google.android.gms.ads;

/**
 * Only onAdClosed exists here; the ad SDK's AdListener also has callbacks such as onAdLoaded and
 * onAdFailedToLoad.
 */
public abstract class AdListener {
  public void onAdClosed() {
  }
}
