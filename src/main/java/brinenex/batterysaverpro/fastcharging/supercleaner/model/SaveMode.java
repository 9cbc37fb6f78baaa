/*
 * Holds one save mode's settings as strings, the form the table stores them in. Getters and
 * setters sit over fields that are mostly public as well. It is Serializable so a whole mode can
 * be put into an Intent or Bundle. selected and running are not transient, so they are serialized
 * with it even though the table does not keep them.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.model;

import java.io.Serializable;

/**
 * One battery save mode, a row of save_mode_table. Switches are "1" (on) or "0" (off),
 * brightness is a label such as "50%" or "1000" for automatic, screenTimeout a code such as
 * "15s" or "1m". selected and running are list state only, not stored.
 */
public class SaveMode implements Serializable {

    /**
     * Row id in save_mode_table, reached only through getId and setId.
     */
    private int id;
    private String name;
    /**
     * Each switch field is public and also has a getter and setter, so writing the field directly
     * has the same effect as the setter.
     */
    public String wifi;
    public String mobileData;
    public String bluetooth;
    public String sync;
    /**
     * Treating this value as a number requires stripping the percent sign first, e.g. "50%"
     * becomes 50.
     */
    public String brightness;
    public String screenTimeout;
    public String hapticFeedback;
    public String sound;
    public boolean selected;
    private boolean running;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWifi() {
        return wifi;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }

    public String getMobileData() {
        return mobileData;
    }

    public void setMobileData(String mobileData) {
        this.mobileData = mobileData;
    }

    public String getBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(String bluetooth) {
        this.bluetooth = bluetooth;
    }

    public String getSync() {
        return sync;
    }

    public void setSync(String sync) {
        this.sync = sync;
    }

    public String getBrightness() {
        return brightness;
    }

    public void setBrightness(String brightness) {
        this.brightness = brightness;
    }

    public String getScreenTimeout() {
        return screenTimeout;
    }

    public void setScreenTimeout(String screenTimeout) {
        this.screenTimeout = screenTimeout;
    }

    public String getHapticFeedback() {
        return hapticFeedback;
    }

    public void setHapticFeedback(String hapticFeedback) {
        this.hapticFeedback = hapticFeedback;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
}
