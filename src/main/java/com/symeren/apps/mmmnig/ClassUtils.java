/*
 * Shared helper that each screen builds with a Context. It opens the app's private preferences,
 * keeps a table for decoding percent escapes, and offers small wrappers for dialogs, toasts,
 * logging, share intents, package and network checks, styled text and screenshots.
 * Preference-backed getters return a stored URL or a built-in default, so values written through
 * the save methods override them. Database names and the notification table schema are kept here
 * as constants for other code. A screenshot goes through a one-shot timer that posts to a handler,
 * so the capture runs two seconds after the call.
 */
package com.symeren.apps.mmmnig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ClassUtils {

  private static final String TAG = "ClassUtils";
  public static final String _FCM_ID_ = "_fcmId_";
  /**
   * Preference keys read by getLoginUrl, getPcyUrl, getRegUrl and getMMMIsUrl respectively.
   */
  public static final String _LOG_URL_ = "loginUrl";
  public static final String _PCY_URL_ = "pcyUrl";
  public static final String _REG_URL_ = "regUrl";
  public static final String _WIM_URL_ = "wimUrl";
  //database specific constants
  public static final String DATABASE_NAME = "mmmnig";
  public static final int DATABASE_VERSION = 2;
  public static final String NOTS_TB = "nots_tb";
  public static final String NOT_N = "nnum";
  public static final String NOT_READ = "nread";
  public static final String NOT_ID = "nid";
  public static final String NOT_TIME = "ntime";
  public static final String NOT_TITLE = "ntitle";
  public static final String NOT_MSG = "nMsg";
  /**
   * Schema for the notification table: nnum is the integer row key and nread defaults to 0. The
   * UNIQUE clause on nid with ON CONFLICT IGNORE turns an insert that repeats an existing nid into
   * a silent no-op rather than an error.
   */
  public static final String CREATE_NOTS_TB = "CREATE TABLE IF NOT EXISTS " + NOTS_TB + "(" + NOT_N + " INTEGER PRIMARY KEY "
      + ", " + NOT_READ + " VARCHAR(1) DEFAULT 0"
      + ", " + NOT_ID + " VARCHAR(5)"
      + ", " + NOT_TIME + " VARCHAR(60)"
      + ", " + NOT_TITLE + " VARCHAR(255)"
      + "," + NOT_MSG + " TEXT"
      + ", UNIQUE(" + NOT_ID + ") ON CONFLICT IGNORE " + ")";
  public static String WEB_URL = "http://www.samplestudio.example/appbloc/swfblib/proc.php";
  /**
   * Maps each upper-case percent escape from %20 to %2F and from %3A to %3F to its character. The
   * constructor fills it once, and only cleanUpUrl reads it.
   */
  private HashMap<String, String> urlEncodedCodes = new HashMap<String, String>();
  String subType = "";
  SharedPreferences sharedPref;
  Context mContext;
  /**
   * Current date as yy-MM-dd, fixed when the instance is built rather than when it is read.
   */
  final String tStamp = new SimpleDateFormat("yy-MM-dd", Locale.UK).format(new Date());

  public ClassUtils(Context context) {
    mContext = context;
    // The preferences file is named after the app_name string resource, so every ClassUtils
    // instance reads and writes the same private store.
    sharedPref = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
    seturlEncodedCodesMap();
  }

  public void screenOn(Activity actv) {
    actv.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  public void screenOff(Activity actv) {
    actv.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  private void seturlEncodedCodesMap() {
    urlEncodedCodes.put("%20", " ");
    urlEncodedCodes.put("%21", "!");
    urlEncodedCodes.put("%22", "\"");
    urlEncodedCodes.put("%23", "#");
    urlEncodedCodes.put("%24", "$");
    urlEncodedCodes.put("%25", "%");
    urlEncodedCodes.put("%26", "&");
    urlEncodedCodes.put("%27", "'");
    urlEncodedCodes.put("%28", "(");
    urlEncodedCodes.put("%29", ")");
    urlEncodedCodes.put("%2A", "*");
    urlEncodedCodes.put("%2B", "+");
    urlEncodedCodes.put("%2C", ",");
    urlEncodedCodes.put("%2D", "-");
    urlEncodedCodes.put("%2E", ".");
    urlEncodedCodes.put("%2F", "/");
    urlEncodedCodes.put("%3A", ":");
    urlEncodedCodes.put("%3B", ";");
    urlEncodedCodes.put("%3C", "<");
    urlEncodedCodes.put("%3D", "=");
    urlEncodedCodes.put("%3E", ">");
    urlEncodedCodes.put("%3F", "?");
  }

  public SharedPreferences getSharedPref() {
    return sharedPref;
  }

  /**
   * commit writes synchronously on the calling thread; its success flag is dropped here, unlike
   * saveStrSharedPref, which returns it.
   */
  public void saveIntSharedPref(String key, int value) {
    SharedPreferences.Editor edit = getSharedPref().edit();
    edit.putInt(key, value);
    edit.commit();
  }

  public boolean saveStrSharedPref(String key, String value) {
    SharedPreferences.Editor edit = getSharedPref().edit();
    edit.putString(key, value);
    return edit.commit();
  }

  public void saveBoolSharedPref(String key, boolean value) {
    SharedPreferences.Editor edit = getSharedPref().edit();
    edit.putBoolean(key, value);
    edit.commit();
  }

  /**
   * Groups digits with US separators whatever the device locale, so 1234567 gives "1,234,567".
   */
  public String numThou(long num) {
    return NumberFormat.getInstance(Locale.US).format(num);
  }

  /**
   * Path of an M3N folder at the external storage root, with a trailing slash; snapShareScreen
   * creates the folder on demand.
   */
  public String getRootDir() {
    return Environment.getExternalStorageDirectory() + "/M3N/";
  }

  /**
   * Returns true as soon as any reported network is in CONNECTED state. It returns false if the
   * service or its network list is null, or if none is connected.
   */
  public boolean isNetworkAvailable() {
    final ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivity != null) {
      final NetworkInfo[] info = connectivity.getAllNetworkInfo();
      if (info != null) {
        for (int i = 0; i < info.length; i++) {
          if (info[i].getState() == NetworkInfo.State.CONNECTED) {
            return true;
          }
        }

      }
    }
    return false;
  }

  /**
   * Builds a four-line device report for the feedback email: the stored DCLM_ID, the version name,
   * the model, and the OS release with its API level. Returns an empty string if the package
   * lookup fails.
   */
  private String getAppPhoneInfo() {
    String s = "";
    StringBuilder appInfo = new StringBuilder();
    try {
      PackageManager manager = mContext.getPackageManager();
      PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
      appInfo.append("DEVICE ID: " + getSharedPref().getString("DCLM_ID", "") + "\n");
      appInfo.append("App Version: " + info.versionName + "\n");
      appInfo.append("Model: " + Build.MODEL + "\n");
      appInfo.append("Api Level: " + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")");
      s = appInfo.toString();
    } catch (PackageManager.NameNotFoundException e) {
      showLog(e.toString());
    }
    return s;
  }

  /**
   * Falls back to 0 when the package lookup fails.
   */
  public int getAppVersionCode() {
    int verCode = 0;
    try {
      PackageManager manager = mContext.getPackageManager();
      PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
      verCode = info.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return verCode;
  }

  /**
   * Falls back to an empty string when the package lookup fails.
   */
  public String getAppVersionName() {
    String verName = "";
    try {
      PackageManager manager = mContext.getPackageManager();
      PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
      verName = info.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      showLog(e);
    }
    return verName;
  }

  public String getAppPackageName() {
    return mContext.getPackageName();
  }

  /**
   * Shows a feedback dialog whose positive button opens this package's store page, while Later
   * just closes it. Errors while building the dialog are logged, except NullPointerException,
   * which is swallowed without a log.
   */
  public void RateDialog(final Activity activity) {
    try {
      final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
      alert.setTitle("Feedback");
      alert.setMessage("Feel free to send us your comments, criticism and observations."
          + "We will be glad to hear from you " +
          "and Please give us a good rating. Thank you");
      alert.setPositiveButton("Send Feedback", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          final String appPackage = activity.getPackageName();
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
          activity.startActivity(intent);
        }
      });
      alert.setNegativeButton("Later", null);
      alert.create();
      alert.show();
    } catch (Exception e) {
      if (!(e instanceof NullPointerException)) {
        showLog(e.toString());
      }
    }
  }

  public Boolean isSdAvailable() {
    String state = Environment.getExternalStorageState();
    return Environment.MEDIA_MOUNTED.equals(state);

  }

  public void shareDialog(Activity a, String adStr) {
    try {
      // An empty adStr is replaced with the default promotional line, and the store link for this
      // package is appended in every case.
      adStr = adStr.equals("") ? "MMM-NIG safeguards your MMM account from browser attacks & keeps you up-to-date" : adStr;
      final String appPackage = a.getPackageName();
      final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
      sharingIntent.setType("text/plain");
      sharingIntent.putExtra(Intent.EXTRA_TEXT, adStr + "\n\nDownload MMM-NIG @ https://play.google.com/store/apps/details?id="+appPackage);
      sharingIntent.putExtra(Intent.EXTRA_TITLE, "Share MMM-NIG");
      a.startActivity(Intent.createChooser(sharingIntent, "Share MMM-NIG"));
    } catch (Exception e) {
      if (!(e instanceof NullPointerException)) {
        showLog(e.toString());
      }
    }
  }

  public void getMoreApps(Activity a) {
    try {
      // The store search opens only when isNetworkAvailable reports a connection; otherwise a
      // toast is shown.
      if (isNetworkAvailable()) {
        final Intent intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("market://search?q=pub:Sample Studio"));
        a.startActivity(intent);
      } else {
        showToast("No Internet Connection Found");
      }
    } catch (Exception e) {
      if (!(e instanceof NullPointerException)) {
        showLog(e.toString());
      }
    }
  }

  public void sendEmail(Activity a) {
    final Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
    sharingIntent.setType("message/rfc822");
    sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_name) + " App: Feedback");
    sharingIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"apps@samplestudio.example"});
    // The body ends with getAppPhoneInfo, so the device report arrives with the user's message.
    sharingIntent.putExtra(Intent.EXTRA_TEXT, "***  Please feel free to share your experience, observations, comments with me.  *****\n\n\n\n\n\n\n\n\n" + getAppPhoneInfo());
    sharingIntent.putExtra(Intent.EXTRA_TITLE, mContext.getString(R.string.app_name) + " : Contact Us by Email");
    a.startActivity(Intent.createChooser(sharingIntent, "Contact Us By Email"));
  }

  public void alertMsg(Activity a, String msg) {
    final AlertDialog.Builder alert = new AlertDialog.Builder(a);
    alert.setTitle("Info");
    alert.setIcon(R.mipmap.ic_launcher);
    alert.setMessage(msg);
    alert.setNeutralButton("OK", null);
    alert.create();
    alert.show();
  }

  /**
   * The span covers the whole text, and SPAN_EXCLUSIVE_EXCLUSIVE means characters inserted later
   * at either end are not bolded; makeItalic works the same way.
   */
  public Spannable makeBold(String text) {
    SpannableStringBuilder spStr = new SpannableStringBuilder(text);
    spStr.setSpan(new StyleSpan(Typeface.BOLD), 0, spStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spStr;
  }

  public Spannable makeItalic(String text) {
    SpannableStringBuilder spStr = new SpannableStringBuilder(text);
    spStr.setSpan(new StyleSpan(Typeface.ITALIC), 0, spStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spStr;
  }

  /**
   * Uses the given activity, whereas showToast(String) uses the context passed to the constructor.
   */
  protected void showToast(Activity actv, String message) {
    Toast.makeText(actv, message, Toast.LENGTH_LONG).show();
  }

  /**
   * Deletes each listed %u escape in array order. The longer %u201311 is removed before %u2013, so
   * "a%u201311b" becomes "ab" instead of leaving "11" behind.
   */
  public String removeEnty(String txt) {
    String[] entyArr = {"%u2014", "%u201C", "%u201D", "%u2018", "%u2019", "%u201311", "%u2013"};
    for (int i = 0; i < entyArr.length; i++) {
      txt = txt.replace(entyArr[i], "");
    }
    return txt;
  }

  /**
   * Decodes the mapped escapes, then strips all whitespace and single quotes, including ones just
   * decoded: "a%20b%27c" becomes "a b'c" and then "abc". The result is logged at debug level.
   */
  public String cleanUpUrl(String url) {
    for (Map.Entry<String, String> entry : urlEncodedCodes.entrySet()) {
      String key = entry.getKey();
      String value = entry.getValue();
      url = url.replace(key, value);
    }
    url = url.replaceAll("\\s+", "").replaceAll("'", "");
    showLog("Clean Url:   "+url);
    return url;
  }

  public void showToast(String message) {
    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
  }

  /**
   * Static form of showLog(Exception) for callers without an instance; it logs the message and
   * stack trace at error level.
   */
  public static void showLogger(Exception e) {
    Log.e(TAG, e.toString(), e);
  }

  public void showLog(String message) {
    Log.d(TAG, message);
  }

  public void showLog(Exception e) {
    Log.e(TAG, e.toString(), e);
  }

  /**
   * Returns the URL saved under its key, or else the built-in default; the three getters below
   * follow the same rule.
   */
  public String getLoginUrl() {
    return getSharedPref().getString(_LOG_URL_, "https://mmmoffice.com");
  }

  public String getPcyUrl() {
    return getSharedPref().getString(_PCY_URL_, "http://www.samplestudio.example/appbloc/swfblib/privacy_policy.html");
  }
  public String getRegUrl() {
    return getSharedPref().getString(_REG_URL_, "http://nigeria-mmm.net/registration/?=member@mail.example");
  }
  public String getMMMIsUrl() {
    return getSharedPref().getString(_WIM_URL_, "http://nigeria-mmm.net/what_is_mmm/");
  }

  /**
   * API 21 and above gets the noticon drawable, and older versions get the launcher icon.
   */
  public int getNoteSmalIcon() {
    boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >=
        Build.VERSION_CODES.LOLLIPOP);
    return useWhiteIcon ? R.drawable.noticon : R.mipmap.ic_launcher;
  }

  /**
   * Decodes a new Bitmap from the launcher icon on each call.
   */
  public Bitmap getNoteLargIcon(){
    return BitmapFactory.decodeResource(mContext.getResources(),
        R.mipmap.ic_launcher);
  }

  public String getAdUnitId(){
    return "ca-app-pub-0000000000000000/0000000000";
  }

  /**
   * The file name is fixed at call time from the yyyyMMdd_HHmmss pattern plus "_.png". Handler()
   * binds to the calling thread's Looper, so this method must be called on a thread that has one,
   * such as the main thread, and the capture later runs there.
   */
  public void snapShareScreen(final Activity actv) {
    final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.UK).format(new Date()) + "_" + ".png";
    Timer sTimer = new Timer();
    Handler sHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        // Nothing is captured when external storage is not mounted.
        if (isSdAvailable()) {
          try {
            View rootView = actv.findViewById(android.R.id.content).getRootView();
            // Enabling the drawing cache lets getDrawingCache return a bitmap of the window's root
            // view.
            rootView.setDrawingCacheEnabled(true);
            Bitmap bitmap = rootView.getDrawingCache();
            File absPath = new File(getRootDir());
            if (!absPath.exists()) {
              // mkdir creates only the last folder, which is enough because its parent is the
              // storage root.
              absPath.mkdir();
            }
            File imgPath = new File(getRootDir(), timeStamp);
            imgPath.createNewFile();
            FileOutputStream fos = new FileOutputStream(imgPath);
            try {
              // PNG is lossless, so the quality value 80 is ignored.
              bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
              fos.flush();
            } finally {
              fos.close();
            }
            Toast.makeText(actv, "Screen Snapped. Check Photo Gallery", Toast.LENGTH_SHORT).show();
            // insertImage copies the saved file into the media store, so it appears in the gallery
            // the toast mentions.
            MediaStore.Images.Media.insertImage(actv.getContentResolver(), imgPath.getAbsolutePath(),
                imgPath.getName(), mContext.getString(R.string.app_name) + " ScreenShot");
          } catch (FileNotFoundException e) {
            showLog(e);
          } catch (IOException e) {
            showLog(e);
          } catch (NullPointerException e) {
            showLog(e);
          }
        }
      }
    };
    // take the snapshot two seconds later, on the handler's thread
    sTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        sHandler.obtainMessage(1).sendToTarget();
        // The one task has run, so the timer's thread ends.
        sTimer.cancel();
      }
    }, 2000);
  }

}
