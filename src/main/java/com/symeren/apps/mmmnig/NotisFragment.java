/*
 * Lists the stored notifications, newest first, and marks each one read as it is shown.
 * onCreateView attaches an empty ListAdapter to the ListView and starts LoadTask. LoadTask reads
 * every row of nots_tb on a background thread, then on the main thread appends them to the
 * adapter, shows a toast if there are none, or scrolls to the top. Each row has a share button
 * that passes its title and message to cls.shareDialog. An interstitial ad is loaded at creation,
 * reloaded whenever one closes, and shown on resume if one is ready.
 */
package com.symeren.apps.mmmnig;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class NotisFragment extends Fragment implements View.OnClickListener
{
    private ClassUtils cls;

    private InterstitialAd mInterstitialAd;
    /**
     * Owns the in-memory row list; both LoadTask and addNots add rows only through it.
     */
    private ListAdapter mListAdapter;

    private ListView mListView;

    /**
     * Holds this instance so onSaveInstanceState can register it with the fragment manager; it is
     * null until onCreateView runs.
     */
    Fragment fragment=null;

    public static NotisFragment newInstance()
    {
        return new NotisFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.nfrag,container,false);

        cls=new ClassUtils(getActivity());

        mListView = v.findViewById(android.R.id.list);

        // The adapter is attached while still empty. LoadTask fills it later, and
        // notifyDataSetChanged redraws the list.
        mListAdapter = new ListAdapter();
        mListView.setAdapter(mListAdapter);

        new LoadTask().execute();

        fragment=this;

        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(cls.getAdUnitId());

        // Reloading on close keeps a fresh ad ready for the next onResume.
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        return v;
    }

    @Override
    public void onClick(View v)
    {
        v.getId();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps this object across configuration changes. onCreateView still runs again, building
        // a new adapter and starting a new LoadTask each time.
        setRetainInstance(true);

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Loading is asynchronous, so on the first resume the ad is usually not ready yet. It
        // typically appears when the user comes back to this screen later.
        if (mInterstitialAd.isLoaded())
        {
            mInterstitialAd.show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Stores a reference to this fragment in the saved state under the key "savedFrag".
        getActivity().getSupportFragmentManager().putFragment(outState, "savedFrag", fragment);
        super.onSaveInstanceState(outState);
    }

    private void requestNewInterstitial()
    {
        try
        {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
        catch (Exception e)
        {
            cls.showLog(e.toString());
        }
    }

    protected void addNots(NotisMe not)
    {
        // Appends at the end of the list, after rows LoadTask already added in newest-first order.
        mListAdapter.insList(not);
    }

    public void timerDelayRunForScroll(long time)
    {
        // The Handler binds to the calling thread's looper; here that is the main thread, because
        // onPostExecute calls this method.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                try
                {
                    // Any failure, for example after the view is gone, is swallowed so the delayed
                    // scroll cannot crash the screen.
                    mListView.smoothScrollToPosition(0);
                }
                catch (Exception ignored) {}
            }
        }, time);
    }

    /**
     * Caches a row's views on the row itself via setTag, so recycled rows skip findViewById.
     */
    static class ViewHolderItems
    {
        private TextView notsMsg,notsTitle;
        private Button shareBut;

    }
    private class ListAdapter extends BaseAdapter
    {

        private ArrayList<NotisMe> notsList = new ArrayList<NotisMe>();

        public void insList(NotisMe nots)
        {
            notsList.add(nots);
            notifyDataSetChanged();
        }

        public void insList(ArrayList<NotisMe> nots)
        {
            notsList.addAll(nots);
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return notsList.size();
        }

        @Override
        public Object getItem(int position) {
            return notsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, or -1 for a null entry.
            return notsList.get(position) !=null ? position : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            final NotisMe nots = (NotisMe) getItem(position);

            ViewHolderItems viewHolder;

            // A null convertView means there is no recycled row, so one is inflated and its holder
            // created. Otherwise the holder is taken back from the tag.
            if (view == null)
            {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.nots_view, parent, false);

                viewHolder = new ViewHolderItems();

                viewHolder.notsTitle= view.findViewById(R.id.mt);
                viewHolder.notsMsg=view.findViewById(R.id.mb);
                viewHolder.shareBut=view.findViewById(R.id.mrm);

                view.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolderItems) view.getTag();
            }

            viewHolder.notsTitle.setText(nots.getNotTitle());
            viewHolder.notsMsg.setText(nots.getNotMsg());

            // A new listener is set on every bind, so a recycled button always shares the item now
            // in that row, not the one it showed before.
            viewHolder.shareBut.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                cls.shareDialog(getActivity(),"MMM Updates\n\n"+nots.getNotTitle()+"\n"+nots.getNotMsg());
                }
            });
            // Runs on every draw, including redraws while scrolling. Each call opens the helper,
            // updates by nid and closes it.
            setRead(nots.getNotId());
            return view;
        }

        /**
         * Sets nread to "1" on the row with this nid; since nid is unique, at most one row
         * changes. This lowers the count from MySqliteDb.getNotsCount. The helper is always closed
         * in finally.
         */
        public void setRead(String notId)
        {
            MySqliteDb sql = new MySqliteDb(getActivity());
            try{
                SQLiteDatabase db=sql.getWritableDatabase();
                ContentValues val=new ContentValues();
                val.put("nread","1");
                db.update("nots_tb",val,"nid=?",new String[]{notId});
            }
            catch (Exception e)
            {
                ClassUtils.showLogger(e);
            }
            finally
            {
                sql.close();
            }
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * An indeterminate, cancelable dialog with empty title and message, shown while rows load.
         */
        protected ProgressDialog dialog;
        // Filled on the background thread and handed to the adapter on the main thread, where
        // the ListView takes the change.
        private ArrayList<NotisMe> rows = new ArrayList<NotisMe>();

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            dialog= ProgressDialog.show(getActivity(), "", "", true);

        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                MySqliteDb sql = new MySqliteDb(getActivity());
                SQLiteDatabase db=sql.getReadableDatabase();
                String selQuery="SELECT * FROM nots_tb ORDER BY nnum DESC";
                Cursor c=db.rawQuery(selQuery,null);

                // Copies every column except nnum into a NotisMe. ORDER BY nnum DESC puts the most
                // recently inserted row first.
                if(c.getCount()>0)
                {
                    if(c.moveToFirst())
                    {
                        do
                        {
                            NotisMe nots=new NotisMe();
                            nots.setNotRead(c.getString(c.getColumnIndex("nread")));
                            nots.setNotTime(c.getString(c.getColumnIndex("ntime")));
                            nots.setNotMsg(c.getString(c.getColumnIndex("nMsg")));
                            nots.setNotTitle(c.getString(c.getColumnIndex("ntitle")));
                            nots.setNotId(c.getString(c.getColumnIndex("nid")));
                            rows.add(nots);

                        }while (c.moveToNext());
                    }
                }
                c.close();
                sql.close();
            }
            catch (Exception e)
            {
                ClassUtils.showLogger(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // The empty check runs after appending, so for example 0 loaded rows and no earlier
            // rows shows the toast. Otherwise a scroll to the top is scheduled 100 ms later so the
            // list can lay out first.
            mListAdapter.insList(rows);
            if(mListAdapter.getCount()<=0)
            {
                cls.showToast(getActivity(),"No Notification Found!!!");
            }
            else
            {
                timerDelayRunForScroll(100L);
            }

            // The dialog is dismissed on both outcomes, after the adapter has been updated.
            dialog.cancel();
            super.onPostExecute(result);
        }
    }
}
