/*
 * Holds a schedule made of an on/off flag, a start time and an end time as hour and minute, and
 * two mode ids. Each number is parsed from text by Integer.parseInt once, in the constructor or in
 * a setter, so the getters only return stored ints. Text that is null or not a decimal integer
 * throws NumberFormatException. A setter then keeps its old value, and the constructor builds no
 * object.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.model;

/**
 * A smart-saver schedule read from strings. Every numeric setter parses its argument the same
 * way, while the getters return ints.
 */
public class BatteryStatus {
    private boolean enabled;
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    private int switchModeId;
    private int recoveryModeId;

    public BatteryStatus(String enabled, String startHour, String startMinute, String endHour,
                         String endMinute, String switchModeId, String recoveryModeId) {

        // Only the exact, case-sensitive "true" sets enabled. Any other text gives false, and a
        // null argument throws NullPointerException.
        if (enabled.equals("true")) {
            this.enabled = true;
        }
        else {
            this.enabled = false;
        }

        // Parsing is not followed by any range check: "25" stores 25 and "-3" stores -3, while "
        // 7" with a leading space throws.
        this.startHour = Integer.parseInt(startHour);
        this.startMinute = Integer.parseInt(startMinute);
        this.endHour = Integer.parseInt(endHour);
        this.endMinute = Integer.parseInt(endMinute);
        this.switchModeId = Integer.parseInt(switchModeId);
        this.recoveryModeId = Integer.parseInt(recoveryModeId);
    }

    public void setStartHour(String startHour) {
        this.startHour = Integer.parseInt(startHour);
    }

    /**
     * Unlike the other setters, this one takes a boolean directly, so it skips the constructor's
     * test for the exact text "true".
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartMinute(String startMinute) {
        this.startMinute = Integer.parseInt(startMinute);
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setEndHour(String endHour) {
        this.endHour = Integer.parseInt(endHour);
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndMinute(String endMinute) {
        this.endMinute = Integer.parseInt(endMinute);
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setSwitchModeId(String switchModeId) {
        this.switchModeId = Integer.parseInt(switchModeId);
    }

    public int getSwitchModeId() {
        return switchModeId;
    }

    public void setRecoveryModeId(String recoveryModeId) {
        this.recoveryModeId = Integer.parseInt(recoveryModeId);
    }

    public int getRecoveryModeId() {
        return recoveryModeId;
    }
}
