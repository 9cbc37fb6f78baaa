/*
 * Builds and shows the modal dialogs of one host activity: value pickers for brightness, screen
 * timeout, battery level and save modes, detail sheets for APK files, installed apps and junk
 * files, and update, exit, permission, backup-progress and charging-tip dialogs. Each show method
 * builds a new Dialog into the shared dialog field, inflates a layout, applies the three fonts
 * loaded once by the constructor, wires click listeners and shows it. Listeners that later dismiss
 * dialog therefore close whichever one was shown last. Several listeners cast the host activity or
 * a passed fragment to one screen class, and some dialogs keep a database helper open in prefs
 * until a button or dismissal closes it.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.ActivityGreenBattery;
import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivitySettingBatterySaver;
import brinenex.batterysaverpro.fastcharging.supercleaner.appslock.ActivityAppsLockHome;
import brinenex.batterysaverpro.fastcharging.supercleaner.appslock.ActivityAppsLockSettings;
import brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.ApkFileFragment;
import brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.model.ApkInfo;
import brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.ActivityAddSaveMode;
import brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.ActivityAddSmartMode;
import brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.adapter.SaveModeAdapter;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.junkclean.ActivityCleanJunk;
import brinenex.batterysaverpro.fastcharging.supercleaner.junkclean.CleanResultFragment;
import brinenex.batterysaverpro.fastcharging.supercleaner.junkclean.adapter.PathAdapter;
import brinenex.batterysaverpro.fastcharging.supercleaner.model.AppInfo;
import brinenex.batterysaverpro.fastcharging.supercleaner.model.SaveMode;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds one host activity for its whole life and keeps per-dialog state in fields rather than in
 * the listeners. Pickers, the backup counters, the charging-tip page and the save-mode list are
 * all read back through these fields, so only one dialog of each kind can be tracked at a time.
 */
public class DialogManager {
    /**
     * Replaced by every show method. Every listener reads this field when it runs instead of
     * keeping its own dialog, and dismissDialog closes whatever it holds. A listener of a dialog
     * that is still open therefore acts on the newest dialog once another has been shown.
     */
    private Dialog dialog;
    /**
     * Shared by several show methods. Each one that opens it sets this field, and the buttons that
     * later close it, or else closePrefsOnDismiss, set it back to null. Opening another of these
     * dialogs in between changes which helper the pending buttons see.
     */
    private PowerDoctorDbHelper prefs;

