/*
 * Shows and edits the fast-charge settings screen: one master on/off flag plus four option flags
 * (Wi-Fi, auto brightness, Bluetooth, sync), each stored through PowerDoctorDbHelper under a fixed
 * string key. A flag can change two ways, by tapping its row (clickListener) or by dragging its
 * switch (the checked-change listeners), and both paths write the same key and repaint the same
 * status text. When code sets a switch it uses setCheckedNoEvent, so the listeners fire only for
 * direct switch input. onCreate binds views, applies fonts and window styling, then loads stored
 * values; onResume reloads them, and onDestroy closes the helper.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.TextFontApplier;

import com.kyleduo.switchbutton.SwitchButton;
import com.rey.material.widget.RelativeLayout;

/**
 * Screen controller whose view state is always rebuilt from the stored flags, never kept as
 * separate in-memory settings.
 */
public class ActivitySettingFastCharge extends AppCompatActivity {
	
    /**
     * Master row; tapping it flips COLUMN_ENABLE_FAST_CHARGE, which enables or greys out the four
     * option rows below.
     */
    private RelativeLayout enableFastChargeButton;

	/**
	 * Option rows; their taps are ignored while the master switch is unchecked, because the rows
	 * themselves are never disabled.
	 */
	private RelativeLayout wifiSettingButton, autoBrightnessButton, bluetoothSettingButton, syncSettingButton;
	
	/**
	 * Master switch; its checked state is the gate the option rows test before acting.
	 */
	private SwitchButton enableFastChargeSwitch;

	private SwitchButton wifiSwitch, autoBrightnessSwitch, bluetoothSwitch,  syncSwitch;
	
	/**
	 * Status labels beside the option switches; Wi-Fi, Bluetooth and sync show on/off text, while
	 * auto brightness changes only its colour.
	 */
	private TextView wifiStatusText, autoBrightnessStatusText, bluetoothStatusText,  syncStatusText;

	private FrameLayout backButton;

	/**
	 * Store for all five flags; created in onCreate and closed and nulled in onDestroy, so it must
	 * not be used after destruction.
	 */
	private PowerDoctorDbHelper settings;

