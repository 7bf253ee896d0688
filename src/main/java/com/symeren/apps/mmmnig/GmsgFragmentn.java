/*
 * Fragment hosted by ChooseActivity that shows a title and body from its arguments, plus an
 * optional button that swaps in a LoadSiteFragment. The mrm argument decides both whether the
 * button is shown and which page it opens.
 */
package com.symeren.apps.mmmnig;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class GmsgFragmentn extends Fragment {
  ClassUtils cls;
  TextView mt, mb;
  Fragment fragment = null;
  Button mrmBut;
  ChooseActivity ch = null;

  /**
   * Factory that stores args, which onCreateView reads for the mt, mb and mrm keys.
   */
  public static GmsgFragmentn newInstance(Bundle args) {
    GmsgFragmentn gmsgFragment = new GmsgFragmentn();
    gmsgFragment.setArguments(args);
    return gmsgFragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout containing a title and body text.
    View v = inflater.inflate(R.layout.fragment_gmsg_fragmentn, container, false);
    cls = new ClassUtils(getActivity());
    // The host must be a ChooseActivity; any other activity makes this cast throw.
    ch = (ChooseActivity) getActivity();
    ch.fabView(true);
    ch.unSetActionBar();
    mt = v.findViewById(R.id.mt);
    mb = v.findViewById(R.id.mb);
    mrmBut = v.findViewById(R.id.mrm);

    try {
      if (getArguments() != null) {
           mt.setText(getArguments().getString("mt"));
           mb.setText(getArguments().getString("mb"));
           // An empty mrm hides the button.
           if(getArguments().getString("mrm").equalsIgnoreCase("")){
             mrmBut.setVisibility(View.GONE);
           }
           mrmBut.setOnClickListener(new View.OnClickListener() {
             @Override public void onClick(View v) {
                  // Only the wimUrl value sets a target fragment, which loads the page from
                  // getMMMIsUrl.
                  if(getArguments().getString("mrm").equalsIgnoreCase("wimUrl")){
                    fragment = LoadSiteFragment.newInstance(cls.getMMMIsUrl());
                  }
                  // Replacing into the container and adding to the back stack lets Back return to
                  // this message.
                  getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(R.id.container, fragment, "SavedFrag")
                    .addToBackStack(fragment.getTag())
                    .commit();
                  getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
             }
           });
      } } catch (Exception e) {
      //no arguments
    }

    return v;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The instance survives configuration changes instead of being rebuilt.
    setRetainInstance(true);
  }
}
