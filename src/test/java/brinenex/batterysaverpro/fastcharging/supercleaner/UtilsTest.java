/*
 * Checks the app's helpers that the jobs rely on: day keys from BatteryHistoryDates,
 * SizeFormatter's units, and AppUtils.TimeComparator's ordering of history records. It also checks
 * the ads gate that BillingService's purchase flag drives. That flag is static, so refund() resets
 * it after every test.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner;

import android.app.Activity;

import com.android.vending.billing.BillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import brinenex.batterysaverpro.fastcharging.supercleaner.ads.AdsUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.batteryusage.BatteryUsageRecords;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.AppUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.BatteryHistoryDates;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.SizeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of the app's own utility classes that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @After
    public void refund() {
        // @After runs even when an assertion fails, so a purchase set in one test cannot hide ads
        // in another.
        BillingService.setPurchasedForTest(AdsUtils.PRODUCT_REMOVE_ADS, false);
    }

    @Test
    public void dayKeysAreTheLastThreeDaysOneDayApart() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        long today = format.parse(BatteryHistoryDates.getToday()).getTime();
        long day = 24L * 3600 * 1000;
        // A one-hour tolerance allows for a daylight-saving day, when the day before starts 23 or
        // 25 hours earlier.
        assertEquals(today - day, format.parse(BatteryHistoryDates.getYesterday()).getTime(), 3600 * 1000);
        assertEquals(today - 2 * day, format.parse(BatteryHistoryDates.getBeforeYesterday()).getTime(), 3600 * 1000);
        float hour = BatteryHistoryDates.getCurrentHour();
        assertTrue(hour >= 0 && hour < 24);
    }

    @Test
    public void sizesGetTheirUnit() {
        assertEquals("512 B", SizeFormatter.formatSize(512));
        // 1572864 is 1.5 × 1024 × 1024 and 2147483648 is 2 × 1024³, so units step by 1024 and
        // whole values drop the decimals.
        assertEquals("1.5 MB", SizeFormatter.formatSize(1572864));
        assertEquals("2 GB", SizeFormatter.formatSize(2147483648d));
        assertEquals("1536.5", SizeFormatter.format(1536.5));
    }

    @Test
    public void historyRecordsSortByTimeOfDay() {
        List<BatteryUsageRecords.BatteryHistory> records = new ArrayList<>();
        for (float time : new float[]{13.5f, 0f, 7.25f}) {
            BatteryUsageRecords.BatteryHistory record = new BatteryUsageRecords.BatteryHistory();
            record.time = time;
            records.add(record);
        }
        // Ascending by time: 0 first, 13.5 last.
        Collections.sort(records, new AppUtils.TimeComparator());
        assertEquals(Arrays.asList(0f, 7.25f, 13.5f),
                Arrays.asList(records.get(0).time, records.get(1).time, records.get(2).time));
    }

    @Test
    public void adsGateStaysClosedWithoutAPurchase() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] opened = new boolean[1];
        final boolean[] closed = new boolean[1];
        AdsUtils ads = new AdsUtils(activity, new AdsUtils.FeatureCallback() {
            @Override
            public void onOpened() {
                opened[0] = true;
            }

            @Override
            public void onClosed() {
                closed[0] = true;
            }
        });
        // Without a purchase, removeAds reports closed and never opened, and ads remain allowed.
        ads.removeAds();
        assertTrue(closed[0]);
        assertFalse(opened[0]);
        assertTrue(AdsUtils.canShowAds(activity));

        // Once the purchase flag is set, the same instance reports opened and ads turn off.
        BillingService.setPurchasedForTest(AdsUtils.PRODUCT_REMOVE_ADS, true);
        ads.removeAds();
        assertTrue(opened[0]);
        assertFalse(AdsUtils.canShowAds(activity));
    }
}
