/*
 * Dialog that shows a title, a message and a single button, all taken from its arguments. Clicking
 * the button runs the action named by the actn argument and then closes the dialog.
 */
package com.symeren.apps.mmmnig;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class GenMsgFragment extends DialogFragment {
  ClassUtils utils;
  TextView msgView;
  Button okBut;

  String title = "", action = "",  butTxt = "", msg = "";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout containing the message text and its button.
    View v = inflater.inflate(R.layout.genmsg, container, false);
    utils = new ClassUtils(getActivity());
    msgView = v.findViewById(R.id.msgView);
    okBut = v.findViewById(R.id.subCbut);
    // getArguments returns null when no arguments were set; the resulting exception is caught, so
    // the empty defaults are shown.
    try {
      if (!getArguments().isEmpty()) {
        title = getArguments().getString("title");
        action = getArguments().getString("actn");
        butTxt = getArguments().getString("bTxt");
        msg = getArguments().getString("msg");
      }
    } catch (Exception e) {
      //no arguments
    }
    getDialog().setTitle(title);
    msgView.setText(msg);
    okBut.setText(butTxt);
    okBut.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // buyApp opens ChooseActivity only when a network is connected; otherwise an alert
        // explains why.
        if(action.equalsIgnoreCase("buyApp")){
          if (utils.isNetworkAvailable()) {
             Intent intent = new Intent(getActivity(), ChooseActivity.class);
             startActivity(intent);
         } else {
            utils.alertMsg(getActivity(), "No Internet Failed. Check Your Connection Settings");
          }
        }
        // upd opens this app's store page.
        if(action.equalsIgnoreCase("upd")){
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
              +utils.getAppPackageName()));
          startActivity(intent);
        }
        // The dialog closes after every click, whatever the action, including unrecognised ones.
        getDialog().dismiss();
      }
    });
    return v;
  }

}
