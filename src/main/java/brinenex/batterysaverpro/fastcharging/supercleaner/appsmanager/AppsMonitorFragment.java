/*
 * Lists the apps that are running on the device, with their memory use, and reloads the list every
 * five seconds for as long as it has entries. onCreateView starts a LoadAppsTask. Its background
 * step builds visibleApps from running services on API 22 and up, or from running app processes on
 * older versions, leaves out this app's own package, and reads each entry's total PSS. Its UI step
 * sorts that list, copies it into displayedApps, which backs the RunningAppsAdapter, and starts
 * refreshTimer, whose finish launches the next task. onActivityResult with request code 4 rebuilds
 * appsList and updates the running state of the adapter's selected package only, and onDestroy
 * nulls the shared lists, which makes a pending load stop.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Debug.MemoryInfo;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.adapter.RunningAppsAdapter;
import brinenex.batterysaverpro.fastcharging.supercleaner.model.AppInfo;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.ProcessComparator;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.BatterySaverController;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.TextFontApplier;
import brinenex.batterysaverpro.fastcharging.supercleaner.view.CircularProgressView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class AppsMonitorFragment extends Fragment {

    /**
     * Package names only, filled by onActivityResult and used just to check whether the selected
     * package is still running.
     */
    public ArrayList<AppInfo> appsList = new ArrayList();
    public RunningAppsAdapter adapter;
    /**
     * Backs the adapter, which is built with this very list, so reloads replace its contents in
     * place instead of assigning a new list.
     */
    public ArrayList<AppInfo> displayedApps = new ArrayList();
    private ListView listView;
    private ActivityManager memoryActivityManager;
    private BatterySaverController processChecker;
    private ActivityManager processActivityManager;
    /**
     * Written on the pre-API-22 paths of both the loader and onActivityResult; onDestroy clears
     * it.
     */
    private List<RunningAppProcessInfo> runningProcesses;
    private View rootView;
    private PackageManager packageManager;
    private LoadAppsTask loadTask;
    private CircularProgressView progressView;
    /**
     * Built by the background step of LoadAppsTask and copied into displayedApps on the UI thread
     * once loading ends.
     */
    public ArrayList<AppInfo> visibleApps = new ArrayList();
    /**
     * Set by newInstance to the most recently created fragment.
     */
    public static AppsMonitorFragment instance;

    /**
     * Waits 5000 ms with 100 ms ticks that do nothing, then starts a fresh load; the finished task
     * is replaced, so onDestroy cancels the latest one.
     */
    private final CountDownTimer refreshTimer = new CountDownTimer(5000, 100) {
        @Override
        public void onTick(long l) {

        }
        @Override
        public void onFinish() {
            loadTask = null;
            loadTask = new LoadAppsTask();
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    public static AppsMonitorFragment newInstance() {
        Bundle localBundle = new Bundle();
        instance = new AppsMonitorFragment();
        instance.setArguments(localBundle);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup paramViewGroup, Bundle paramBundle)
    {
        // The first load starts right away; the progress view stays visible until showResult hides
        // it.
        rootView = inflater.inflate(R.layout.fragment_apps_monitor, paramViewGroup, false);
        listView = (ListView)rootView.findViewById(R.id.list_view);
        progressView = (CircularProgressView)rootView.findViewById(R.id.progress_bar);
        // Kept for onActivityResult, which asks it whether the selected package still runs.
        processChecker = new BatterySaverController(getActivity());
        loadTask = new LoadAppsTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return rootView;
    }

    @Override
    public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
        super.onActivityResult(paramInt1, paramInt2, paramIntent);
        try {
            // refresh the running list and update the selected item's state
            if (paramInt1 == 4) {
                // Only the pre-API-22 branch below uses this manager.
                processActivityManager = ((ActivityManager)getActivity().getSystemService(
                        Context.ACTIVITY_SERVICE));
                packageManager = getActivity().getPackageManager();
                appsList.clear();
                // Same split as the loader task: "> LOLLIPOP" here and ">= LOLLIPOP_MR1" there both mean API 22
                // and up, so keep the two in step. From API 22 the running app process list covers
                // only the caller's own process, so running services are grouped by package
                // instead.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    Hashtable processes = new Hashtable();
                    List runningServiceInfo = ((ActivityManager)getActivity()
                            .getSystemService(Context.ACTIVITY_SERVICE))
                            .getRunningServices(Integer.MAX_VALUE);
                    Iterator serviceIterator = runningServiceInfo.iterator();
                    // group the running services by package
                    while (serviceIterator.hasNext()) {
                        RunningServiceInfo serviceInfo = (RunningServiceInfo) serviceIterator.next();
                        String packageName = serviceInfo.service.getPackageName();
                        if (processes.get(packageName) == null) {
                            ArrayList services = new ArrayList();
                            services.add(serviceInfo);
                            processes.put(packageName, services);
                        } else {
                            ((List) processes.get(packageName)).add(serviceInfo);
                        }
                    }
                    // Several service packages can share one process, so the stripped process name
                    // is checked against appsList before it is added.
                    Iterator iterator = processes.keySet().iterator();
                    while (iterator.hasNext()) {
                        String packageName = (String) iterator.next();
                        List services = (List) processes.get(packageName);
                        AppInfo localAppInfo = new AppInfo();
                        // Keeps the part before ":", so a process named "com.x:remote" is recorded
                        // as "com.x".
                        localAppInfo.setPackageName(((RunningServiceInfo) services.get(0)).process.split(":")[0]);
                        // This app's own package is left out of the running check.
                        if ((appsList != null) && (!localAppInfo.getPackageName().equalsIgnoreCase(getString(R.string.app_package)))) {
                            boolean isNew = true;
                            for (int i = 0; i < appsList.size(); i++) {
                                if (localAppInfo.getPackageName().equalsIgnoreCase(appsList.get(i).getPackageName().toString())) {
                                    isNew = false;
                                    break;
                                }
                            }
                            if ((appsList != null) && (isNew)) {
                                appsList.add(localAppInfo);
                            }
                        }
                    }
                } else {
                    // Unlike the branch above, every process name is kept as it is, with no
                    // own-package filter and no de-duplication.
                    runningProcesses = processActivityManager.getRunningAppProcesses();
                    if (runningProcesses != null) {
                        for (int i = 0; i < runningProcesses.size(); i++) {
                            RunningAppProcessInfo processInfo = runningProcesses.get(i);
                            AppInfo localAppInfo = new AppInfo();
                            localAppInfo.setPackageName(processInfo.processName);
                            appsList.add(localAppInfo);
                        }
                    }
                }
                // Only the row of RunningAppsAdapter.selectedPackage is updated. It is looked up by
                // package, since the timer may have reloaded and re-sorted the rows meanwhile. If
                // the row is gone, the IndexOutOfBoundsException below is caught and nothing
                // changes.
                int position = -1;
                for (int i = 0; i < displayedApps.size(); i++)
                    if (displayedApps.get(i).getPackageName().equals(RunningAppsAdapter.selectedPackage)) position = i;
                // A running package only gets its flag set; a stopped one also has its memory size
                // set to 0.
                if (processChecker.isAppRunning(appsList, RunningAppsAdapter.selectedPackage))
                {
                    displayedApps.get(position).setRunning(true);
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    displayedApps.get(position).setRunning(false);
                    displayedApps.get(position).setMemorySize(0);
                    adapter.notifyDataSetChanged();
                }

            }
        } catch (IndexOutOfBoundsException e){

        } catch (Exception e){

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Nulling the lists is what a LoadAppsTask still in flight tests for: loadApps returns
        // early and showResult does nothing when visibleApps is null.
        if (appsList != null) {
            appsList.clear();
            appsList = null;
        }
        if (visibleApps != null) {
            visibleApps.clear();
            visibleApps = null;
        }
        if (displayedApps != null) {
            displayedApps.clear();
            displayedApps = null;
        }
        if (loadTask != null)
            loadTask.cancel(true);
        if (refreshTimer != null)
            refreshTimer.cancel();
        if (runningProcesses != null) {
            runningProcesses.clear();
            runningProcesses = null;
        }
        super.onDestroy();
    }

    /**
     * Inner class so that both of its steps read and write the fragment's lists and views
     * directly.
     */
    class LoadAppsTask extends AsyncTask<String, Void, String> {
        LoadAppsTask() {
        }

        /**
         * Runs on a worker thread and returns null on every path; the real result is left in
         * visibleApps for showResult.
         */
        protected String loadApps(String... params) {
            try {
                if (visibleApps != null) {
                    visibleApps.clear();
                }
                packageManager = getActivity().getPackageManager();
                RunningServiceInfo serviceInfo;
                String servicePackage;
                CharSequence localCharSequence;
                AppInfo localAppInfo;
                boolean isNew;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                {
                    // Maps each service's package name to the list of its RunningServiceInfo
                    // entries. For example, two services of package "com.x" in processes "com.x"
                    // and "com.x:remote" end up under one key with two entries.
                    Hashtable processes = new Hashtable();
                    List processInfo = ((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
                    Iterator serviceIterator = processInfo.iterator();
                    // group the running services by package
                    while (serviceIterator.hasNext())
                    {
                        serviceInfo = (RunningServiceInfo) serviceIterator.next();
                        servicePackage = serviceInfo.service.getPackageName();
                        if (processes.get(servicePackage) == null) {
                            List services = new ArrayList();
                            services.add(serviceInfo);
                            processes.put(servicePackage, services);
                        }
                        else
                        {
                            ((List) processes.get(servicePackage)).add(serviceInfo);
                        }
                    }
                    Iterator packageIterator = processes.keySet().iterator();
                    while (packageIterator.hasNext()) {
                        String packageName = (String) packageIterator.next();
                        List services = (List) processes.get(packageName);
                        localAppInfo = new AppInfo();
                        // Only the first service's pid is kept, so the memory read later covers
                        // that one process.
                        localAppInfo.setPid(((RunningServiceInfo) services.get(0)).pid);
                        localAppInfo.setPackageName(((RunningServiceInfo) services.get(0)).process.split(":")[0]);
                        localAppInfo.setChecked(true);
                        localAppInfo.setRunning(true);
                        try {
                            // A name with no installed application info throws here, and the
                            // continue drops that package from the list entirely.
                            localCharSequence = packageManager.getApplicationLabel(packageManager.getApplicationInfo(((RunningServiceInfo) services.get(0)).process.split(":")[0], PackageManager.GET_META_DATA));
                            localAppInfo.setAppName(localCharSequence);
                        } catch (PackageManager.NameNotFoundException e) {
                            localCharSequence = null;
                            continue;
                        }
                        if ((!localAppInfo.getPackageName().equalsIgnoreCase(getString(R.string.app_package))) && (localCharSequence != null)) {
                            if (visibleApps != null) {
                                isNew = true;
                                // Case-insensitive linear scan, since different service packages
                                // can map to the same stripped process name.
                                for (int i = 0; i < visibleApps.size(); i++) {
                                    if (localAppInfo.getPackageName().equalsIgnoreCase(visibleApps.get(i).getPackageName().toString())) {
                                        isNew = false;
                                        break;
                                    }
                                }
                                if (isNew) {
                                    visibleApps.add(localAppInfo);
                                }
                            }
                            else
                            {
                                // visibleApps is null only after onDestroy() has released it, so the load
                                // stops with no result.
                                return null;
                            }

                        }
                    }
                    // The map has served its purpose once every package has been turned into an
                    // entry.
                    processes.clear();

                }
                else //others
                {
                    processActivityManager = ((ActivityManager)getActivity().getSystemService(
                            Context.ACTIVITY_SERVICE));
                    // Before API 22 the running app processes are read directly, one entry per
                    // process.
                    runningProcesses = processActivityManager.getRunningAppProcesses();
                    synchronized (runningProcesses)
                    {
                        if (runningProcesses != null)
                            for (int i = 0; i < runningProcesses.size(); i++) {
                                RunningAppProcessInfo localRunningAppProcessInfo = runningProcesses.get(i);
                                AppInfo localAppInfo2 = new AppInfo();
                                localAppInfo2.setPackageName(localRunningAppProcessInfo.processName);
                                localAppInfo2.setPid(localRunningAppProcessInfo.pid);
                                localAppInfo2.setRunning(true);
                                localAppInfo2.setChecked(true);
                                CharSequence localCharSequence2 = null;
                                try {
                                    // Looks the process name up as a package name, so a process
                                    // such as "com.x:remote" fails the lookup and, with its label
                                    // left null, is not added below.
                                    localCharSequence2 = packageManager.getApplicationLabel(packageManager.getApplicationInfo(runningProcesses.get(i).processName, PackageManager.GET_META_DATA));
                                    localAppInfo2.setAppName(localCharSequence2);
                                } catch (PackageManager.NameNotFoundException e) {
                                }
                                if ((visibleApps != null) && (!localRunningAppProcessInfo.processName.equalsIgnoreCase(getString(R.string.app_package))) && (localCharSequence2 != null)) {
                                    visibleApps.add(localAppInfo2);
                                }
                            }

                    }

                }
                // A separate try block, so a failure while reading memory still leaves the list
                // that was built above for showResult.
                try {
                    memoryActivityManager = (ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                    // pids[i] belongs to visibleApps entry i, and getProcessMemoryInfo returns its
                    // results in the same order as the pids, so the index lines each size up with
                    // its app.
                    int[] pids = new int[visibleApps.size()];
                    for (int i = 0; i < visibleApps.size(); i++)
                        pids[i] = visibleApps.get(i).getPid();
                    MemoryInfo[] info = memoryActivityManager.getProcessMemoryInfo(pids);
                    for (int i = 0; i < info.length; i++)
                        visibleApps.get(i).setMemorySize(info[i].getTotalPss());
                }
                catch (Throwable e)
                {
                }

            }
            catch (Exception e)
            {
            }



            return null;
        }

        /**
         * Runs on the UI thread through onPostExecute, after loadApps has finished.
         */
        protected void showResult(String result) {
            try {
                progressView.setVisibility(View.GONE);
                if (visibleApps != null){
                    if (getActivity().getApplicationContext()!=null) {
                        // For an empty result, the no-item text is shown, the adapter is emptied,
                        // and the timer is not restarted, so the periodic reload stops there.
                        if (visibleApps.size() == 0) {
                            rootView.findViewById(R.id.tv_no_item).setVisibility(View.VISIBLE);
                            new TextFontApplier(getActivity()).applyFont((TextView) rootView.findViewById(R.id.tv_no_item));
                            displayedApps.clear();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        } else {
                            rootView.findViewById(R.id.tv_no_item).setVisibility(View.GONE);
                            // Sorted here because the Hashtable in loadApps yields packages in no
                            // fixed order.
                            Collections.sort(visibleApps, new ProcessComparator());
                            displayedApps.clear();
                            displayedApps.addAll(visibleApps);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            } else {
                                // Built only once, on the first non-empty result, and bound to
                                // displayedApps; later reloads only notify it.
                                adapter = new RunningAppsAdapter(getActivity(),
                                        R.layout.item_monitor_running_app, displayedApps
                                );
                                listView.setAdapter(adapter);
                            }
                            // Restarted only after a non-empty result, so the next load begins
                            // five seconds after this one is shown.
                            refreshTimer.start();
                        }
                        super.onPostExecute(result);
                    } else{
                        return;
                    }
                }
                else{
                    return;
                }

            }
            catch (Exception ex){

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String[] objects) {
            // Delegates to loadApps, whose null result is passed on to onPostExecute.
            return loadApps(objects);
        }

        @Override
        protected void onPostExecute(String result) {
            // Every step of the UI update is done in showResult, which catches its own exceptions.
            showResult(result);
        }
    }
}