	/**
	 * Handles row taps by view id: each branch reads the stored flag, writes its inverse, then
	 * mirrors it to the switch and label.
	 */
	View.OnClickListener clickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			switch (view.getId())
			{
				case R.id.btn_back:
					onBackPressed();
					break;
				case R.id.btn_enable_fast_charge:
					// The toggle reads the stored value, not the switch, so the row and store stay
					// in step even if the switch was set elsewhere.
					if (settings.getStaticBoolean("COLUMN_ENABLE_FAST_CHARGE"))
					{
						settings.setStaticBoolean("COLUMN_ENABLE_FAST_CHARGE", false);
						// setCheckedNoEvent keeps the master switch listener from firing and
						// writing the same key a second time.
						enableFastChargeSwitch.setCheckedNoEvent(false);
						updateEnabledState(false);
					}
					else
					{
						settings.setStaticBoolean("COLUMN_ENABLE_FAST_CHARGE", true);
						enableFastChargeSwitch.setCheckedNoEvent(true);
						updateEnabledState(true);
					}
					break;
				case R.id.btn_setting_fast_charge_wifi:
					// Ignored unless fast charge is on. For example, with the master off, tapping
					// the Wi-Fi row changes nothing, stored or shown.
					if(enableFastChargeSwitch.isChecked()){
						if (settings.getStaticBoolean("COLUMN_FAST_CHARGE_SETTING_WIFI"))
						{
							settings.setStaticBoolean("COLUMN_FAST_CHARGE_SETTING_WIFI", false);
							wifiSwitch.setCheckedNoEvent(false);
							wifiStatusText.setText(R.string.sm_off);
							wifiStatusText.setTextColor(getResources().getColor(R.color.color_black_6));
						}
						else
						{
							settings.setStaticBoolean("COLUMN_FAST_CHARGE_SETTING_WIFI", true);
							wifiSwitch.setCheckedNoEvent(true);
							wifiStatusText.setText(R.string.sm_on);
							wifiStatusText.setTextColor(getResources().getColor(R.color.color_cyan_1));
						}
					}
					break;
				case R.id.btn_setting_fast_charge_auto_brightness:
					if(enableFastChargeSwitch.isChecked()){
						// Same toggle as Wi-Fi, but only the label colour changes, cyan for on and
						// dark for off; its text is left as laid out.
						if (settings.getStaticBoolean("COLUMN_FAST_CHARGE_SETTING_BRIGHTNESS"))
						{
							settings.setStaticBoolean("COLUMN_FAST_CHARGE_SETTING_BRIGHTNESS", false);
							autoBrightnessSwitch.setCheckedNoEvent(false);
							autoBrightnessStatusText.setTextColor(getResources().getColor(R.color.color_black_6));
						}
						else
						{
							settings.setStaticBoolean("COLUMN_FAST_CHARGE_SETTING_BRIGHTNESS", true);
							autoBrightnessSwitch.setCheckedNoEvent(true);
							autoBrightnessStatusText.setTextColor(getResources().getColor(R.color.color_cyan_1));
						}
					}
					break;
				case R.id.btn_setting_fast_charge_bluetooth:
					if(enableFastChargeSwitch.isChecked()){
						if (settings.getStaticBoolean("COLUMN_FAST_CHARGE_SETTING_BLUETOOTH"))
						{
							settings.setStaticBoolean("COLUMN_FAST_CHARGE_SETTING_BLUETOOTH", false);
							bluetoothSwitch.setCheckedNoEvent(false);
							bluetoothStatusText.setText(R.string.sm_off);
							bluetoothStatusText.setTextColor(getResources().getColor(R.color.color_black_6));
						}
						else
						{
							settings.setStaticBoolean("COLUMN_FAST_CHARGE_SETTING_BLUETOOTH", true);
							bluetoothSwitch.setCheckedNoEvent(true);
							bluetoothStatusText.setText(R.string.sm_on);
							bluetoothStatusText.setTextColor(getResources().getColor(R.color.color_cyan_1));
						}
					}
					break;
				case R.id.btn_setting_fast_charge_sync:
					if(enableFastChargeSwitch.isChecked()){
						if (settings.getStaticBoolean("COLUMN_FAST_CHARGE_SETTING_SYNC"))
						{
							settings.setStaticBoolean("COLUMN_FAST_CHARGE_SETTING_SYNC", false);
							syncSwitch.setCheckedNoEvent(false);
							syncStatusText.setText(R.string.sm_off);
							syncStatusText.setTextColor(getResources().getColor(R.color.color_black_6));
						}
						else
						{
							settings.setStaticBoolean("COLUMN_FAST_CHARGE_SETTING_SYNC", true);
							syncSwitch.setCheckedNoEvent(true);
							syncStatusText.setText(R.string.sm_on);
							syncStatusText.setTextColor(getResources().getColor(R.color.color_cyan_1));
						}
					}
					break;
			}

		}
	};
	/**
	 * Wires the direct-drag path, where the switch already shows the new value, so each listener
	 * only persists it and repaints the label. The switch fields must be assigned before this
	 * runs, which bindViews ensures by calling it last.
	 */
	private void bindSwitchListeners() {
		this.enableFastChargeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
				// Dragging the master switch both saves the flag and re-enables or greys out the
				// option rows at once.
				settings.setStaticBoolean("COLUMN_ENABLE_FAST_CHARGE", value);
				updateEnabledState(value);
			}
		});

		// Unlike the row tap, this path has no master check; the switch is disabled by
		// updateEnabledState while fast charge is off, which stops the drag instead.
		this.wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
				settings.setStaticBoolean("COLUMN_FAST_CHARGE_SETTING_WIFI", value);
				if(value){
					wifiStatusText.setText(R.string.sm_on);
					wifiStatusText.setTextColor(getResources().getColor(R.color.color_cyan_1));

				}else{
					wifiStatusText.setText(R.string.sm_off);
					wifiStatusText.setTextColor(getResources().getColor(R.color.color_black_6));

				}
			}
		});
		this.autoBrightnessSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
				settings.setStaticBoolean("COLUMN_FAST_CHARGE_SETTING_BRIGHTNESS", value);
				if(value){
					autoBrightnessStatusText.setTextColor(getResources().getColor(R.color.color_cyan_1));

				}else{
					autoBrightnessStatusText.setTextColor(getResources().getColor(R.color.color_black_6));

				}
			}
		});

		this.bluetoothSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
				settings.setStaticBoolean("COLUMN_FAST_CHARGE_SETTING_BLUETOOTH", value);
				if(value){
					bluetoothStatusText.setText(R.string.sm_on);
					bluetoothStatusText.setTextColor(getResources().getColor(R.color.color_cyan_1));

				}else{
					bluetoothStatusText.setText(R.string.sm_off);
					bluetoothStatusText.setTextColor(getResources().getColor(R.color.color_black_6));

				}
			}
		});

		this.syncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
				settings.setStaticBoolean("COLUMN_FAST_CHARGE_SETTING_SYNC", value);
				if(value){
					syncStatusText.setText(R.string.sm_on);
					syncStatusText.setTextColor(getResources().getColor(R.color.color_cyan_1));

				}else{
					syncStatusText.setText(R.string.sm_off);
					syncStatusText.setTextColor(getResources().getColor(R.color.color_black_6));

				}
			}
		});

	}
	/**
	 * On KitKat and later makes the status bar translucent and sizes the placeholder view to the
	 * bar height so content is not drawn under it; below KitKat it does nothing.
	 */
	public void applyStatusBarTint(View statusBarView, int statusBarColor) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// translucent status bar
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusbarHeight = getStatusBarHeight();
			// The layout params are changed in place before the first layout pass, since
			// setupWindowStyle runs during onCreate.
			statusBarView.getLayoutParams().height = statusbarHeight;
			statusBarView.setBackgroundColor(statusBarColor);
		}
	}

	/**
	 * Applies the master state to the whole screen: label text and colour, option label colours,
	 * switch enabled state and status alpha.
	 */
	public void updateEnabledState(boolean value) {
		if(value == true){
			((TextView) findViewById(R.id.tv_enable_fast_charge)).setText(R.string.pc_enable);

			((TextView) findViewById(R.id.tv_enable_fast_charge)).setTextColor(getResources().getColor(R.color.colorThumbTrue));
			((TextView) findViewById(R.id.tv_setting_fast_charge_wifi)).setTextColor(getResources().getColor(R.color.color_text_item_setting));
			((TextView) findViewById(R.id.tv_setting_fast_charge_auto_brightness)).setTextColor(getResources().getColor(R.color.color_text_item_setting));
			((TextView) findViewById(R.id.tv_setting_fast_charge_bluetooth)).setTextColor(getResources().getColor(R.color.color_text_item_setting));
			((TextView) findViewById(R.id.tv_setting_fast_charge_sync)).setTextColor(getResources().getColor(R.color.color_text_item_setting));

			// Enabled switches accept drags again; together with the isChecked test in
			// clickListener this is what gates the options.
			wifiSwitch.setEnabled(true);
			autoBrightnessSwitch.setEnabled(true);
			bluetoothSwitch.setEnabled(true);
			syncSwitch.setEnabled(true);

			wifiStatusText.setAlpha(1f);
			autoBrightnessStatusText.setAlpha(1f);
			bluetoothStatusText.setAlpha(1f);
			syncStatusText.setAlpha(1f);

		}else{

			((TextView) findViewById(R.id.tv_enable_fast_charge)).setText(R.string.pc_disable);
			((TextView) findViewById(R.id.tv_enable_fast_charge)).setTextColor(getResources().getColor(R.color.color_text_sub_item_setting));

			((TextView) findViewById(R.id.tv_setting_fast_charge_wifi)).setTextColor(getResources().getColor(R.color.color_text_item_setting_dim));
			((TextView) findViewById(R.id.tv_setting_fast_charge_auto_brightness)).setTextColor(getResources().getColor(R.color.color_text_item_setting_dim));
			((TextView) findViewById(R.id.tv_setting_fast_charge_bluetooth)).setTextColor(getResources().getColor(R.color.color_text_item_setting_dim));
			((TextView) findViewById(R.id.tv_setting_fast_charge_sync)).setTextColor(getResources().getColor(R.color.color_text_item_setting_dim));

			wifiSwitch.setEnabled(false);
			autoBrightnessSwitch.setEnabled(false);
			bluetoothSwitch.setEnabled(false);
			syncSwitch.setEnabled(false);

			// Half alpha dims the status labels while keeping their on/off text, so the stored
			// option values remain visible when fast charge is off.
			wifiStatusText.setAlpha(0.5f);
			autoBrightnessStatusText.setAlpha(0.5f);
			bluetoothStatusText.setAlpha(0.5f);
			syncStatusText.setAlpha(0.5f);
		}

	}

	/**
	 * Row labels get the title font; the screen title, master label and status labels get the
	 * regular font.
	 */
	public void initFonts() {
		TextFontApplier fontApplier = new TextFontApplier(this.getApplicationContext());

		fontApplier.applyFont((TextView) findViewById(R.id.title_name));
		fontApplier.applyFont((TextView) findViewById(R.id.tv_enable_fast_charge));

		fontApplier.applyTitleFont((TextView) findViewById(R.id.tv_setting_fast_charge_wifi));
		fontApplier.applyFont((TextView) findViewById(R.id.tv_setting_fast_charge_wifi_status));

		fontApplier.applyTitleFont((TextView) findViewById(R.id.tv_setting_fast_charge_auto_brightness));
		fontApplier.applyFont((TextView) findViewById(R.id.tv_setting_fast_charge_auto_brightness_status));

		fontApplier.applyTitleFont((TextView) findViewById(R.id.tv_setting_fast_charge_bluetooth));
		fontApplier.applyFont((TextView) findViewById(R.id.tv_setting_fast_charge_bluetooth_status));

		fontApplier.applyTitleFont((TextView) findViewById(R.id.tv_setting_fast_charge_sync));
		fontApplier.applyFont((TextView) findViewById(R.id.tv_setting_fast_charge_sync_status));
	}

	/**
	 * Picks the status bar treatment by API level. Marshmallow and later use a white bar with dark
	 * icons, Lollipop uses a black bar, and older versions fall back to the tinted placeholder
	 * view.
	 */
	public void setupWindowStyle()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			Window window = getWindow();
			// Needed before setStatusBarColor takes effect, because the window must draw the
			// system bar background itself.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				// light status bar with dark icons
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				window.setStatusBarColor(Color.WHITE);
			}
			else
			{
				window.setStatusBarColor(Color.BLACK);
			}
		}
		else
		{
			// Below Lollipop there is no status bar colour API, so a layout view of bar height is
			// painted instead.
			applyStatusBarTint(findViewById(R.id.statusBarBackground), Color.BLACK);
		}

		((ImageView) findViewById(R.id.icon_back)).setColorFilter(getResources().getColor(R.color.color_cyan_1));

	}

	/**
	 * Returns the system status bar height in pixels, or 0 when the platform dimension is not
	 * found (getIdentifier returns 0 in that case).
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Guards the zero id. For example, a device without the resource leaves result at 0, so
		// the placeholder view collapses to zero height.
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Looks up every view and attaches listeners. It must run before refreshSettings and
	 * updateEnabledState, which dereference these fields.
	 */
	public void bindViews() {
		this.backButton = ((FrameLayout) findViewById(R.id.btn_back));
		this.backButton.setOnClickListener(this.clickListener);

		this.enableFastChargeButton = ((RelativeLayout) findViewById(R.id.btn_enable_fast_charge));

		this.wifiSettingButton = ((RelativeLayout) findViewById(R.id.btn_setting_fast_charge_wifi));

		this.autoBrightnessButton = ((RelativeLayout) findViewById(R.id.btn_setting_fast_charge_auto_brightness));
		
		this.bluetoothSettingButton = ((RelativeLayout) findViewById(R.id.btn_setting_fast_charge_bluetooth));
		
		this.syncSettingButton = ((RelativeLayout) findViewById(R.id.btn_setting_fast_charge_sync));
		
		// All five rows share one listener; the switch statement in clickListener tells them apart
		// by view id.
		this.enableFastChargeButton.setOnClickListener(this.clickListener);
		this.wifiSettingButton.setOnClickListener(this.clickListener);
		this.autoBrightnessButton.setOnClickListener(this.clickListener);
		this.bluetoothSettingButton.setOnClickListener(this.clickListener);
		this.syncSettingButton.setOnClickListener(this.clickListener);

		this.enableFastChargeSwitch = ((SwitchButton) findViewById(R.id.sw_enable_fast_charge));

		this.wifiSwitch = ((SwitchButton) findViewById(R.id.sw_setting_fast_charge_wifi));

		this.autoBrightnessSwitch = ((SwitchButton) findViewById(R.id.sw_setting_fast_charge_auto_brightness));

		this.bluetoothSwitch = ((SwitchButton) findViewById(R.id.sw_setting_fast_charge_bluetooth));

		this.syncSwitch = ((SwitchButton) findViewById(R.id.sw_setting_fast_charge_sync));

		this.wifiStatusText = ((TextView) findViewById(R.id.tv_setting_fast_charge_wifi_status));
		this.autoBrightnessStatusText = ((TextView) findViewById(R.id.tv_setting_fast_charge_auto_brightness_status));
		this.bluetoothStatusText = ((TextView) findViewById(R.id.tv_setting_fast_charge_bluetooth_status));
		this.syncStatusText = ((TextView) findViewById(R.id.tv_setting_fast_charge_sync_status));
		// Called last so every switch and status label it references is already assigned.
		bindSwitchListeners();
	}

	/**
	 * Loads all five flags from the store and paints the screen without firing any switch
	 * listener, so loading never writes back.
	 */
	public void refreshSettings() {
		// The master state is applied first so the option switches are enabled or disabled before
		// their own values are set.
		if (this.settings.getStaticBoolean("COLUMN_ENABLE_FAST_CHARGE"))
		{
			this.enableFastChargeSwitch.setCheckedNoEvent(true);
			updateEnabledState(true);
		}else{
			this.enableFastChargeSwitch.setCheckedNoEvent(false);
			updateEnabledState(false);
		}

		if (this.settings.getStaticBoolean("COLUMN_FAST_CHARGE_SETTING_WIFI"))
		{
			this.wifiSwitch.setCheckedNoEvent(true);
			this.wifiStatusText.setText(R.string.sm_on);
			this.wifiStatusText.setTextColor(getResources().getColor(R.color.color_cyan_1));

		}else{
			this.wifiSwitch.setCheckedNoEvent(false);
			this.wifiStatusText.setText(R.string.sm_off);
			this.wifiStatusText.setTextColor(getResources().getColor(R.color.color_black_6));

		}

		if (this.settings.getStaticBoolean("COLUMN_FAST_CHARGE_SETTING_BRIGHTNESS"))
		{
			this.autoBrightnessSwitch.setCheckedNoEvent(true);
			this.autoBrightnessStatusText.setTextColor(getResources().getColor(R.color.color_cyan_1));

		}else{
			this.autoBrightnessSwitch.setCheckedNoEvent(false);
			this.autoBrightnessStatusText.setTextColor(getResources().getColor(R.color.color_black_6));

		}

		if (this.settings.getStaticBoolean("COLUMN_FAST_CHARGE_SETTING_BLUETOOTH"))
		{
			this.bluetoothSwitch.setCheckedNoEvent(true);
			this.bluetoothStatusText.setText(R.string.sm_on);
			this.bluetoothStatusText.setTextColor(getResources().getColor(R.color.color_cyan_1));

		}else{
			this.bluetoothSwitch.setCheckedNoEvent(false);
			this.bluetoothStatusText.setText(R.string.sm_off);
			this.bluetoothStatusText.setTextColor(getResources().getColor(R.color.color_black_6));

		}

		if (this.settings.getStaticBoolean("COLUMN_FAST_CHARGE_SETTING_SYNC"))
		{
			this.syncSwitch.setCheckedNoEvent(true);
			this.syncStatusText.setText(R.string.sm_on);
			this.syncStatusText.setTextColor(getResources().getColor(R.color.color_cyan_1));

		}else{
			this.syncSwitch.setCheckedNoEvent(false);
			this.syncStatusText.setText(R.string.sm_off);
			this.syncStatusText.setTextColor(getResources().getColor(R.color.color_black_6));

		}
	}

	/**
	 * Reports RESULT_OK with an empty intent to the caller; the result must be set before
	 * super.onBackPressed finishes the activity.
	 */
	public void onBackPressed() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		super.onBackPressed();
		// Replaces the default exit animation with a slide and fade once finishing has started.
		overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout must be set before the helper and bindViews, since everything afterwards looks up
		// views from it.
		setContentView(R.layout.activity_setting_fast_charging);
		this.settings = new PowerDoctorDbHelper(getApplicationContext());

		// Order matters: views are bound, then fonts and window style applied, then stored values
		// loaded into the bound views.
		bindViews();
		initFonts();
		setupWindowStyle();
		refreshSettings();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check and reset keep the database from being closed twice if the activity is
		// destroyed more than once.
		if (this.settings != null) {
			this.settings.closeDatabase();
			this.settings = null;
		}
		// Asks the runtime for a garbage collection; the JVM may ignore the request.
		Runtime.getRuntime().gc();
	}

	/**
	 * Re-reads the store each time the screen returns to the foreground, so the switches show the
	 * current stored values; on first launch this repeats the work onCreate just did.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		setupWindowStyle();
		refreshSettings();
	}

	@Override
	public void onStop()
	{
		// Only the framework's default stop handling runs; the store stays open until onDestroy.
		super.onStop();

	}
}
