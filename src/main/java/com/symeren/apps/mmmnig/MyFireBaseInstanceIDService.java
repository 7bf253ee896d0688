/*
 * Saves and forwards a new Firebase instance-ID token. When the platform reports a refresh,
 * onTokenRefresh reads the current token, logs it, stores it through cls.saveStrSharedPref under
 * ClassUtils._FCM_ID_, and then hands it to sendRegistrationToServer, which starts
 * BackGroundService with the token in the "fcmId" extra.
 */
package com.symeren.apps.mmmnig;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFireBaseInstanceIDService extends FirebaseInstanceIdService
{
    private static final String TAG = "MyFirebaseIIDService";

    ClassUtils cls=null;
    @Override
        public void onTokenRefresh()
        {
            // The helper is rebuilt on every refresh, so cls stays null until the first refresh
            // arrives.
            cls=new ClassUtils(getApplicationContext());
            //Get updated InstanceID token.
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();

             cls.showLog( "Refreshed token: " + refreshedToken);

            cls.saveStrSharedPref(ClassUtils._FCM_ID_,refreshedToken);
            sendRegistrationToServer(refreshedToken);
        }
        private void sendRegistrationToServer(String token)
        {
            // BackGroundService posts it to the app's server off the main thread.
            startService(new Intent(this, BackGroundService.class).putExtra("fcmId", token));
        }
    }
