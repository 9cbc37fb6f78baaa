/*
 * Scans for junk in a background task and builds three results: per-type maps from entry key to
 * file paths, a size map holding both per-type and per-key byte totals, and the list of apps that
 * have a cache. doInBackground first walks shared storage with scanFolder, then checks every
 * installed app's cache. Every finding goes through add, which updates the maps and the running
 * total. Progress is throttled and shown on the UI thread, and onPostExecute hands the maps to the
 * listener unless the scan was cancelled.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.junkclean.scanner;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Process;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.junkclean.ActivityCleanJunk;
import brinenex.batterysaverpro.fastcharging.supercleaner.junkclean.CleanResultFragment;
import brinenex.batterysaverpro.fastcharging.supercleaner.junkclean.ScanFragment;
import brinenex.batterysaverpro.fastcharging.supercleaner.model.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Finds junk on shared storage and in the apps' caches. The scan starts when the scanner is built,
 * runs off the UI thread, shows its progress in the ScanFragment and hands the result to the
 * listener on the UI thread.
 * <p>
 * The result maps each type to its entries (an entry's key is a path or a fixed name such as
 * "Log files"; its value lists the files to delete), and sizes hold bytes per type and per entry
 * key. The "system cache" entries are keyed by package name, one AppInfo per app in the app list.
 */
public class JunkScanner extends AsyncTask<Void, Object, Void> {
  /** The junk types, in the order the result list shows them. */
  public static final String[] TYPES = {"system cache", "APK", "Download", "Ad Cache", "bin"};
  /** Other files at least this big are listed as large files ("bin"). */
  private static final long LARGE_FILE_BYTES = 10L * 1024 * 1024;
  /** Folders whose name matches this (".adcache", "ad_cache", "ads_cache", ...) are ad caches. */
  private static final String AD_FOLDER = "\\.?ads?[_.]?cache";

  private final Context context;
  private final ScanFragment scanFragment;
  private ScanListener listener;
  /**
   * volatile because the UI thread sets it while the worker thread reads it between folders and
   * between apps.
   */
  private volatile boolean cancelled;
  /**
   * Filled on the worker thread. The listener reads it only from onPostExecute, which AsyncTask
   * runs after doInBackground ends.
   */
  private final HashMap<String, HashMap<String, ArrayList<String>>> junkByType = new HashMap<>();
  private final HashMap<String, Double> sizes = new HashMap<>();
  private final ArrayList<AppInfo> appCaches = new ArrayList<>();
  /**
   * Running total in bytes over all types, sent with each progress update.
   */
  private double found;
  /**
   * Time of the last published update. It starts at 0, so the first call always publishes.
   */
  private long lastProgress;
  /**
   * Set only when storage is mounted. The trailing "/" stops a sibling folder from matching by
   * prefix, e.g. ".../Downloads2/x" does not match ".../Download/".
   */
  private String downloadPath;

  public interface ScanListener {
    void onScanCompleted(HashMap<String, HashMap<String, ArrayList<String>>> junkByType,
                         HashMap<String, Double> sizeByType, ArrayList<AppInfo> appCaches);
  }

  public JunkScanner(ActivityCleanJunk activity, ScanFragment scanFragment, CleanResultFragment resultFragment) {
    this.context = activity.getApplicationContext();
    this.scanFragment = scanFragment;
    for (String type : TYPES) {
      // Every type gets an empty map and a 0.0 size before the scan, so add and the result screen
      // can read any type without a null check.
      junkByType.put(type, new HashMap<String, ArrayList<String>>());
      sizes.put(type, 0.0);
    }
    // A new scan over a shown result brings the progress view back.
    if (resultFragment != null && resultFragment.isAdded()) {
      // commit is applied later on the main thread, so early progress can arrive before the
      // ScanFragment has a view.
      activity.getSupportFragmentManager().beginTransaction().replace(R.id.layout_detail, scanFragment).commit();
    }
    // The scan starts here in the constructor, on the shared thread pool. The listener must be set
    // before control returns to the main loop, or onPostExecute may find none.
    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public void setScanListener(ScanListener listener) {
    this.listener = listener;
  }

  /** A cancelled scan stops walking and reports nothing. */
  public void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
  }

