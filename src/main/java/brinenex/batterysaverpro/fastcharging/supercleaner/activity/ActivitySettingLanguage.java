/*
 * Lets the user pick the app language from a fixed list and saves the chosen code to the settings
 * database. onCreate builds a display name for each entry of LANGUAGE_CODES and checks the row
 * that matches the stored code. A tap writes that row's code and leaves through onBackPressed,
 * which also plays the closing animation. The database helper opened in onCreate is closed in
 * onDestroy, so it lives only as long as the screen.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;

import java.util.Arrays;
import java.util.Locale;

/**
 * Language picker. Stores COLUMN_SETTING_LANGUAGE in the form ActivityGreenBattery.applyLanguage
 * and ActivitySetting.applyLanguage read: "N/A" follows the system language, otherwise "ll" or
 * "ll CC". It finishes after a pick, and ActivitySetting applies the choice in onResume.
 */
public class ActivitySettingLanguage extends AppCompatActivity {
    /**
     * Index 0 must stay "N/A": the name loop starts at 1 and fills names[0] by itself, and a
     * tapped row position indexes straight into this array when saving. A code with a space is
     * split into language and country, e.g. "pt BR" becomes new Locale("pt", "BR").
     */
    private static final String[] LANGUAGE_CODES = {"N/A", "en", "fr", "de", "es", "it", "pt BR", "ru", "vi"};
    private PowerDoctorDbHelper settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_language);
        // Built on the application context so the helper holds no reference to the activity; it is
        // released in onDestroy.
        settings = new PowerDoctorDbHelper(getApplicationContext());

        // Same status bar handling as the other settings screens
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(Color.WHITE);
            } else {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Before Lollipop the status bar is made translucent. A placeholder view under it is
            // sized to the system's status_bar_height dimension, or to 0 when that resource is not
            // found, and painted black.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            View statusBar = findViewById(R.id.statusBarBackground);
            statusBar.getLayoutParams().height = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
            statusBar.setBackgroundColor(Color.BLACK);
        }
        ((ImageView) findViewById(R.id.icon_back)).setColorFilter(getResources().getColor(R.color.color_cyan_1));
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each language is listed under its own name, e.g. "pt BR" as "Português (Brasil)".
        String[] names = new String[LANGUAGE_CODES.length];
        names[0] = "System default";
        // Each name is given in its own language by passing the same locale to getDisplayName,
        // e.g. "de" gives "Deutsch". The first letter is upper-cased with that locale because some
        // names come back lower-case, e.g. "français" becomes "Français".
        for (int i = 1; i < LANGUAGE_CODES.length; i++) {
            String[] parts = LANGUAGE_CODES[i].split(" ");
            Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
            String name = locale.getDisplayName(locale);
            names[i] = name.substring(0, 1).toUpperCase(locale) + name.substring(1);
        }
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A stored value that is not in the list marks the system default.
        int current = Arrays.asList(LANGUAGE_CODES).indexOf(settings.getStaticString("COLUMN_SETTING_LANGUAGE"));
        // indexOf gives -1 for a value that is not listed, and Math.max turns that into row 0. For
        // example, a stored "ja" gives -1, so row 0 is checked.
        listView.setItemChecked(Math.max(current, 0), true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position equals the index in LANGUAGE_CODES because names was built in the same
                // order.
                settings.setStaticString("COLUMN_SETTING_LANGUAGE", LANGUAGE_CODES[position]);
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so that this exit animation replaces the default one,
        // both for the back button and after a pick.
        overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check and the reset keep closeDatabase to a single call per helper.
        if (settings != null) {
            settings.closeDatabase();
            settings = null;
        }
    }
}
