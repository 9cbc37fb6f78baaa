/*
 * Keeps the battery history record as a nested static class, so it is built without an outer
 * instance.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.batteryusage;

/**
 * Holder of the battery usage record types.
 */
public class BatteryUsageRecords {

    /**
     * One reading of battery_history_table: the battery percent at a decimal hour of a day.
     * day is the day bucket (BatteryConstants.TAG_TODAY...), tag the kind of record (TAG_DASHED...).
     */
    public static class BatteryHistory {
        /**
         * Row id; the four-argument constructor leaves it 0, and the no-argument one leaves every
         * field at its default.
         */
        public int id;
        public int day;
        /**
         * A decimal hour, e.g. 14.5 for half past two in the afternoon.
         */
        public float time;
        public int percent;
        public int tag;

        public BatteryHistory() {
        }

        public BatteryHistory(int day, float time, int percent, int tag) {
            this.day = day;
            this.time = time;
            this.percent = percent;
            this.tag = tag;
        }
    }
}
