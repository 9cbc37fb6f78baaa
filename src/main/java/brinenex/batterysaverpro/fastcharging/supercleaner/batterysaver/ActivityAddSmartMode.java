/*
 * Lets the user add, edit or delete one smart-mode schedule: a time window, a mode to switch to at
 * its start and a mode to restore afterwards. onCreate loads every stored schedule from the
 * helper's string column into the schedules list. In edit mode it then copies the chosen entry
 * into the form fields. Time pickers and mode lists write back into those fields through onTimeSet
 * and onModeSelected, and a flag set at click time picks the target field. The add and delete
 * buttons call saveSchedules, which rewrites the whole list as one string, and then leave with
 * RESULT_OK.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.model.BatteryStatus;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.DialogManager;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.TextFontApplier;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;

public class ActivityAddSmartMode extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private DialogManager modeSelector;
    private FrameLayout btnBack, btnDelete, btnAdd;
    private PowerDoctorDbHelper scheduleStore;
    private FrameLayout btnStartTime, btnEndTime;
    private LinearLayout switchModeLayout;
    private LinearLayout recoveryModeLayout;
    private TextView switchModeText,recoveryModeText;
    private TimePickerDialog timePicker;

    public ArrayList<BatteryStatus> schedules = new ArrayList<>();
    /**
     * Mode ids default to switch 2 and recovery 1. editIndex picks the list entry being edited and
     * stays 0 when adding.
     */
    private int switchModeIndex = 2,recoveryModeIndex = 1, editIndex = 0;
    /**
     * The 00:00 to 08:00 defaults match the fallback row that saveSchedules writes when the list
     * ends up empty.
     */
    private int startHour = 0, startMinute = 0, endHour = 8, endMinute = 0;
    /**
     * pickingStart and pickingSwitchMode are set just before a dialog opens and read by its
     * callback, so they decide which field a result lands in. enabled only carries the edited
     * entry's flag through to saving; the form never changes it.
     */
    private boolean pickingStart = true,pickingSwitchMode = true,enabled =false,isEdit =false;
    /**
     * Set only by the delete button in edit mode; it makes saveSchedules leave the entry at
     * editIndex out of the stored string.
     */
    private boolean deleteRequested = false;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    onBackPressed();
                    break;
                case R.id.btn_delete:

                    // In add mode nothing has been stored yet, so delete just leaves the screen
                    // without saving.
                    if (isEdit){
                        deleteRequested = true;
                        saveSchedules();
                    }
                    onBackPressed();
                    break;
                case R.id.btn_add:
                    saveSchedules();
                    onBackPressed();
                    break;
                case R.id.btn_start_time:
                    pickingStart = true;
                    // Each click builds a fresh dialog seeded with the current start time in
                    // 24-hour mode; the pickingStart flag set above routes its result in
                    // onTimeSet.
                    timePicker = TimePickerDialog.newInstance(ActivityAddSmartMode.this, startHour, startMinute, true);
                    timePicker.a(false);
                    timePicker.b(true);
                    timePicker.c(true);
                    timePicker.d(false);
                    timePicker.e(true);
                    timePicker.b(getResources().getColor(R.color.color_cyan_1));
                    timePicker.a(getString(R.string.bd_begin_time));
                    // Cancelling does nothing, so the form keeps its previous time.
                    timePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {

                        }
                    });
                    timePicker.show(getFragmentManager(), "Timepickerdialog");
                    break;
                case R.id.btn_end_time:
                    pickingStart = false;
                    // Works like the start picker but is seeded with the end time; pickingStart
                    // false makes onTimeSet update endHour and endMinute.
                    timePicker = TimePickerDialog.newInstance(ActivityAddSmartMode.this, endHour, endMinute, true);
                    timePicker.a(false);
                    timePicker.b(true);
                    timePicker.c(true);
                    timePicker.d(false);
                    timePicker.e(true);
                    timePicker.b(getResources().getColor(R.color.color_cyan_1));
                    timePicker.a(getString(R.string.bd_end_time));
                    timePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {

                        }
                    });
                    timePicker.show(getFragmentManager(), "Timepickerdialog");
                    break;
                case R.id.ll_on_time_switch:
                    pickingSwitchMode = true;
                    modeSelector = new DialogManager(ActivityAddSmartMode.this);
                    // The list opens on the current switch mode id; because pickingSwitchMode is
                    // true, onModeSelected writes a chosen id into switchModeIndex.
                    modeSelector.showSmartModeList(ActivityAddSmartMode.this,switchModeIndex);
                    break;
                case R.id.ll_on_time_recovery:
                    pickingSwitchMode = false;
                    modeSelector = new DialogManager(ActivityAddSmartMode.this);
                    modeSelector.showSmartModeList(ActivityAddSmartMode.this,recoveryModeIndex);
                    break;
            }
        }
    };

    private void updateTimeLabels() {
        TextView startTimeText = (TextView) findViewById(R.id.tv_start_time_pick);
        // Pads single digits with a leading zero, so hour 7 and minute 5 show as "07:05" while
        // 22:30 stays "22:30".
        startTimeText.setText((startHour < 10 ? "0" + startHour : startHour) + ":" + (startMinute < 10 ? "0" + startMinute : startMinute));

        TextView endTimeText = (TextView) findViewById(R.id.tv_end_time_pick);
        endTimeText.setText((endHour < 10 ? "0" + endHour : endHour) + ":" + (endMinute < 10 ? "0" + endMinute : endMinute));
    }

    // Schedules are stored as "enabled_startHour_startMinute_endHour_endMinute_switchMode_recoveryMode", separated by '@'.
    private void loadSchedules() {
        if (schedules != null) {
            schedules.clear();
        }
        String stored = scheduleStore.getStaticString("COLUMN_SCHEDULE_LIST");
        // Splitting "true_22_30_6_0_3_1@false_0_0_8_0_2_1@" on '@' yields two items, since Java's
        // split drops the trailing empty string. Each item must hold all seven '_' fields for
        // props[6] to exist.
        String[] items = stored.split("@");

        for (int i = 0; i < items.length; i++) {
            String[] props = items[i].split("_");
            // Constructor arguments follow the stored order: enabled, start hour and minute, end
            // hour and minute, switch mode id, recovery mode id.
            schedules.add(new BatteryStatus(props[0], props[1], props[2], props[3], props[4],props[5],props[6]));
        }
    }

    private void saveSchedules() {
        // Editing overwrites the entry at editIndex in place with the form values; adding appends
        // a new entry at the end of the list.
        if (isEdit){

            schedules.get(editIndex).setEnabled(enabled);
            schedules.get(editIndex).setStartHour(String.valueOf(startHour));
            schedules.get(editIndex).setStartMinute(String.valueOf(startMinute));
            schedules.get(editIndex).setEndHour(String.valueOf(endHour));
            schedules.get(editIndex).setEndMinute(String.valueOf(endMinute));
            schedules.get(editIndex).setSwitchModeId(String.valueOf(switchModeIndex));
            schedules.get(editIndex).setRecoveryModeId(String.valueOf(recoveryModeIndex));

        } else{

            if (deleteRequested){
                schedules.remove(editIndex);
            } else {
                schedules.add(new BatteryStatus(String.valueOf(enabled),
                        String.valueOf(startHour),
                        String.valueOf(startMinute),
                        String.valueOf(endHour),
                        String.valueOf(endMinute),
                        String.valueOf(switchModeIndex),
                        String.valueOf(recoveryModeIndex)));
            }

        }

        // Rebuilds the whole stored value from the list. For example, one enabled entry from 22:30
        // to 6:00 with modes 3 and 1 becomes "true_22_30_6_0_3_1@", with numbers written unpadded.
        String toStore = "";
        if (schedules != null) {

            for (int i = 0; i < schedules.size(); i++) {
                // Without a delete every entry is written. With one, the entry at editIndex is
                // skipped, and that is how the deletion takes effect, since the list itself still
                // holds it.
                if (!deleteRequested){
                    toStore += schedules.get(i).isEnabled() +
                            "_" + schedules.get(i).getStartHour() +
                            "_" + schedules.get(i).getStartMinute() +
                            "_" + schedules.get(i).getEndHour() +
                            "_" + schedules.get(i).getEndMinute() +
                            "_" + schedules.get(i).getSwitchModeId()+
                            "_" + schedules.get(i).getRecoveryModeId() +
                            "@";
                } else if (editIndex!=i){
                    toStore += schedules.get(i).isEnabled() +
                            "_" + schedules.get(i).getStartHour() +
                            "_" + schedules.get(i).getStartMinute() +
                            "_" + schedules.get(i).getEndHour() +
                            "_" + schedules.get(i).getEndMinute() +
                            "_" + schedules.get(i).getSwitchModeId()+
                            "_" + schedules.get(i).getRecoveryModeId() +
                            "@";
                }
            }
        }

        // Deleting the last schedule leaves toStore empty. A disabled default row from 00:00 to
        // 08:00 with modes 2 and 1 is then stored instead, so the column is not left empty for
        // loadSchedules.
        if (toStore.length() > 0) {
            scheduleStore.setStaticString("COLUMN_SCHEDULE_LIST", toStore);
        } else {
            scheduleStore.setStaticString("COLUMN_SCHEDULE_LIST", "false_00_00_08_00_2_1@");
        }
    }
    public void tintStatusBarView(View statusBarView, int tintColor) {
        // Has an effect only from KitKat on, and initStatusBar calls it only below Lollipop. It
        // makes the status bar translucent, then sizes the placeholder view behind it to the bar's
        // height and fills it with the tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = getStatusBarHeight();
            statusBarView.getLayoutParams().height = statusBarHeight;
            statusBarView.setBackgroundColor(tintColor);
        }
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        // pickingStart was set by whichever time button opened the dialog; the seconds argument is
        // ignored.
        if (pickingStart) {
            startHour = hourOfDay;
            startMinute = minute;
        } else {
            endHour = hourOfDay;
            endMinute = minute;
        }
        updateTimeLabels();
    }
    public void onModeSelected(int index){
        // pickingSwitchMode was set by the last mode-row click; the label refresh right after
        // shows the chosen mode's name.
        if(pickingSwitchMode){
            switchModeIndex = index;
        }else {
            recoveryModeIndex = index;
        }

        refreshModeLabels();
    }

    /**
     * Wires the header buttons and the four form rows to the one shared clickListener, which
     * dispatches on view id. The mode text views found here are written by refreshModeLabels, so
     * this must run before it.
     */
    public void initViews(){

        btnBack = (FrameLayout)findViewById(R.id.btn_back);
        btnDelete = (FrameLayout)findViewById(R.id.btn_delete);
        btnAdd = (FrameLayout)findViewById(R.id.btn_add);

        btnBack.setOnClickListener(clickListener);
        btnDelete.setOnClickListener(clickListener);
        btnAdd.setOnClickListener(clickListener);

        btnStartTime = (FrameLayout)findViewById(R.id.btn_start_time);
        btnEndTime = (FrameLayout)findViewById(R.id.btn_end_time);
        switchModeLayout = (LinearLayout) findViewById(R.id.ll_on_time_switch);
        recoveryModeLayout = (LinearLayout) findViewById(R.id.ll_on_time_recovery);
        switchModeText = (TextView) findViewById(R.id.tv_on_time_switch_content);
        recoveryModeText = (TextView) findViewById(R.id.tv_on_time_recovery_content);


        btnStartTime.setOnClickListener(clickListener);
        btnEndTime.setOnClickListener(clickListener);
        switchModeLayout.setOnClickListener(clickListener);
        recoveryModeLayout.setOnClickListener(clickListener);
    }
    public void initFonts(){
        TextFontApplier textApplier = new TextFontApplier(getApplicationContext());
        textApplier.applyTitleFont((TextView)findViewById(R.id.title_name));
        textApplier.applyFont((TextView)findViewById(R.id.tv_start_time));
        textApplier.applyFont((TextView)findViewById(R.id.tv_start_time_pick));
        textApplier.applyFont((TextView)findViewById(R.id.tv_end_time));
        textApplier.applyFont((TextView)findViewById(R.id.tv_end_time_pick));
        textApplier.applyFont((TextView)findViewById(R.id.tv_on_time_switch_title));
        textApplier.applyFont((TextView)findViewById(R.id.tv_on_time_switch_content));
        textApplier.applyFont((TextView)findViewById(R.id.tv_on_time_recovery_title));
        textApplier.applyFont((TextView)findViewById(R.id.tv_on_time_recovery_content));
    }

    public void initStatusBar(){
        // Marshmallow and later get dark status bar icons on white, Lollipop gets a black bar, and
        // older versions fall back to tinting the placeholder view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.WHITE);
            } else {
                window.setStatusBarColor(Color.BLACK);
            }
        } else {
            tintStatusBarView(findViewById(R.id.statusBarBackground), Color.BLACK);
        }

        // In edit mode the title changes. In add mode the delete icon is swapped for a clear icon,
        // since that button only closes the screen there.
        if (isEdit) {
            TextView titleName = (TextView) findViewById(R.id.title_name);
            titleName.setText(R.string.bd_edit_alarm);
        }

        if (!isEdit){
            ImageView deleteIcon = (ImageView) findViewById(R.id.icon_delete);
            deleteIcon.setImageResource(R.drawable.ic_clear);
        }


        // The back, delete and add icons are all tinted cyan; backIcon is reused for each one.
        ImageView backIcon = (ImageView) findViewById(R.id.icon_back);
        backIcon.setColorFilter(getResources().getColor(R.color.color_cyan_1));

        backIcon = (ImageView) findViewById(R.id.icon_delete);
        backIcon.setColorFilter(getResources().getColor(R.color.color_cyan_1));

        backIcon = (ImageView) findViewById(R.id.icon_add);
        backIcon.setColorFilter(getResources().getColor(R.color.color_cyan_1));

    }
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension; 0 is returned when it is not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    public void refreshModeLabels(){
        // Takes the first mode record with the matching id, so at least one must exist. The three
        // built-in English names map to localized strings, and any other name is shown as stored.
        String switchModeName = scheduleStore.getSaveModeById(String.valueOf(switchModeIndex)).get(0).getName();
        if (switchModeName.equals("Normal Mode")) {
            switchModeText.setText(R.string.du_mode_normal);
        }else if (switchModeName.equals("Sleep Mode")){
            switchModeText.setText(R.string.du_mode_sleep);
        }else if (switchModeName.equals("Extra Mode")){
            switchModeText.setText(R.string.du_mode_extra);
        }else {
            switchModeText.setText(switchModeName);
        }

        String recoveryModeName = scheduleStore.getSaveModeById(String.valueOf(recoveryModeIndex)).get(0).getName();
        if (recoveryModeName.equals("Normal Mode")) {
            recoveryModeText.setText(R.string.du_mode_normal);
        }else if (recoveryModeName.equals("Sleep Mode")){
            recoveryModeText.setText(R.string.du_mode_sleep);
        }else if (recoveryModeName.equals("Extra Mode")){
            recoveryModeText.setText(R.string.du_mode_extra);
        }else {
            recoveryModeText.setText(recoveryModeName);
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK with an empty intent is set on every exit, so the result is the same whether
        // or not anything was saved.
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK,returnIntent);

        super.onBackPressed();
        // The custom exit animation replaces the default transition once the activity starts
        // finishing.
        overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_smart_mode);
        // The helper must exist before loadSchedules runs, and the list must be loaded before the
        // edit branch reads the entry at modeEdit.
        scheduleStore = new PowerDoctorDbHelper(getApplicationContext());
        loadSchedules();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isEdit = bundle.getBoolean("isEdit", false);
            if (isEdit) {
                editIndex = bundle.getInt("modeEdit", 0);
                // Edit mode copies the chosen entry into the form fields; modeEdit must be a valid
                // index into the stored list.
                enabled = schedules.get(editIndex).isEnabled();
                startHour = schedules.get(editIndex).getStartHour();
                startMinute = schedules.get(editIndex).getStartMinute();
                endHour = schedules.get(editIndex).getEndHour();
                endMinute = schedules.get(editIndex).getEndMinute();
                switchModeIndex = schedules.get(editIndex).getSwitchModeId();
                recoveryModeIndex = schedules.get(editIndex).getRecoveryModeId();

            }
        }
        // Views are bound before the two label refreshes, which write into the text views found
        // here.
        initViews();
        initFonts();
        initStatusBar();
        refreshModeLabels();
        updateTimeLabels();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database helper and drops the reference once the screen is destroyed.
        if (scheduleStore != null) {
            scheduleStore.closeDatabase();
            scheduleStore = null;
        }
        Runtime.getRuntime().gc();
    }
}
