/*
 * Keeps the set of locked packages in memory, keyed by package name, and mirrors it in
 * apps_locked.json in the app's data directory, shaped as {"data":[{"package_name":...}]}. The
 * constructor writes that file with one seed entry when it does not exist, then always loads it.
 * add and remove change the table and rewrite the whole file through save. Only package names are
 * persisted, so on load each entry is rebuilt as a locked LockedApp whose name is looked up again
 * from its package. Being present in the table is what counts as locked.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.appslock.data;

import android.content.Context;

import brinenex.batterysaverpro.fastcharging.supercleaner.utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>LockedAppStore</code> accesses a local store of locked apps.
 */
public class LockedAppStore {
    /**
     * Keyed by package name, so adding the same package twice keeps a single entry holding the
     * later object.
     */
    private Hashtable<String, LockedApp> entries = new Hashtable<String, LockedApp>();

    private String filePath;

    private Context context;

    /**
     * Creates an instance of <code>LockedAppStore</code>.
     *
     * @param c The application context. This is used to load the store.
     */
    public LockedAppStore(Context c) {
        context = c;
        filePath = AppUtils.getDataDirPath(context) + File.separatorChar
                + "apps_locked.json";

        // On both paths load runs afterwards, so after construction the table reflects the file's
        // contents.
        if (AppUtils.fileExists(filePath)) {

            load();
        } else {

            try {
                AppUtils.writeFile(filePath,
                        "{\n  \"data\": " + "[{\"package_name\":\"com.android.exam\"}"
                                + "  ]\n}\n");
            } catch (IOException e) {

                // A failed write is only printed, and load still runs afterwards.
                e.printStackTrace();
            }
            load();
        }
    }

    /**
     * Loads the application's locked app store from its store file (apps_locked.json).
     */
    public void load() {
        try {
            String file = AppUtils.readFile(context,
                    filePath);

            // A malformed file, or one without a "data" array, raises JSONException, which is
            // caught below. Entries put before the failure stay: if the third object lacks
            // package_name, the first two remain loaded.
            JSONObject root = new JSONObject(file);
            JSONArray data = root.getJSONArray("data");

            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);
                String pkg = obj.getString("package_name");

                // Every loaded app is marked locked. Loading puts entries into the existing table
                // without clearing it, so calling load again does not drop entries already held.
                entries.put(pkg, new LockedApp(AppUtils.getAppName(context, pkg), pkg, true));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds an application to the locked app store.
     *
     * @param app The app to add to the store.
     */
    public void add(LockedApp app) {
        try {

            if (entries != null && app != null) {
                entries.put(app.getPackageName(), app);

                // The file is rewritten after each change, so after a successful add it matches
                // the table.
                save();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Determines whether the application is currently locked.
     *
     * @param packageName The application's package name.
     * @return <code>true</code> if the application is locked; <code>false</code>
     * otherwise.
     */
    public boolean isLocked(String packageName) {
        boolean isLocked = false;

        try {

            if (entries != null && packageName != null) {
                // The answer rests only on whether the key is present; the stored LockedApp's
                // locked flag is not consulted, so an entry added with locked false still reads as
                // locked here.
                if (entries.containsKey(packageName))
                    isLocked = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isLocked;
    }

    /**
     * Saves the locked app store back to its file (apps_locked.json).
     */
    public synchronized void save() {

        if (entries != null && filePath != null) {
            JSONArray data = new JSONArray();

            try {
                // Hashtable iteration order is unspecified, so entries may be written in a
                // different order from the one they were added in.
                Set<String> keySet = entries.keySet();

                for (String key : keySet) {
                    JSONObject obj = new JSONObject();
                    obj.put("package_name", entries.get(key).getPackageName());

                    data.put(obj);
                }

                JSONObject root = new JSONObject();
                root.put("data", data);

                // The whole list replaces the file in one write; synchronized stops two saves
                // through the same instance from running at once.
                AppUtils.writeFile(filePath, root.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Removes an app from the locked store.
     *
     * @param app The app to remove.
     */
    public void remove(LockedApp app) {
        try {
            if (entries != null && app != null) {
                // Removal is by package name, so any LockedApp with the same package removes the
                // entry; an absent package still triggers a save.
                entries.remove(app.getPackageName());

                save();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
