/*
 * Drives the junk-clean screen end to end under Robolectric by planting sized files in shadowed
 * external storage, opening the screen from the dashboard button and reading the list rows it
 * shows. setUp builds the same storage for every test. scanned() grants usage access, opens the
 * screen and polls until the APK group row appears, which marks the end of the scan. row(),
 * group() and item() find rows by their name text in the shown view tree, tick() toggles check
 * boxes, and clean() presses clean and waits for the done view.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.Callable;

import brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.ActivityAppsManager;
import brinenex.batterysaverpro.fastcharging.supercleaner.junkclean.ActivityCleanJunk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Junk clean as reached from the dashboard: scan storage, choose, see an item's detail, clean, done. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class JunkCleanTest {
    /**
     * Kept so tests can check which planted files survive a clean; the other two planted files are
     * never asserted on directly.
     */
    private File apk, download, large, log;

    @Before
    public void setUp() throws Exception {
        Application app = AppHost.app();
        // Mounted state, public directory and write permission are all set before the screen
        // opens, so the files planted below already sit in the storage root when a scan starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Sizes are chosen so each total is easy to trace: a 2 KB APK, a 3 KB download, an 11 MB
        // large file and a 512 B log, plus a 4 KB picture that must not count and a 1 KB app
        // cache.
        apk = file(storage, "old/game.apk", 2048);
        download = file(storage, "Download/movie.mp4", 3072);
        large = file(storage, "Movies/big.bin", 11 * 1024 * 1024);
        log = file(storage, "tmp/crash.log", 512);
        file(storage, "Movies/small.jpg", 4096);
        // The cache path names the package installed below, so its 1 KB is listed in the system
        // cache group as an item labelled with the app name Notes.
        file(storage, "Android/data/com.example.notes/cache/c.dat", 1024);
        AppHost.installApp("com.example.notes", "Notes", 0);
    }

    /**
     * Creates any missing parent directories and sets the file length without writing content, so
     * even 11 MB costs no data write; an existing file is resized to the given size.
     */
    private static File file(File dir, String path, long size) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    /**
     * Sets the usage-stats app op for this app's uid and package; MODE_ALLOWED counts as granted
     * and MODE_DEFAULT as not yet granted.
     */
    private static void setUsageAccess(int mode) {
        Context app = AppHost.app();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * Opens through the dashboard's clean-junk button, so every test also covers that this button
     * starts the screen.
     */
    private static ActivityCleanJunk open() throws Exception {
        ActivityGreenBattery home = AppHost.launch();
        home.findViewById(R.id.btn_clean_junk).performClick();
        return AppHost.opened(home, ActivityCleanJunk.class);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs up to 100 rounds of 50 ms real sleep plus idling, about five seconds, because the
        // scan and the clean finish off the main thread. The condition is checked once more at the
        // end, so a final true still passes.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            AppHost.idle(100);
        }
        assertTrue("timed out", condition.call());
    }

    /** Opens the screen with both permissions and waits for the scan result. */
    private static ActivityCleanJunk scanned() throws Exception {
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        final ActivityCleanJunk activity = open();
        waitFor(() -> group(activity, "APK") != null);
        return activity;
    }

    /** The shown row (group or item) whose name text starts with the given one. */
    private static View row(View view, int rowId, int nameId, String name) {
        // Searches the shown view tree depth first. A view carrying the row id ends the search in
        // its branch whether or not its name matches, and startsWith lets the name carry a suffix.
        // Only rows the list has laid out exist, hence the 2000 dp tall configuration and
        // expanding groups before looking for items.
        if (view == null) return null;
        if (view.getId() == rowId) {
            return ((TextView) view.findViewById(nameId)).getText().toString().startsWith(name) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), rowId, nameId, name);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View group(Activity activity, String type) {
        // Short keys map by position to the group title resources, so "bin" finds the large-file
        // group; a key not in the list gives index -1 and throws.
        String[] names = {"system cache", "APK", "Download", "Ad Cache", "bin"};
        int[] titles = {R.string.pc_system_cache, R.string.pc_obsolete_apk, R.string.pc_downloaded_file, R.string.pc_ad_cache, R.string.new_large_file};
        String title = activity.getString(titles[java.util.Arrays.asList(names).indexOf(type)]);
        return row(activity.findViewById(R.id.list_junk), R.id.btn_group_clean_junk, R.id.tv_name_group, title);
    }

    private static View item(Activity activity, String name) {
        return row(activity.findViewById(R.id.list_junk), R.id.btn_item_clean_junk, R.id.tv_name_item, name);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens every group, as the user does with the group buttons. */
    private static void expandAll(Activity activity) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list_junk);
        // Items of a collapsed group have no views, so item() would find none until this has run.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) list.expandGroup(i);
        AppHost.idle(100);
    }

    @Test
    public void scanListsTheJunkByGroupWithSizes() throws Exception {
        ActivityCleanJunk activity = scanned();
        // Group sizes count only checked items: nothing in APK is checked yet, so the group shows
        // 0 B while its game.apk item shows 2 KB.
        assertEquals("0 B", text(group(activity, "APK"), R.id.tv_size_group));
        assertEquals("1 KB", text(group(activity, "system cache"), R.id.tv_size_group));
        assertEquals("512 B", text(group(activity, "Ad Cache"), R.id.tv_size_group));
        // Total found is 11 MB + 2 KB + 3 KB + 512 B + 1 KB = 11,541,504 B, or 11.006 MB, shown as
        // 11.01 MB; the 4 KB picture is not part of it.
        assertEquals("11.01 MB", text(activity.getWindow().getDecorView(), R.id.tv_junk_found));
        expandAll(activity);
        assertEquals("2 KB", text(item(activity, "game.apk"), R.id.tv_size_item));
        assertEquals("3 KB", text(item(activity, "movie.mp4"), R.id.tv_size_item));
        assertEquals("11 MB", text(item(activity, "big.bin"), R.id.tv_size_item));
        assertEquals("Notes", text(item(activity, "Notes"), R.id.tv_name_item));
        assertNull("small files are no junk", item(activity, "small.jpg"));
        // Checked at first: the apps' caches and the ad cache (the log file).
        assertEquals(activity.getString(R.string.pc_clean) + " 1.5 KB", text(activity.getWindow().getDecorView(), R.id.tv_scanning));
        // A scan result with checked items leaves the clean button clickable, unlike the state
        // before any result.
        assertTrue(activity.findViewById(R.id.btn_clean_junk).isClickable());

        item(activity, "movie.mp4").performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("movie.mp4", text(detail.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("3 KB", text(detail.getWindow().getDecorView(), R.id.tv_size_size));
        View paths = detail.findViewById(R.id.recycler_view);
        // The path list is a RecyclerView, which has no child rows until it has been laid out, so
        // the looper is idled before its first row is read.
        AppHost.idle(100);
        assertEquals(download.getPath(), text(((ViewGroup) paths).getChildAt(0), R.id.tv_path));
    }

    /** Ticks or unticks a group's or an item's check box. */
    private static void tick(View row) {
        // A group row holds cb_group and an item row holds cb_item, so the group box is tried
        // first; a click flips whichever is found.
        View box = row.findViewById(R.id.cb_group) != null ? row.findViewById(R.id.cb_group) : row.findViewById(R.id.cb_item);
        box.performClick();
        AppHost.idle(100);
    }

    private static String clean(ActivityCleanJunk activity) throws Exception {
        activity.findViewById(R.id.btn_clean_junk).performClick();
        final View done = activity.findViewById(R.id.view_done);
        // Polls until the done view is shown, since cleaning finishes off the main thread, then
        // returns the summary text of that view.
        waitFor(() -> done.isShown());
        return text(done, R.id.tv_clean_junk_done_info);
    }

    @Test
    public void cleanDeletesExactlyTheCheckedFilesAndReportsTheirSize() throws Exception {
        ActivityCleanJunk activity = scanned();
        expandAll(activity);
        // Checked size starts at 1.5 KB: ticking game.apk adds 2 KB, the Download group adds 3 KB
        // and unticking the log in the ad cache group takes off 512 B, giving 6 KB.
        tick(item(activity, "game.apk"));
        tick(group(activity, "Download"));
        tick(item(activity, activity.getString(R.string.pc_log_file)));
        assertEquals(activity.getString(R.string.pc_clean) + " 6 KB", text(activity.getWindow().getDecorView(), R.id.tv_scanning));

        assertEquals(activity.getString(R.string.pc_cleaned) + " 6 KB", clean(activity));
        // Ticked files are gone, while the unticked log and the never-ticked large file stay; the
        // 1 KB app cache is part of the 6 KB, but its file is not checked here.
        assertFalse(apk.exists());
        assertFalse(download.exists());
        assertTrue(log.exists());
        assertTrue(large.exists());

        activity.findViewById(R.id.btn_app_manager).performClick();
        // The done view's app manager button starts ActivityAppsManager and finishes this screen.
        assertEquals(ActivityAppsManager.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uncheckingEverythingCleansNothing() throws Exception {
        ActivityCleanJunk activity = scanned();
        // Unticking the two groups that start checked takes 1 KB and 512 B off the 1.5 KB, leaving
        // 0 B; cleaning then still reaches the done view and reports 0 B.
        tick(group(activity, "system cache"));
        tick(group(activity, "Ad Cache"));
        assertEquals(activity.getString(R.string.pc_clean) + " 0 B", text(activity.getWindow().getDecorView(), R.id.tv_scanning));

        assertEquals(activity.getString(R.string.pc_cleaned) + " 0 B", clean(activity));
        assertTrue(log.exists());
        assertTrue(apk.exists());
    }

    @Test
    public void asksForUsageAccessFirstAndScansOnReturn() throws Exception {
        // MODE_DEFAULT leaves usage access ungranted, so the screen asks first instead of
        // scanning.
        setUsageAccess(AppOpsManager.MODE_DEFAULT);
        ActivityCleanJunk activity = open();
        assertFalse("nothing to clean before a result", activity.findViewById(R.id.btn_clean_junk).isClickable());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.btn_ok).performClick();
        // The OK button starts the usage access settings for a result; the test keeps that request
        // so it can send the result back later.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", settings.intent.getAction());
        // A full second of idling with no list_junk view shows that no scan starts while the
        // settings are open.
        AppHost.idle(1000);
        assertNull("no scan while the user is in the settings", activity.findViewById(R.id.list_junk));

        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        // Access is granted before the result arrives, as when the user switches it on in
        // settings; on that result the scan runs and the APK group appears.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        waitFor(() -> group(activity, "APK") != null);
        assertTrue(activity.findViewById(R.id.btn_clean_junk).isClickable());
    }
}
