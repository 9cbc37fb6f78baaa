/*
 * Stores the app's settings and records in one SQLite database with four tables: editable save
 * modes, a one-row settings table addressed by column name, a list of ignored package names, and
 * battery history samples grouped by day. The constructor first calls getReadableDatabase, which
 * runs onCreate on first use to build the tables and seed three save modes and the default
 * settings row. It then opens a second read-write handle, kept in db, which the public query,
 * insert, update and delete methods use. The typed getStatic and setStatic methods read and write
 * the settings row by column name, and return fallback values instead of throwing when the key or
 * the row is missing. Raising DATABASE_VERSION makes onUpgrade drop every table and rebuild the
 * defaults, so all stored data is lost.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import brinenex.batterysaverpro.fastcharging.supercleaner.batteryusage.BatteryUsageRecords.BatteryHistory;
import brinenex.batterysaverpro.fastcharging.supercleaner.model.SaveMode;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.BatteryConstants;

import java.util.ArrayList;

/**
 * SQLite helper holding the save modes, the single-row settings table,
 * the ignored apps and the battery history.
 */
public class PowerDoctorDbHelper extends SQLiteOpenHelper{

    /**
     * File name passed to SQLiteOpenHelper, also joined to dbPath for the second openDatabase
     * call, so the two must stay in step.
     */
    private static final String DATABASE_NAME = "power_doctor_v_1.db";
    /**
     * Any increase triggers onUpgrade on existing installs, which wipes all four tables.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Table names; onUpgrade drops exactly these four, so a new table must be added there as well
     * as in onCreate.
     */
    private static final String POWER_DOCTOR_SAVE_MODE_TABLE_NAME = "save_mode_table";
    private static final String POWER_DOCTOR_STATIC_VALUE_TABLE = "static_value";
    private static final String POWER_DOCTOR_IGNORE_APP_MANAGE_TABLE = "ignore_app";
    private static final String POWER_DOCTOR_BATTERY_HISTORY_TABLE_NAME = "battery_history_table";

    /**
     * Autoincrement primary key shared by all four tables; in static_value the single row gets _id
     * 1 because it is the first insert into a fresh table.
     */
    private static final String POWER_DOCTOR_DATABASE_COLUMN_ID = "_id";

    private static final String POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_NAME = "name";
    private static final String POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_WIFI = "wifi";
    private static final String POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_BRIGHTNESS = "brightness";
    private static final String POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_TIMEOUT = "timeout";
    private static final String POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_MOBILE_DATA = "mobile_data";
    private static final String POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_SYNC = "sync";
    private static final String POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_HAPTIC_FEEDBACK = "haptic_feedback";
    private static final String POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_SOUND = "sound";
    private static final String POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_BLUETOOTH = "bluetooth";

    /**
     * Package name column of ignore_app; it has no unique constraint, so the same package can be
     * stored more than once.
     */
    private static final String IGNORE_APP_PKG = "APP_PKG";

    /**
     * Battery history columns: day groups samples for getBatteryHistory and
     * deleteBatteryHistoryByDay, tag marks rows that updateBatteryHistoryTag rewrites.
     */
    private static final String COLUMN_BATTERY_DAY = "COLUMN_BATTERY_DAY";
    private static final String COLUMN_BATTERY_HISTORY_TIME = "COLUMN_BATTERY_HISTORY_TIME";
    private static final String COLUMN_BATTERY_HISTORY_PERCENT = "COLUMN_BATTERY_HISTORY_PERCENT";
    private static final String COLUMN_BATTERY_HISTORY_TAG = "COLUMN_BATTERY_HISTORY_TAG";

