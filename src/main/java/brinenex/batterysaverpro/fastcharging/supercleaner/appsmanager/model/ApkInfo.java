/*
 * Holds what the APK list shows for one archive found on storage, plus a checked flag for
 * selection. Every public field is set by the constructor except checked, which starts false.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.model;

import android.graphics.drawable.Drawable;

/**
 * One APK file found on storage. displayPath is the path as scanned, filePath the absolute path
 * used to install or delete it; size is in bytes.
 */
public class ApkInfo {

    public Drawable icon;
    public String packageName;
    public CharSequence label;
    public String displayPath;
    public String filePath;
    public long size;
    public String versionName;
    public boolean checked;

    public ApkInfo(Drawable icon, String packageName, CharSequence label, String displayPath, String filePath, long size, String versionName) {
        this.icon = icon;
        this.packageName = packageName;
        this.label = label;
        this.displayPath = displayPath;
        this.filePath = filePath;
        this.size = size;
        this.versionName = versionName;
    }
}
