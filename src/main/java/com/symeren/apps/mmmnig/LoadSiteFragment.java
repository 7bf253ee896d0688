/*
 * Shows a web page inside the app. newInstance puts the address into the fragment's arguments.
 * onCreateView, which needs a ChooseActivity host, shows the host's floating button, sets up its
 * bar and loads that address into the WebView. Each page the WebView starts, including links
 * followed from it, is echoed into the host's address box.
 */
package com.symeren.apps.mmmnig;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the page at "url" inside the app. The host must be ChooseActivity: its custom bar shows the
 * address of each page that starts loading.
 */
public class LoadSiteFragment extends Fragment {
  WebView webView;
  ChooseActivity ch = null;

  /**
   * The address goes in the arguments rather than a field, so it is still there when the system
   * recreates the fragment.
   */
  public static LoadSiteFragment newInstance(String url) {
    LoadSiteFragment loadSiteFragment = new LoadSiteFragment();
    Bundle args = new Bundle();
    args.putString("url", url);
    loadSiteFragment.setArguments(args);
    return loadSiteFragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout containing the WebView.
    View v = inflater.inflate(R.layout.fragment_load_site, container, false);
    ch = (ChooseActivity) getActivity();
    ch.fabView(true);
    ch.setActionBar();
    webView = v.findViewById(R.id.webView);
    // With a client set, links open in this WebView instead of the browser.
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        ch.setUrlBox(url);
      }
    });
    webView.loadUrl(getArguments().getString("url"));
    return v;
  }
}