    /**
     * Column names of the single settings row; callers pass these same strings as the key argument
     * of the getStatic and setStatic methods.
     */
    private static final String COLUMN_ENABLE_FAST_CHARGE = "COLUMN_ENABLE_FAST_CHARGE";
    private static final String COLUMN_BATTERY_FAST_CHARGE_RUNNING = "COLUMN_BATTERY_FAST_CHARGE_RUNNING";
    private static final String COLUMN_FAST_CHARGE_SETTING_WIFI = "COLUMN_FAST_CHARGE_SETTING_WIFI";
    private static final String COLUMN_FAST_CHARGE_SETTING_BRIGHTNESS = "COLUMN_FAST_CHARGE_SETTING_BRIGHTNESS";
    private static final String COLUMN_FAST_CHARGE_SETTING_BLUETOOTH = "COLUMN_FAST_CHARGE_SETTING_BLUETOOTH";
    private static final String COLUMN_FAST_CHARGE_SETTING_SYNC = "COLUMN_FAST_CHARGE_SETTING_SYNC";
    private static final String COLUMN_ENABLE_BATTERY_SAVER = "COLUMN_ENABLE_BATTERY_SAVER";
    private static final String COLUMN_BATTERY_SAVER_RUNNING = "COLUMN_BATTERY_SAVER_RUNNING";
    private static final String COLUMN_BATTERY_SAVER_LEVEL = "COLUMN_BATTERY_SAVER_LEVEL";
    private static final String COLUMN_BATTERY_SAVER_MODE_WILL_RUN = "COLUMN_BATTERY_SAVER_MODE_WILL_RUN";
    private static final String COLUMN_BATTERY_FULL_NOTIFY_SHOW = "COLUMN_BATTERY_FULL_NOTIFY_SHOW";
    private static final String COLUMN_BATTERY_SAVER_NOTIFY_SHOW = "COLUMN_BATTERY_SAVER_NOTIFY_SHOW";
    private static final String COLUMN_FAST_CHARGE_NOTIFY_SHOW = "COLUMN_FAST_CHARGE_NOTIFY_SHOW";
    private static final String COLUMN_AUTO_KILL_WHEN_SCREEN_OFF = "COLUMN_AUTO_KILL_WHEN_SCREEN_OFF";
    private static final String COLUMN_ENABLE_NOTIFY_TOOLBAR = "COLUMN_ENABLE_NOTIFY_TOOLBAR";
    private static final String COLUMN_MEMORY_HIGH_NOTIFY_SHOW = "COLUMN_MEMORY_HIGH_NOTIFY_SHOW";
    private static final String COLUMN_CPU_HIGH_NOTIFY_SHOW = "COLUMN_CPU_HIGH_NOTIFY_SHOW";
    private static final String COLUMN_TEMP_UNIT_CELSIUS = "COLUMN_TEMP_UNIT_CELSIUS";
    private static final String COLUMN_NOTIFICATION_TYPE = "COLUMN_NOTIFICATION_TYPE";
    private static final String COLUMN_NOTIFICATION_ICON_TYPE = "COLUMN_NOTIFICATION_ICON_TYPE";
    private static final String COLUMN_NOTIFICATION_THEME_TYPE = "COLUMN_NOTIFICATION_THEME_TYPE";
    private static final String COLUMN_BATTERY_FULL_REMIND = "COLUMN_BATTERY_FULL_REMIND";
    private static final String COLUMN_UNPLUG_ALERT_ENABLE = "COLUMN_UNPLUG_ALERT_ENABLE";
    private static final String COLUMN_UNPLUG_ALERT_PASS = "COLUMN_UNPLUG_ALERT_PASS";
    private static final String COLUMN_UNPLUG_ALERT_SETTING_VALUE = "COLUMN_UNPLUG_ALERT_SETTING_VALUE";
    private static final String COLUMN_UNPLUG_ALERT_RUNNING = "COLUMN_UNPLUG_ALERT_RUNNING";
    private static final String COLUMN_UNPLUG_ALERT_ACTIVITY_RUNNING = "COLUMN_UNPLUG_ALERT_ACTIVITY_RUNNING";
    /**
     * Placeholder columns, seeded with the literal text NULL rather than SQL NULL, so
     * getStaticString returns that four-letter string for them.
     */
    private static final String NEW_VALUE_2 = "NEW_VALUE_2";
    private static final String NEW_VALUE_7 = "NEW_VALUE_7";
    private static final String NEW_VALUE_10 = "NEW_VALUE_10";
    private static final String NEW_VALUE_11 = "NEW_VALUE_11";
    private static final String NEW_VALUE_12 = "NEW_VALUE_12";
    private static final String NEW_VALUE_13 = "NEW_VALUE_13";
    private static final String NEW_VALUE_14 = "NEW_VALUE_14";
    private static final String NEW_VALUE_15 = "NEW_VALUE_15";
    private static final String COLUMN_TIME_DELAY_CLEAN_RAM = "COLUMN_TIME_DELAY_CLEAN_RAM";
    private static final String COLUMN_SHOW_FACEBOOK_ADS = "COLUMN_SHOW_FACEBOOK_ADS";
    private static final String COLUMN_ENABLE_SMART_CHARGE_TRACKING = "COLUMN_ENABLE_SMART_CHARGE_TRACKING";
    private static final String COLUMN_IS_RATED = "COLUMN_IS_RATED";
    private static final String COLUMN_TIME_OPTIMIZE = "COLUMN_TIME_OPTIMIZE";
    private static final String COLUMN_SETTING_LANGUAGE = "COLUMN_SETTING_LANGUAGE";
    private static final String COLUMN_SETTING_LANGUAGE_DEFAULT = "COLUMN_SETTING_LANGUAGE_DEFAULT";
    private static final String COLUMN_SCHEDULE_LIST = "COLUMN_SCHEDULE_LIST";
    private static final String BATTERY_HISTORY_FIRST_TIME = "BATTERY_HISTORY_FIRST_TIME";
    private static final String BATTERY_HISTORY_LAST_UPDATE_TIME = "BATTERY_HISTORY_LAST_UPDATE_TIME";
    private static final String COLUMN_JUNK_FOUND_NOTIFY = "COLUMN_JUNK_FOUND_NOTIFY";
    private static final String COLUMN_JUNK_LANGUAGE_DEFAULT = "COLUMN_JUNK_LANGUAGE_DEFAULT";


