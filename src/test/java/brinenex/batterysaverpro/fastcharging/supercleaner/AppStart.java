/*
 * Starts the app on a simulated device to look at its first screen, not to assert anything. It
 * fixes the battery, storage and memory readings the dashboard reads, launches it and lets timed
 * work run. It then prints the visible texts and renders the decor view into a bitmap at a fixed
 * phone size. Native graphics mode is needed so drawing produces real pixels.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test: Robolectric plays the device (AppHost). It starts the
 * manifest's MAIN/LAUNCHER activity, lets the splash run out until the dashboard shows, prints the
 * visible texts of the screen and writes a PNG of it to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The device: unplugged at 64 %, 31.2 C, 4.1 V; 8 GB data partition with 2 GB free; 1.5 GB RAM free.
        Context app = AppHost.app();
        // Temperature is in tenths of a degree and voltage in millivolts, so 312 and 4100 read as
        // 31.2 C and 4.1 V; plugged 0 means running on battery.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 64)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4100).putExtra(BatteryManager.EXTRA_PLUGGED, 0)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // The arguments are block count, free blocks and available blocks at the shadow's
        // 4096-byte block size: 2097152 blocks make 8 GiB and 524288 make 2 GiB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2097152, 524288, 524288);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1536 MiB, the 1.5 GB of free RAM.
        memory.availMem = 1536L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        Activity activity = AppHost.launch();
        AppHost.idle(2000);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        printTexts(root);
        // Measured and laid out by hand at 1080 x 2280 pixels, so the bitmap below matches the
        // view whatever display the test runs with.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2280);
        settleAnimations(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 2280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        // Creates target/ when it does not exist yet, since FileOutputStream fails on a missing
        // folder.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to " + png.getAbsolutePath());
    }

    /** A picture outside a frame would show finished fade-outs at their start: end them first. */
    private static void settleAnimations(View view) {
        // Only ended animations are cleared; running ones are left, so the view draws them as they
        // are.
        if (view.getAnimation() != null && view.getAnimation().hasEnded()) view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) settleAnimations(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void printTexts(View view) {
        // An invisible or gone view returns before its children are visited, so only texts a user
        // could see are printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so each text prints on one line.
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
