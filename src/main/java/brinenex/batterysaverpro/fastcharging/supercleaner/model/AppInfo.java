/*
 * Data holder for one app row, shared by several lists. Name, package, process and selection state
 * sit behind getters and setters, while version, install date and sizes are public fields. Nothing
 * is computed here; every value is what the creator set, and unset sizes stay 0.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.model;

/**
 * One installed or running app as the lists show it. Memory is the process PSS in KB; the
 * sizes are bytes.
 */
public class AppInfo {

    private CharSequence appName;
    private String packageName;
    private String appType;
    private int pid;
    /**
     * Kept in KB, so a process of 1.5 MB reads 1536.
     */
    private int memorySize;
    private boolean checked;
    private boolean running;
    private boolean ignored;
    private boolean appProcess;
    private boolean checkable;

    public String versionName;
    public String installDate;
    public boolean isUserApp;
    public boolean isLast;
    /**
     * In bytes. JunkScanner fills cacheSize and leaves the other sizes at 0.
     */
    public long cacheSize;
    public long dataSize;
    public long appSize;
    public long totalSize;

    public CharSequence getAppName() {
        return appName;
    }

    public void setAppName(CharSequence appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getMemorySize() {
        return memorySize;
    }

    public void setMemorySize(int memorySize) {
        this.memorySize = memorySize;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public void setAppProcess(boolean appProcess) {
        this.appProcess = appProcess;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }
}