    /**
     * Static, so every instance overwrites the same directory string; it is only used to build the
     * path for openDatabase.
     */
    private static String dbPath = "";
    /**
     * Handle opened in the constructor and used by the public data methods; it is a separate
     * object from the one the helper caches internally.
     */
    private SQLiteDatabase db;
    private Context context;
    public PowerDoctorDbHelper(Context context) {
        // Registers name and version with SQLiteOpenHelper; no database work happens until
        // getReadableDatabase below.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        try {
            if (android.os.Build.VERSION.SDK_INT >= 4.2) {
                // Directory where SQLiteOpenHelper keeps its files by default, so the path matches
                // the file the helper has just created.
                dbPath = context.getApplicationInfo().dataDir + "/databases/";
            } else {
                dbPath = "/data/data/" + context.getPackageName() + "/databases/";
            }
            this.context = context;
            // Forces the helper to create or upgrade the file before the direct open below;
            // without it openDatabase could fail on first launch because the file would not exist
            // yet.
            this.getReadableDatabase();
            // Adding the two flags equals OR-ing them because they are distinct bits;
            // NO_LOCALIZED_COLLATORS skips setting up the locale collator on this handle.
            db = SQLiteDatabase.openDatabase(dbPath + DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception e) {
            // Any failure, including a missing file or a failed onCreate, surfaces as an unchecked
            // exception from the constructor, so no half-built helper is returned.
            throw new IllegalStateException("Cannot open " + DATABASE_NAME, e);
        }



    }

    /**
     * id is matched against _id, not against an index into the list from getSaveMode.
     * Deleting a mode does not renumber the remaining ones.
     */
    public long deleteSaveMode(int id){
        return db.delete(POWER_DOCTOR_SAVE_MODE_TABLE_NAME, POWER_DOCTOR_DATABASE_COLUMN_ID + "=?", new String[] { id + "" });
    }

    /**
     * Removes every sample of that day and returns how many rows went; 0 if the day has none.
     */
    public long deleteBatteryHistoryByDay(int day){
        return db.delete(POWER_DOCTOR_BATTERY_HISTORY_TABLE_NAME, COLUMN_BATTERY_DAY + "=?", new String[] { day + "" });
    }
    /**
     * Returns the new row id, or -1 from SQLiteDatabase.insert when the insert fails; calling it
     * twice with one package stores two rows.
     */
    public long insertIgnoreApp(String app){
        ContentValues values=new ContentValues();
        values.put(IGNORE_APP_PKG, app);
        return db.insert(POWER_DOCTOR_IGNORE_APP_MANAGE_TABLE, null, values);

    }

    /**
     * Deletes every row with that package, duplicates included, and returns the count removed.
     */
    public long deleteIgnoreApp(String packageName){
        return db.delete(POWER_DOCTOR_IGNORE_APP_MANAGE_TABLE, IGNORE_APP_PKG + "=?", new String[] { packageName });

    }

    /**
     * Returns an empty list when the table is empty and null when the query or read throws, so
     * callers have to handle both.
     */
    public ArrayList<String> getIgnoreApps(){
        try{
            ArrayList<String> arrayList = new ArrayList<>();
            Cursor c = null;

            try{
                c = db.query(POWER_DOCTOR_IGNORE_APP_MANAGE_TABLE, null, null, null, null, null, null);
                // With zero rows the loop is skipped and the empty list is returned.
                if(c != null && c.getCount()>0){
                    while (c.moveToNext()){
                        // getColumnIndex returns -1 for an unknown name, and getString(-1) then
                        // throws, which the outer catch turns into null.
                        String packageName = c.getString(c.getColumnIndex(IGNORE_APP_PKG));
                        arrayList.add(packageName);
                    }
                }

            }finally {
                if(c != null){
                    c.close();
                }
            }
            return arrayList;
        }catch (Exception e){
            // Reached only after the finally block has closed the cursor.
            return null;
        }
    }

