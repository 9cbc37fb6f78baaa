/*
 * Lets the user choose which installed apps are ignored. Package names stored through
 * PowerDoctorDbHelper are read in onCreate, then LoadAppsTask reads installed packages on a worker
 * thread and splits them into ignoredApps and availableApps, each shown by its own AppListAdapter
 * and ListView. Tapping an entry moves it to the other list and writes the change to the store at
 * once. addMode picks which list is on screen, and a search field filters that list in place
 * against filterBackup, a snapshot taken on the first keystroke and restored when the search
 * closes. onBackPressed unwinds these states in order: open search, then add mode, then the
 * activity itself.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.activity;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.adapter.AppListAdapter;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.model.AppInfo;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.TextFontApplier;
import brinenex.batterysaverpro.fastcharging.supercleaner.view.CircularProgressView;

import java.util.ArrayList;
import java.util.List;

public class ActivitySettingIgnoreApp extends AppCompatActivity {

    private LinearLayout backButton;
    private FrameLayout addButton;
    private FrameLayout addButtonLayout;
    private CircularProgressView progressBar;
    private ListView ignoredListView;
    private ListView appListView;
    /**
     * Both adapters are created only in LoadAppsTask's showAppLists; the click handlers test
     * appAdapter for null to know that loading has finished.
     */
    public AppListAdapter ignoredAdapter;
    public AppListAdapter appAdapter;
    /**
     * Backs ignoredAdapter and is filtered in place, so during a search it holds only the matches,
     * not every ignored app.
     */
    public ArrayList<AppInfo> ignoredApps = new ArrayList<>();
    public ArrayList<AppInfo> availableApps = new ArrayList<>();
    /**
     * Full copy of the list being searched, filled on the first keystroke of a search and emptied
     * when onBackPressed closes it; while it holds entries, every query filters from it.
     */
    public ArrayList<AppInfo> filterBackup = new ArrayList<>();
    /**
     * Package names read from the store in onCreate; LoadAppsTask compares each installed package
     * against them, ignoring case.
     */
    public ArrayList<String> ignoredPackages = new ArrayList<>();
    private TextView emptyView;
    private TextView appCountText;
    private TextView titleText;
    private LinearLayout searchButton;
    private PowerDoctorDbHelper ignoreStore;
    private LinearLayout appCountLayout;
    private RelativeLayout actionBar;
    private RelativeLayout searchLayout;
    private ImageView searchIcon;
    private ImageView backIcon;
    private ImageView searchButtonIcon;
    private ImageView cancelIcon;
    private EditText searchInput;

    /**
     * True while the list of apps that can still be ignored is on screen; it decides which list
     * the search filters and what the back button undoes.
     */
    boolean addMode = false;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    onBackPressed();
                    break;

                // appAdapter stays null until LoadAppsTask finishes, so this button does nothing
                // while apps are loading. In add mode the counter shows available apps instead of
                // ignored ones. An open search of the ignored list is closed first, so its snapshot
                // of ignored apps is not taken for the available ones.
                case R.id.btn_add:
                    if (appAdapter != null) {
                        if (searchButton.getVisibility() == View.GONE) onBackPressed();
                        addMode = true;
                        appCountText.setText("" + availableApps.size());
                        appAdapter.notifyDataSetChanged();
                        titleText.setText(R.string.pc_add_app_ignore);
                        emptyView.setVisibility(View.GONE);


                        if (availableApps.size() > 0) {
                            ignoredListView.setVisibility(View.GONE);
                            appListView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        addButton.setVisibility(View.GONE);
                        addButtonLayout.setVisibility(View.GONE);

                    }
                    break;

                case R.id.icon_cancel:
                    onBackPressed();
                    break;
                case R.id.btn_search:
                    // Like add, search waits for LoadAppsTask: typing clears and refills the lists
                    // its worker thread is still filling.
                    if (appAdapter == null) break;

                    // Swaps the title, search button and counter for the search field;
                    // onBackPressed takes a gone search button to mean a search is open.
                    titleText.setVisibility(View.GONE);
                    searchButton.setVisibility(View.GONE);
                    appCountLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.VISIBLE);

                    // The field gets focus first so the toggled soft keyboard opens for it.
                    searchInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Hides the soft keyboard for the activity's window; when nothing has focus a new View is
     * created, so getWindowToken is never called on null.
     */
    public static void hideKeyboard( Activity activity ) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focusedView = activity.getCurrentFocus();
        if( null == focusedView ) focusedView = new View(activity);
        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }



    /**
     * Titles get the title font and the body texts the plain one; it relies on bindViews having
     * set titleText, emptyView and appCountText.
     */
    private void applyTextFonts() {
        TextFontApplier textFontApplier = new TextFontApplier(this);
        textFontApplier.applyTitleFont(titleText);
        textFontApplier.applyTitleFont((TextView) findViewById(R.id.tv_add));
        textFontApplier.applyFont(emptyView);
        textFontApplier.applyFont(appCountText);
    }

    /**
     * Picks the status bar style by API level: from Marshmallow a white bar with dark icons, on
     * Lollipop a black bar, and below that a black view sized to the bar. Then tints the icons
     * cyan, so searchIcon and the other icon fields must already be bound.
     */
    private void applyWindowStyle() {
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
            setStatusBarPlaceholder(findViewById(R.id.statusBarBackground), Color.BLACK);
        }
        ((ImageView)findViewById(R.id.icon_back)).setColorFilter(getResources().getColor(R.color.color_cyan_1));
        searchIcon.setColorFilter(getResources().getColor(R.color.color_cyan_1));
        searchButtonIcon.setColorFilter(getResources().getColor(R.color.color_cyan_1));
        cancelIcon.setColorFilter(getResources().getColor(R.color.color_cyan_1));
    }


    // Moves user-installed apps to the front of the list
    public ArrayList<AppInfo> moveUserAppsToTop(ArrayList<AppInfo> list){
        // A user app is inserted at index 0 and its old copy, pushed to i+1, is removed, so index
        // i then holds the entry that was before it and the scan goes on to the next unseen one.
        // User apps end up in reverse order of appearance and system apps keep theirs: [S1, U1,
        // S2, U2] becomes [U1, S1, S2, U2] at i=1 and [U2, U1, S1, S2] at i=3.
        for (int i = 0; i < list.size(); i++){
            if (list.get(i).getAppType().equals(getString(R.string.pc_user_app))){
                list.add(0, list.get(i));
                list.remove(i+1);
            }
        }
        // Returns the same list object it was given, so reassigning the result keeps any adapter
        // bound to that list.
        return list;
    }

    /**
     * Below KitKat this does nothing; from KitKat the status bar is made translucent and the given
     * view takes the bar's height and the given color.
     */
    public void setStatusBarPlaceholder(View view, int placeholderColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int statusBarHeight = getStatusBarHeight();

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = statusBarHeight;
            view.setBackgroundColor(placeholderColor);
        }
    }

    /**
     * Drops the search snapshot's entry for a tapped app, matching package names without regard to
     * case and removing only the first match, so closing the search does not restore the app to
     * the list it just left. Outside a search the snapshot is empty and nothing is removed.
     */
    public void removeFromBackup(String packageName) {

        if (filterBackup != null) {
            for (int j = 0; j < filterBackup.size(); j++) {
                AppInfo data = filterBackup.get(j);

                if (data.getPackageName()
                        .equalsIgnoreCase(packageName)) {
                    filterBackup.remove(j);
                    break;
                }
            }
        } else
            return;
    }



    /**
     * Looks up the views, attaches clickListener to back, add, search and cancel, and starts with
     * the search field closed. Must run before applyTextFonts and applyWindowStyle, which use the
     * views it stores.
     */
    public void bindViews() {
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);
        addButton = (FrameLayout) findViewById(R.id.btn_add);
        addButtonLayout = (FrameLayout)findViewById(R.id.btn_add_layout);
        addButton.setOnClickListener(clickListener);
        progressBar = (CircularProgressView) findViewById(R.id.progress_bar);
        ignoredListView = (ListView) findViewById(R.id.list_view);
        appListView = (ListView) findViewById(R.id.list_view_app);
        emptyView = (TextView) findViewById(R.id.tv_no_item);
        appCountText = (TextView) findViewById(R.id.app_count);
        titleText = (TextView) findViewById(R.id.title_name);
        searchButton = (LinearLayout) findViewById(R.id.btn_search);
        appCountLayout = (LinearLayout) findViewById(R.id.ll_app_count);
        actionBar = (RelativeLayout)findViewById(R.id.view_action_bar);
        searchLayout=  (RelativeLayout) findViewById(R.id.layout_search);
        searchIcon = (ImageView)findViewById(R.id.icon_search);
        backIcon = (ImageView)findViewById(R.id.ic_back);

        searchButtonIcon = (ImageView)findViewById(R.id.btn_ic_search);
        cancelIcon = (ImageView)findViewById(R.id.icon_cancel);
        searchInput = (EditText) findViewById(R.id.edt_search);
        searchButton.setOnClickListener(clickListener);
        cancelIcon.setOnClickListener(clickListener);

        titleText.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        appCountLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);


        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            // Filters whichever list is on screen in place, so its adapter, bound to that same
            // list, shows the matches. On the first keystroke the backup is empty and takes a copy
            // of the full list; later keystrokes rebuild the list from that copy. Matching is a
            // case-insensitive substring test on the app name: the query "cam" keeps "Camera" and
            // "WebCam". An empty query restores the whole copy.
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (addMode == true){
                    if(filterBackup.size()==0){
                        filterBackup.addAll(availableApps);
                    }
                    availableApps.clear();
                    if (charSequence.length() == 0)
                        availableApps.addAll(filterBackup);
                    else {
                        for (int pos = 0; pos < filterBackup.size(); pos++)
                            if ((filterBackup.get(pos).getAppName().toString().toLowerCase()
                                    .contains(charSequence.toString().toLowerCase()))) {
                                availableApps.add(filterBackup.get(pos));
                            }
                    }

                   appAdapter.notifyDataSetChanged();
                } else{
                    if(filterBackup.size()==0){
                        filterBackup.addAll(ignoredApps);
                    }
                    ignoredApps.clear();
                    if (charSequence.length() == 0)
                        ignoredApps.addAll(filterBackup);
                    else {
                        for (int pos = 0; pos < filterBackup.size(); pos++)
                            if ((filterBackup.get(pos).getAppName().toString().toLowerCase()
                                    .contains(charSequence.toString().toLowerCase()))) {
                                ignoredApps.add(filterBackup.get(pos));
                            }
                    }

                    // Checked because ignoredAdapter is only created once loading ends.
                    if (ignoredAdapter != null){
                        ignoredAdapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Reads the platform's status_bar_height dimension in pixels; returns 0 when the resource is
     * not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Unwinds one state per press: an open search first, then add mode, and only then the activity
     * itself.
     */
    @Override
    public void onBackPressed() {
        hideKeyboard(this);
        // A gone search button means a search is open. The field is emptied, the normal header
        // returns, and the searched list is refilled from the snapshot before the snapshot is
        // cleared so the next search takes a fresh one.
        if (searchButton.getVisibility() == View.GONE){
            searchInput.setText("");
            titleText.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            appCountLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            if (addMode == true){
                availableApps.clear();
                availableApps.addAll(filterBackup);
                appAdapter.notifyDataSetChanged();
            } else {
                ignoredApps.clear();
                ignoredApps.addAll(filterBackup);
                if (ignoredAdapter != null){
                    ignoredAdapter.notifyDataSetChanged();
                }
            }
            filterBackup.clear();
        } else {
            // Leaving add mode returns to the ignored list; ignoredAdapter is refreshed because
            // taps in add mode may have appended to ignoredApps, and the counter goes back to the
            // ignored count.
            if (addMode) {
                ignoredAdapter.notifyDataSetChanged();
                appCountText.setText("" + ignoredApps.size());
                addMode = false;
                titleText.setText(R.string.pc_app_ignore);
                emptyView.setVisibility(View.GONE);
                if (ignoredApps.size() > 0) {
                    appListView.setVisibility(View.GONE);
                    ignoredListView.setVisibility(View.VISIBLE);
                } else {
                    appListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                addButton.setVisibility(View.VISIBLE);
                addButtonLayout.setVisibility(View.VISIBLE);
            } else {
                // Plays the slide and fade transition as the activity closes.
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews looks up its views.
        setContentView(R.layout.activity_setting_ignore_app);

        bindViews();
        applyTextFonts();
        applyWindowStyle();

        // Ignored package names are read here on the main thread, before LoadAppsTask starts,
        // because the task compares each installed package against them.
        ignoreStore = new PowerDoctorDbHelper(getApplicationContext());
        ignoredPackages = ignoreStore.getIgnoreApps();

        LoadAppsTask loadDataTask = new LoadAppsTask();
        loadDataTask.execute();

        // Tapping an ignored app un-ignores it: it is flagged, appended to availableApps, dropped
        // from any search snapshot, deleted from the store and removed from ignoredApps. position
        // indexes ignoredApps itself, filtered or not, so each step reads the entry before the
        // removal.
        ignoredListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ignoredApps.get(position).setIgnored(false);

                availableApps.add(ignoredApps.get(position));

                removeFromBackup(ignoredApps.get(position).getPackageName());

                ignoreStore.deleteIgnoreApp(ignoredApps.get(position).getPackageName());
                ignoredApps.remove(position);
                appCountText.setText("" + ignoredApps.size());

                availableApps = moveUserAppsToTop( availableApps);
                ignoredAdapter.notifyDataSetChanged();

                // The empty message appears once the last ignored app is removed.
                if (ignoredApps.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Tapping an available app ignores it, mirroring the handler above: flag, append to
        // ignoredApps, drop from the snapshot, insert into the store, then remove from
        // availableApps and show the new available count.
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                availableApps.get(position).setIgnored(true);

                ignoredApps.add(availableApps.get(position));

                removeFromBackup(availableApps.get(position).getPackageName());

                ignoreStore.insertIgnoreApp(availableApps.get(position).getPackageName());
                availableApps.remove(position);
                appCountText.setText("" + availableApps.size());

                ignoredApps = moveUserAppsToTop( ignoredApps);

                appAdapter.notifyDataSetChanged();
                // Hides the empty message, since ignoredApps now has at least one entry.
                emptyView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Nulling the lists also makes a still-running LoadAppsTask stop at its null checks instead
        // of filling or sorting them.
        if (ignoredPackages != null) {
            ignoredPackages.clear();
            ignoredPackages = null;
        }
        if (ignoredApps != null) {
            ignoredApps.clear();
            ignoredApps = null;
        }
        if (availableApps != null) {
            availableApps.clear();
            availableApps = null;
        }

        if (ignoreStore != null) {
            ignoreStore.closeDatabase();
            ignoreStore = null;
        }

        super.onDestroy();
        // Asks the runtime for a garbage collection after the lists are released.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard whenever the activity leaves the foreground, including during an
        // open search.
        hideKeyboard(this);
        super.onPause();
    }

    /**
     * Builds both lists off the main thread and hands them to the UI in showAppLists; until that
     * runs no adapter exists.
     */
    class LoadAppsTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Packages with a null versionName are skipped. An app counts as a user app when its
            // FLAG_SYSTEM bit is clear, and every entry starts checked.
            List<PackageInfo> packList = getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packList.size(); i++) {
                PackageInfo packInfo = packList.get(i);

                if (packInfo.versionName != null) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.setAppName(packInfo.applicationInfo.loadLabel(
                            getPackageManager())
                            .toString());
                    appInfo.setPackageName(packInfo.packageName);

                    if ((packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        appInfo.setAppType(getString(R.string.pc_user_app));
                    } else {
                        appInfo.setAppType(getString(R.string.pc_system_app));
                    }
                    appInfo.setChecked(true);

                    // The null test runs for each package, so once onDestroy has nulled the lists
                    // the scan stops at the next one.
                    if (ignoredPackages == null || availableApps == null) {
                        return null;
                    } else if (ignoredPackages.size() != 0) {
                        for (int j = 0; j < ignoredPackages.size(); j++) {

                            if (packInfo.packageName.toString().equalsIgnoreCase(ignoredPackages.get(j).toString())) {
                                appInfo.setIgnored(true);
                                ignoredApps.add(appInfo);
                                break;

                            } else if (j == ignoredPackages.size() - 1) {
                                    appInfo.setIgnored(false);
                                    availableApps.add(appInfo);
                            }
                        }

                    } else{
                        // With no stored names every app is available.
                        availableApps.add(appInfo);
                    }
                }
            }

            // onDestroy may also have nulled the lists after the last package.
            if (ignoredApps == null || availableApps == null) {
                return null;
            }
            // Puts user apps first in both lists before they are shown.
            ignoredApps = moveUserAppsToTop(ignoredApps);
            availableApps = moveUserAppsToTop(availableApps);

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            showAppLists(s);
        }

        /**
         * Runs on the main thread. If onDestroy already nulled ignoredApps, no adapter is created,
         * so appAdapter stays null and add and search do nothing. Otherwise both adapters are
         * bound to the lists the task filled, the counter shows the ignored count and the add
         * button appears.
         */
        protected void showAppLists(String str) {
            super.onPostExecute(str);

            progressBar.setVisibility(View.GONE);

            if (ignoredApps != null) {

                ignoredAdapter = new AppListAdapter(ActivitySettingIgnoreApp.this, R.layout.item_ignore_app, ignoredApps);
                ignoredListView.setAdapter(ignoredAdapter);

                appAdapter = new AppListAdapter(ActivitySettingIgnoreApp.this, R.layout.item_ignore_app, availableApps);
                appListView.setAdapter(appAdapter);

                appCountText.setText("" + ignoredApps.size());

                // An empty ignored list shows the empty message instead of the list.
                if (ignoredApps.size() > 0) {
                    ignoredListView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }

                addButton.setVisibility(View.VISIBLE);
                addButtonLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