    /**
     * Set on each dialog that keeps prefs open while it shows, so the helper is also closed when
     * the dialog goes by the back key or an outside touch, or had no button that closes it.
     */
    private final OnDismissListener closePrefsOnDismiss = new OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // The null check lets a button that already closed and cleared the helper run first
            // without the helper being closed a second time when the dismissal follows.
            if (prefs != null) {
                prefs.closeDatabase();
                prefs = null;
            }
        }
    };

    /**
     * Context for every Dialog, inflater, font and resource lookup, and the object the picker
     * listeners cast to a specific screen. Some show methods take a parameter named activity that
     * hides this field inside their bodies, so listeners there act on the parameter.
     */
    private Activity activity;

    /**
     * Loaded once in the constructor and shared by every dialog, so no show method reads font
     * assets again.
     */
    private Typeface robotoRegular;
    private Typeface robotoCondensedBold;
    private Typeface robotoCondensedRegular;

    /**
     * Cleared by each new usage dialog, so only the dialog whose OK was tapped skips the dismiss
     * fallback.
     */
    boolean usageRequested = false;

    /**
     * Loads the three Roboto faces from the assets folder; the three font files must exist there,
     * or construction fails before any dialog can be shown.
     */
    public DialogManager(Activity activity) {
        this.activity = activity;
        robotoRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        robotoCondensedBold = Typeface.createFromAsset(activity.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        robotoCondensedRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
    }

    /**
     * Delegates to the platform Formatter with the activity for locale and units. For example,
     * 1536 bytes shows as about 1.5 kB or 1.5 KB, depending on whether the platform uses a 1000 or
     * a 1024 base.
     */
    private String formatSize(long size) {
        return android.text.format.Formatter.formatFileSize(activity, size);
    }

    /**
     * Sends a plain-text ACTION_SEND whose body is a store details URL built from the package
     * name, with no chooser. If no app can handle it, startActivity throws, so the only caller
     * wraps this in a try block.
     */
    private void shareApp(String packageName) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT,"I love this app");
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageName);
        // The intent starts from the host activity, so the shared content comes back to that
        // screen when the user returns.
        activity.startActivity(share);
    }

    /**
     * Shows a fixed message with a title, three content lines and an OK row that only dismisses.
     * Outside taps are ignored, but because setCancelable is left at its default, the back key
     * still closes it.
     */
    public void showOkDialog() {
        this.dialog = new Dialog(activity);
        // The feature must be requested before setContentView, which makes it throw once content
        // has been added; every show method keeps this order.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the inflated layout's own drawing is visible,
        // with no default dialog frame around it.
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The string is the value of Context.LAYOUT_INFLATER_SERVICE; every show method fetches
        // its inflater this way.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService("layout_inflater");

        // Inflated with no parent, so the root's layout parameters are not applied until
        // setContentView attaches it to the dialog window.
        View view = inflater.inflate(R.layout.widget_buton_dialog, null, false);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setContentView(view);

        TextView textView = (TextView) view.findViewById(R.id.tv_title);

        // The title and the button label use the condensed bold face and body text the regular
        // face, the same split every dialog here follows.
        textView.setTypeface(robotoCondensedBold);
        ((TextView) view.findViewById(R.id.tv_content_1)).setTypeface(robotoRegular);
        ((TextView) view.findViewById(R.id.tv_content_2)).setTypeface(robotoRegular);
        ((TextView) view.findViewById(R.id.tv_content_3)).setTypeface(robotoRegular);
        ((TextView) view.findViewById(R.id.tv_ok)).setTypeface(robotoCondensedBold);

        LinearLayout okButton = (LinearLayout) view.findViewById(R.id.btn_ok);

        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        this.dialog.show();
    }

    /**
     * Shared by the seven rows of the timeout picker. It turns the tapped row id into a label
     * string, hands it to ActivityAddSaveMode.setTimeoutValue, and only then dismisses.
     */
    OnClickListener timeoutClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String value = null;
                // For example, tapping fl_timeout_2 sends "2m" and fl_timeout_15s sends "15s". An
                // id not in the list leaves value null, and null is passed on as it is.
                switch (v.getId()) {
                    case R.id.fl_timeout_15s:
                        value = "15s";
                        break;
                    case R.id.fl_timeout_30s:
                        value = "30s";
                        break;
                    case R.id.fl_timeout_1:
                        value = "1m";
                        break;
                    case R.id.fl_timeout_2:
                        value = "2m";
                        break;
                    case R.id.fl_timeout_5:
                        value = "5m";
                        break;
                    case R.id.fl_timeout_10:
                        value = "10m";
                        break;
                    case R.id.fl_timeout_30:
                        value = "30m";
                        break;
                    default:
                        break;
                }
                ((ActivityAddSaveMode)activity).setTimeoutValue(value);
                dialog.dismiss();
            } catch (Exception e) {}
        }
    };

    /**
     * The brightness twin of timeoutClickListener: each row id becomes a string for
     * ActivityAddSaveMode.setBrightnessValue, and the dialog is dismissed only if that call
     * returns.
     */
    OnClickListener brightnessClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String value = null;
                // The first row sends the string "1000" as it stands, and the others send a
                // percent label, such as "50%" for fl_brightness_50.
                switch (v.getId()) {
                    case R.id.fl_brightness_1:
                        value = "1000";
                        break;
                    case R.id.fl_brightness_10:
                        value = "10%";
                        break;
                    case R.id.fl_brightness_20:
                        value = "20%";
                        break;
                    case R.id.fl_brightness_30:
                        value = "30%";
                        break;
                    case R.id.fl_brightness_50:
                        value = "50%";
                        break;
                    case R.id.fl_brightness_80:
                        value = "80%";
                        break;
                    case R.id.fl_brightness_100:
                        value = "100%";
                        break;

                    default:
                        break;
                }
                ((ActivityAddSaveMode)activity).setBrightnessValue(value);
                dialog.dismiss();
            } catch (Exception e) {}
        }
    };

    /**
     * The argument is a 1-based row index, not a brightness amount. 1 marks the first row and 7
     * the last; any other number marks no row. All seven rows share brightnessClickListener, so
     * picking a row reports through the host activity.
     */
    public void showBrightnessPicker(int value) {
        this.dialog = new Dialog(activity);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService("layout_inflater");

        View view = inflater.inflate(R.layout.dialog_pick_brightnees_value, null, false);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setContentView(view);

        TextView textView = (TextView) view.findViewById(R.id.title_dialog);

        textView.setTypeface(robotoCondensedBold);
        ((TextView) view.findViewById(R.id.tv_brightness_1)).setTypeface(robotoRegular);
        ((TextView) view.findViewById(R.id.tv_brightness_10)).setTypeface(robotoRegular);
        ((TextView) view.findViewById(R.id.tv_brightness_20)).setTypeface(robotoRegular);
        ((TextView) view.findViewById(R.id.tv_brightness_30)).setTypeface(robotoRegular);
        ((TextView) view.findViewById(R.id.tv_brightness_50)).setTypeface(robotoRegular);
        ((TextView) view.findViewById(R.id.tv_brightness_80)).setTypeface(robotoRegular);
        ((TextView) view.findViewById(R.id.tv_brightness_100)).setTypeface(robotoRegular);

        // These lookups go through the dialog rather than the inflated view, and they work only
        // because setContentView has already run; they find the same views.
        FrameLayout flBrightness1 = (FrameLayout)dialog.findViewById(R.id.fl_brightness_1);
        FrameLayout flBrightness10 = (FrameLayout)dialog.findViewById(R.id.fl_brightness_10);
        FrameLayout flBrightness20 = (FrameLayout)dialog.findViewById(R.id.fl_brightness_20);
        FrameLayout flBrightness30 = (FrameLayout)dialog.findViewById(R.id.fl_brightness_30);
        FrameLayout flBrightness50 = (FrameLayout)dialog.findViewById(R.id.fl_brightness_50);
        FrameLayout flBrightness80 = (FrameLayout)dialog.findViewById(R.id.fl_brightness_80);
        FrameLayout flBrightness100 = (FrameLayout)dialog.findViewById(R.id.fl_brightness_100);

        ImageView imgBrightness1 = (ImageView)dialog.findViewById(R.id.img_brightness_1);
        ImageView imgBrightness10 = (ImageView)dialog.findViewById(R.id.img_brightness_10);
        ImageView imgBrightness20 =(ImageView) dialog.findViewById(R.id.img_brightness_20);
        ImageView imgBrightness30 =(ImageView) dialog.findViewById(R.id.img_brightness_30);
        ImageView imgBrightness50 = (ImageView)dialog.findViewById(R.id.img_brightness_50);
        ImageView imgBrightness80 = (ImageView)dialog.findViewById(R.id.img_brightness_80);
        ImageView imgBrightness100 = (ImageView)dialog.findViewById(R.id.img_brightness_100);

        // Only the chosen row's check image is made visible and tinted cyan. For example, value 5
        // marks img_brightness_50 and leaves the other six as the layout defines them.
        switch (value) {
            case 1:
                imgBrightness1.setVisibility(View.VISIBLE);
                imgBrightness1.setColorFilter(activity.getResources().getColor(R.color.color_cyan_1));
                break;
            case 2:
                imgBrightness10.setVisibility(View.VISIBLE);
                imgBrightness10.setColorFilter(activity.getResources().getColor(R.color.color_cyan_1));
                break;
            case 3:
                imgBrightness20.setVisibility(View.VISIBLE);
                imgBrightness20.setColorFilter(activity.getResources().getColor(R.color.color_cyan_1));
                break;
            case 4:
                imgBrightness30.setVisibility(View.VISIBLE);
                imgBrightness30.setColorFilter(activity.getResources().getColor(R.color.color_cyan_1));
                break;
            case 5:
                imgBrightness50.setVisibility(View.VISIBLE);
                imgBrightness50.setColorFilter(activity.getResources().getColor(R.color.color_cyan_1));
                break;
            case 6:
                imgBrightness80.setVisibility(View.VISIBLE);
                imgBrightness80.setColorFilter(activity.getResources().getColor(R.color.color_cyan_1));
                break;
            case 7:
                imgBrightness100.setVisibility(View.VISIBLE);
                imgBrightness100.setColorFilter(activity.getResources().getColor(R.color.color_cyan_1));
                break;
            default:
                break;
        }

        flBrightness1.setOnClickListener(brightnessClickListener);
        flBrightness10.setOnClickListener(brightnessClickListener);
        flBrightness20.setOnClickListener(brightnessClickListener);
        flBrightness30.setOnClickListener(brightnessClickListener);
        flBrightness50.setOnClickListener(brightnessClickListener);
        flBrightness80.setOnClickListener(brightnessClickListener);
        flBrightness100.setOnClickListener(brightnessClickListener);

        this.dialog.show();
    }

    /**
     * Same structure as the brightness picker. The argument is a 1-based row index into the seven
     * timeout rows, from 1 for 15 seconds up to 7 for 30 minutes, and taps are reported through
     * timeoutClickListener.
     */
    public void showTimeoutPicker(int value) {
        this.dialog = new Dialog(activity);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService("layout_inflater");

        View view = inflater.inflate(R.layout.dialog_pick_screen_time_out_value, null, false);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setContentView(view);

        TextView textView = (TextView) view.findViewById(R.id.title_dialog);

        textView.setTypeface(robotoCondensedBold);
        ((TextView) view.findViewById(R.id.tv_timeout_15s)).setTypeface(robotoRegular);
        ((TextView) view.findViewById(R.id.tv_timeout_30s)).setTypeface(robotoRegular);
        ((TextView) view.findViewById(R.id.tv_timeout_1)).setTypeface(robotoRegular);
        ((TextView) view.findViewById(R.id.tv_timeout_2)).setTypeface(robotoRegular);
        ((TextView) view.findViewById(R.id.tv_timeout_5)).setTypeface(robotoRegular);
        ((TextView) view.findViewById(R.id.tv_timeout_10)).setTypeface(robotoRegular);
        ((TextView) view.findViewById(R.id.tv_timeout_30)).setTypeface(robotoRegular);

        // As in the brightness picker, finding views through the dialog depends on setContentView
        // having run first.
        FrameLayout flTimeout15s = (FrameLayout)dialog.findViewById(R.id.fl_timeout_15s);
        FrameLayout flTimeout30s = (FrameLayout)dialog.findViewById(R.id.fl_timeout_30s);
        FrameLayout flTimeout1 = (FrameLayout)dialog.findViewById(R.id.fl_timeout_1);
        FrameLayout flTimeout2 = (FrameLayout)dialog.findViewById(R.id.fl_timeout_2);
        FrameLayout flTimeout5 = (FrameLayout)dialog.findViewById(R.id.fl_timeout_5);
        FrameLayout flTimeout10 = (FrameLayout)dialog.findViewById(R.id.fl_timeout_10);
        FrameLayout flTimeout30 = (FrameLayout)dialog.findViewById(R.id.fl_timeout_30);

        ImageView imgTimeout15s = (ImageView)dialog.findViewById(R.id.img_timeout_15s);
        ImageView imgTimeout30s = (ImageView)dialog.findViewById(R.id.img_timeout_30s);
        ImageView imgTimeout1 = (ImageView)dialog.findViewById(R.id.img_timeout_1);
        ImageView imgTimeout2 = (ImageView)dialog.findViewById(R.id.img_timeout_2);
        ImageView imgTimeout5 = (ImageView)dialog.findViewById(R.id.img_timeout_5);
        ImageView imgTimeout10 = (ImageView)dialog.findViewById(R.id.img_timeout_10);
        ImageView imgTimeout30 = (ImageView)dialog.findViewById(R.id.img_timeout_30);

        // For example, value 3 marks img_timeout_1, the third row; 0 or 8 marks none.
        switch (value) {
            case 1:
                imgTimeout15s.setVisibility(View.VISIBLE);
                imgTimeout15s.setColorFilter(activity.getResources().getColor(R.color.color_cyan_1));
                break;
            case 2:
                imgTimeout30s.setVisibility(View.VISIBLE);
                imgTimeout30s.setColorFilter(activity.getResources().getColor(R.color.color_cyan_1));
                break;
            case 3:
                imgTimeout1.setVisibility(View.VISIBLE);
                imgTimeout1.setColorFilter(activity.getResources().getColor(R.color.color_cyan_1));
                break;
            case 4:
                imgTimeout2.setVisibility(View.VISIBLE);
                imgTimeout2.setColorFilter(activity.getResources().getColor(R.color.color_cyan_1));
                break;
            case 5:
                imgTimeout5.setVisibility(View.VISIBLE);
                imgTimeout5.setColorFilter(activity.getResources().getColor(R.color.color_cyan_1));
                break;
            case 6:
                imgTimeout10.setVisibility(View.VISIBLE);
                imgTimeout10.setColorFilter(activity.getResources().getColor(R.color.color_cyan_1));
                break;
            case 7:
                imgTimeout30.setVisibility(View.VISIBLE);
                imgTimeout30.setColorFilter(activity.getResources().getColor(R.color.color_cyan_1));
                break;
            default:
                break;
        }

        flTimeout15s.setOnClickListener(timeoutClickListener);
        flTimeout30s.setOnClickListener(timeoutClickListener);
        flTimeout1.setOnClickListener(timeoutClickListener);
        flTimeout2.setOnClickListener(timeoutClickListener);
        flTimeout5.setOnClickListener(timeoutClickListener);
        flTimeout10.setOnClickListener(timeoutClickListener);
        flTimeout30.setOnClickListener(timeoutClickListener);

        this.dialog.show();
    }

    /**
     * The activity parameter hides the field, so this dialog and both buttons use the screen
     * passed in. A helper is opened into prefs and closed by closePrefsOnDismiss however the
     * dialog goes, whether by a button, the back key or an outside tap.
     */
    public void showNewVersionDialog(final Activity activity, final String packageName, String changeLog, Uri uri, final boolean force) {
        this.dialog = new Dialog(activity);
        this.prefs = new PowerDoctorDbHelper(activity);
        this.dialog.setOnDismissListener(closePrefsOnDismiss);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService("layout_inflater");

        View view = inflater.inflate(R.layout.dialog_new_version_update, null, false);
        // With force set, outside taps no longer close the dialog and the later button closes the
        // screen. Without it, the dialog behaves like an ordinary optional prompt.
        if(force){
            this.dialog.setCanceledOnTouchOutside(false);
        }else {
            this.dialog.setCanceledOnTouchOutside(true);
        }

        this.dialog.setContentView(view);

        // Each "@"-separated change log entry goes into the next consecutive content text view
        String[] changeLogEntries = changeLog.split("@");
        // Relies on the generated ids of the content text views being consecutive integers. For
        // example, "Faster scan@Dark theme" splits into two entries, set and made visible on
        // content_what_new_dialog_1 and the id one above it. changeLog must not be null, since
        // split is called on it directly.
        for(int i =0;i<changeLogEntries.length;i++){
            ((TextView)view.findViewById(R.id.content_what_new_dialog_1+i)).setText(changeLogEntries[i]);
            ((TextView)view.findViewById(R.id.content_what_new_dialog_1+i)).setVisibility(View.VISIBLE);
        }

        TextView textView = (TextView) view.findViewById(R.id.title_what_new_dialog);

        textView.setTypeface(robotoCondensedBold);
        ((TextView) view.findViewById(R.id.content_what_new_dialog_1)).setTypeface(robotoRegular);
        ((TextView) view.findViewById(R.id.content_what_new_dialog_2)).setTypeface(robotoRegular);
        ((TextView) view.findViewById(R.id.content_what_new_dialog_3)).setTypeface(robotoRegular);
        ((TextView) view.findViewById(R.id.content_what_new_dialog_4)).setTypeface(robotoRegular);
        ImageView bannerImage = (ImageView)view.findViewById(R.id.content_what_new_img);
        // A banner shows only when a URI is given. Glide loads it scaled to 1080 by 300; otherwise
        // the image keeps its visibility from the layout.
        if(uri != null){
            Glide.with(activity).load(uri).override(1080, 300).into(bannerImage);
            bannerImage.setVisibility(View.VISIBLE);
        }
        TextView laterButton = (TextView) view.findViewById(R.id.btn_late);
        TextView updateButton = (TextView) view.findViewById(R.id.btn_update);

        laterButton.setTypeface(robotoCondensedBold);
        updateButton.setTypeface(robotoCondensedBold);

        // In force mode, the later button also finishes the screen passed in; otherwise it only
        // dismisses. Either dismissal triggers closePrefsOnDismiss, which closes the helper.
        laterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if(force) {
                        dialog.dismiss();
                        activity.finish();
                    }else{
                        dialog.dismiss();
                    }
                } catch (Exception e) {}
            }
        });

        // Dismisses first, so the helper is released, then opens the store details URL for
        // packageName with ACTION_VIEW. A missing handler throws inside the try and is ignored,
        // and the force flag has no effect on this path.
        updateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                    activity.startActivity(intent);
                } catch (Exception e) {}
            }
        });

        this.dialog.show();
    }

    /**
     * Public root of the layout most recently built by showApkBackupDialog or showDeleteApkDialog.
     * updateBackupProgress looks up backup views in it, so it must follow showApkBackupDialog with
     * no showDeleteApkDialog in between. It touches views, so it must run on the thread that
     * created them.
     */
    public View dialogView;

    /**
     * Counts first, then shows count/total, app name and path. Because showApkBackupDialog starts
     * the count at -1, the first call shows 0. For example, with a total of 3, four calls show
     * 0/3, 1/3, 2/3 and 3/3.
     */
    public void updateBackupProgress(String appName,String backupPath,boolean isComplete){
        backupCount ++;
        ((TextView)dialogView.findViewById(R.id.tv_count)).setText(backupCount+"/"+backupTotal);
        ((TextView)dialogView.findViewById(R.id.tv_backup)).setText(appName);
        ((TextView)dialogView.findViewById(R.id.tv_backup_path)).setText(backupPath);
        // Completion reveals the OK row and hides the spinner. Nothing here hides them again, so a
        // later call with false leaves the button visible.
        if(isComplete){
            dialogView.findViewById(R.id.btn_ok).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.pgb_scanning).setVisibility(View.GONE);
        }
        // Written on every call, so the OK row dismisses only while the latest call reported
        // completion.
        backupFinished = isComplete;
    }

    /**
     * Closes whichever dialog was shown last; before any show method has run, it does nothing.
     */
    public void dismissDialog(){
        if(dialog != null){
            dialog.dismiss();
        }
    }

    /**
     * Progress state for the backup dialog, reset by showApkBackupDialog and advanced by
     * updateBackupProgress. backupFinished is the gate the OK row checks.
     */
    public int backupCount = -1;
    public int backupTotal = 0;
    public boolean backupFinished = false;

    /**
     * Resets the counter to -1 and stores the total, but leaves backupFinished with its earlier
     * value until the first updateBackupProgress call.
     */
    public void showApkBackupDialog(int total) {
        backupCount = -1;
        backupTotal = total;
        this.dialog = new Dialog(activity);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        dialogView = inflater.inflate(R.layout.dialog_apk_backup, null, false);
        // Outside taps and the back key are both blocked. Only the OK row, once backupFinished is
        // true, or an outside call to dismissDialog can close this dialog.
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setCancelable(false);
        this.dialog.setContentView(dialogView);

        ((TextView)dialogView.findViewById(R.id.tv_title)).setSelected(true);
        ((TextView)dialogView.findViewById(R.id.tv_title)).setTypeface(robotoCondensedBold);
        ((TextView)dialogView.findViewById(R.id.tv_backup)).setTypeface(robotoRegular);
        ((TextView)dialogView.findViewById(R.id.tv_backup_path)).setTypeface(robotoRegular);
        ((TextView)dialogView.findViewById(R.id.tv_ok)).setTypeface(robotoCondensedBold);
        ((TextView)dialogView.findViewById(R.id.tv_count)).setTypeface(robotoRegular);

        // Taps are ignored until updateBackupProgress has reported completion.
        dialogView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(backupFinished){
                    dialog.dismiss();
                }
            }
        });
        this.dialog.show();
    }

    /**
     * Asks to confirm deleting the selected APK files. count is formatted into
     * pc_apk_clean_content with String.format, so that string needs a matching placeholder, such
     * as %d. This also replaces dialogView.
     */
    public void showDeleteApkDialog(final android.support.v4.app.Fragment fragment, int count) {
        this.dialog = new Dialog(activity);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        dialogView = inflater.inflate(R.layout.dialog_delete_apk_file, null, false);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setContentView(dialogView);

        ((TextView)dialogView.findViewById(R.id.tv_title)).setSelected(true);
        ((TextView)dialogView.findViewById(R.id.tv_title)).setTypeface(robotoCondensedBold);
        ((TextView)dialogView.findViewById(R.id.tv_clean)).setTypeface(robotoRegular);
        ((TextView)dialogView.findViewById(R.id.tv_ok)).setTypeface(robotoCondensedBold);

        ((TextView)dialogView.findViewById(R.id.tv_clean)).setText(String.format(activity.getResources().getString(R.string.pc_apk_clean_content),count));

        // Dismisses first, then calls deleteSelected on the fragment cast to ApkFileFragment. A
        // fragment of another class makes the cast throw, and the exception is ignored after the
        // dialog is already gone.
        dialogView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                    ((ApkFileFragment)fragment).deleteSelected();
                } catch (Exception e) {}
            }
        });
        this.dialog.show();
    }

    /**
     * Maps timeout row ids to whole minutes: 1, 2, 5, 10 or 30, with 0 for any other id. The value
     * is saved through ActivityAppsLockSettings. Unlike the other pickers there is no try block,
     * so a host of another class makes the cast throw out of onClick, and the dialog is not
     * dismissed.
     */
    OnClickListener timeoutMinutesListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int value = 0;
            switch (v.getId()) {
                case R.id.fl_timeout_1:
                    value = 1;
                    break;
                case R.id.fl_timeout_2:
                    value = 2;
                    break;
                case R.id.fl_timeout_5:
                    value = 5;
                    break;
                case R.id.fl_timeout_10:
                    value = 10;
                    break;
                case R.id.fl_timeout_30:
                    value = 30;
                    break;
                default:
                    break;
            }
            ((ActivityAppsLockSettings)activity).saveTimeout(value);
            dialog.dismiss();
        }
    };

    /**
     * Fills the sheet from apkInfo. isInstalled only chooses between the replace and install
     * labels; the install row runs the same installApk call either way. Each action row dismisses
     * before acting, so a failure inside the try leaves no dialog open.
     */
    public void showApkDetailDialog(final android.support.v4.app.Fragment fragment, final ApkInfo apkInfo, boolean isInstalled) {
        this.dialog = new Dialog(activity);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        View v = inflater.inflate(R.layout.dialog_apk_detail, null, false);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setContentView(v);

        ((TextView)v.findViewById(R.id.tv_title)).setSelected(true);
        ((TextView)v.findViewById(R.id.tv_title)).setTypeface(robotoCondensedBold);
        ((TextView)v.findViewById(R.id.tv_package)).setTypeface(robotoRegular);
        ((TextView)v.findViewById(R.id.tv_package_name)).setTypeface(robotoRegular);
        ((TextView)v.findViewById(R.id.tv_version)).setTypeface(robotoRegular);
        ((TextView)v.findViewById(R.id.tv_version_name)).setTypeface(robotoRegular);
        ((TextView)v.findViewById(R.id.tv_path)).setTypeface(robotoRegular);
        ((TextView)v.findViewById(R.id.tv_path_values)).setTypeface(robotoRegular);

        ((TextView)v.findViewById(R.id.tv_cancel)).setTypeface(robotoCondensedBold);
        ((TextView)v.findViewById(R.id.tv_clean)).setTypeface(robotoCondensedBold);

        ((TextView)v.findViewById(R.id.tv_title)).setText(apkInfo.label);
        ((TextView)v.findViewById(R.id.tv_package_name)).setText(apkInfo.packageName);
        ((TextView)v.findViewById(R.id.tv_version_name)).setText(apkInfo.versionName);
        ((TextView)v.findViewById(R.id.tv_path_values)).setText(apkInfo.displayPath);

        // The label is picked from string resources, so the visible wording depends on
        // pc_apk_replace and pc_apk_install.
        if(isInstalled){
            ((TextView)v.findViewById(R.id.tv_install)).setText(activity.getResources().getString(R.string.pc_apk_replace));
        }else {
            ((TextView)v.findViewById(R.id.tv_install)).setText(activity.getResources().getString(R.string.pc_apk_install));
        }

        ImageView icon = (ImageView)v.findViewById(R.id.icon_app);

        // The icon is passed to Glide as the placeholder of an empty-string load at 60 by 60. A
        // missing icon falls back to the app's own ic_launcher drawable.
        if(apkInfo.icon != null){
            Glide.with(activity).load("").placeholder(apkInfo.icon).override(60, 60).into(icon);
        }else{
            Glide.with(activity).load("").placeholder(activity.getResources().getDrawable(R.drawable.ic_launcher)).override(60, 60).into(icon);
        }

        ((ImageView)v.findViewById(R.id.img_install)).setColorFilter(activity.getResources().getColor(R.color.color_green_sky));
        ((ImageView)v.findViewById(R.id.img_share)).setColorFilter(activity.getResources().getColor(R.color.color_green_sky));

        v.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Deletes through ApkFileFragment.deleteSelectedItem; the fragment decides which item that
        // is, not this sheet.
        v.findViewById(R.id.btn_clean).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    ((ApkFileFragment)fragment).deleteSelectedItem();
                }catch (Exception e){}
            }
        });

        // Installs from apkInfo.filePath. A FileProvider or intent failure is caught here and ends
        // silently, with the dialog already closed.
        v.findViewById(R.id.btn_install).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    installApk(apkInfo.filePath);
                }catch (Exception e){}
            }
        });

        // Shares a store link for the APK's package name, not the file itself.
        v.findViewById(R.id.btn_share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    shareApp(apkInfo.packageName);
                }catch (Exception e){}
            }
        });

        this.dialog.show();
    }

    /**
     * The dialog and its inflater use the manager's own activity, not the parameter. The OK row
     * dismisses and then calls removeAds on the static featureManager only when that field is set.
     * Outside taps do not close this dialog.
     */
    public void showRemoveAdsDialog(final ActivityGreenBattery activity) {
        this.dialog = new Dialog(this.activity);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");

        View view = inflater.inflate(R.layout.dialog_remove_ads, null, false);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setContentView(view);

        TextView textView = (TextView) view.findViewById(R.id.title_dialog);

        textView.setTypeface(robotoCondensedBold);
        ((TextView) view.findViewById(R.id.content_dialog)).setTypeface(robotoRegular);

        TextView vButtonOk = (TextView) view.findViewById(R.id.btn_ok);
        vButtonOk.setTypeface(robotoCondensedBold);
        vButtonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                    if (ActivityGreenBattery.featureManager != null)
                        ActivityGreenBattery.featureManager.removeAds();
                } catch (Exception e) {}
            }
        });
        this.dialog.show();
    }

    /**
     * Asks the user to grant usage access for appName. usageRequested is cleared here, so only a
     * tap on this dialog's OK row can suppress its dismiss fallback.
     */
    public void showUsagePermissionDialog(String appName) {
        usageRequested = false;
        this.dialog = new Dialog(this.activity);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");

        View vUsage = inflater.inflate(R.layout.dialog_usage_permission_request, null, false);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setContentView(vUsage);
        ((TextView) vUsage.findViewById(R.id.tv_title)).setTypeface(robotoCondensedBold);
        ((TextView) vUsage.findViewById(R.id.tv_app)).setTypeface(robotoRegular);
        ((TextView) vUsage.findViewById(R.id.tv_state)).setTypeface(robotoRegular);
        ((TextView) vUsage.findViewById(R.id.tv_ok)).setTypeface(robotoCondensedBold);

        ((TextView) vUsage.findViewById(R.id.tv_title)).setText(appName);

        LinearLayout okButton = (LinearLayout) vUsage.findViewById(R.id.btn_ok);

        okButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                try {
                    // Set before dismiss, so the dismiss listener sees that the settings screen
                    // was requested and skips the fallback.
                    usageRequested = true;
                    if (activity instanceof ActivityAppsLockHome)
                        ((ActivityAppsLockHome)activity).fromSettings = true;
                    // The action string is the value of Settings.ACTION_USAGE_ACCESS_SETTINGS.
                    // NO_HISTORY keeps that screen out of the back stack, and the result comes
                    // back to the host's onActivityResult with request code 1. If starting it
                    // throws, dismiss is skipped and the dialog stays open with the flag set.
                    activity.startActivityForResult(new Intent("android.settings.USAGE_ACCESS_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY), 1);
                    dialog.dismiss();
                } catch (Exception e) {}
            }
        });

        // Runs on every dismissal. When OK was not used, for example after the back key, a
        // junk-clean host starts its scan without the permission, and an apps-lock host refreshes
        // its permission notice; other hosts get nothing.
        this.dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!usageRequested) {
                    if (activity instanceof ActivityCleanJunk) {
                        ((ActivityCleanJunk)activity).startScan();
                    } else if (activity instanceof ActivityAppsLockHome) {
                        ((ActivityAppsLockHome)activity).updatePermissionNotice();
                    }
                }
            }
        });

        this.dialog.show();
    }

    /**
     * Shows one junk entry with its size and the selected paths, and can delete them. The Clean
     * button works on the static CleanResultFragment.selectedPaths list, which this dialog shares
     * with that fragment, not on the title.
     */
    public void showJunkFileDetailDialog(String title, double size) {
        this.dialog = new Dialog(this.activity);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");

        View view = inflater.inflate(R.layout.dialog_junk_clean_file_detail, null, false);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setContentView(view);

        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        FrameLayout btnCancel = (FrameLayout)view.findViewById(R.id.btn_cancel);
        FrameLayout btnClean = (FrameLayout)view.findViewById(R.id.btn_clean);
        TextView titleText = (TextView)view.findViewById(R.id.tv_title);
        TextView tvSize = (TextView)view.findViewById(R.id.tv_size_size);

        ((TextView)view.findViewById(R.id.tv_title)).setSelected(true);
        ((TextView)view.findViewById(R.id.tv_title)).setTypeface(robotoCondensedBold);
        ((TextView)view.findViewById(R.id.tv_size_size)).setTypeface(robotoRegular);
        ((TextView)view.findViewById(R.id.tv_size)).setTypeface(robotoRegular);
        ((TextView)view.findViewById(R.id.tv_path)).setTypeface(robotoRegular);

        ((TextView)view.findViewById(R.id.tv_cancel)).setTypeface(robotoCondensedBold);
        ((TextView)view.findViewById(R.id.tv_clean)).setTypeface(robotoCondensedBold);
        // The size is formatted by SizeFormatter from a double, not by the Formatter used in
        // formatSize.
        String sizeValue = SizeFormatter.formatSize(size);
        // Shows only the text after the last slash. For example, "/sdcard/Android/data/cache"
        // becomes "cache", and a title with no slash is shown whole.
        titleText.setText(title.lastIndexOf("/") != -1 ? title.substring(title.lastIndexOf("/") + 1) : title);
        tvSize.setText(sizeValue);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter gets the same static list the Clean button walks, so the rows shown are
        // exactly the paths it will try to delete.
        recyclerView.setAdapter(new PathAdapter(activity, CleanResultFragment.selectedPaths));
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);


        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnClean.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // File.delete reports failure only through its return value, which is ignored
                // here. A path that cannot be removed, such as a non-empty directory, stays
                // silently, and the dialog closes anyway.
                for(String path : CleanResultFragment.selectedPaths){
                    File file = new File(path);
                    if (file != null) {
                        file.delete();
                    }
                }
                dialog.dismiss();
            }
        });

        this.dialog.show();
    }

    /**
     * The parameter hides the field and is the screen that Quit and Rate finish. The helper opened
     * here is closed by whichever button runs, or by closePrefsOnDismiss if the dialog goes by an
     * outside tap or the back key.
     */
    public void showExitAppDialog(final ActivityGreenBattery activity) {
        this.dialog = new Dialog(this.activity);
        this.prefs = new PowerDoctorDbHelper(activity);
        this.dialog.setOnDismissListener(closePrefsOnDismiss);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");

        View view = inflater.inflate(R.layout.dialog_exit_app, null, false);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setContentView(view);

        TextView textView = (TextView) view.findViewById(R.id.title_dialog);

        textView.setTypeface(robotoCondensedBold);
        ((TextView) view.findViewById(R.id.content_dialog)).setTypeface(robotoRegular);

        TextView vButtonQuit = (TextView) view.findViewById(R.id.btn_quit);
        TextView vButtonRate = (TextView) view.findViewById(R.id.btn_ok);

        vButtonQuit.setTypeface(robotoCondensedBold);
        vButtonRate.setTypeface(robotoCondensedBold);

        // Closes the helper before dismissing, so closePrefsOnDismiss finds prefs null and does
        // nothing. Then it finishes the screen.
        vButtonQuit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (prefs != null) {
                        prefs.closeDatabase();
                        prefs = null;
                    }

                    dialog.dismiss();
                    activity.finish();
                } catch (Exception e) {}
            }
        });

        // Writes COLUMN_IS_RATED, closes the helper, opens the store page for the package named by
        // the app_package string, and finishes the screen. Any failure is swallowed, which can
        // leave the screen open.
        vButtonRate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                    prefs.setStaticBoolean("COLUMN_IS_RATED", true);

                    if (prefs != null) {
                        prefs.closeDatabase();
                        prefs = null;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getString(R.string.app_package)));
                    activity.startActivity(intent);

                    activity.finish();
                } catch (Exception e) {}
            }
        });
        this.dialog.show();
    }

    /**
     * A four-page tip pager. tipStep holds the page from 1 to 4 in a field, so the back and next
     * listeners can move it after this method returns. Each page change only touches the button it
     * affects: page 1 hides back, page 2 shows back, page 3 shows next, and page 4 hides next.
     */
    public void showChargingTips(int step) {
        tipStep = step;
        this.dialog = new Dialog(this.activity);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");

        View view = inflater.inflate(R.layout.dialog_show_charging_tip, null, false);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setContentView(view);

        chargingTitle = (TextView) view.findViewById(R.id.title_dialog);
        chargingContent = (TextView) view.findViewById(R.id.content_dialog);

        chargingTitle.setSelected(true);
        chargingTitle.setTypeface(robotoCondensedBold);
        chargingContent.setTypeface(robotoRegular);

        backButton = (FrameLayout)view.findViewById(R.id.btn_back);
        nextButton = (FrameLayout)view.findViewById(R.id.btn_next);

        ((ImageView)view.findViewById(R.id.img_back)).setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
        ((ImageView)view.findViewById(R.id.img_next)).setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));

        // Sets the starting page. Starting directly at 3 or 4 leaves the back button at its layout
        // visibility, and starting at 1 or 2 leaves next at its layout visibility. A step outside
        // 1 to 4 leaves the title and content text as the layout defines them.
        switch (tipStep) {
            case 1:
                chargingTitle.setText(R.string.du_healthy_charging_tips);
                chargingContent.setText(R.string.du_healthy_charging_tips_content);
                backButton.setVisibility(View.INVISIBLE);
                break;
            case 2:
                chargingTitle.setText(R.string.du_healthy_charging_tips_1);
                chargingContent.setText(R.string.du_healthy_charging_tips_1_content);
                backButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                chargingTitle.setText(R.string.du_healthy_charging_tips_2);
                chargingContent.setText(R.string.du_healthy_charging_tips_2_content);
                nextButton.setVisibility(View.VISIBLE);
                break;
            case 4:
                chargingTitle.setText(R.string.du_healthy_charging_tips_3);
                chargingContent.setText(R.string.du_healthy_charging_tips_3_content);
                nextButton.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Clamped at 1. Stepping back from 4 gives 3, which shows next again; going on
                    // to 2 shows back, and going on to 1 hides back.
                    if (tipStep > 1)
                        tipStep --;

                    switch (tipStep) {
                        case 1:
                            chargingTitle.setText(R.string.du_healthy_charging_tips);
                            chargingContent.setText(R.string.du_healthy_charging_tips_content);
                            backButton.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            chargingTitle.setText(R.string.du_healthy_charging_tips_1);
                            chargingContent.setText(R.string.du_healthy_charging_tips_1_content);
                            backButton.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            chargingTitle.setText(R.string.du_healthy_charging_tips_2);
                            chargingContent.setText(R.string.du_healthy_charging_tips_2_content);
                            nextButton.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            chargingTitle.setText(R.string.du_healthy_charging_tips_3);
                            chargingContent.setText(R.string.du_healthy_charging_tips_3_content);
                            nextButton.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {}
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Clamped at 4. From page 1, three taps move through 2, which shows back, then
                    // 3, then 4, which hides next; further taps only redraw page 4.
                    if (tipStep < 4) {
                        tipStep ++;
                    }

                    switch (tipStep) {
                        case 1:
                            chargingTitle.setText(R.string.du_healthy_charging_tips);
                            chargingContent.setText(R.string.du_healthy_charging_tips_content);
                            backButton.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            chargingTitle.setText(R.string.du_healthy_charging_tips_1);
                            chargingContent.setText(R.string.du_healthy_charging_tips_1_content);
                            backButton.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            chargingTitle.setText(R.string.du_healthy_charging_tips_2);
                            chargingContent.setText(R.string.du_healthy_charging_tips_2_content);
                            nextButton.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            chargingTitle.setText(R.string.du_healthy_charging_tips_3);
                            chargingContent.setText(R.string.du_healthy_charging_tips_3_content);
                            nextButton.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {}
            }
        });

        this.dialog.show();
    }

    /**
     * The list, the adapter and saveModes are replaced by each call to showSaveModeList or
     * showSmartModeList. The public adapter and list refer to the most recent one.
     */
    ListView saveModeList;
    public SaveModeAdapter saveModeAdapter;
    public ArrayList<SaveMode> saveModes = new ArrayList<>();
    /**
     * These views and tipStep belong to the most recent charging-tip dialog. Another
     * showChargingTips call rebinds them, so the older dialog's buttons then change the newer one.
     */
    private FrameLayout backButton;
    private FrameLayout nextButton;
    private int tipStep;
    private TextView chargingTitle;
    private TextView chargingContent;

    /**
     * Reads the save modes and the stored mode id, closes the helper before showing, and hands the
     * list, the current mode and this dialog to SaveModeAdapter. After the read the helper is no
     * longer needed, and no dismiss listener is set.
     */
    public void showSaveModeList(final ActivitySettingBatterySaver activity) {
        this.dialog = new Dialog(this.activity);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");

        View view = inflater.inflate(R.layout.dialog_pick_save_mode, null, false);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setContentView(view);
        ((TextView) view.findViewById(R.id.title_dialog)).setTypeface(robotoCondensedBold);
        saveModeList = (ListView) view.findViewById(R.id.list_view_save_mode);

        prefs = new PowerDoctorDbHelper(activity);
        saveModes = prefs.getSaveMode();
        int currentMode = 0;
        try {
            // The id is stored as a string. For example, "2" selects mode 2, while a missing or
            // non-numeric value throws inside parseInt and leaves 0.
            currentMode = Integer.parseInt(prefs.getStaticString("COLUMN_BATTERY_SAVER_MODE_WILL_RUN"));
        } catch (Exception e) {}
        saveModeAdapter = new SaveModeAdapter(activity, R.layout.item_battery_save_mode, saveModes, currentMode, dialog, null);
        saveModeList.setAdapter(saveModeAdapter);
        if (prefs != null) {
            prefs.closeDatabase();
            prefs = null;
        }
        this.dialog.show();
    }

    /**
     * Same list as showSaveModeList, but the mode to mark comes from the caller instead of the
     * stored setting.
     */
    public void showSmartModeList(final ActivityAddSmartMode activity, int mode) {
        this.dialog = new Dialog(this.activity);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");

        View view = inflater.inflate(R.layout.dialog_pick_save_mode, null, false);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setContentView(view);
        ((TextView) view.findViewById(R.id.title_dialog)).setTypeface(robotoCondensedBold);
        saveModeList = (ListView) view.findViewById(R.id.list_view_save_mode);

        prefs = new PowerDoctorDbHelper(activity);
        saveModes = prefs.getSaveMode();
        saveModeAdapter = new SaveModeAdapter(activity, R.layout.item_battery_save_mode, saveModes, mode, dialog, null);
        saveModeList.setAdapter(saveModeAdapter);
        if (prefs != null) {
            prefs.closeDatabase();
            prefs = null;
        }
        this.dialog.show();
    }

    /**
     * Picks the battery level for the saver. The helper stays open while the dialog is up and is
     * closed by whichever row is tapped, or on dismissal when none is.
     */
    public void showBatteryLevelPicker(final ActivitySettingBatterySaver activity) {
        this.dialog = new Dialog(this.activity);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");

        View view = inflater.inflate(R.layout.dialog_pick_battery_save_value, null, false);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setContentView(view);
        ((TextView) view.findViewById(R.id.title_dialog)).setTypeface(robotoCondensedBold);
        ((TextView) view.findViewById(R.id.tv_lv_10)).setTypeface(robotoRegular);
        ((TextView) view.findViewById(R.id.tv_lv_15)).setTypeface(robotoRegular);
        ((TextView) view.findViewById(R.id.tv_lv_20)).setTypeface(robotoRegular);
        ((TextView) view.findViewById(R.id.tv_lv_30)).setTypeface(robotoRegular);

        // Opened only after the layout is set, with closePrefsOnDismiss attached, so an outside
        // tap or the back key also releases it when no row is chosen.
        prefs = new PowerDoctorDbHelper(activity);
        this.dialog.setOnDismissListener(closePrefsOnDismiss);

        FrameLayout level10 = (FrameLayout) view.findViewById(R.id.fl_level_10);
        FrameLayout level15 = (FrameLayout) view.findViewById(R.id.fl_level_15);
        FrameLayout level20 = (FrameLayout) view.findViewById(R.id.fl_level_20);
        FrameLayout level30 = (FrameLayout) view.findViewById(R.id.fl_level_30);

        ImageView image10 = (ImageView) view.findViewById(R.id.img_level_10);
        ImageView image15 = (ImageView) view.findViewById(R.id.img_level_15);
        ImageView image20 = (ImageView) view.findViewById(R.id.img_level_20);
        ImageView image30 = (ImageView) view.findViewById(R.id.img_level_30);

        // The stored float is truncated to int, and only 10, 15, 20 and 30 mark a row. For
        // example, 15.0 marks img_level_15, while 25.0 or a value never stored marks none.
        switch ((int)prefs.getStaticFloat("COLUMN_BATTERY_SAVER_LEVEL")) {
            case 10:
                image10.setVisibility(View.VISIBLE);
                image10.setColorFilter(this.activity.getResources().getColor(R.color.colorThumbTrue));
                break;
            case 15:
                image15.setVisibility(View.VISIBLE);
                image15.setColorFilter(this.activity.getResources().getColor(R.color.colorThumbTrue));
                break;
            case 20:
                image20.setVisibility(View.VISIBLE);
                image20.setColorFilter(this.activity.getResources().getColor(R.color.colorThumbTrue));
                break;
            case 30:
                image30.setVisibility(View.VISIBLE);
                image30.setColorFilter(this.activity.getResources().getColor(R.color.colorThumbTrue));
                break;
            default:
                break;
        }

        // Each row updates the screen's label, stores the level, closes the helper and then
        // dismisses. Since prefs is null by then, closePrefsOnDismiss skips its own close. The
        // store must come before the close, because the close clears the field.
        level10.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setLevelText(10);
                prefs.setStaticFloat("COLUMN_BATTERY_SAVER_LEVEL", 10.0F);
                if (prefs != null) {
                    prefs.closeDatabase();
                    prefs = null;
                }
                dialog.dismiss();
            }
        });

        level15.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setLevelText(15);
                prefs.setStaticFloat("COLUMN_BATTERY_SAVER_LEVEL", 15.0F);
                if (prefs != null) {
                    prefs.closeDatabase();
                    prefs = null;
                }
                dialog.dismiss();
            }
        });

        level20.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setLevelText(20);
                prefs.setStaticFloat("COLUMN_BATTERY_SAVER_LEVEL", 20.0F);
                if (prefs != null) {
                    prefs.closeDatabase();
                    prefs = null;
                }
                dialog.dismiss();
            }
        });

        level30.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setLevelText(30);
                prefs.setStaticFloat("COLUMN_BATTERY_SAVER_LEVEL", 30.0F);
                if (prefs != null) {
                    prefs.closeDatabase();
                    prefs = null;
                }
                dialog.dismiss();
            }
        });

        this.dialog.show();
    }

    /**
     * Shows package details, with sizes formatted by formatSize and the icon from getAppIcon.
     * isUserApp picks the bottom button: user apps get Uninstall and a visible info row, while
     * other apps get an app-detail label that opens the system details screen.
     */
    public void showAppInfoDialog(final AppInfo appInfo, int position) {
        this.dialog = new Dialog(this.activity);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");

        View view = inflater.inflate(R.layout.dialog_apps_manager_infomation, null, false);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setContentView(view);

        ((TextView)view.findViewById(R.id.tv_title)).setSelected(true);
        ((TextView)view.findViewById(R.id.tv_title)).setTypeface(robotoCondensedBold);
        ((TextView)view.findViewById(R.id.tv_package)).setTypeface(robotoRegular);
        ((TextView)view.findViewById(R.id.tv_package_name)).setTypeface(robotoRegular);
        ((TextView)view.findViewById(R.id.tv_version)).setTypeface(robotoRegular);
        ((TextView)view.findViewById(R.id.tv_version_name)).setTypeface(robotoRegular);
        ((TextView)view.findViewById(R.id.tv_date)).setTypeface(robotoRegular);
        ((TextView)view.findViewById(R.id.tv_date_values)).setTypeface(robotoRegular);
        ((TextView)view.findViewById(R.id.tv_total_size)).setTypeface(robotoRegular);
        ((TextView)view.findViewById(R.id.tv_total_size_values)).setTypeface(robotoRegular);
        ((TextView)view.findViewById(R.id.tv_package_size)).setTypeface(robotoRegular);
        ((TextView)view.findViewById(R.id.tv_package_size_values)).setTypeface(robotoRegular);
        ((TextView)view.findViewById(R.id.tv_cache_size)).setTypeface(robotoRegular);
        ((TextView)view.findViewById(R.id.tv_cache_size_values)).setTypeface(robotoRegular);
        ((TextView)view.findViewById(R.id.tv_data_size)).setTypeface(robotoRegular);
        ((TextView)view.findViewById(R.id.tv_data_size_values)).setTypeface(robotoRegular);
        ((TextView)view.findViewById(R.id.tv_cancel)).setTypeface(robotoCondensedBold);
        ((TextView)view.findViewById(R.id.tv_uninstall)).setTypeface(robotoCondensedBold);

        ((TextView)view.findViewById(R.id.tv_title)).setText(appInfo.getAppName());
        ((TextView)view.findViewById(R.id.tv_package_name)).setText(appInfo.getPackageName());
        ((TextView)view.findViewById(R.id.tv_version_name)).setText(appInfo.versionName);
        ((TextView)view.findViewById(R.id.tv_date_values)).setText(appInfo.installDate);
        ((TextView)view.findViewById(R.id.tv_total_size_values)).setText(formatSize(appInfo.totalSize));
        ((TextView)view.findViewById(R.id.tv_package_size_values)).setText(formatSize(appInfo.appSize));
        ((TextView)view.findViewById(R.id.tv_cache_size_values)).setText(formatSize(appInfo.cacheSize));
        ((TextView)view.findViewById(R.id.tv_data_size_values)).setText(formatSize(appInfo.dataSize));

        ImageView appIcon = (ImageView)view.findViewById(R.id.icon_app);

        // The installed app's icon is drawn as the placeholder of an empty-string Glide load,
        // scaled to 40 by 40.
        Glide.with(activity).load("").placeholder(getAppIcon(appInfo.getPackageName())).override(40, 40).into(appIcon);

        // For apps that are not user apps, the info row keeps its visibility from the layout.
        if (appInfo.isUserApp) {
            ((TextView)view.findViewById(R.id.tv_uninstall)).setText(R.string.pc_uninstall);
            view.findViewById(R.id.btn_info).setVisibility(View.VISIBLE);
            ((ImageView)view.findViewById(R.id.img_info)).setColorFilter(activity.getResources().getColor(R.color.color_icon));
        }else{
            ((TextView)view.findViewById(R.id.tv_uninstall)).setText(R.string.pc_app_detail);
        }


        // Opens the system app details screen with request code 1 and leaves this dialog open
        // behind it.
        view.findViewById(R.id.btn_info).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri packageUri = Uri.parse("package:" + appInfo.getPackageName());
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(packageUri);
                    activity.startActivityForResult(intent, 1);
                } catch (Exception e) {}
            }
        });

        view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Dismisses first. It then asks the system to uninstall a user app, or opens the details
        // screen for any other app. Both return to the host with request code 2.
        view.findViewById(R.id.btn_uninstall).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    Intent intent = null;
                    Uri packageUri = Uri.parse("package:" + appInfo.getPackageName());
                    if (appInfo.isUserApp) {
                        intent = new Intent("android.intent.action.DELETE", packageUri);
                    }else {
                        intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(packageUri);
                    }
                    activity.startActivityForResult(intent, 2);
                } catch (Exception e) {
                }
            }
        });

        this.dialog.show();
    }

    /**
     * Offers to uninstall the package given by name. The helper opened here is released by
     * closePrefsOnDismiss when either button or any other dismissal closes the dialog.
     */
    public void showUninstallOldVersionDialog(final String packageName) {
        this.dialog = new Dialog(this.activity);
        this.prefs = new PowerDoctorDbHelper(activity);
        this.dialog.setOnDismissListener(closePrefsOnDismiss);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");

        View view = inflater.inflate(R.layout.dialog_uninstall_old_version, null, false);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setContentView(view);

        TextView textView = (TextView) view.findViewById(R.id.title_dialog);

        textView.setTypeface(robotoCondensedBold);

        TextView vButtonLate = (TextView) view.findViewById(R.id.btn_late);
        TextView vButtonUninstall = (TextView) view.findViewById(R.id.btn_uninstall);

        vButtonLate.setTypeface(robotoCondensedBold);
        vButtonUninstall.setTypeface(robotoCondensedBold);

        vButtonLate.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Starts the system uninstall request for packageName with startActivity, so no result
        // comes back to the host.
        vButtonUninstall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    dialog.dismiss();

                    Uri packageUri = Uri.parse("package:" + packageName);
                    Intent intent = new Intent("android.intent.action.DELETE", packageUri);
                    activity.startActivity(intent);
                } catch (Exception e) {}
            }
        });
        this.dialog.show();
    }

    public void installApk(String path) {
        File apkFile = new File(path);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(activity, activity
                    .getApplicationContext().getPackageName() + ".provider", apkFile);
            Intent intent = new Intent(Intent.ACTION_VIEW, apkUri);
            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // setFlags replaces any flags set earlier, so the read grant has to be added after it,
            // with addFlags.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, 101);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivityForResult(intent, 101);
        }
    }

    /**
     * Looks up the installed icon through PackageManager. When the package is not installed, or
     * the lookup throws anything else, it uses the app's own ic_launcher drawable instead.
     */
    public Drawable getAppIcon(String packageName) {
        Drawable icon;
        try {
            icon = activity.getPackageManager()
                    .getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            icon = activity.getResources().getDrawable(
                    R.drawable.ic_launcher);
        } catch (Exception e) {
            icon = activity.getResources().getDrawable(
                    R.drawable.ic_launcher);
        }
        return icon;
    }
}
