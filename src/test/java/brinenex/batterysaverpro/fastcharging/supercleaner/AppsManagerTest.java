/*
 * Tests the apps manager screen reached from the dashboard on a device prepared in setUp: mounted
 * external storage with write permission, usage access allowed, a primary volume, and three
 * installed packages whose APKs are real files. Per-package sizes come from DeviceStorageStats, a
 * shadow that answers from a static map which setUp clears and refills, so every
 * StorageStatsManager instance gives the same figures. Tests open the screen, turn the pager to
 * the apps or APK page and wait in real time for background loading. They then check rows found by
 * name, the dialogs, the started intents and the files left on storage.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStorageStatsManager;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.ActivityAppsManager;
import brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.ApkFileFragment;
import brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.AppsManagerFragment;
import brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.AppsMonitorFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Apps manager as reached from the dashboard's tool row: installed apps, uninstall, backup, APK files. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppsManagerTest.DeviceStorageStats.class, qualifiers = "h2000dp")
public class AppsManagerTest {
    private static final String NOTES = "com.example.notes", MAPS = "com.example.maps";
    /**
     * The external storage root: backups go under Green Power/Backup APK, and APK files for the
     * scan are placed here.
     */
    private File storage;

    @Before
    public void setUp() throws Exception {
        android.app.Application app = AppHost.app();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Environment.getExternalStorageDirectory();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("primary", storage, "Internal", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                        .setIsPrimary(true).setIsEmulated(true).build());
        // These static flags outlive a single test, so clearing them keeps one test's values out
        // of the next.
        ActivityAppsManager.refreshPending = ActivityAppsManager.resumePending = false;
        // Cleared before the installs below, so figures from an earlier test never answer for this
        // one.
        DeviceStorageStats.byPackage.clear();
        // Notes has 3,000,000 code, 1,000,000 data and 500,000 cache bytes, shown later as
        // 4,500,000 in all; Maps has code only, and Phone is flagged as a system app.
        install(NOTES, "Notes", 0, 3_000_000, 1_000_000, 500_000);
        install(MAPS, "Maps", 0, 20_000_000, 0, 0);
        install("com.example.phone", "Phone", ApplicationInfo.FLAG_SYSTEM, 1_000, 0, 0);
        // The app itself gets zero sizes too, so a size query for its own package finds an entry
        // instead of throwing.
        reportSizes(app.getPackageName(), 0, 0, 0);
    }

    /** Installs a package whose code is a real file, with the sizes the system reports for it. */
    private static void install(String pkg, String label, int flags, long code, long data, long cache) throws Exception {
        // The APK sits in the cache dir and holds a short known text, which the backup test
        // compares with the copied file.
        File apk = new File(AppHost.app().getCacheDir(), pkg + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(("code of " + pkg).getBytes());
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "2.1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        // Both source paths point at the same file, so code reading either one finds it.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(AppHost.app().getPackageManager()).installPackage(info);
        reportSizes(pkg, code, data, cache);
    }

    private static void reportSizes(String pkg, long code, long data, long cache) {
        StorageStats stats = new StorageStats();
        // StorageStats has no public setters, so the byte counts are set through reflection.
        ReflectionHelpers.setField(stats, "codeBytes", code);
        ReflectionHelpers.setField(stats, "dataBytes", data);
        ReflectionHelpers.setField(stats, "cacheBytes", cache);
        DeviceStorageStats.byPackage.put(pkg, stats);
    }

    /** The system's per-app storage figures, the same for every context's StorageStatsManager. */
    @Implements(StorageStatsManager.class)
    public static class DeviceStorageStats extends ShadowStorageStatsManager {
        /**
         * Static, so the answer does not depend on which context's manager instance is asked.
         */
        static final Map<String, StorageStats> byPackage = new HashMap<>();

        @Implementation
        @Override
        protected StorageStats queryStatsForPackage(UUID volume, String pkg, UserHandle user) throws PackageManager.NameNotFoundException {
            // Only packages passed to reportSizes have figures; any other package throws
            // NameNotFoundException.
            if (!byPackage.containsKey(pkg)) throw new PackageManager.NameNotFoundException(pkg);
            return byPackage.get(pkg);
        }
    }

    private static ActivityAppsManager open() throws Exception {
        ActivityGreenBattery home = AppHost.launch();
        home.findViewById(R.id.btn_apps_manage).performClick();
        return AppHost.opened(home, ActivityAppsManager.class);
    }

    /** Runs the main looper while the app's background tasks work, until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 100 rounds of a 50 ms sleep plus an idle, about five seconds or more of real time,
        // before the final check.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            AppHost.idle(100);
        }
        assertTrue("timed out", condition.call());
    }

    /** The shown list row whose name is the given one, or null. */
    private static View find(View view, String name) {
        // A row is recognised by its id; a row with another name returns null at once, without
        // searching inside it.
        if (view.getId() == R.id.btn_app_manager_item) {
            return name.contentEquals(((TextView) view.findViewById(R.id.tv_app_name)).getText()) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Turns the pager to the page and returns its view. */
    private static View page(ActivityAppsManager activity, int position) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position);
        // The idle lets the page change and fragment views settle; the pages are then reached
        // through the static instance fields, where position 0 is the apps page and any other
        // position the APK page.
        AppHost.idle(500);
        return (position == 0 ? AppsManagerFragment.instance : ApkFileFragment.instance).getView();
    }

    /**
     * A removable card whose volume id is not a UUID string is added before the screen opens. The
     * apps page still loads and shows Notes at 4,500,000 bytes with the user-app type, the system
     * group collapsed, and the empty text on the APK page. Tapping Notes opens an info dialog with
     * its version and code size; its uninstall button starts ACTION_DELETE for
     * package:com.example.notes for a result.
     */
    @Test
    public void listsUserAndSystemAppsWithSizesAndInfo() throws Exception {
        // A removable card whose volume id is a FAT serial, not a UUID.
        shadowOf((StorageManager) AppHost.app().getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("card", Files.createTempDirectory("card").toFile(), "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                        .setIsRemovable(true).setFsUuid("1234-ABCD").build());
        final ActivityAppsManager activity = open();
        final View page = page(activity, 0);
        waitFor(() -> page.findViewById(R.id.layout_bottom).isShown() && find(page, "Notes") != null && find(page, "Maps") != null);
        View notes = find(page, "Notes");
        // 4,500,000 is 3,000,000 code plus 1,000,000 data plus 500,000 cache, formatted through
        // the same Formatter so the unit text matches.
        assertEquals(Formatter.formatFileSize(activity, 4_500_000), ((TextView) notes.findViewById(R.id.tv_app_size)).getText().toString());
        assertEquals(activity.getString(R.string.pc_user_app), ((TextView) notes.findViewById(R.id.tv_app_type)).getText().toString());
        assertNull("system group starts collapsed", find(page, "Phone"));
        final View noApk = ApkFileFragment.instance.getView().findViewById(R.id.tv_no_item);
        waitFor(() -> noApk.getVisibility() == View.VISIBLE);
        assertFalse("the apps page is not empty", page.findViewById(R.id.tv_no_item).isShown());

        notes.findViewById(R.id.btn_app_manager_item).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("2.1", ((TextView) info.findViewById(R.id.tv_version_name)).getText().toString());
        // The dialog's package size is the code bytes alone, 3,000,000, not the total.
        assertEquals(Formatter.formatFileSize(activity, 3_000_000), ((TextView) info.findViewById(R.id.tv_package_size_values)).getText().toString());
        info.findViewById(R.id.btn_uninstall).performClick();
        Intent delete = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + NOTES, delete.getDataString());
    }

    /**
     * With both rows checked, the first delete asked for is Maps. Once the package is removed and
     * RESULT_OK comes back, its row goes and the delete for Notes follows. Cancelling that one
     * keeps the Notes row and starts no further delete.
     */
    @Test
    public void batchUninstallSendsOneDeleteAfterAnotherAndDropsRemovedRows() throws Exception {
        ActivityAppsManager activity = open();
        final View page = page(activity, 0);
        waitFor(() -> find(page, "Notes") != null && find(page, "Maps") != null);
        find(page, "Maps").findViewById(R.id.btn_check).performClick();
        find(page, "Notes").findViewById(R.id.btn_check).performClick();
        page.findViewById(R.id.btn_uninstall).performClick();

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult first = shadow.getNextStartedActivityForResult();
        assertEquals("package:" + MAPS, first.intent.getDataString());
        // The package is removed before the result is delivered, matching an uninstall that went
        // through.
        shadowOf(activity.getPackageManager()).deletePackage(MAPS);
        shadow.receiveResult(first.intent, android.app.Activity.RESULT_OK, null);
        AppHost.idle(500);
        assertNull(find(page, "Maps"));

        ShadowActivity.IntentForResult second = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, second.intent.getAction());
        assertEquals("package:" + NOTES, second.intent.getDataString());
        // The user cancels: the row stays and the chain ends.
        shadow.receiveResult(second.intent, android.app.Activity.RESULT_CANCELED, null);
        AppHost.idle(500);
        assertNotNull(find(page, "Notes"));
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        // Another intent started for a result is allowed here, as long as it is not a delete.
        assertTrue(next == null || !Intent.ACTION_DELETE.equals(next.intent.getAction()));
    }

    /**
     * With nothing checked, backup opens no dialog, so the latest dialog is still the one from
     * before. With Notes checked, the progress dialog counts 1/1 and the copy in the backup folder
     * holds the same bytes as the installed file; Maps is not copied.
     */
    @Test
    public void backupCopiesTheCheckedAppsApkToTheBackupFolder() throws Exception {
        ActivityAppsManager activity = open();
        final View page = page(activity, 0);
        waitFor(() -> find(page, "Notes") != null);
        Dialog before = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.btn_backup).performClick();
        assertSame("nothing checked, no backup", before, ShadowDialog.getLatestDialog());

        find(page, "Notes").findViewById(R.id.btn_check).performClick();
        page.findViewById(R.id.btn_backup).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        // btn_ok turning visible marks the end of the copying, so the wait ends there.
        waitFor(() -> progress.findViewById(R.id.btn_ok).getVisibility() == View.VISIBLE);
        File copy = new File(storage, "Green Power/Backup APK/Notes.apk");
        assertEquals("code of " + NOTES, new String(Files.readAllBytes(copy.toPath())));
        assertFalse(new File(storage, "Green Power/Backup APK/Maps.apk").exists());
        assertEquals("1/1", ((TextView) progress.findViewById(R.id.tv_count)).getText().toString());
        assertEquals(activity.getString(R.string.pc_backup_tips, 1), ((TextView) progress.findViewById(R.id.tv_backup)).getText().toString());
    }

    /**
     * A plain file named Green Power makes creating the folder fail, so no copy is written and the
     * tip reports 0 apps backed up.
     */
    @Test
    public void backupThatCannotBeWrittenReportsNoAppBackedUp() throws Exception {
        // A file stands where the backup folder goes, so no copy can be written.
        assertTrue(new File(storage, "Green Power").createNewFile());
        ActivityAppsManager activity = open();
        final View page = page(activity, 0);
        waitFor(() -> find(page, "Notes") != null);
        find(page, "Notes").findViewById(R.id.btn_check).performClick();
        page.findViewById(R.id.btn_backup).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> progress.findViewById(R.id.btn_ok).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.pc_backup_tips, 0), ((TextView) progress.findViewById(R.id.tv_backup)).getText().toString());
    }

    /**
     * After recreate, the fragment manager restores both pages itself. The test therefore finds
     * them in the manager rather than through the static instance fields, then checks that each
     * page still backs up or deletes its own rows.
     */
    @Test
    public void pagesTheSystemRecreatesActOnTheirOwnRows() throws Exception {
        File gameApk = apk(storage, "game.apk", "com.example.game", "Game");
        ActivityGreenBattery home = AppHost.launch();
        home.findViewById(R.id.btn_apps_manage).performClick();
        // The activity is built from the dashboard's started intent under a controller, which
        // recreate needs.
        ActivityController<ActivityAppsManager> controller = Robolectric.buildActivity(ActivityAppsManager.class, shadowOf(home).getNextStartedActivity()).setup();
        // The screen turns: the system builds the activity anew and restores its pages itself.
        controller.recreate();
        ActivityAppsManager activity = controller.get();
        final View apps = restoredPage(activity, AppsManagerFragment.class), apks = restoredPage(activity, ApkFileFragment.class);
        waitFor(() -> find(apps, "Notes") != null && find(apks, "Game") != null);

        find(apps, "Notes").findViewById(R.id.btn_check).performClick();
        apps.findViewById(R.id.btn_backup).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        // progress is taken before the wait, so a missing dialog ends in a timeout rather than a
        // NullPointerException.
        waitFor(() -> progress != null && progress.findViewById(R.id.btn_ok).getVisibility() == View.VISIBLE);
        assertTrue(new File(storage, "Green Power/Backup APK/Notes.apk").exists());

        find(apks, "Game").findViewById(R.id.btn_check).performClick();
        apks.findViewById(R.id.btn_clean).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.pc_apk_clean_content, 1), ((TextView) confirm.findViewById(R.id.tv_clean)).getText().toString());
        confirm.findViewById(R.id.btn_ok).performClick();
        assertFalse(gameApk.exists());
    }

    /** The view of the activity's page of the given kind, as its fragment manager holds it. */
    private static View restoredPage(ActivityAppsManager activity, Class<?> type) {
        // getFragments lists every fragment the manager holds; the first one of the given type is
        // returned.
        for (android.support.v4.app.Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(page)) return page.getView();
        }
        return null;
    }

    /**
     * Storage holds the Notes APK under Download, Game and Tools APKs at the root, a ten-byte
     * broken.apk and a text file. Group 0 lists the one APK whose package is installed (Notes) and
     * group 1 the other three; the text file is not listed. An uninstalled APK's detail offers
     * install through a content URI, while the installed one's detail deletes the file and drops
     * its row. Checked Game and broken.apk are deleted after confirm, Tools is kept, and the next
     * confirm counts only Tools.
     */
    @Test
    public void apkFilesAreSplitByInstallStateOpenInTheDetailAndCheckedOnesAreDeletedAfterConfirm() throws Exception {
        File downloads = new File(storage, "Download");
        downloads.mkdirs();
        File notesApk = apk(downloads, "notes-2.1.apk", NOTES, "Notes");
        File gameApk = apk(storage, "game.apk", "com.example.game", "Game");
        File toolsApk = apk(storage, "tools.apk", "com.example.tools", "Tools");
        File broken = new File(downloads, "broken.apk");
        // Ten zero bytes with no archive info registered, so the scan lists it by file name.
        Files.write(broken.toPath(), new byte[10]);
        new File(storage, "readme.txt").createNewFile();

        ActivityAppsManager activity = open();
        final View page = page(activity, 1);
        waitFor(() -> page.findViewById(R.id.btn_clean).isShown() && find(page, "broken.apk") != null);
        ExpandableListAdapter adapter = ((ExpandableListView) page.findViewById(R.id.expandableListView)).getExpandableListAdapter();
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals(3, adapter.getChildrenCount(1));
        assertNotNull(find(page, "Notes"));

        find(page, "Game").performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.pc_apk_install), ((TextView) detail.findViewById(R.id.tv_install)).getText().toString());
        detail.findViewById(R.id.btn_install).performClick();
        Intent install = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The install intent uses the APK MIME type and a content URI, not a file URI; Android 7
        // and later reject file URIs shared with another app.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());

        find(page, "Notes").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_clean).performClick();
        assertFalse(notesApk.exists());
        AppHost.idle(100);
        assertNull(find(page, "Notes"));

        find(page, "Game").findViewById(R.id.btn_check).performClick();
        find(page, "broken.apk").findViewById(R.id.btn_check).performClick();
        page.findViewById(R.id.btn_clean).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.pc_apk_clean_content, 2), ((TextView) confirm.findViewById(R.id.tv_clean)).getText().toString());
        confirm.findViewById(R.id.btn_ok).performClick();
        assertFalse(gameApk.exists());
        assertFalse(broken.exists());
        assertTrue(toolsApk.exists());
        waitFor(() -> find(page, "Tools") != null && find(page, "Game") == null);
        // After the rescan, group 1 holds only Tools.
        assertEquals(1, adapter.getChildrenCount(1));
        // The rescan starts the count again: the next confirm counts only what is checked now.
        find(page, "Tools").findViewById(R.id.btn_check).performClick();
        page.findViewById(R.id.btn_clean).performClick();
        assertEquals(activity.getString(R.string.pc_apk_clean_content, 1), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_clean)).getText().toString());
    }

    /** An APK file with the archive info the package manager reads from it. */
    private static File apk(File dir, String name, String pkg, String label) throws Exception {
        File file = new File(dir, name);
        // The content is only a marker; the package info the scan reads comes from
        // setPackageArchiveInfo, keyed by this file's path.
        Files.write(file.toPath(), ("archive " + pkg).getBytes());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "2.1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(AppHost.app().getPackageManager()).setPackageArchiveInfo(file.getPath(), info);
        return file;
    }

    /**
     * The pager holds exactly two pages, apps and APK files, and none of the fragments the manager
     * holds is the monitor page.
     */
    @Test
    public void pagerShowsAppsAndApkFilesOnlyFromApi26() throws Exception {
        ActivityAppsManager activity = open();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        for (android.support.v4.app.Fragment page : activity.getSupportFragmentManager().getFragments()) {
            assertFalse("no monitor page", page instanceof AppsMonitorFragment);
        }
    }
}
