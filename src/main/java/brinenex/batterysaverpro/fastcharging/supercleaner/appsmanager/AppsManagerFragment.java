/*
 * Lists the installed apps in a user group and a system group, with their sizes and install dates,
 * and lets the user back up or uninstall the checked user apps. onCreateView wires the views and
 * starts AppsLoadTask, which fills userApps and systemApps on a worker thread; updateViews sorts
 * both lists and reveals them, and the adapter is then notified on the UI thread. Uninstalls run
 * as a chain: uninstallFrom opens the system dialog for the next checked app and records
 * selectedIndex, and onActivityResult decides whether to drop that row and go on. BackupTask
 * copies each checked APK into backupDir while DialogManager shows its progress. The static
 * ActivityAppsManager flags refreshPending and resumePending are shared with the host activity.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.adapter.AppsAdapter;
import brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.model.BackupItem;
import brinenex.batterysaverpro.fastcharging.supercleaner.model.AppInfo;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.AppUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.DialogManager;
import brinenex.batterysaverpro.fastcharging.supercleaner.view.CircularProgressView;

import com.rey.material.widget.FrameLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class AppsManagerFragment extends Fragment {

    /**
     * Assigned only by newInstance, so it always holds the most recently created fragment.
     */
    public static AppsManagerFragment instance;
    private View rootView;
    /**
     * Both lists are handed to AppsAdapter by reference, so any add, remove or sort here changes
     * what the list shows after notifyDataSetChanged. The load appends to them from a background
     * thread, and onDestroy sets them to null.
     */
    public ArrayList<AppInfo> userApps = new ArrayList<>(), systemApps= new ArrayList<>();
    private AppsAdapter adapter;
    private ExpandableListView listView;
    private CircularProgressView progressBar;
    DialogManager dialogHelper;
    /**
     * Rebuilt by startBackup from the checked user apps each time, then read by BackupTask.
     */
    private List<BackupItem> backupItems = new ArrayList<>();
    /**
     * Set at the start of loadApps and cleared in onLoadFinished; reload reads it to avoid
     * starting a second load.
     */
    public boolean loading = false;
    private FrameLayout backupButton, uninstallButton;

    public static AppsManagerFragment newInstance()
    {
        Bundle bundle = new Bundle();
        instance = new AppsManagerFragment();
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * ACTION_DELETE with a package: URI asks the system uninstaller to remove the app. The request
     * is started on the activity, so the requestCode comes back through the activity's result
     * path.
     */
    private void uninstallPackage(String packageName, int requestCode){
        Uri packageURI = Uri.parse("package:"+packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        getActivity().startActivityForResult(uninstallIntent, requestCode);
    }

    /**
     * Copies the installed APK found at publicSourceDir to targetFolder/<label>.apk. Returns false
     * when the package is unknown or an IOException occurs, and true only after the whole file is
     * written. Apps that share a label write to the same file name, and FileOutputStream truncates
     * it, so the later copy replaces the earlier one.
     */
    private boolean backupApk(String packageName, String targetFolder) {
        ApplicationInfo app = null;
        try {
            app = getActivity().getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        File sourceFile = new File(app.publicSourceDir);
        try {
            //I use the application full name as name of the apk file
            String fileName= app.loadLabel(getActivity().getPackageManager()).toString();
            //destination file
            File outDir = new File(targetFolder);
            // The result of mkdirs is not checked; if the folder is missing, createNewFile or the
            // output stream throws, which is caught below and yields false.
            outDir.mkdirs();
            File destinationFile = new File(outDir.getPath() + "/" + fileName + ".apk");
            destinationFile.createNewFile();

            try (FileInputStream inputStream = new FileInputStream(sourceFile);
                 OutputStream outputStream = new FileOutputStream(destinationFile)) {
                // The loop copies 1 KB at a time and writes only the bytes read; for a 2500-byte
                // APK that is 1024, 1024 and then 452. read returns -1 at the end, which stops it.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
            }
            return true;
        } catch (FileNotFoundException e) {
            Log.i("dev.log", "FileNotFoundException = "+e.getMessage()+" in the specified directory.");
        } catch (IOException e) {
            Log.i("dev.log", "IOException = "+e.getMessage()+" in the specified directory.");
        }
        return false;
    }

    public int selectedIndex;

    /**
     * Finds the first checked user app at or after position, records it in selectedIndex and opens
     * its uninstall dialog, one app at a time. If none is checked from there on, no dialog opens
     * and the chain ends.
     */
    private void uninstallFrom(int position, int requestCode){
        for (int i=position; i<userApps.size(); i++){
            if(userApps.get(i).isChecked()) {
                selectedIndex =  i;
                uninstallPackage(userApps.get(i).getPackageName(), requestCode);
                break;
            }
        }
    }

    /**
     * Built once, when the fragment is constructed, from the external storage root.
     */
    private String backupDir = Environment.getExternalStorageDirectory().toString() + "/Green Power/Backup APK";

    /**
     * Gathers the checked apps; with none checked it returns before any dialog appears, and
     * otherwise the dialog is sized by the count before the task starts.
     */
    private void startBackup(){
        backupItems.clear();
        for (AppInfo app : userApps){
            if(app.isChecked()) backupItems.add(new BackupItem(app.getPackageName(), app.getAppName().toString()));
        }
        if(backupItems == null || backupItems.size() <= 0) return;

        dialogHelper.showApkBackupDialog(backupItems.size());

        BackupTask backupTask = new BackupTask();
        backupTask.execute();
    }

    /**
     * Uninstall always begins its scan at index 0 with request code 1, which onActivityResult
     * treats as part of the uninstall chain.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_uninstall:
                    uninstallFrom(0, 1);
                    break;

                case R.id.btn_backup:
                    startBackup();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_apps_manager, container, false);

        progressBar = (CircularProgressView) rootView.findViewById(R.id.progress_bar);
        listView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);
        backupButton = (FrameLayout) rootView.findViewById(R.id.btn_backup);
        uninstallButton = (FrameLayout) rootView.findViewById(R.id.btn_uninstall);
        backupButton.setOnClickListener(clickListener);
        uninstallButton.setOnClickListener(clickListener);

        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        ((TextView)rootView.findViewById(R.id.tv_backup)).setTypeface(typeface);
        ((TextView)rootView.findViewById(R.id.tv_uninstall)).setTypeface(typeface);

        progressBar.setColor(getResources().getColor(R.color.color_progress_loading));

        // The adapter receives this fragment, not the static instance set by newInstance, which
        // the system bypasses when it recreates the fragment.
        adapter = new AppsAdapter(getActivity(), this, userApps, systemApps);
        listView.setAdapter(adapter);
        listView.expandGroup(0);
        listView.collapseGroup(1);
        dialogHelper = new DialogManager(getActivity());

        // THREAD_POOL_EXECUTOR lets the load run in parallel rather than waiting behind other
        // AsyncTasks on the default serial executor.
        new AppsLoadTask().executeOnExecutor(AppsLoadTask.THREAD_POOL_EXECUTOR);

        return rootView;
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // If the package is still installed (the user cancelled), or selectedIndex is already
            // past the end, the chain moves on to the next index. Otherwise the row is removed and
            // the scan restarts at the same index, because the later rows have shifted down: with
            // checked rows 2 and 5, once row 2 is removed the old row 5 sits at index 4 and
            // uninstallFrom(2) finds it.
            if (requestCode == 1) {
                if (selectedIndex >= userApps.size() || AppUtils.isPackageInstalled(userApps.get(selectedIndex).getPackageName(), getActivity()))
                    uninstallFrom(selectedIndex + 1, 1);
                else {
                    ActivityAppsManager.refreshPending = true;
                    userApps.remove(selectedIndex);
                    adapter.notifyDataSetChanged();
                    uninstallFrom(selectedIndex, 1);
                }
            }

            // Request code 2 only removes the userApps row at selectedIndex when that package is
            // gone, and starts no further uninstall.
            if(requestCode == 2){
                if (selectedIndex < userApps.size() && !AppUtils.isPackageInstalled(userApps.get(selectedIndex).getPackageName(), getActivity())) {
                    ActivityAppsManager.refreshPending = true;
                    userApps.remove(selectedIndex);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        catch (IndexOutOfBoundsException ioob) {

        }
        catch (Exception e){
        }
    }

    /**
     * Loads every installed package into the two lists and fills in sizes. Sizes may arrive after
     * onPostExecute, so the last app also posts its own refresh.
     */
    class AppsLoadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            return loadApps(params);
        }

        protected String loadApps(String params[]){
            loading = true;
            try {
                // Flags 0 ask for basic package data only; the loop reads each app's label,
                // version and flags from it.
                List<PackageInfo> packageInfos = getActivity().getPackageManager().getInstalledPackages(0);
                for (int i=0; i < packageInfos.size(); i++) {
                    final PackageInfo packageInfo = packageInfos.get(i);
                    final PackageManager pm = getActivity().getPackageManager();
                    final AppInfo appInfo = new AppInfo();
                    appInfo.setAppName(packageInfo.applicationInfo.loadLabel(getActivity().getPackageManager()).toString());
                    appInfo.setPackageName(packageInfo.packageName);
                    appInfo.versionName = packageInfo.versionName;
                    appInfo.setCheckable(true);
                    // getInstallDate makes a second package lookup for each app.
                    appInfo.installDate = getInstallDate(appInfo.getPackageName());

                    // isLast marks the final package. The list refresh is tied to it, so it runs
                    // once per load rather than once per app; onPostExecute refreshes once more,
                    // for a load that stopped early.
                    if (i == packageInfos.size() - 1) appInfo.isLast = true;

                    // An app counts as a user app only when the FLAG_SYSTEM bit is clear; updated
                    // system apps keep that bit and so land in systemApps.
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        appInfo.isUserApp = true;
                        appInfo.setAppType(getResources().getString(R.string.pc_user_app));
                        userApps.add(appInfo);
                    }
                    else {
                        appInfo.isUserApp = false;
                        appInfo.setAppType(getResources().getString(R.string.pc_system_app));
                        systemApps.add(appInfo);
                    }

                    // Sizes come from StorageStatsManager on API 26+, from the hidden getPackageSizeInfo before that
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N_MR1) {
                        StorageStatsManager storageStatsManager = (StorageStatsManager) getActivity().getSystemService(Context.STORAGE_STATS_SERVICE);
                        StorageManager storageManager = (StorageManager) getActivity().getSystemService(Context.STORAGE_SERVICE);
                        // Every storage volume is queried in turn, and each successful query
                        // overwrites the sizes rather than adding to them, so the values from the
                        // last volume that answers are kept. For the last app, a refresh is posted
                        // for each volume that gets this far.
                        List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
                        UserHandle userHandle = android.os.Process.myUserHandle();
                        for (StorageVolume storageVolume : storageVolumes) {
                            String uuidStr = storageVolume.getUuid();
                            StorageStats storageStats = null;
                            try {
                                // A null volume UUID is mapped to StorageManager.UUID_DEFAULT. A card
                                // whose id is no UUID (a FAT serial such as "1234-ABCD") holds no app
                                // data and is skipped through the catch below.
                                UUID uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
                                // Without usage access no query is made and the sizes keep their
                                // defaults, but the last app still posts a refresh so the list is
                                // shown.
                                if (AppUtils.hasUsagePermission(getActivity())) {
                                    storageStats = storageStatsManager.queryStatsForPackage(uuid, packageInfo.packageName, userHandle);
                                    appInfo.cacheSize = storageStats.getCacheBytes();
                                    appInfo.dataSize = storageStats.getDataBytes();
                                    appInfo.appSize = storageStats.getAppBytes();
                                    // The total is the plain sum: 1 MB cache, 5 MB data and 20 MB
                                    // app bytes give 26 MB.
                                    appInfo.totalSize = appInfo.cacheSize + appInfo.dataSize + appInfo.appSize;

                                    if (appInfo.isLast) getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateViews();
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                } else if (appInfo.isLast)
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateViews();
                                            adapter.notifyDataSetChanged();
                                        }
                                    });

                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException | IllegalArgumentException e) {
                                e.printStackTrace();
                            }

                        }

                    } else

                        try {
                            // getPackageSizeInfo(String, IPackageStatsObserver) is looked up and
                            // called by reflection. Its result arrives later through the observer
                            // callback, so these sizes can be filled in after the loop and
                            // onPostExecute have finished. If the lookup or call throws, the app
                            // keeps no sizes.
                            Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                            getPackageSizeInfo.invoke(pm, packageInfo.packageName, new IPackageStatsObserver.Stub() {
                                @Override
                                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                                    try {
                                        appInfo.cacheSize = pStats.cacheSize;
                                        appInfo.dataSize = pStats.dataSize;
                                        // codeSize from PackageStats is stored as appSize,
                                        // matching getAppBytes on the newer path.
                                        appInfo.appSize = pStats.codeSize;
                                        appInfo.totalSize = pStats.cacheSize + pStats.dataSize + pStats.codeSize;

                                        if (appInfo.isLast) getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateViews();
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                        catch (Exception e){
                        }
                }

            } catch (Exception e) {
            }
            // The result is always null; onPostExecute does not use it.
            return null;
        }

        /**
         * This runs from onPostExecute. It is separate from loadApps, the String[] method
         * that does the loading in the background.
         */
        protected void onLoadFinished(String results) {
            super.onPostExecute(results);
            // Clearing the flag before the refresh lets a later reload start a fresh task.
            loading = false;
            updateViews();
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(String results) {
            onLoadFinished(results);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Copies the APKs listed in backupItems on a background thread and counts the copies that
     * succeed in backedUp. publishProgress sends no values; the status text travels through the
     * currentPackage field.
     */
    class BackupTask extends AsyncTask<String, Void, String> {

        String currentPackage;
        int backedUp = 0;
        @Override
        protected String doInBackground(String... params) {
            return backupAll(params);
        }

        protected String backupAll(String params[]){
            for (BackupItem item : backupItems) {
                // The status text is formatted from the app label before each copy.
                // publishProgress then makes onProgressUpdate show it on the UI thread while the
                // copy runs.
                setCurrentPackage(String.format(getActivity().getResources().getString(R.string.pc_backing_up), item.label));
                publishProgress();
                if (backupApk(item.packageName, backupDir)) backedUp++;
            }
            return null;
        }

        public void setCurrentPackage(String value){
            currentPackage = value;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate();
            // Each step passes the current text, an empty second text and false; only the final
            // call in onBackupFinished passes true.
            dialogHelper.updateBackupProgress(currentPackage, "", false);
        }

        protected void onBackupFinished(String results) {
            super.onPostExecute(results);

            // The count shown is the number of copies that succeeded.
            dialogHelper.updateBackupProgress(String.format(getActivity().getResources().getString(R.string.pc_backup_tips), backedUp),
                    String.format(getActivity().getResources().getString(R.string.pc_backing_up_result_complete_path), backupDir), true);
            // Flags the host activity to refresh after a backup, as the uninstall paths do.
            ActivityAppsManager.refreshPending = true;
        }

        @Override
        protected void onPostExecute(String results) {
            onBackupFinished(results);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Shows the spinner and hides the list; updateViews reverses this once either list has items.
     */
    public void reload(){
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        // If a load is already running, the lists are not cleared under it and no new task is
        // started: the running one fills them.
        if(!loading) {
            if(userApps != null) userApps.clear();
            if(systemApps != null) systemApps.clear();
            new AppsLoadTask().executeOnExecutor(AppsLoadTask.THREAD_POOL_EXECUTOR);
        }
    }

    // Sorts both lists by name and shows the list once there are apps
    public void updateViews() {
        try {
            // Both lists are sorted in place by AppNameComparator, which the adapter sees directly
            // because it holds the same lists.
            Collections.sort(userApps, new AppNameComparator());
            Collections.sort(systemApps, new AppNameComparator());

            // While both lists are empty the spinner stays visible and the list stays hidden.
            if (userApps.size() > 0 || systemApps.size() > 0) {
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // layout_bottom belongs to the activity's layout, so it is looked up through
                // getActivity rather than rootView.
                getActivity().findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e){}
    }

    /**
     * Formats firstInstallTime with the pattern dd MMM yyyy in the default locale and time zone.
     * An unknown package yields the Date.toString text of the epoch instead.
     */
    public String getInstallDate(String pkgName){
        PackageManager packageManager = getActivity().getPackageManager();
        String installDate ;
        try {
            long installed = packageManager.getPackageInfo(pkgName, 0).firstInstallTime;
            SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(installed);

            installDate =  df.format(calendar.getTime());
        } catch (PackageManager.NameNotFoundException e) {
            installDate = new Date(0).toString();
        }
        return installDate;
    }

    /**
     * Recording selectedIndex lets a later result with request code 2 act on this row.
     */
    public void showItemDialog(int position) {
        try {
            selectedIndex = position;
            dialogHelper.showAppInfoDialog(userApps.get(position),position);
        } catch (Exception e) {
        }
    }

    /**
     * Flips the checked flag that startBackup and uninstallFrom read, then redraws.
     */
    public void toggleSelection(int position){
        try {
            userApps.get(position).setChecked(!userApps.get(position).isChecked());
            adapter.notifyDataSetChanged();
        }
        catch (Exception e){}
    }

    /**
     * Orders apps by label, ignoring case, so names that differ only in capitals sort together.
     */
    public class AppNameComparator implements Comparator<AppInfo> {

        @Override
        public int compare(AppInfo app1, AppInfo app2) {
            return compareByName(app1,app2);
        }

        public int compareByName(AppInfo app1, AppInfo app2){
            return app1.getAppName().toString().compareToIgnoreCase(app2.getAppName().toString());
        }

    };

    @Override
    public void setUserVisibleHint(boolean hidden) {
        super.setUserVisibleHint(hidden);

        if(hidden && ActivityAppsManager.resumePending) {
            ActivityAppsManager.resumePending = false;
            getActivity().findViewById(R.id.tv_no_item).setVisibility(View.INVISIBLE);
            reload();
        }
    }

    /**
     * Opens the system App Info page for a systemApps entry with request code 2, which
     * onActivityResult checks.
     */
    public void openAppSettings(int position){
        try {
            //Open the specific App Info page:
            final Intent startIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            startIntent.setData(Uri.parse("package:" + systemApps.get(position).getPackageName()));

            getActivity().startActivityForResult(startIntent, 2);
        }
        catch (IllegalArgumentException iae){
        }catch (Exception e){}
    }

    /**
     * Each call builds its own DialogManager rather than using dialogHelper.
     */
    public void showSystemAppDialog(int position){
        DialogManager dialogHelperS = new DialogManager(getActivity());
        dialogHelperS.showAppInfoDialog(systemApps.get(position), position);
    }

    /**
     * Clears and then nulls both lists; reload checks them for null before it clears them.
     */
    @Override
    public void onDestroy() {
        if(userApps != null){
            userApps.clear();
            userApps = null;
        }

        if(systemApps != null){
            systemApps.clear();
            systemApps = null;
        }

        super.onDestroy();
    }
}