  @Override
  protected Void doInBackground(Void... params) {
    // Without mounted shared storage, only app caches are scanned.
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      File root = Environment.getExternalStorageDirectory();
      downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/";
      scanFolder(root, new File(root, "Android"));
    }
    scanAppCaches();
    return null;
  }

  /**
   * Walks a folder tree, leaving out skip (the apps' own folders, counted by scanAppCaches).
   */
  private void scanFolder(File folder, File skip) {
    File[] files = folder.listFiles();
    // A folder that cannot be listed is skipped. Cancellation is checked once per folder, so a
    // cancel stops the walk at the next folder.
    if (files == null || cancelled) {
      return;
    }
    showProgress(folder.getAbsolutePath());
    for (File file : files) {
      // Lower-cased in Locale.US so matching is the same in every device language, e.g.
      // "ADS_CACHE" becomes "ads_cache" and matches AD_FOLDER.
      String name = file.getName().toLowerCase(Locale.US);
      String path = file.getAbsolutePath();
      if (file.isDirectory()) {
        // Ad cache and .thumbnails folders are taken whole and not walked further, so any .apk or
        // large file inside them counts only under Ad Cache.
        if (name.matches(AD_FOLDER)) {
          addFiles("Ad Cache", path, file);
        } else if (name.equals(".thumbnails")) {
          addFiles("Ad Cache", "thumbnails", file);
        } else if (!file.equals(skip)) {
          String[] children = file.list();
          // An empty folder is recorded with 0 bytes under the single "Empty folders" entry. A
          // folder whose list returns null goes to scanFolder, which then skips it.
          if (children != null && children.length == 0) {
            add("Ad Cache", "Empty folders", path, 0);
          } else {
            scanFolder(file, skip);
          }
        }
      } else if (name.endsWith(".apk")) {
        add("APK", path, path, file.length());
      } else if (path.startsWith(downloadPath)) {
        add("Download", path, path, file.length());
      } else if (name.endsWith(".log")) {
        add("Ad Cache", "Log files", path, file.length());
      } else if (file.length() >= LARGE_FILE_BYTES) {
        add("bin", path, path, file.length());
      }
    }
  }

  /** Every file under folder goes into one entry. */
  private void addFiles(String type, String key, File folder) {
    // All files in the tree share one key, so the entry's size is the sum of the whole tree; e.g.
    // two 1024-byte files under .adcache/x give one entry of 2048 bytes.
    File[] files = folder.listFiles();
    if (files != null) {
      for (File file : files) {
        if (file.isDirectory()) {
          addFiles(type, key, file);
        } else {
          add(type, key, file.getAbsolutePath(), file.length());
        }
      }
    }
  }

  private void scanAppCaches() {
    PackageManager pm = context.getPackageManager();
    File dataDir = new File(Environment.getExternalStorageDirectory(), "Android/data");
    // Flag 0 returns every installed app, system apps included; cancellation is checked before
    // each app.
    for (ApplicationInfo app : pm.getInstalledApplications(0)) {
      if (cancelled) {
        return;
      }
      showProgress(app.packageName);
      File cacheDir = new File(dataDir, app.packageName + "/cache");
      // Only apps with a positive cache size are listed, so an app with nothing cached or an
      // unreadable cache is left out.
      long bytes = getCacheBytes(app, cacheDir);
      if (bytes > 0) {
        AppInfo info = new AppInfo();
        info.setAppName(pm.getApplicationLabel(app).toString());
        info.setPackageName(app.packageName);
        info.cacheSize = bytes;
        appCaches.add(info);
        // The entry is keyed by package name, the key CleanResultFragment uses to find it, and
        // holds the app's cache folder path.
        add("system cache", app.packageName, cacheDir.getAbsolutePath(), bytes);
      }
    }
  }

  /**
   * The system's count of the app's cache where usage access allows it (API 26+), else the size
   * of its cache folder on shared storage.
   */
  private long getCacheBytes(ApplicationInfo app, File cacheDir) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      try {
        StorageStatsManager stats = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        // app.storageUuid selects the volume the app is installed on, and the count covers the
        // current user only.
        return stats.queryStatsForPackage(app.storageUuid, app.packageName, Process.myUserHandle()).getCacheBytes();
      } catch (Exception e) {
        // No usage access or unknown package: fall back to the folder.
      }
    }
    return getFolderBytes(cacheDir);
  }

  private long getFolderBytes(File file) {
    File[] files = file.listFiles();
    // listFiles returns null for a plain file, a missing path or an unreadable folder; only a
    // plain file has a size, and the others count 0.
    if (files == null) {
      return file.isFile() ? file.length() : 0;
    }
    long bytes = 0;
    for (File child : files) {
      bytes += getFolderBytes(child);
    }
    return bytes;
  }

  private void add(String type, String key, String path, long bytes) {
    // junkByType.get(type) is never null for a type in TYPES, because the constructor created them
    // all.
    ArrayList<String> paths = junkByType.get(type).get(key);
    if (paths == null) {
      paths = new ArrayList<String>();
      junkByType.get(type).put(key, paths);
    }
    paths.add(path);
    sizes.put(type, sizes.get(type) + bytes);
    // Per-key totals share the map with the type totals. For example, two 300-byte logs set "Log
    // files" to 600 and add 600 to "Ad Cache".
    sizes.put(key, (sizes.containsKey(key) ? sizes.get(key) : 0) + bytes);
    found += bytes;
  }

  /** At most ten updates a second reach the UI. */
  private void showProgress(String path) {
    long now = System.currentTimeMillis();
    // Uses a 100 ms gap: with calls at 0, 50 and 120 ms, only those at 0 and 120 publish. A
    // skipped path is never shown, but found goes out with the next update.
    if (now - lastProgress >= 100) {
      lastProgress = now;
      // found is boxed to a Double, which onProgressUpdate casts back.
      publishProgress(path, found);
    }
  }

  @Override
  protected void onProgressUpdate(Object... values) {
    // Runs on the UI thread; values[0] is the path and values[1] the running total.
    scanFragment.showProgress((String) values[0], (Double) values[1]);
  }

  @Override
  protected void onPostExecute(Void result) {
    // A cancelled scan that still finishes is dropped here. The listener receives the live maps,
    // not copies.
    if (!cancelled && listener != null) {
      listener.onScanCompleted(junkByType, sizes, appCaches);
    }
  }
}
