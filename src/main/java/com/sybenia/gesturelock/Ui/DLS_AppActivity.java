/*
 * Lets the user pick a launcher app to bind to one gesture. onCreate reads the gesture mode from
 * the "from" extra. Each onResume starts AppLoadTask, which queries launcher activities off the
 * main thread, drops this app, sorts by label and fills both allApps and displayedApps on the UI
 * thread. Search text runs AppFilter over allApps and refills displayedApps in place; the adapter
 * holds that same list. Tapping a row stores the entry's subtitle and the value 12 under keys
 * chosen by the mode, then closes the screen.
 */
package com.sybenia.gesturelock.Ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.sybenia.gesturelock.R;
import com.sybenia.gesturelock.Utils.AccentRemover;
import com.sybenia.gesturelock.Utils.AppUtils;
import com.sybenia.gesturelock.adapter.AppAdapter;
import com.sybenia.gesturelock.b.LockInfo;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Lists the launcher applications and assigns the selected one to a gesture.
 */
public class DLS_AppActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener
        , Filterable {
    private ProgressBar progressBar;

    private AccentRemover accentRemover;

    /**
     * Taken from the "from" extra, 0 when absent; selects which pair of stored keys onItemClick
     * writes.
     */
    private int gestureMode = 0;

    private ListView appList;

    private AppAdapter adapter;

    private AppFilter appFilter;
    /**
     * The same instance is handed to the adapter, so it is always cleared and refilled rather than
     * reassigned, keeping the adapter's rows and click positions in step.
     */
    private ArrayList displayedApps;

    /**
     * Unfiltered master list; every search starts from it.
     */
    private ArrayList<LockInfo> allApps = new ArrayList<LockInfo>();
    /**
     * Orders entries by title through a Collator for the default locale, so ordering follows
     * locale rules rather than raw character codes.
     */
    private static class LabelComparator implements Comparator<LockInfo> {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(LockInfo lhs, LockInfo rhs) {
            return compareLabels(lhs, rhs);
        }

        public int compareLabels(LockInfo lockInfo1, LockInfo lockInfo2) {
            // A missing entry or title sorts first: (null, "Maps") gives -1 and ("Maps", null)
            // gives 1.
            if (lockInfo1 == null || lockInfo1.getTitle() == null) {
                return -1;
            }
            if (lockInfo2 == null || lockInfo2.getTitle() == null) {
                return 1;
            }
            return collator.compare(lockInfo1.getTitle(), lockInfo2.getTitle());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dls_activity_app);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        displayedApps = new ArrayList<LockInfo>();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        accentRemover = new AccentRemover();
        appList = (ListView) findViewById(R.id.addListNumber);
        appList.setOnItemClickListener(this);
        try {
            Intent i = getIntent();
            // With no extra, gestureMode stays 0, the swipe-up mode.
            gestureMode = i.getIntExtra("from", 0);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Log.e("DLS_AppActivity", "GET_LISTAPP" + e.toString());
        }
    }

    @Override
    public void onClick(View view) {
    }


    /**
     * Loads the launcher applications except this one, sorted by label.
     *
     * @return the sorted list, or null on failure
     */
    private ArrayList loadInstalledApps() {
        try {
            String appName;
            String appPackageName;
            ArrayList appList = new ArrayList();
            PackageManager pm = getPackageManager();
            int appCount = 0;
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // One ResolveInfo is returned per launcher activity, so a package with two launcher
            // activities yields two entries.
            List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, PackageManager.GET_META_DATA);
            for (ResolveInfo ri : pkgAppsList) {
                appName = ri.activityInfo.loadLabel(pm).toString();
                appPackageName = ri.activityInfo.packageName;
                // This app is left out of its own list. appCount counts only the added entries, but
                // the ids are replaced after sorting anyway.
                if (!appPackageName.equals(getPackageName())) {
                    appList.add(new LockInfo(appCount, appName, appPackageName));
                    appCount++;
                }
            }
            // Sorts the appList by name
            Collections.sort(appList, new LabelComparator());
            // After sorting, positions become 0..n-1 in label order.
            for (int i = 0; i < appList.size(); i++) {
                LockInfo appInfo = (LockInfo) appList.get(i);
                appInfo.setPosition(i);
            }
            return appList;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Log.e("DLS_AppActivity", "GET_LISTAPP");
            return null;
        }
    }

    @Override
    public Filter getFilter() {
        // Created lazily once and reused for every query.
        if (appFilter == null) {
            appFilter = new AppFilter();
        }
        return appFilter;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_app, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filter runs performFiltering on a worker thread and publishResults on the UI
                // thread; returning true marks the change as handled.
                getFilter().filter(newText);
                return true;
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes displayedApps, which is exactly what the adapter shows, filtered or
        // not.
        LockInfo app = (LockInfo) displayedApps.get(position);
        // Each handled mode writes the subtitle under a "_APP" key and 12 under a companion key;
        // for example mode 2 writes SWIPE_RIGHT_APP and SWIPE_RIGHT = 12, while mode 5 pairs
        // FAST_SWIPE_APP with RIGHT_DOWN.
        if (gestureMode == 0) {
            AppUtils.putStoredString(this, "SWIPE_UP_APP", app.getSubtitle());
            AppUtils.putStoredInt(this, "SWIPE_UP", 12);

        } else if (gestureMode == 1) {
            AppUtils.putStoredString(this, "SWIPE_LEFT_APP", app.getSubtitle());
            AppUtils.putStoredInt(this, "SWIPE_LEFT", 12);

        } else if (gestureMode == 2) {
            AppUtils.putStoredString(this, "SWIPE_RIGHT_APP", app.getSubtitle());
            AppUtils.putStoredInt(this, "SWIPE_RIGHT", 12);

        } else if (gestureMode == 3) {
            AppUtils.putStoredString(this, "UP_DOWN_APP", app.getSubtitle());
            AppUtils.putStoredInt(this, "UP_DOWN", 12);
        } else if (gestureMode == 4) {
            AppUtils.putStoredString(this, "LEFT_DOWN_APP", app.getSubtitle());
            AppUtils.putStoredInt(this, "LEFT_DOWN", 12);
        } else if (gestureMode == 5) {
            AppUtils.putStoredString(this, "FAST_SWIPE_APP", app.getSubtitle());
            AppUtils.putStoredInt(this, "RIGHT_DOWN", 12);
        } else if (gestureMode == 7) {
            AppUtils.putStoredString(this, "UP_HOLD_APP", app.getSubtitle());
            AppUtils.putStoredInt(this, "UP_HOLD", 12);
        } else if (gestureMode == 8) {
            AppUtils.putStoredString(this, "LEFT_HOLD_APP", app.getSubtitle());
            AppUtils.putStoredInt(this, "LEFT_HOLD", 12);
        } else if (gestureMode == 9) {
            AppUtils.putStoredString(this, "RIGHT_HOLD_APP", app.getSubtitle());
            AppUtils.putStoredInt(this, "RIGHT_HOLD", 12);
        }
        // Any mode outside 0-5 and 7-9 stores nothing and simply closes.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen; the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so newly installed apps show up; this refills
        // displayedApps with every app whatever the search text.
        new AppLoadTask().execute();
    }

    private class AppFilter extends Filter {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence charSequence) {
            Filter.FilterResults filterResults = new Filter.FilterResults();
            ArrayList arrayList = new ArrayList();
            // A null or empty query returns a copy of all apps, so clearing the search restores
            // the full list.
            if (charSequence == null || charSequence.length() == 0) {
                Iterator it = allApps.iterator();
                while (it.hasNext()) {
                    arrayList.add((LockInfo) it.next());
                }
            } else {
                for (LockInfo oldLockInfo : allApps) {
                    // Title and query are both folded (lower case, accents removed) before matching.
                    if (accentRemover.removeAccents(oldLockInfo.getTitle()).contains(accentRemover.removeAccents(charSequence.toString()))) {
                        arrayList.add(oldLockInfo);
                    }
                }
            }
            filterResults.values = arrayList;
            filterResults.count = arrayList.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
            // With zero matches the shown list is emptied and the adapter notified, so the list
            // view goes blank.
            if (filterResults.count == 0) {
                if (!(displayedApps == null || displayedApps.isEmpty())) {
                    displayedApps.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                return;
            }
            // Refills the list the adapter holds, so notifyDataSetChanged shows the results.
            if (!(displayedApps == null || displayedApps.isEmpty())) {
                displayedApps.clear();
            }
            // filterResults.values is a new list built in performFiltering, so this copies its
            // entries without sharing a list with allApps.
            displayedApps.addAll((ArrayList) filterResults.values);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private class AppLoadTask extends AsyncTask<Void, String, ArrayList<LockInfo>> {
        /**
         * Called from doInBackground, so the package query runs off the main thread.
         */
        protected ArrayList<LockInfo> loadApps(Void... voidArr) {
            return loadInstalledApps();
        }

        /**
         * Runs on the UI thread; both lists receive the same LockInfo objects, and a new adapter
         * is created on each successful load.
         */
        protected void showApps(ArrayList<LockInfo> arrayList) {
            super.onPostExecute(arrayList);
            if (!(allApps == null || allApps.isEmpty())) {
                allApps.clear();
            }
            if (!(displayedApps == null || displayedApps.isEmpty())) {
                displayedApps.clear();
            }
            if (arrayList != null) {
                for (LockInfo addToList : arrayList) {
                    allApps.add(addToList);
                    displayedApps.add(addToList);
                }
                adapter = new AppAdapter(DLS_AppActivity.this, displayedApps);
                appList.setAdapter(adapter);
            }
            // Hidden whether the load succeeded or returned null.
            progressBar.setVisibility(View.GONE);
        }

        protected void updateProgress(String... strArr) {
            super.onProgressUpdate(strArr);
        }

        @Override
        protected ArrayList<LockInfo> doInBackground(Void... voidArr) {
            return loadApps(voidArr);
        }

        @Override
        protected void onPostExecute(ArrayList<LockInfo> arrayList) {
            showApps(arrayList);
        }

        /**
         * Runs on the UI thread before the background load, so the spinner shows while apps load.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Forwards progress to updateProgress, which only calls the superclass.
         */
        @Override
        protected void onProgressUpdate(String... strArr) {
            updateProgress(strArr);
        }
    }

}
