/*
 * Hosts the notification list screen. It sets the layout, installs the toolbar as the action bar
 * with an up arrow, and places a new NotisFragment into R.id.container under the tag "SavedFrag".
 */
package com.symeren.apps.mmmnig;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class NotisActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notis);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        try
        {
            // The call is wrapped so that a missing action bar is only logged instead of stopping
            // the screen.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (Exception e)
        {
            ClassUtils.showLogger(e);
        }

        // Uses replace rather than add, so a recreated activity still shows a single list fragment
        // in the container.
        Fragment fragment = NotisFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment, "SavedFrag")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Explicitly ends the activity after the default back handling.
        finish();
    }
}