    /**
     * Takes the database as a parameter because onCreate calls it while the helper is still
     * opening, before the db field has been assigned.
     */
    public long insertStaticDefaults(SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put(COLUMN_ENABLE_FAST_CHARGE, "true");
        values.put(COLUMN_BATTERY_FAST_CHARGE_RUNNING, "false");
        values.put(COLUMN_FAST_CHARGE_SETTING_WIFI, "true");
        values.put(COLUMN_FAST_CHARGE_SETTING_BRIGHTNESS, "true");
        values.put(COLUMN_FAST_CHARGE_SETTING_BLUETOOTH, "false");
        values.put(COLUMN_FAST_CHARGE_SETTING_SYNC, "false");

        values.put(COLUMN_ENABLE_BATTERY_SAVER, "false");
        values.put(COLUMN_BATTERY_SAVER_RUNNING, "false");
        // Stored as text like the flags, and read back with getStaticString or getStaticLong;
        // SQLite's dynamic typing lets either getter read it.
        values.put(COLUMN_BATTERY_SAVER_LEVEL, "30");
        values.put(COLUMN_BATTERY_SAVER_MODE_WILL_RUN, "1");
        values.put(COLUMN_BATTERY_FULL_NOTIFY_SHOW, "false");
        values.put(COLUMN_BATTERY_SAVER_NOTIFY_SHOW, "false");
        values.put(COLUMN_FAST_CHARGE_NOTIFY_SHOW, "false");
        values.put(COLUMN_AUTO_KILL_WHEN_SCREEN_OFF, "true");
        values.put(COLUMN_ENABLE_NOTIFY_TOOLBAR, "true");
        values.put(COLUMN_MEMORY_HIGH_NOTIFY_SHOW, "false");
        values.put(COLUMN_CPU_HIGH_NOTIFY_SHOW, "false");
        // Put as a Java boolean rather than the true/false text that setStaticBoolean writes for
        // the other flags.
        values.put(COLUMN_TEMP_UNIT_CELSIUS, false);
        // Float zeros go into columns declared String; SQLite accepts any type in them, and
        // getStaticFloat reads them back as 0.0.
        values.put(COLUMN_NOTIFICATION_TYPE, (float)0.0);
        values.put(COLUMN_NOTIFICATION_ICON_TYPE, (float)0.0);
        values.put(COLUMN_NOTIFICATION_THEME_TYPE, (float)0.0);
        values.put(COLUMN_BATTERY_FULL_REMIND, "false");
        values.put(COLUMN_UNPLUG_ALERT_ENABLE, "false");
        values.put(COLUMN_UNPLUG_ALERT_PASS, "pass_1234");
        values.put(COLUMN_UNPLUG_ALERT_SETTING_VALUE, "6_80_ON_ON_5");
        values.put(COLUMN_UNPLUG_ALERT_RUNNING, "false");
        values.put(COLUMN_UNPLUG_ALERT_ACTIVITY_RUNNING, "false");
        // Columns not put here, such as COLUMN_JUNK_LANGUAGE_DEFAULT, start as SQL NULL, for which
        // getStaticString returns null and getStaticBoolean returns false.
        values.put(NEW_VALUE_7, "NULL");
        values.put(NEW_VALUE_2, "NULL");
        values.put(NEW_VALUE_12, "NULL");
        values.put(NEW_VALUE_10, "NULL");
        values.put(NEW_VALUE_11, "NULL");
        values.put(NEW_VALUE_13, "NULL");
        values.put(NEW_VALUE_14, "NULL");
        values.put(NEW_VALUE_15, "NULL");
        values.put(COLUMN_TIME_DELAY_CLEAN_RAM, 0);
        values.put(COLUMN_SHOW_FACEBOOK_ADS, "true");
        values.put(COLUMN_ENABLE_SMART_CHARGE_TRACKING, "true");
        values.put(COLUMN_IS_RATED, "false");
        values.put(COLUMN_TIME_OPTIMIZE, 0);
        values.put(COLUMN_SETTING_LANGUAGE, "N/A");
        values.put(COLUMN_SETTING_LANGUAGE_DEFAULT, "N/A");
        values.put(COLUMN_SCHEDULE_LIST, "false_00_00_08_00_2_1@");
        values.put(BATTERY_HISTORY_FIRST_TIME, "true");
        values.put(BATTERY_HISTORY_LAST_UPDATE_TIME, (float)0.0);
        values.put(COLUMN_JUNK_FOUND_NOTIFY, (float)0.0);
        // Returns the new row id, expected to be 1 on a fresh table, which is the _id every
        // setStatic method targets.
        return db.insert(POWER_DOCTOR_STATIC_VALUE_TABLE, null, values);
    }

