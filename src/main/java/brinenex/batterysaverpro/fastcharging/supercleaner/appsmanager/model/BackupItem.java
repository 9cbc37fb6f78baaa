/*
 * A plain pair of package name and label in public fields, filled by the constructor with no null
 * checks.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.model;

/**
 * An installed app queued for APK backup: its package and the label shown while it is copied.
 */
public class BackupItem {

    public String packageName;
    public String label;

    public BackupItem(String packageName, String label) {
        this.packageName = packageName;
        this.label = label;
    }
}
