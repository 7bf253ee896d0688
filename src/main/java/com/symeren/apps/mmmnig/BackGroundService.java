/*
 * Runs queued intents one after another on a worker thread and sends form-encoded POST requests to
 * the app's server. One extra asks for the newest version code and its feature notes and stores
 * them in shared preferences, and another registers a messaging token. The fields url, conn, os
 * and writer are shared by post and urlBeginSet. post calls urlBeginSet first, which overwrites
 * them for each request.
 */
package com.symeren.apps.mmmnig;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;



public class BackGroundService extends IntentService {
    ClassUtils cls;
    final String tStamp = new SimpleDateFormat("yy-MM-dd",
            Locale.UK).format(new Date());
    /**
     * Written by urlBeginSet and read by post within one request, so each request replaces the
     * previous values.
     */
    URL url;
    HttpURLConnection conn;
    OutputStream os;
    BufferedWriter writer;

    public BackGroundService() {
        super("BackGroundService");
    }

    @Override
    protected void onHandleIntent(Intent i) {
        // Built from the application context for each intent.
        cls = new ClassUtils(getApplicationContext());
        Boolean isSched = i.getBooleanExtra("isSched", false);
        if (isSched) {
        }
        // One intent can carry both extras. The update check then runs before the token
        // registration, and each sends its own request.
        Boolean isChkUpdateWidget = i.getBooleanExtra("isChkUpdateWidget", false);
        if (isChkUpdateWidget) {
            chk4Update();
        }
        // A token from MyFireBaseInstanceIDService is registered with the app's server.
        String fcmId = i.getStringExtra("fcmId");
        if (fcmId != null) {
            regFcm(fcmId);
        }
    }

    private void regFcm(String fcmId) {
        try {
            // The reply body is discarded. Any failure, including a refused connection, is only
            // logged.
            post(new Uri.Builder()
                    .appendQueryParameter("opt", "regFcm")
                    .appendQueryParameter("pkgName", cls.getAppPackageName())
                    .appendQueryParameter("fcmId", fcmId));
        } catch (Exception e) {
            cls.showLog(e);
        }
    }

    private void chk4Update() {
        String resp = "";
        try {
            try {
                // The stored "BVW_ID" value goes out as "swid", or an empty value when nothing is
                // stored.
                Uri.Builder qB = new Uri.Builder()
                        .appendQueryParameter("opt", "chkVer")
                        .appendQueryParameter("pkgName", cls.getAppPackageName())
                        .appendQueryParameter("curVer", cls.getAppVersionCode() + "")
                        .appendQueryParameter("swid",
                                cls.getSharedPref().getString("BVW_ID", ""));
                resp = post(qB);
                // An empty body (also the reply to a failed request) or an HTML page does not
                // count as a version record, so the stored values are left as they were.
                if (resp.equalsIgnoreCase("")
                        || resp.contains("<head>")
                        || resp.contains("<html>")) {
                    return;
                }
            } catch (Exception e) {
                cls.showLog(e);
                return;
            }
            try {
                // The reply is read as "code%%features": "42%%New layout" saves "42" and "New
                // layout". ChooseActivity.onPostCreate parses the saved code as an int. A reply
                // without "%%" stores ret[0] and then throws on ret[1], which is caught here.
                String[] ret = resp.split("%%");
                cls.saveStrSharedPref("_NVERCODE", ret[0]);
                cls.saveStrSharedPref("_NVERFEAT", ret[1]);
            } catch (Exception e) {
            }
        } finally {
        }
    }

    /**
     * Posts the query to ClassUtils.WEB_URL and returns the reply's body, or "" when the server
     * does not answer OK.
     */
    private String post(Uri.Builder qB) throws IOException {
        String resp = "";
        urlBeginSet(ClassUtils.WEB_URL);
        try {
            // The encoded query, such as "opt=chkVer&pkgName=...", is sent as the request body.
            String query = qB.build().getEncodedQuery();
            writer.write(query);
            writer.flush();
            // The body has to be complete and the output closed before getResponseCode reads the
            // reply.
            writer.close();
            os.close();
            int respCode = conn.getResponseCode();
            cls.showLog("   URL RESP SYNC  ***       "
                    + conn.getResponseMessage().toString());
            // Any other status leaves resp as "", which chk4Update treats as no record.
            if (respCode == HttpURLConnection.HTTP_OK) {
                String line = "";
                BufferedReader buf = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                while ((line = buf.readLine()) != null) {
                    // readLine drops line breaks, so a two-line body "42%%A" and "B" becomes
                    // "42%%AB".
                    resp += line;
                }
                buf.close();
                cls.showLog("SYNCDATA  ***      " + resp);
            }
        } finally {
            // Runs even when writing or reading throws.
            conn.disconnect();
        }
        return resp;
    }

    /**
     * An empty argument falls back to ClassUtils.WEB_URL. A failure to connect is thrown to the
     * caller, which reports it.
     */
    private void urlBeginSet(@Nullable String urlS) throws IOException {
        if (urlS.isEmpty()) {
            url = new URL(ClassUtils.WEB_URL);
        } else {
            url = new URL(urlS);
        }
        // getOutputStream opens the connection, so a failure to connect is thrown from this method
        // as an IOException.
        conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        os = conn.getOutputStream();
        writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
    }
}
