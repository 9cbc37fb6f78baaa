package brinenex.batterysaverpro.fastcharging.supercleaner.batteryusage;

/**
 * Holder of the battery usage record types.
 */
public class BatteryUsageRecords {

    /**
     * One reading of battery_history_table: the battery percent at a decimal hour of a day.
     * tag marks the kind of point for the charts; type is the kind the service records.
     */
    public static class BatteryHistory {
        public int id;
        public int day;
        public float time;
        public int percent;
        public int tag;
        public int type;

        public BatteryHistory() {
        }

        public BatteryHistory(int tag, float time, int percent, int type) {
            this.tag = tag;
            this.time = time;
            this.percent = percent;
            this.type = type;
        }
    }
}
