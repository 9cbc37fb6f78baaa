/*
 * Scans the removable storage volume and the primary external storage for .apk files on a
 * background AsyncTask, and files each one as installed or not installed depending on whether
 * PackageManager knows its package. The scan appends to two lists that the ApkListAdapter holds by
 * reference. When the scan finishes, onScanComplete sorts both lists by label and replaces the
 * progress view with either the list or an empty message. openInstalledItem and
 * openUninstalledItem record a position and mode that deleteSelectedItem and onResume read later.
 * The bulk delete removes every checked file and then rescans, and onDestroy sets stopRequested so
 * that a running recursive walk returns.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.adapter.ApkListAdapter;
import brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.model.ApkInfo;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.DialogManager;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.AppUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.view.CircularProgressView;

import com.rey.material.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ApkFileFragment extends Fragment {

	public static ApkFileFragment instance = null;
	private View rootView;
	AsyncTask scanTask;
	private PackageManager packageManager;
	/**
	 * Set only in onDestroy, and checked before each directory entry in scanDirectory so a
	 * recursive walk unwinds early.
	 */
	boolean stopRequested = false;
	/**
	 * True from the start of scanInBackground until onScanFinished runs, and reload reads it to
	 * avoid starting a second scan.
	 */
	boolean scanning = false;
	private CircularProgressView progressView;
	private ExpandableListView listView;
	/**
	 * The same list objects are passed to the adapter, so the scan's add calls are what fill the
	 * displayed groups.
	 */
	ArrayList<ApkInfo> installedApks = new ArrayList<ApkInfo>();
	ArrayList<ApkInfo> uninstalledApks = new ArrayList<ApkInfo>();
	private ApkListAdapter adapter;
	private PackageInfo packageInfo;
	/**
	 * Set by openInstalledItem or openUninstalledItem, and tells deleteSelectedItem which list
	 * selectedPosition indexes into.
	 */
	private boolean installedMode = true;
	private FrameLayout cleanButton;
	private int selectedPosition;
	private DialogManager cleaner;
	int requestCode = 0;
	/**
	 * Counts checked items across both lists through the toggle methods, is reset to zero by
	 * reload, and is passed to the delete dialog.
	 */
	public int selectedCount = 0;

	public static ApkFileFragment newInstance() {
		Bundle b = new Bundle();
		// The static field is overwritten on every call. The adapter and dialogs are handed the
		// fragment itself, which stays right when the system recreates it without this method.
		instance = new ApkFileFragment();
		instance.setArguments(b);
		return instance;
	}

	// Uses the hidden StorageVolume API to find the first volume whose removable flag matches
	private static String getVolumePath(final Context context,
			final boolean removable) {
		final StorageManager storageManager = (StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);
		try {
			final Class<?> storageVolumeClazz = Class
					.forName("android.os.storage.StorageVolume");
			final Method getVolumeList = storageManager.getClass().getMethod(
					"getVolumeList");
			final Method getPath = storageVolumeClazz.getMethod("getPath");
			final Method isRemovable = storageVolumeClazz
					.getMethod("isRemovable");
			final Object result = getVolumeList.invoke(storageManager);
			final int length = Array.getLength(result);
			for (int i = 0; i < length; i++) {
				final Object storageVolumeElement = Array.get(result, i);
				final String path = (String) getPath.invoke(storageVolumeElement);
				final boolean isRemovablePath = (Boolean) isRemovable.invoke(storageVolumeElement);
				// The first volume that matches wins, so when several volumes report the same
				// removable flag, only the first one's path is returned.
				if (removable == isRemovablePath) {
					return path;
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Reached when no volume matches or any reflective step throws, and scanDirectory treats
		// the null as nothing to scan.
		return null;
	}

	/**
	 * A null path returns false without touching the file system, and so does a failed
	 * File.delete.
	 */
	private boolean deleteFile(String path) {
		File file = null;
		if (path != null)
			file = new File(path);
		return file != null ? file.delete() : false;
	}

	private void scanDirectory(String directoryName) {
		if (directoryName == null)
			return;
		File directory = new File(directoryName);
		// listFiles yields null for an unreadable path or a path that is not a directory, and the
		// loop below calls it a second time.
		if (directory.listFiles() == null)
			return;
		for (File file : directory.listFiles()) {
			if (stopRequested)
				return;
			if (file != null) {
				// Hidden directories are not entered, but hidden files are still tested for the
				// .apk suffix, and recursion depth follows directory depth.
				if (file.isDirectory() && !file.isHidden())
					scanDirectory(file.toString());
				else {
					// The suffix test is case-sensitive, so a file named "x.APK" is not listed.
					if (file.getName().endsWith(".apk")) {
						packageInfo = packageManager.getPackageArchiveInfo(
								file.getAbsolutePath(), 0);
						if (packageInfo != null) {
							// Pointing both source paths at the archive lets loadIcon and
							// loadLabel read resources from this uncopied file.
							packageInfo.applicationInfo.sourceDir = file
									.getAbsolutePath();
							packageInfo.applicationInfo.publicSourceDir = file
									.getAbsolutePath();
							if (isInstalled(packageInfo.packageName)) {
								installedApks.add(new ApkInfo(
										packageInfo.applicationInfo
												.loadIcon(packageManager),
										packageInfo.packageName,
										packageInfo.applicationInfo
												.loadLabel(packageManager), file
												.getPath(), file
												.getAbsolutePath(),
										file.length(),
										packageInfo.versionName));
							} else 
								uninstalledApks.add(new ApkInfo(
									packageInfo.applicationInfo
											.loadIcon(packageManager),
									packageInfo.packageName,
									packageInfo.applicationInfo
											.loadLabel(packageManager), file
											.getPath(), file.getAbsolutePath(),
									file.length(), packageInfo.versionName));
						} else {
							// An archive that cannot be parsed goes into the uninstalled list with
							// no icon, an empty package name and the last path segment as its
							// label, so "/sdcard/Download/x.apk" becomes "x.apk".
							String[] pathSegments = file.getPath().split("/");
							uninstalledApks.add(new ApkInfo(null, "", pathSegments[pathSegments.length - 1].toString(), file
									.getPath(), file.getAbsolutePath(), file
									.length(), ""));
						}
					}
				}
			}
		}
	}

	/**
	 * doInBackground always returns null, so the map handed to onScanFinished carries nothing, and
	 * results reach the UI only through the fragment's lists.
	 */
	public class ScanTask extends AsyncTask<Void, String, HashMap<String, HashMap<String, ArrayList<String>>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected HashMap<String, HashMap<String, ArrayList<String>>> doInBackground(Void... params) {
			return scanInBackground(params);
		}

		protected void onScanProgress(String... values) {
			if (stopRequested)
				return;
		}

		protected void onScanFinished(HashMap<String, HashMap<String, ArrayList<String>>> mediaGroups) {
			super.onPostExecute(mediaGroups);
			scanning = false;
			onScanComplete();
		}

		protected HashMap<String, HashMap<String, ArrayList<String>>> scanInBackground(
				Void... params) {
			scanning = true;
			try {
				// The removable volume is walked first and primary external storage second, and
				// both append to the same two lists.
				scanDirectory(getVolumePath(getContext(), true));
				scanDirectory(Environment.getExternalStorageDirectory()
						.toString());
				publishProgress("");
				// Holds the background thread for 500 ms after the walk, which delays
				// onPostExecute and the switch from the progress view.
				SystemClock.sleep(500);
			} catch (Exception e) {}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			onScanProgress(values);
		}

		@Override
		protected void onPostExecute(HashMap<String, HashMap<String, ArrayList<String>>> mediaGroups) {
			onScanFinished(mediaGroups);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.frangment_apps_apk_file, container,
				false);
		packageManager = getContext().getPackageManager();
		progressView = (CircularProgressView) rootView
				.findViewById(R.id.progress_bar);
		listView = (ExpandableListView) rootView
				.findViewById(R.id.expandableListView);

		cleanButton = (FrameLayout) rootView.findViewById(R.id.btn_clean);
		cleanButton.setOnClickListener(clickListener);
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/RobotoCondensed-Bold.ttf");
		((TextView) rootView.findViewById(R.id.tv_clean)).setTypeface(tf);

		progressView.setColor(getResources().getColor(R.color.color_progress_loading));
		adapter = new ApkListAdapter(getActivity(), this, installedApks,
				uninstalledApks);
		listView.setAdapter(adapter);
		listView.expandGroup(0);
		listView.expandGroup(1);
		cleaner = new DialogManager(getActivity());
		
		// Without storage permission no scan starts here, and onRequestPermissionsResult starts
		// one later.
		if (AppUtils.hasStoragePermission(getContext()))
			scanTask = new ScanTask().executeOnExecutor(
					ScanTask.THREAD_POOL_EXECUTOR, new Void[0]);
		
		return rootView;
	}

	

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_clean:
				cleaner.showDeleteApkDialog(ApkFileFragment.this, selectedCount);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Kept for the check against 101 in onResume().
		this.requestCode = requestCode;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Starts a scan whatever grantResults holds, and does not check the scanning flag first.
		scanTask = new ScanTask().executeOnExecutor(
				ScanTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	public void reload() {
		progressView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		// A scan that is already running keeps filling its lists, so they are neither cleared
		// under it nor is a second scan started.
		if (!scanning) {
			if (installedApks != null)
				installedApks.clear();
			if (uninstalledApks != null)
				uninstalledApks.clear();
			selectedCount = 0;
			scanTask = new ScanTask().executeOnExecutor(
					ScanTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
	}

	public void deleteSelected() {
		// Failed deletions are not reported, and reload then clears and rescans so the lists
		// follow what is left on disk, unless a scan is already running.
		for (ApkInfo apkInfo : installedApks) {
			if (apkInfo != null && apkInfo.checked) {
				deleteFile(apkInfo.filePath);
			}
		}
		for (ApkInfo apkInfo : uninstalledApks) {
			if (apkInfo != null && apkInfo.checked) {
				deleteFile(apkInfo.filePath);
			}
		}
		reload();
	}

	/**
	 * Uses the position stored by the last open call, and removes the entry from the list only
	 * when the file was actually deleted.
	 */
	public void deleteSelectedItem() {
		boolean delete = false;
		if (installedMode){
			delete = deleteFile(installedApks.get(selectedPosition).filePath);
			if (delete) {
				installedApks.remove(selectedPosition);
				adapter.notifyDataSetChanged();
			}
		}
		else{
			delete = deleteFile(uninstalledApks.get(selectedPosition).filePath);
			if (delete){
				uninstalledApks.remove(selectedPosition);
				adapter.notifyDataSetChanged();
			}
		}

		
	}

	public void onScanComplete() {
		try {
			Collections.sort(installedApks, new ApkNameComparator());
			Collections.sort(uninstalledApks, new ApkNameComparator());
			// The clean button is looked up through the activity rather than rootView.
			if (installedApks.size() > 0 || uninstalledApks.size() > 0) {
				progressView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				getActivity().findViewById(R.id.btn_clean)
						.setVisibility(View.VISIBLE);
				
			} else {
				progressView.setVisibility(View.GONE);
				rootView.findViewById(R.id.tv_no_item).setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {}
	}

	/**
	 * getApplicationInfo throws NameNotFoundException for an unknown package, which leaves the
	 * result false.
	 */
	public boolean isInstalled(String packageName) {
		boolean isInstalled = false;
		try {
			getActivity().getPackageManager()
					.getApplicationInfo(packageName, 0);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {}
		return isInstalled;
	}

	public void openInstalledItem(int position) {
		selectedPosition = position;
		installedMode = true;
		cleaner.showApkDetailDialog(this, installedApks.get(position), true);
	}

	/**
	 * The counter follows the new state. For example, checking an unchecked item raises it from 0
	 * to 1, and unchecking it again brings it back to 0. A bad index throws at the first get,
	 * before the counter changes.
	 */
	public void toggleInstalledItem(int position) {
		try {
			installedApks.get(position).checked = !installedApks.get(
					position).checked;
			adapter.notifyDataSetChanged();
			if (installedApks.get(position).checked)
				selectedCount ++;
			else
				selectedCount --;
		} catch (Exception e) {}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// refreshPending is a static flag on ActivityAppsManager that is consumed here once, and
		// the empty message is hidden before reload shows the progress view.
		if (isVisibleToUser && ActivityAppsManager.refreshPending){
			ActivityAppsManager.refreshPending = false;
			rootView.findViewById(R.id.tv_no_item).setVisibility(View.INVISIBLE);
			reload();
		}
	}
	
	public void toggleUninstalledItem(int position) {
		try {
			uninstalledApks.get(position).checked = !uninstalledApks
					.get(position).checked;
			adapter.notifyDataSetChanged();
			if (uninstalledApks.get(position).checked)
				selectedCount ++;
			else
				selectedCount --;
		} catch (Exception e) {}
	}

	public void openUninstalledItem(int position) {
		selectedPosition = position;
		installedMode = false;
		cleaner.showApkDetailDialog(
				this, uninstalledApks.get(position), false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Moves APKs that were installed in the meantime into the installed list
		if (requestCode == 101 && !installedMode){
			for (int i = 0; i<uninstalledApks.size(); i++){
				if (isInstalled(uninstalledApks.get(i).packageName)){
					// Flags ActivityAppsManager that at least one item changed group.
					ActivityAppsManager.resumePending = true;
					installedApks.add(uninstalledApks.get(i));
					uninstalledApks.remove(i);
					// Stepping back rechecks slot i, which now holds the next element. For
					// example, removing index 2 of 5 moves the old index 3 into slot 2.
					i--;
				}
			}
			Collections.sort(installedApks, new ApkNameComparator());
			adapter.notifyDataSetChanged();
			
		}
			
	}
	
	@Override
	public void onDestroy() {
		// Ends a scan still walking the storage.
		stopRequested = true;
		// Clearing also empties the adapter's view of the data, because it holds the same list
		// objects.
		if (installedApks != null){
			installedApks.clear();
			installedApks = null;
		}
		if (uninstalledApks != null){
			uninstalledApks.clear();
			uninstalledApks = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Casts both arguments to ApkInfo and orders them by label text ignoring case, so "alpha"
	 * sorts before "Beta". Unparsed archives sort by their file name, which serves as their label.
	 */
	public class ApkNameComparator implements Comparator<Object> {
		public int compareNames(ApkInfo m1, ApkInfo m2) {
				return m1.label.toString()
						.compareToIgnoreCase(
								m2.label.toString());
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareNames((ApkInfo) lhs, (ApkInfo) rhs);
		}
	}

}