    /**
     * Seeds the first built-in save mode during onCreate; the toggle columns hold text 1 or 0,
     * brightness a percent string and timeout a duration string.
     */
    public long insertNormalMode(SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_NAME, "Normal Mode");
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_WIFI, "1");
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_BRIGHTNESS, "50%");
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_TIMEOUT, "1m");
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_MOBILE_DATA, "0");
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_SYNC, "1");
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_HAPTIC_FEEDBACK, "0");
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_SOUND, "1");
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_BLUETOOTH, "0");
        // Names are unique, so inserting the same mode a second time makes insert return -1
        // instead of adding a row.
        return db.insert(POWER_DOCTOR_SAVE_MODE_TABLE_NAME, null, values);
    }

    /**
     * Second seeded mode; onCreate calls it after insertNormalMode, so it gets _id 2 on a fresh
     * table.
     */
    public long insertSleepMode(SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_NAME, "Sleep Mode");
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_WIFI, "0");
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_BRIGHTNESS, "20%");
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_TIMEOUT, "30s");
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_MOBILE_DATA, "0");
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_SYNC, "0");
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_HAPTIC_FEEDBACK, "0");
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_SOUND, "1");
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_BLUETOOTH, "0");
        return db.insert(POWER_DOCTOR_SAVE_MODE_TABLE_NAME, null, values);
    }

    /**
     * Third seeded mode, _id 3 on a fresh table; a mode deleted later leaves a gap in the ids.
     */
    public long insertExtraMode(SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_NAME, "Extra Mode");
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_WIFI, "0");
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_BRIGHTNESS, "10%");
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_TIMEOUT, "15s");
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_MOBILE_DATA, "0");
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_SYNC, "0");
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_HAPTIC_FEEDBACK, "0");
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_SOUND, "0");
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_BLUETOOTH, "0");
        return db.insert(POWER_DOCTOR_SAVE_MODE_TABLE_NAME, null, values);
    }

    /**
     * Appends one sample with no duplicate check; the id field of the passed object is not
     * written, since _id is assigned by autoincrement.
     */
    public long insertBatteryHistory(BatteryHistory batteryHistory){
        ContentValues values = new ContentValues();
        values.put(COLUMN_BATTERY_DAY, batteryHistory.day);
        values.put(COLUMN_BATTERY_HISTORY_TIME, batteryHistory.time);
        values.put(COLUMN_BATTERY_HISTORY_PERCENT, batteryHistory.percent);
        values.put(COLUMN_BATTERY_HISTORY_TAG, batteryHistory.tag);

        // Returns the new _id, or -1 if the insert fails.
        return db.insert(POWER_DOCTOR_BATTERY_HISTORY_TABLE_NAME, null, values);
    }


    /**
     * Rewrites time and percent on every row whose tag equals BatteryConstants.HISTORY_BATTERY_INFO_ONLY, across
     * all days; day and tag are left unchanged. Returns the number of rows changed, which is 0 if
     * no row carries that tag yet.
     */
    public long updateBatteryHistoryTag(BatteryHistory batteryHistory){
        ContentValues values = new ContentValues();
        values.put(COLUMN_BATTERY_HISTORY_TIME, batteryHistory.time);
        values.put(COLUMN_BATTERY_HISTORY_PERCENT, batteryHistory.percent);
        // The constant is turned into a string for the bound argument; SQLite compares it with the
        // integer tag column after applying the column's numeric affinity.
        return db.update(POWER_DOCTOR_BATTERY_HISTORY_TABLE_NAME, values, COLUMN_BATTERY_HISTORY_TAG + "=?", new String[] { BatteryConstants.HISTORY_BATTERY_INFO_ONLY + "" });
    }


    // The static_value table holds a single settings row with _id 1.
    public long setStaticBoolean(String key, boolean value) {
        // Writes the value as the text true or false, the form getStaticBoolean compares against;
        // returns rows changed, so 0 means no row with _id 1.
        try {
            ContentValues newValues = new ContentValues();
            newValues.put(key, value + "");
            return db.update(POWER_DOCTOR_STATIC_VALUE_TABLE, newValues, POWER_DOCTOR_DATABASE_COLUMN_ID + "=?", new String[]{"1"});
        } catch (Exception e) {
            // An unknown key makes update throw because the column does not exist, and that
            // failure becomes -1 here.
            return -1;
        }
    }

    /**
     * Same pattern as setStaticBoolean but stores a real number; for example
     * setStaticFloat(BATTERY_HISTORY_LAST_UPDATE_TIME, 5.5f) later reads back as 5.5 from
     * getStaticFloat.
     */
    public long setStaticFloat(String key, float value) {
        try {
            ContentValues newValues = new ContentValues();
            newValues.put(key, value);
            return db.update(POWER_DOCTOR_STATIC_VALUE_TABLE, newValues, POWER_DOCTOR_DATABASE_COLUMN_ID + "=?", new String[]{"1"});
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Stores an integer value in the settings row; returns 1 on success, 0 with no row, -1 on
     * error.
     */
    public long setStaticLong(String key, long value) {
        try {
            ContentValues newValues = new ContentValues();
            newValues.put(key, value);
            return db.update(POWER_DOCTOR_STATIC_VALUE_TABLE, newValues, POWER_DOCTOR_DATABASE_COLUMN_ID + "=?", new String[]{"1"});
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Stores text; a null value writes SQL NULL, which getStaticString then returns as null.
     */
    public long setStaticString(String key, String value) {
        long result = -1;
        try {
            ContentValues newValues = new ContentValues();
            newValues.put(key, value);
            result=  db.update(POWER_DOCTOR_STATIC_VALUE_TABLE, newValues, POWER_DOCTOR_DATABASE_COLUMN_ID + "=?", new String[]{"1"});
            return result;
        } catch (Exception e) {
            return -1;
        }
    }
    /**
     * When update is true, id selects the row and the result is the number of rows changed (0 for
     * an unknown id); otherwise id is ignored and the result is the new _id or -1.
     */
    public long upsertSaveMode(SaveMode saveMode, boolean update, int id ) {
        ContentValues values = new ContentValues();
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_NAME, saveMode.getName());
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_WIFI, saveMode.getWifi());
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_BRIGHTNESS, saveMode.getBrightness());
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_TIMEOUT, saveMode.getScreenTimeout());
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_MOBILE_DATA, saveMode.getMobileData());
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_SYNC, saveMode.getSync());
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_HAPTIC_FEEDBACK, saveMode.getHapticFeedback());
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_SOUND, saveMode.getSound());
        values.put(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_BLUETOOTH, saveMode.getBluetooth());
        long result;
        if(update){
            // A name that already belongs to another mode breaks the unique constraint, and update
            // throws rather than returning -1; the exception is not caught here.
            result= db.update(POWER_DOCTOR_SAVE_MODE_TABLE_NAME, values, POWER_DOCTOR_DATABASE_COLUMN_ID + "=?", new String[]{id+""});
        } else {
            // insert reports a duplicate name by returning -1 instead of throwing.
            result =  db.insert(POWER_DOCTOR_SAVE_MODE_TABLE_NAME, null, values);
        }
        return result;
    }

    /**
     * Closes only the handle from the constructor; the helper's internally cached handle from
     * getReadableDatabase stays open, and later calls on this instance use the closed db.
     */
    public void closeDatabase(){
        if(db != null)
            db.close();
    }

    /**
     * Reads every row of static_value and keeps the value from the last one; with the single
     * settings row that is its value. Returns null on empty table, NULL value, or unknown key.
     */
    public String getStaticString(String key) {
        try {
            String result = null;
            Cursor cursor = null;
            try {
                // No selection, so the lookup does not depend on the row having _id 1, unlike the
                // setters.
                cursor = db.query(POWER_DOCTOR_STATIC_VALUE_TABLE, null, null, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // An unknown key gives index -1, getString throws, and the outer catch
                        // returns null.
                        String output = cursor.getString(cursor.getColumnIndex(key));
                        result = output;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Returns -1 when the table is empty or the key is unknown; a SQL NULL value reads as 0
     * through Cursor.getLong.
     */
    public long getStaticLong(String key) {
        try {
            Cursor cursor = null;
            long result = -1;
            try {
                cursor = db.query(POWER_DOCTOR_STATIC_VALUE_TABLE, null, null, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // Text such as 30 stored by insertStaticDefaults is converted by the
                        // cursor, so getStaticLong(COLUMN_BATTERY_SAVER_LEVEL) yields 30.
                        long output = cursor.getLong(cursor.getColumnIndex(key));
                        result = output;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * True only when the stored text is exactly true; any other text, a NULL value, an unknown key
     * or an empty table all give false.
     */
    public boolean getStaticBoolean(String key) {
        try {
            Cursor cursor = null;
            // Starting value used when the table has no rows, so an empty table reads as false.
            String result = "false";
            try {
                cursor = db.query(POWER_DOCTOR_STATIC_VALUE_TABLE, null, null, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String output = cursor.getString(cursor.getColumnIndex(key));
                        result = output;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // A NULL column leaves result null, equals then throws, and the catch returns false.
            return result.equals("true");
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Mirrors getStaticLong with a float result; -1 signals an empty table or an unknown key.
     */
    public float getStaticFloat(String key) {
        try {
            Cursor cursor = null;
            // Kept only if no row is read; a SQL NULL value reads as 0.0 instead.
            float result = -1;
            try {
                cursor = db.query(POWER_DOCTOR_STATIC_VALUE_TABLE, null, null, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        float output = cursor.getFloat(cursor.getColumnIndex(key));
                        result = output;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns every save mode including the seeded ones, in the order SQLite returns rows since
     * there is no ORDER BY; an empty table gives an empty list.
     */
    public ArrayList<SaveMode> getSaveMode() {
        ArrayList<SaveMode> saveModes = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Exceptions here are not caught, unlike the static getters; the finally block still
            // closes the cursor before they propagate.
            cursor = db.query(POWER_DOCTOR_SAVE_MODE_TABLE_NAME, null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    SaveMode saveMode = new SaveMode();
                    // The id set here is the _id that deleteSaveMode and upsertSaveMode expect,
                    // not the list position.
                    saveMode.setId(cursor.getInt(cursor.getColumnIndex(POWER_DOCTOR_DATABASE_COLUMN_ID)));
                    saveMode.setName(cursor.getString(cursor.getColumnIndex(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_NAME)));
                    saveMode.setWifi(cursor.getString(cursor.getColumnIndex(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_WIFI)));
                    saveMode.setScreenTimeout(cursor.getString(cursor.getColumnIndex(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_TIMEOUT)));
                    saveMode.setBrightness(cursor.getString(cursor.getColumnIndex(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_BRIGHTNESS)));
                    saveMode.setBluetooth(cursor.getString(cursor.getColumnIndex(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_BLUETOOTH)));
                    saveMode.setHapticFeedback(cursor.getString(cursor.getColumnIndex(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_HAPTIC_FEEDBACK)));
                    saveMode.setMobileData(cursor.getString(cursor.getColumnIndex(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_MOBILE_DATA)));
                    saveMode.setSync(cursor.getString(cursor.getColumnIndex(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_SYNC)));
                    saveMode.setSound(cursor.getString(cursor.getColumnIndex(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_SOUND)));
                    saveModes.add(saveMode);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return saveModes;
    }


    /**
     * Returns the samples of one day, or an empty list; there is no ORDER BY, so callers that need
     * time order must sort.
     */
    public ArrayList<BatteryHistory> getBatteryHistory(int day) {
        ArrayList<BatteryHistory> histories = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The day is bound as text, and SQLite's integer affinity on the column lets it match
            // the stored number.
            cursor = db.query(POWER_DOCTOR_BATTERY_HISTORY_TABLE_NAME, null, COLUMN_BATTERY_DAY + "=?", new String[] { day + "" }, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    BatteryHistory history = new BatteryHistory();
                    history.id = cursor.getInt(cursor.getColumnIndex(POWER_DOCTOR_DATABASE_COLUMN_ID));
                    history.day = cursor.getInt(cursor.getColumnIndex(COLUMN_BATTERY_DAY));
                    history.time = cursor.getFloat(cursor.getColumnIndex(COLUMN_BATTERY_HISTORY_TIME));
                    history.percent = cursor.getInt(cursor.getColumnIndex(COLUMN_BATTERY_HISTORY_PERCENT));
                    history.tag = cursor.getInt(cursor.getColumnIndex(COLUMN_BATTERY_HISTORY_TAG));
                    histories.add(history);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return histories;

    }

    /**
     * Takes the id as a string and returns a list of zero or one mode, since _id is unique; unlike
     * getSaveMode it does not call setId.
     */
    public ArrayList<SaveMode> getSaveModeById(String id) {
        ArrayList<SaveMode> saveModes = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query(POWER_DOCTOR_SAVE_MODE_TABLE_NAME, null, POWER_DOCTOR_DATABASE_COLUMN_ID + "=?", new String[]{id}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // Only the first row is read; moveToFirst succeeds because getCount is above zero.
                cursor.moveToFirst();
                SaveMode saveMode = new SaveMode();
                saveMode.setName(cursor.getString(cursor.getColumnIndex(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_NAME)));
                saveMode.setWifi(cursor.getString(cursor.getColumnIndex(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_WIFI)));
                saveMode.setScreenTimeout(cursor.getString(cursor.getColumnIndex(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_TIMEOUT)));
                saveMode.setBrightness(cursor.getString(cursor.getColumnIndex(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_BRIGHTNESS)));
                saveMode.setBluetooth(cursor.getString(cursor.getColumnIndex(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_BLUETOOTH)));
                saveMode.setHapticFeedback(cursor.getString(cursor.getColumnIndex(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_HAPTIC_FEEDBACK)));
                saveMode.setMobileData(cursor.getString(cursor.getColumnIndex(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_MOBILE_DATA)));
                saveMode.setSync(cursor.getString(cursor.getColumnIndex(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_SYNC)));

                saveMode.setSound(cursor.getString(cursor.getColumnIndex(POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_SOUND)));
                saveModes.add(saveMode);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return saveModes;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Mode names are unique and not null, which is why a second insert of an existing name
        // fails; the other columns use the declared type String, which SQLite accepts.
        db.execSQL("create table "
                + POWER_DOCTOR_SAVE_MODE_TABLE_NAME
                + "("
                + POWER_DOCTOR_DATABASE_COLUMN_ID + " integer primary key autoincrement, "
                + POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_NAME + " text not null unique, "
                + POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_WIFI + " String, "
                + POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_BRIGHTNESS + " String, "
                + POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_TIMEOUT + " String, "
                + POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_MOBILE_DATA + " String, "
                + POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_SYNC + " String, "
                + POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_HAPTIC_FEEDBACK + " String, "
                + POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_SOUND + " String, "
                + POWER_DOCTOR_DATABASE_SAVE_MODE_COLUMN_BLUETOOTH + " String)");

        // Holds the single settings row; each setting is its own column, so a new setting needs a
        // column here and, for existing installs, a version bump that wipes data.
        db.execSQL("create table "
                + POWER_DOCTOR_STATIC_VALUE_TABLE
                + "("
                + POWER_DOCTOR_DATABASE_COLUMN_ID + " integer primary key autoincrement, "
                + COLUMN_UNPLUG_ALERT_RUNNING + " String, "
                + COLUMN_UNPLUG_ALERT_ACTIVITY_RUNNING + " String, "
                + COLUMN_SETTING_LANGUAGE_DEFAULT + " String, "
                + COLUMN_ENABLE_FAST_CHARGE + " String, "
                + COLUMN_ENABLE_BATTERY_SAVER + " String, "
                + COLUMN_FAST_CHARGE_SETTING_WIFI + " String, "
                + COLUMN_FAST_CHARGE_SETTING_BRIGHTNESS + " String, "
                + COLUMN_BATTERY_FAST_CHARGE_RUNNING + " String, "
                + COLUMN_BATTERY_SAVER_RUNNING + " String, "
                + COLUMN_BATTERY_SAVER_LEVEL + " String, "
                + COLUMN_BATTERY_SAVER_MODE_WILL_RUN + " String, "
                + COLUMN_SETTING_LANGUAGE + " String, "
                + COLUMN_BATTERY_FULL_NOTIFY_SHOW + " String, "
                + COLUMN_BATTERY_SAVER_NOTIFY_SHOW + " String, "
                + COLUMN_FAST_CHARGE_NOTIFY_SHOW + " String, "
                + COLUMN_AUTO_KILL_WHEN_SCREEN_OFF + " String, "
                + COLUMN_ENABLE_NOTIFY_TOOLBAR + " String, "
                + COLUMN_MEMORY_HIGH_NOTIFY_SHOW + " String, "
                + COLUMN_CPU_HIGH_NOTIFY_SHOW + " String, "
                + COLUMN_TEMP_UNIT_CELSIUS + " String, "
                + COLUMN_IS_RATED + " String, "
                + COLUMN_FAST_CHARGE_SETTING_BLUETOOTH + " String, "
                + COLUMN_FAST_CHARGE_SETTING_SYNC + " String, "
                + COLUMN_NOTIFICATION_TYPE + " String, "
                + COLUMN_NOTIFICATION_ICON_TYPE + " String, "
                + COLUMN_BATTERY_FULL_REMIND + " String, "
                + COLUMN_UNPLUG_ALERT_ENABLE + " String, "
                + COLUMN_UNPLUG_ALERT_PASS + " String, "
                + COLUMN_UNPLUG_ALERT_SETTING_VALUE + " String, "
                + COLUMN_SCHEDULE_LIST + " String, "
                + NEW_VALUE_2 + " String, "
                + COLUMN_ENABLE_SMART_CHARGE_TRACKING + " String, "
                + COLUMN_JUNK_LANGUAGE_DEFAULT + " String, "
                + COLUMN_NOTIFICATION_THEME_TYPE + " String, "
                + COLUMN_TIME_OPTIMIZE + " integer, "
                + NEW_VALUE_7 + " String, "
                + COLUMN_SHOW_FACEBOOK_ADS + " String, "
                + COLUMN_TIME_DELAY_CLEAN_RAM + " String, "
                + NEW_VALUE_10 + " String, "
                + NEW_VALUE_11 + " String, "
                + NEW_VALUE_12 + " String, "
                + NEW_VALUE_13 + " String, "
                + NEW_VALUE_14 + " String, "
                + NEW_VALUE_15 + " String, "
                + BATTERY_HISTORY_FIRST_TIME + " String, "
                + BATTERY_HISTORY_LAST_UPDATE_TIME + " float, "
                + COLUMN_JUNK_FOUND_NOTIFY + " float)");

        // No uniqueness on the package column, so duplicates are possible.
        db.execSQL("create table "
                + POWER_DOCTOR_IGNORE_APP_MANAGE_TABLE
                + "("
                + POWER_DOCTOR_DATABASE_COLUMN_ID + " integer primary key autoincrement,"
                + IGNORE_APP_PKG + " String)");

        // Time is a float and percent and tag are integers, matching the cursor getters in
        // getBatteryHistory.
        db.execSQL("create table "
                + POWER_DOCTOR_BATTERY_HISTORY_TABLE_NAME
                + "("
                + POWER_DOCTOR_DATABASE_COLUMN_ID + " integer primary key autoincrement, "
                + COLUMN_BATTERY_DAY + " integer, "
                + COLUMN_BATTERY_HISTORY_TIME + " float, "
                + COLUMN_BATTERY_HISTORY_PERCENT + " integer, "
                + COLUMN_BATTERY_HISTORY_TAG + " integer)");

        // Seeding runs on the db passed in, inside the helper's creation transaction, so a failure
        // here prevents the tables from being kept.
        insertStaticDefaults(db);
        insertNormalMode(db);
        insertSleepMode(db);
        insertExtraMode(db);
    }



    /**
     * Runs when an installed database has a lower version than DATABASE_VERSION, during the
     * constructor's getReadableDatabase call.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(PowerDoctorDbHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Tables are dropped rather than altered, so settings, custom modes, ignored apps and
        // history all return to the onCreate defaults.
        db.execSQL("DROP TABLE IF EXISTS " + POWER_DOCTOR_SAVE_MODE_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + POWER_DOCTOR_STATIC_VALUE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + POWER_DOCTOR_IGNORE_APP_MANAGE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + POWER_DOCTOR_BATTERY_HISTORY_TABLE_NAME);
        // Rebuilds the schema and reseeds the default settings row and the three modes on the same
        // database.
        onCreate(db);
    }

}
