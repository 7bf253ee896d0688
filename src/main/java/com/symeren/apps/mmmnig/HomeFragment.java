/*
 * Home screen inside ChooseActivity with login and register buttons, each opening a
 * LoadSiteFragment on a URL from the stored preferences. An interstitial ad is loaded when the
 * view is created and shown, if ready, on either button click and on resume. It is reloaded each
 * time it closes, so the next show has a fresh ad.
 */
package com.symeren.apps.mmmnig;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class HomeFragment extends Fragment implements View.OnClickListener {
  private Button logBut, regBut;
  private ClassUtils cls;
  private InterstitialAd mInterstitialAd;
  /**
   * Starts as this fragment and is replaced by the page opened last; onSaveInstanceState stores
   * whichever it holds under savedFrag.
   */
  Fragment fragment = null;
  ChooseActivity ch = null;

  public static HomeFragment newInstance() {
    return new HomeFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout containing the login and register buttons.
    View v = inflater.inflate(R.layout.fragment_home, container, false);
    cls = new ClassUtils(getActivity());
    logBut = v.findViewById(R.id.logBut);
    logBut.setOnClickListener(this);
    regBut = v.findViewById(R.id.regBut);
    regBut.setOnClickListener(this);
    ch = (ChooseActivity) getActivity();
    // Passes false to the host's fabView, where GmsgFragmentn passes true.
    ch.fabView(false);
    ch.unSetActionBar();
    fragment = this;
    // ad
    mInterstitialAd = new InterstitialAd(getActivity());
    mInterstitialAd.setAdUnitId(cls.getAdUnitId());
    // Reloading after each close keeps an ad ready for the next show.
    mInterstitialAd.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        requestNewInterstitial();
      }
    });
    requestNewInterstitial();
    return v;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.logBut:
        // Navigation goes ahead whether or not an ad was loaded.
        if (mInterstitialAd.isLoaded()) {
          mInterstitialAd.show();
        }
        fragment = LoadSiteFragment.newInstance(cls.getLoginUrl());
        getActivity().getSupportFragmentManager()
          .beginTransaction()
          .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
          .replace(R.id.container, fragment, "SavedFrag")
          .addToBackStack(fragment.getTag())
          .commit();
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
        break;
      // Same as login but with the register URL, slide_out_right as the exit animation, and no
      // overridePendingTransition call.
      case R.id.regBut:
        if (mInterstitialAd.isLoaded()) {
          mInterstitialAd.show();
        }
        fragment = LoadSiteFragment.newInstance(cls.getRegUrl());
        getActivity().getSupportFragmentManager()
          .beginTransaction()
          .setCustomAnimations(android.R.anim.fade_in, android.R.anim.slide_out_right)
          .replace(R.id.container, fragment, "SavedFrag")
          .addToBackStack(fragment.getTag())
          .commit();
        break;
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, including the return from a page on the back stack, so a loaded ad may
    // show then too.
    if (mInterstitialAd.isLoaded()) {
      mInterstitialAd.show();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    getActivity().getSupportFragmentManager().
      putFragment(outState, "savedFrag", fragment);
    super.onSaveInstanceState(outState);
  }

  /**
   * Exceptions thrown while building or loading the request are logged rather than propagated.
   */
  private void requestNewInterstitial() {
    try {
      AdRequest adRequest = new AdRequest.Builder()
        .build();
      mInterstitialAd.loadAd(adRequest);
    } catch (Exception e) {
      cls.showLog(e.toString());
    }
  }
}
