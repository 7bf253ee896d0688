/*
 * Hosts the app's main screen: a toolbar, a sliding navigation drawer, and one container whose
 * screen is always replaced under the tag "SavedFrag" and added to the back stack. Drawer items
 * either fill the shared bundle b and open a message screen through reUseFrag, open the privacy
 * page, or call ClassUtils dialogs, and several first show an interstitial ad if one is loaded. At
 * creation it starts BackGroundService's update check and inserts three notices into MySqliteDb.
 * onPostCreate later compares the version code that service stored and offers an update, or else a
 * rating prompt. Back presses walk the back stack and need two presses to exit at its root.
 */
package com.symeren.apps.mmmnig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Date;


public class ChooseActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener {
    /**
     * Set only by setActionBar, so setUrlBox needs setActionBar to have run first.
     */
    EditText urlBox;
    ClassUtils cls;
    private MySqliteDb sql;
    FloatingActionButton fab;
    DrawerLayout drawer;
    ActionBarDrawerToggle toggle;
    private InterstitialAd mInterstitialAd;
    /**
     * Counts back presses made at the root screen. Any toolbar, drawer or fab action resets it to
     * 0, so only two presses in a row exit.
     */
    int nBack = 0;
    /**
     * The screen most recently put in the container, saved by onSaveInstanceState.
     */
    private Fragment fragment;
    /**
     * Filled by each drawer case with "mt", "mb" and "mrm" before reUseFrag, which hands each
     * screen its own copy.
     */
    Bundle b = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        cls = new ClassUtils(getApplicationContext());
        sql = new MySqliteDb(getApplicationContext());
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);
        drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                RelativeLayout content = findViewById(R.id.container);
                // The content moves by the drawer width times the slide offset: a 280 px drawer at
                // 0.5 shifts it 140 px. A transparent scrim removes the dimming over the content.
                float moveFactor = (drawerView.getWidth() * slideOffset);
                content.setTranslationX(moveFactor);
                // Keeps the drawer drawn above the content that was moved to the side.
                drawer.bringChildToFront(drawerView);
                drawer.requestLayout();
                drawer.setScrimColor(Color.TRANSPARENT);
            }
        };
        drawer.addDrawerListener(toggle);
        // Matches the toolbar's drawer icon to the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Launched with extras: "isNotisMe" opens the notices list, anything else opens home.
        // Without extras, a fresh start opens home. On recreation, the manager has already put
        // back the screens and their back stack; home is shown only if none was restored.
        if (savedInstanceState == null && getIntent().getExtras() != null) {
            if(getIntent().getExtras().getBoolean("isNotisMe")){
                fragment = NotisFragment.newInstance();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, fragment, "SavedFrag")
                        .addToBackStack(fragment.getTag())
                        .setTransitionStyle(
                                FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commit();
            }else{
                fragment = HomeFragment.newInstance();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, fragment, "SavedFrag")
                        .addToBackStack(fragment.getTag())
                        .setTransitionStyle(
                                FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commit();
            }

        } else if (savedInstanceState == null
                || getSupportFragmentManager().findFragmentByTag("SavedFrag") == null) {
            // A recreation after the floating back button popped the last screen has no screen
            // to restore, so it opens home like a fresh start.
            fragment = HomeFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment, "SavedFrag")
                    .addToBackStack(fragment.getTag())
                    .setTransitionStyle(
                            FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();
        } else {
            // The manager restored the fragment with this tag during super.onCreate, with its
            // back stack, so no transaction is needed.
            fragment = getSupportFragmentManager().findFragmentByTag(
                    "SavedFrag");
        }
        // The ad is loaded now and loaded again after each close, so a later drawer action can
        // show one once loading finishes.
        mInterstitialAd = new InterstitialAd(ChooseActivity.this);
        mInterstitialAd.setAdUnitId(cls.getAdUnitId());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        // The check runs asynchronously and stores its result in shared preferences. onPostCreate
        // on this start may therefore still see the value from an earlier check.
        startService(new Intent(this, BackGroundService.class).putExtra("isChkUpdateWidget", true));
        // One millisecond timestamp is shared by all three notices. Every creation, including a
        // recreation, inserts the same ids "001" to "003" again with a new time.
        String nottime = "" + new Date().getTime();
        sql.insNotis(new NotisMe("001",
                "Fake GH Request Alert",
                "Always confirm the reception of your GH request in your bank account " +
                        "by either checking your internet banking account or visiting the nearest ATM machine for proper confirmation " +
                        "before confirming the transfer of fund. This is because some fraudulent individuals do fake SMS alert. Please " +
                        " be warned.",
                nottime));
        sql.insNotis(new NotisMe("002",
                "MMM Site ",
                "MMM site remains mmmoffice.com or mmmoffice.ac. Always check the spelling of the url when you " +
                        "need to visit mmm site. Fraudulent persons do counterfeit the correct address with something that looks similar to unsuspecting minds. " +
                        "Better still, tell others to use this app to stay safe. MMM pays",
                nottime));
        sql.insNotis(new NotisMe("003",
                "Providing Help",
                "Always check your MMM account dashboard to confirm whether you have been paired with someone. " +
                        "Donot wait for email message before checking because email delivery can be delayed. " +
                        "Failure to provide help can lead to suspension of your account.",
                nottime));
    }

    @Override
    public void onBackPressed() {

        // An open drawer takes the back press first, and only a closed one lets the press act on
        // the screens.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Each transaction here adds to the back stack, so a count of 1 means only the first
            // screen remains. The first press there shows the toast and sets nBack to 1, and a
            // second press with no action in between exits.
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                if (nBack < 1) {
                    nBack++;
                    Toast.makeText(this, "Press Again To Exit",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Finishes with a fade, then System.exit ends the whole process, including the
                    // background service.
                    finish();
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    super.onBackPressed();
                    System.exit(0);
                }

            } else {
                // Pops one screen synchronously, before returning.
                getSupportFragmentManager().popBackStackImmediate();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.choose, menu);

        MenuItem notsItem = menu.findItem(R.id.mnots);
        // The badge shows the notice count when the menu is built. It is refreshed only when the
        // menu is rebuilt, as setActionBar and unSetActionBar request.
        notsItem.setIcon(drawCounter(sql.getNotsCount(),
                android.R.drawable.ic_dialog_info));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        nBack = 0;
        int id = item.getItemId();
        if (id == R.id.mnots) {
            // Notices open in their own activity, not in this activity's container.
            Intent i = new Intent(ChooseActivity.this,
                    NotisActivity.class);
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        nBack = 0;
        int id = item.getItemId();

        switch (id) {
            // All four message cases set the same three keys, so values from an earlier choice are
            // always overwritten before reUseFrag copies the bundle.
            case R.id.mbriefs:
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                b.putString("mt", getString(R.string.mt));
                b.putString("mb", getString(R.string.mmwim));
                b.putString("mrm", "wimUrl");
                reUseFrag();
                break;
            case R.id.nav_manage:
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                b.putString("mt", getString(R.string.mhw));
                b.putString("mb", getString(R.string.mmhmw));
                b.putString("mrm", "wimUrl");
                reUseFrag();
                break;
            case R.id.mrules:
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                b.putString("mt", getString(R.string.mdd));
                b.putString("mb", getString(R.string.mddb));
                b.putString("mrm", "");
                reUseFrag();
                break;
            case R.id.nav_haw:
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                b.putString("mt", getString(R.string.hawt));
                b.putString("mb", getString(R.string.hawb));
                b.putString("mrm", "");
                reUseFrag();
                break;
            case R.id.nav_share:
                cls.shareDialog(ChooseActivity.this, "");
                break;
            case R.id.nav_send:
                cls.RateDialog(ChooseActivity.this);
                break;
            case R.id.nav_prvcy:
                // The privacy screen slides in with custom animations, unlike the fade used by the
                // other screens, and still uses the shared tag.
                fragment = LoadSiteFragment.newInstance(cls.getPcyUrl());
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(android.R.anim.slide_in_left,
                                android.R.anim.slide_out_right)
                        .replace(R.id.container, fragment, "SavedFrag")
                        .addToBackStack(fragment.getTag())
                        .commit();
                break;
            case R.id.nav_mapps:
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                cls.getMoreApps(ChooseActivity.this);
                break;
        }

        // Runs for every item, including ids that match no case.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                nBack = 0;
                // Pops one screen without checking the count, so at the root it removes the last
                // screen and leaves the container empty.
                getSupportFragmentManager().popBackStackImmediate();
                break;

        }
    }

    @Override
    protected void onStart() {
        // The rating tracker counts this start only when the network is up and the user has not
        // opted out through "rta_opt_out".
        if (cls.isNetworkAvailable()) {
            if (!cls.getSharedPref()
                    .getBoolean("rta_opt_out",
                            false)) {
                RateThisApp.onStart(ChooseActivity.this);
            }
        }
        super.onStart();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            if (cls.isNetworkAvailable()) {
                int cVCode = cls.getAppVersionCode();
                // A stored "42" with an installed code of 40 shows the dialog. With nothing
                // stored, the default "0" never beats a positive installed code. A non-numeric
                // value throws NumberFormatException, which is logged below.
                int nVCode = Integer.parseInt(cls.getSharedPref().
                        getString("_NVERCODE", "0"));
                cls.showLog("cVCode: " + cVCode + "      nVCode: " + nVCode);
                if (nVCode > cVCode) {
                    // The ignore button only dismisses, the neutral button shows the stored
                    // feature notes, and the positive button opens the app's store listing.
                    new AlertDialog.Builder(ChooseActivity.this)
                            .setTitle(getString(R.string.upbvw))
                            .setIcon(R.drawable.ic_launcher)
                            .setMessage("You are using an old version of "
                                    + getString(R.string.app_name) + ". Update to the lastest"
                                    + " version of " + getString(R.string.app_name)
                                    + " for new features and fixes.")
                            .setNegativeButton(getString(R.string.ign), null)
                            .setNeutralButton(getString(R.string.whn),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            GenMsgFragment gsd = new GenMsgFragment();
                                            // This local bundle is separate from the field b used
                                            // by the drawer screens.
                                            Bundle b = new Bundle();
                                            b.putString("title", "Features");
                                            b.putString("actn", "upd");
                                            b.putString("bTxt", "UPGRADE");
                                            b.putString("msg", cls.getSharedPref().
                                                    getString("_NVERFEAT", ""));
                                            gsd.setArguments(b);
                                            gsd.show(getSupportFragmentManager(), "NEW FEATURES");
                                        }
                                    })
                            .setPositiveButton(getString(R.string.ldi),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Builds the store listing address from the installed
                                            // package name, so it always points at this app.
                                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("https://play.google.com/store/apps/details?id="
                                                            + cls.getAppPackageName()));
                                            startActivity(intent);
                                        }
                                    })
                            .create()
                            .show();
                } else {
                    // The rating prompt is shown only when no update dialog was shown and the user
                    // has not opted out.
                    if (!cls.getSharedPref()
                            .getBoolean("rta_opt_out",
                                    false)) {
                        RateThisApp.showRateDialogIfNeeded(ChooseActivity.this);
                    }
                }
            }
        } catch (Exception e) {
            // NullPointerExceptions are dropped without a log entry, and other exceptions are
            // logged.
            if (!(e instanceof NullPointerException)) {
                cls.showLog(ChooseActivity.this + "   " + e.toString());
            }
        }
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Fades from invisible to fully visible over 500 ms, slowing toward the end.
     */
    public Animation FadeIn() {
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(500);
        return fadeIn;
    }

    /**
     * Waits 1000 ms, then fades out over 500 ms while speeding up, so the view is gone 1.5 s after
     * the animation starts.
     */
    public Animation FadeOut() {
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(1000);
        fadeOut.setDuration(500);
        return fadeOut;
    }

    /**
     * Renders a layout off-screen into a bitmap for use as a menu icon, with the given drawable as
     * background and the count as a badge.
     */
    private Drawable drawCounter(String count,
                                 int backgroundImageId) {
        View view = LayoutInflater.from(this).
                inflate(R.layout.spam_layout, null);
        view.setBackgroundResource(backgroundImageId);

        // "0" hides the badge panel, and any other string is shown as given, such as "5".
        if (count.equalsIgnoreCase("0")) {
            View counterTextPanel = view
                    .findViewById(R.id.counterValuePanel);
            counterTextPanel.setVisibility(View.GONE);
        } else {
            TextView textView = view
                    .findViewById(R.id.count);
            textView.setText("" + count);
        }

        // UNSPECIFIED lets the view take its natural size. The view has to be measured and laid
        // out before the drawing cache has a nonzero size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(),
                view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(
                View.DRAWING_CACHE_QUALITY_HIGH);
        // The bitmap is taken while the drawing cache is still enabled, before the next line turns
        // it off again.
        Bitmap bitmap = Bitmap.createBitmap(view
                .getDrawingCache());
        view.setDrawingCacheEnabled(false);

        return new BitmapDrawable(getResources(), bitmap);
    }

    private void reUseFrag() {
        // A copy of b, filled by the drawer case that called this method, so that a screen on the
        // back stack keeps its own texts.
        fragment = GmsgFragmentn.newInstance(new Bundle(b));
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment, "SavedFrag")
                .addToBackStack(fragment.getTag())
                .setTransitionStyle(
                        FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    public void setUrlBox(String url) {
        // Any address containing this marker is shown as a fixed file name instead of the full
        // address.
        if (url.contains("simplyswift")) {
            urlBox.setText("Privacy-Policy.html");
        } else {
            urlBox.setText(url);
        }
    }

    public void fabView(boolean b) {
        if (b) {
            // true shows the button. false uses GONE, so the button also gives up its space in the
            // layout.
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }
    }

    public void setActionBar() {
        View mCustomView = LayoutInflater.from(this)
                .inflate(R.layout.smsbar_pick, null);
        ActionBar mActionBar = getSupportActionBar();
        // urlBox comes from this custom view, which replaces the toolbar's title and home icon.
        urlBox = mCustomView.findViewById(
                R.id.txt_filter);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mActionBar.setCustomView(mCustomView, layoutParams);
        mActionBar.setDisplayShowCustomEnabled(true);

        // Rebuilding the menu also redraws the notice badge with a fresh count.
        supportInvalidateOptionsMenu();
    }

    public void unSetActionBar() {
        // Turns the custom view off and brings back the title and home icon that setActionBar hid.
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            // putFragment throws when fragment is not attached to the manager, for example after
            // the fab popped the last screen. The exception is logged and saving the rest of the
            // state goes on.
            getSupportFragmentManager().putFragment(outState, "savedFrag", fragment);
        } catch (Exception e) {
            ClassUtils.showLogger(e);
        }
        super.onSaveInstanceState(outState);
    }

    private void requestNewInterstitial() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            // A failed load request is only logged. Another load happens only after an ad is
            // closed or the activity is created again.
            mInterstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            cls.showLog(e.toString());
        }
    }
}
