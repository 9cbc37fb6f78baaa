package brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.model;

/**
 * Holds charge counters parsed from strings. Every numeric setter parses its argument the same
 * way, while the getters return ints.
 */
public class BatteryStatus {
    private boolean charging;
    private int healthyCount;
    private int normalCount;
    private int overCount;
    private int duration;
    private int quantity;
    private int fullCount;

    public BatteryStatus(String statusCharging, String statusHealthyCount, String statusNormalCount, String statusOverCount,
                         String durationFull, String quantity, String fullCount) {

        // Only the exact, case-sensitive "true" sets charging. Any other text gives false, and a
        // null argument throws NullPointerException.
        if (statusCharging.equals("true")) {
            this.charging = true;
        }
        else {
            this.charging = false;
        }

        // Each parse throws NumberFormatException on null, non-numeric or out-of-int-range text,
        // so one bad field stops construction.
        this.healthyCount = Integer.parseInt(statusHealthyCount);
        this.normalCount = Integer.parseInt(statusNormalCount);
        this.overCount = Integer.parseInt(statusOverCount);
        this.duration = Integer.parseInt(durationFull);
        this.quantity = Integer.parseInt(quantity);
        this.fullCount = Integer.parseInt(fullCount);
    }

    public void setHealthyCount(String healthyCount) {
        this.healthyCount = Integer.parseInt(healthyCount);
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public boolean isCharging() {
        return charging;
    }

    public int getHealthyCount() {
        return healthyCount;
    }

    public void setNormalCount(String normalCount) {
        this.normalCount = Integer.parseInt(normalCount);
    }

    public int getNormalCount() {
        return normalCount;
    }

    public void setOverCount(String overCount) {
        this.overCount = Integer.parseInt(overCount);
    }

    public int getOverCount() {
        return overCount;
    }

    public void setDuration(String duration) {
        this.duration = Integer.parseInt(duration);
    }

    public int getDuration() {
        return duration;
    }

    public void setQuantity(String quantity) {
        this.quantity = Integer.parseInt(quantity);
    }

    public int getQuantity() {
        return quantity;
    }

    public void setFullCount(String fullCount) {
        this.fullCount = Integer.parseInt(fullCount);
    }

    public int getFullCount() {
        return fullCount;
    }
}
